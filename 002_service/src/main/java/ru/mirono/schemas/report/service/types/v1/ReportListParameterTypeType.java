package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of a report parameter: its code (Date, Number, String, Boolean, ArrayNumber,
 * ArrayString, AddParams, IntervalDate, IntervalNumber) and its display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportListParameterTypeType", propOrder = {
    "code",
    "name"
})
public class ReportListParameterTypeType {

    @XmlElement(required = true)
    protected String code;
    protected String name;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
