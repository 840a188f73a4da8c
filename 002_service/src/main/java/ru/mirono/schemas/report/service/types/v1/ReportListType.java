/*
 * Wraps a repeated report element as a list of ReportType entries for JAXB.
 */
package ru.mirono.schemas.report.service.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportListType", propOrder = {
    "report"
})
public class ReportListType {

    @XmlElement(required = true)
    protected List<ReportType> report;

    // Creates the list lazily and returns the same live instance each time; there is no setter,
    // and an empty list stands for no reports.
    public List<ReportType> getReport() {
        if (report == null) {
            report = new ArrayList<ReportType>();
        }
        return this.report;
    }

}
