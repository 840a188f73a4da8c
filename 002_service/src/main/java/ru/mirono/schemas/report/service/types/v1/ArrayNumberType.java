/*
 * Wraps a repeated number element as a list of BigDecimal values for JAXB.
 */
package ru.mirono.schemas.report.service.types.v1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayNumberType", propOrder = {
    "number"
})
public class ArrayNumberType {

    @XmlElement(required = true)
    protected List<BigDecimal> number;

    // Creates the list on first call and returns the live instance, so callers add values to it
    // directly; there is no setter, and the result is never null.
    public List<BigDecimal> getNumber() {
        if (number == null) {
            number = new ArrayList<BigDecimal>();
        }
        return this.number;
    }

}
