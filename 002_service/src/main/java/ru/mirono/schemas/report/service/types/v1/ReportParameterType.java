/*
 * Carries one report parameter as a name paired with a ParameterValueType value, bound to XML by
 * JAXB through its fields, so the elements are written as name, then value.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportParameterType", propOrder = {
    "name",
    "value"
})
public class ReportParameterType {

    // Both elements are declared required in the mapping, yet the setters store null without any
    // check.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected ParameterValueType value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public ParameterValueType getValue() {
        return value;
    }

    public void setValue(ParameterValueType value) {
        this.value = value;
    }

}
