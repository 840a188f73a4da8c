/*
 * Mutable holder of filter values for a user-action log search, filled through setters and read
 * through getters; it performs no checks of its own, and any field may stay null.
 */
package ru.mirono.spg.dbaccess.datatypes;

import java.util.Date;

/**
 * Условия поиска в журнале действий пользователей: роль, фамилия, имя, период и код типа действия.
 */
public class UserLogsSearchCriteria {

	private String role;
	private String lastName;
	private String firstName;
	/**
	 * The period bounds are kept exactly as set; nothing here moves them to day boundaries.
	 */
	private Date dateFrom;
	private Date dateTo;
	private String logType;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
}
