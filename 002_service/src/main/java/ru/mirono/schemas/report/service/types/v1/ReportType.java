/*
 * Describes one available report for JAXB binding: a required identifier and name, an optional
 * description and an optional parameter list. Access is by field, so the XML elements follow the
 * propOrder sequence.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportType", propOrder = {
    "reportUUID",
    "name",
    "description",
    "parameters"
})
public class ReportType {

    @XmlElement(required = true)
    protected String reportUUID;
    @XmlElement(required = true)
    protected String name;
    // These two fields have no @XmlElement, but field access still maps them as optional elements
    // under their field names.
    protected String description;
    // Stays null, and getParameters returns null, until setParameters or unmarshalling fills it.
    protected ReportListParameterListType parameters;

    public String getReportUUID() {
        return reportUUID;
    }

    public void setReportUUID(String value) {
        this.reportUUID = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public ReportListParameterListType getParameters() {
        return parameters;
    }

    public void setParameters(ReportListParameterListType value) {
        this.parameters = value;
    }

}
