/*
 * Dozer converter that passes an XMLGregorianCalendar through unchanged in both directions.
 */
package ru.mirono.spg.common.util.converter;

import javax.xml.datatype.XMLGregorianCalendar;

import org.dozer.DozerConverter;

public class XmlCalendarTransporter extends DozerConverter<XMLGregorianCalendar, XMLGregorianCalendar> {

	public XmlCalendarTransporter() {
		super(XMLGregorianCalendar.class, XMLGregorianCalendar.class);
	}

	@Override
	public XMLGregorianCalendar convertFrom(XMLGregorianCalendar source, XMLGregorianCalendar destination) {
		// Returns the source reference itself, not a copy, and ignores the destination argument.
		return source;
	}

	@Override
	public XMLGregorianCalendar convertTo(XMLGregorianCalendar source, XMLGregorianCalendar destination) {
		return source;
	}

}
