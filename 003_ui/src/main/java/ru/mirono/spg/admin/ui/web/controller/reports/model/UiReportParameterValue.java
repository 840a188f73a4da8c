/*
 * Holds every kind of value a report parameter can take, with one field or field pair per kind.
 * Nothing here ties a field to a parameter type or clears the fields of other kinds. Numbers and
 * dates are stored as the raw text the form sent, so parsing and range checks happen outside this
 * class.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Значение параметра отчета, введенное на форме; даты в формате dd.MM.yyyy.
 */
public class UiReportParameterValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stringValue;
	/**
	 * Numbers are kept as strings, exactly as typed, for example "1,5" or an empty string, with no
	 * parsing here.
	 */
	private String numberValue;
	/**
	 * numberFrom and numberTo form an interval pair; nothing checks that the start is at most the
	 * end.
	 */
	private String numberFrom;
	private String numberTo;
	private String dateValue;
	/**
	 * UiReport.populateInitDateIntervalValue fills these two when they are blank.
	 */
	private String dateFrom;
	private String dateTo;
	/**
	 * The lists start empty and mutable, so entries can be added to them directly. A setter may
	 * replace either list with any list.
	 */
	private List<String> stringsArray = new ArrayList<String>();
	private List<String> numbersArray = new ArrayList<String>();
	/**
	 * A Boolean wrapper: null means not set, which is kept apart from an explicit false.
	 */
	private Boolean booleanValue;

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(String numberValue) {
		this.numberValue = numberValue;
	}

	public String getNumberFrom() {
		return numberFrom;
	}

	public void setNumberFrom(String numberFrom) {
		this.numberFrom = numberFrom;
	}

	public String getNumberTo() {
		return numberTo;
	}

	public void setNumberTo(String numberTo) {
		this.numberTo = numberTo;
	}

	public String getDateValue() {
		return dateValue;
	}

	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public List<String> getStringsArray() {
		return stringsArray;
	}

	public void setStringsArray(List<String> stringsArray) {
		this.stringsArray = stringsArray;
	}

	public List<String> getNumbersArray() {
		return numbersArray;
	}

	public void setNumbersArray(List<String> numbersArray) {
		this.numbersArray = numbersArray;
	}

	public Boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}
}
