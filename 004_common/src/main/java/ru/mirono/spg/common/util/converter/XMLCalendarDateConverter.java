/*
 * Dozer converter between Date and XMLGregorianCalendar that passes both directions to DateUtils.
 */
package ru.mirono.spg.common.util.converter;

import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

import org.dozer.DozerConverter;

import ru.mirono.spg.common.util.DateUtils;

public class XMLCalendarDateConverter extends DozerConverter<Date, XMLGregorianCalendar> {

    public XMLCalendarDateConverter() {
        super(Date.class, XMLGregorianCalendar.class);
    }

    @Override
    public Date convertFrom(XMLGregorianCalendar source, Date destination) {
        return DateUtils.toDate(source);
    }

    @Override
    public XMLGregorianCalendar convertTo(Date source, XMLGregorianCalendar target) {
        // This differs from XMLCalendarConverter only here: this class uses toXMLCalendarDate,
        // where that one uses toXMLCalendar.
        return DateUtils.toXMLCalendarDate(source);
    }
}
