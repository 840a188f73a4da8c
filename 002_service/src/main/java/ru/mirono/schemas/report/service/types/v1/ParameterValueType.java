/*
 * Holds the value of one report parameter in one of eight typed slots: a date, a number, a string,
 * a boolean, a date interval, a number interval, a string array or a number array. Every slot is
 * optional and nullable, and the class does not check how many are set. Readers therefore have to
 * test each getter for null to find the slot that carries data. JAXB writes the non-null slots in
 * the listed order.
 */
package ru.mirono.schemas.report.service.types.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterValueType", propOrder = {
    "dateValue",
    "numberValue",
    "stringValue",
    "booleanValue",
    "intervalDateValue",
    "intervalNumberValue",
    "arrayStringValue",
    "arrayNumberValue"
})
public class ParameterValueType {

    protected XMLGregorianCalendar dateValue;
    protected BigDecimal numberValue;
    protected String stringValue;
    // A boxed Boolean gives three states: true, false and not given. Its getter is named
    // isBooleanValue and returns null when the element is absent, so unboxing it into a boolean
    // would throw a NullPointerException.
    protected Boolean booleanValue;
    protected IntervalDateType intervalDateValue;
    protected IntervalNumberType intervalNumberValue;
    // Typed with ArraySrtingType even though the field and element are spelled arrayStringValue.
    protected ArraySrtingType arrayStringValue;
    protected ArrayNumberType arrayNumberValue;

    public XMLGregorianCalendar getDateValue() {
        return dateValue;
    }

    public void setDateValue(XMLGregorianCalendar value) {
        this.dateValue = value;
    }

    public BigDecimal getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(BigDecimal value) {
        this.numberValue = value;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
    }

    public Boolean isBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean value) {
        this.booleanValue = value;
    }

    public IntervalDateType getIntervalDateValue() {
        return intervalDateValue;
    }

    public void setIntervalDateValue(IntervalDateType value) {
        this.intervalDateValue = value;
    }

    public IntervalNumberType getIntervalNumberValue() {
        return intervalNumberValue;
    }

    public void setIntervalNumberValue(IntervalNumberType value) {
        this.intervalNumberValue = value;
    }

    public ArraySrtingType getArrayStringValue() {
        return arrayStringValue;
    }

    public void setArrayStringValue(ArraySrtingType value) {
        this.arrayStringValue = value;
    }

    public ArrayNumberType getArrayNumberValue() {
        return arrayNumberValue;
    }

    public void setArrayNumberValue(ArrayNumberType value) {
        this.arrayNumberValue = value;
    }

}
