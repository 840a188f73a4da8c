/*
 * Lists the allowed report output formats; value and fromValue map by exact constant name, and
 * fromValue throws IllegalArgumentException for any other string.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReportFormat")
@XmlEnum
public enum ReportFormat {

    HTML,
    PDF,
    EXCEL,
    XLSX,
    WORD;

    public String value() {
        return name();
    }

    public static ReportFormat fromValue(String v) {
        return valueOf(v);
    }

}
