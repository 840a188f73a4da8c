package ru.mirono.spg.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Преобразования дат: разбор и форматирование по шаблону, границы суток и перевод в
 * XMLGregorianCalendar и обратно. Все методы возвращают null для null на входе.
 */
public class DateUtils {

	private static final DatatypeFactory DATATYPE_FACTORY;
	static {
		try {
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return дата и время в виде xs:dateTime
	 */
	public static XMLGregorianCalendar toXMLCalendar(Date date) {
		if (date == null)
			return null;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return DATATYPE_FACTORY.newXMLGregorianCalendar(calendar);
	}

	/**
	 * Разбирает текст по шаблону; текст, который не разбирается, даёт null.
	 */
	public static XMLGregorianCalendar toXMLCalendar(String value, String pattern) {
		return toXMLCalendar(silentParse(value, pattern));
	}

	/**
	 * @return только дата (xs:date), без времени и часового пояса
	 */
	public static XMLGregorianCalendar toXMLCalendarDate(Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return DATATYPE_FACTORY.newXMLGregorianCalendarDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), DatatypeConstants.FIELD_UNDEFINED);
	}

	public static Date toDate(XMLGregorianCalendar calendar) {
		if (calendar == null)
			return null;
		return calendar.toGregorianCalendar().getTime();
	}

	public static String format(Date date, String pattern) {
		return format(date, pattern, TimeZone.getDefault());
	}

	public static String format(Date date, String pattern, TimeZone timeZone) {
		if (date == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	public static Date parse(String value, String pattern) throws ParseException {
		if (value == null)
			return null;
		return new SimpleDateFormat(pattern).parse(value);
	}

	/**
	 * Как {@link #parse(String, String)}, но вместо исключения возвращает null.
	 */
	public static Date silentParse(String value, String pattern) {
		try {
			return parse(value, pattern);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return начало суток (00:00:00.000) той же даты
	 */
	public static Date stripTime(Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * @return конец суток (23:59:59.999) той же даты
	 */
	public static Date getEndOfDay(Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(stripTime(date));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	/**
	 * Верхняя граница периода: конец суток указанной даты.
	 */
	public static Date enforceTime(Date date) {
		return getEndOfDay(date);
	}
}
