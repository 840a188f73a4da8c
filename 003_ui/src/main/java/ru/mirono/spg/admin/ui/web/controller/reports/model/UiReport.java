/*
 * Holds one report's identity, active flag, output format and parameter list, all as plain
 * properties. Its only behaviour, populateInitDateIntervalValue, changes the parameter values in
 * place, so it must run after reportParams has been filled. On an empty list it does nothing.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.util.StringUtils;

import ru.mirono.spg.common.util.DateUtils;

/**
 * Отчет, доступный пользователю, и его параметры; он же - форма заказа отчета.
 */
public class UiReport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This format matches the dd.MM.yyyy text that parameter values hold, so the filled-in
	 * defaults look like user input.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	private String guid;
	private String name;
	private String description;
	/**
	 * SecurityUser offers a report to its user only when this flag is true.
	 */
	private boolean isActive;
	/**
	 * The format is "XLSX" unless a form or mapping sets another value.
	 */
	private String format = "XLSX";
	/**
	 * The list starts empty so the loop below works on a fresh instance. The setter may replace it
	 * with any list.
	 */
	private List<UiReportParam> reportParams = new ArrayList<UiReportParam>();

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public List<UiReportParam> getReportParams() {
		return reportParams;
	}

	public void setReportParams(List<UiReportParam> reportParams) {
		this.reportParams = reportParams;
	}

	/**
	 * Заполняет пустые интервалы дат значением по умолчанию: с первого числа текущего месяца по сегодня.
	 */
	public void populateInitDateIntervalValue() {
		// Calendar.getInstance uses the JVM's default time zone, so "today" is the server's date.
		Calendar calendar = Calendar.getInstance();
		String today = DateUtils.format(calendar.getTime(), DATE_FORMAT);
		// today must be formatted before this set(), because set() moves the same Calendar.
		// Swapping the steps would make both bounds the 1st. On the 17th of a month, dateFrom
		// becomes the 1st and dateTo the 17th.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String monthStart = DateUtils.format(calendar.getTime(), DATE_FORMAT);
		for (UiReportParam reportParam : reportParams) {
			// Only IntervalDate parameters are touched. Putting the constant first means a null
			// type is simply skipped.
			if ("IntervalDate".equals(reportParam.getReportParamType())) {
				UiReportParameterValue value = reportParam.getValue();
				// hasText treats null, empty and whitespace-only text as blank. Each bound is
				// checked on its own, so a filled dateFrom is kept even when dateTo gets the
				// default.
				if (!StringUtils.hasText(value.getDateFrom())) {
					value.setDateFrom(monthStart);
				}
				if (!StringUtils.hasText(value.getDateTo())) {
					value.setDateTo(today);
				}
			}
		}
	}
}
