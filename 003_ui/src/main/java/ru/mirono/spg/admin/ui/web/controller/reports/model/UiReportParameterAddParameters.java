/*
 * Plain serializable holder with three string properties and no logic. guid, name and displayName
 * are independent, and none is checked for null or uniqueness here.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;

/**
 * Дополнительный параметр, который можно выбрать для отчета.
 */
public class UiReportParameterAddParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guid;
	private String name;
	private String displayName;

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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
