/*
 * Dozer converter between Date and XMLGregorianCalendar that passes both directions to DateUtils.
 */
package ru.mirono.spg.common.util.converter;

import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

import org.dozer.DozerConverter;

import ru.mirono.spg.common.util.DateUtils;

public class XMLCalendarConverter extends DozerConverter<Date, XMLGregorianCalendar> {

    public XMLCalendarConverter() {
        super(Date.class, XMLGregorianCalendar.class);
    }

    @Override
    public Date convertFrom(XMLGregorianCalendar source, Date destination) {
        return DateUtils.toDate(source);
    }

    @Override
    public XMLGregorianCalendar convertTo(Date source, XMLGregorianCalendar target) {
        // This differs from XMLCalendarDateConverter only here: this class uses toXMLCalendar,
        // where that one uses toXMLCalendarDate.
        return DateUtils.toXMLCalendar(source);
    }
}
