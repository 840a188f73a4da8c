/*
 * Pairs the required outcome of a report-list call, a ResultType, with an optional ReportListType
 * of reports; result is written first.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportListResponseResultType", propOrder = {
    "result",
    "reports"
})
public class ReportListResponseResultType {

    @XmlElement(required = true)
    protected ResultType result;
    // Not required, so it is null when the reports element is absent; readers must check it before
    // calling getReport.
    protected ReportListType reports;

    public ResultType getResult() {
        return result;
    }

    public void setResult(ResultType value) {
        this.result = value;
    }

    public ReportListType getReports() {
        return reports;
    }

    public void setReports(ReportListType value) {
        this.reports = value;
    }

}
