/*
 * JAXB binding for one report parameter in the report list, written and read through its fields in
 * the fixed propOrder sequence. Every property is a plain read/write pair with no checks, and the
 * parameter's kind sits in a nested element rather than a plain string.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameter of a report in the report list: its name, how to show it and its type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportListParameterType", propOrder = {
    "name",
    "label",
    "description",
    "pattern",
    "isRequired",
    "type"
})
public class ReportListParameterType {

    // name and type are the only elements marked required; label, description and pattern may be
    // absent and then stay null.
    @XmlElement(required = true)
    protected String name;
    protected String label;
    protected String description;
    protected String pattern;
    // This is a primitive, so an absent isRequired element leaves it false and marshalling always
    // writes a value. The getter isIsRequired comes from the is-prefix added to a name that
    // already starts with "is".
    protected boolean isRequired;
    // This is a nested element, so to branch on the parameter's kind compare getType().getCode(),
    // not the display name.
    @XmlElement(required = true)
    protected ReportListParameterTypeType type;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String value) {
        this.pattern = value;
    }

    public boolean isIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean value) {
        this.isRequired = value;
    }

    public ReportListParameterTypeType getType() {
        return type;
    }

    public void setType(ReportListParameterTypeType value) {
        this.type = value;
    }

}
