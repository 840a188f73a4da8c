/*
 * Wraps a repeated parameter element as a list of ReportListParameterType entries for JAXB.
 */
package ru.mirono.schemas.report.service.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportListParameterListType", propOrder = {
    "parameter"
})
public class ReportListParameterListType {

    @XmlElement(required = true)
    protected List<ReportListParameterType> parameter;

    // Creates the list on first call and returns it live, so entries are added through the
    // returned list; the result is never null.
    public List<ReportListParameterType> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<ReportListParameterType>();
        }
        return this.parameter;
    }

}
