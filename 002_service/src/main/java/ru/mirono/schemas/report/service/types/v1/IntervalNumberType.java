/*
 * Describes a numeric range for a report parameter as two BigDecimal bounds, numberFrom and then
 * numberTo.
 */
package ru.mirono.schemas.report.service.types.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntervalNumberType", propOrder = {
    "numberFrom",
    "numberTo"
})
public class IntervalNumberType {

    @XmlElement(required = true)
    protected BigDecimal numberFrom;
    // The defaultValue only annotates the schema; the field has no initializer, so it is null
    // whenever numberTo is not set or not present in the XML.
    @XmlElement(defaultValue = "99999999999999999999999")
    protected BigDecimal numberTo;

    public BigDecimal getNumberFrom() {
        return numberFrom;
    }

    public void setNumberFrom(BigDecimal value) {
        this.numberFrom = value;
    }

    public BigDecimal getNumberTo() {
        return numberTo;
    }

    public void setNumberTo(BigDecimal value) {
        this.numberTo = value;
    }

}
