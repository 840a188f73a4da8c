/*
 * Describes a date range for a report parameter as two XMLGregorianCalendar values, dateFrom and
 * then dateTo.
 */
package ru.mirono.schemas.report.service.types.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntervalDateType", propOrder = {
    "dateFrom",
    "dateTo"
})
public class IntervalDateType {

    @XmlElement(required = true)
    protected XMLGregorianCalendar dateFrom;
    // The defaultValue is schema metadata, not an initializer: the field is null on a new object
    // and after reading a message that omits dateTo, so code using the range has to handle a
    // missing upper bound.
    @XmlElement(defaultValue = "4000-01-01T00:00:00.000+04:00")
    protected XMLGregorianCalendar dateTo;

    public XMLGregorianCalendar getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(XMLGregorianCalendar value) {
        this.dateFrom = value;
    }

    public XMLGregorianCalendar getDateTo() {
        return dateTo;
    }

    public void setDateTo(XMLGregorianCalendar value) {
        this.dateTo = value;
    }

}
