/*
 * Form bean for choosing a report, carrying only the GUID the user picked.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;

public class UiUserReport implements Serializable{

	private String reportGuid;

	public String getReportGuid() {
		return reportGuid;
	}

	public void setReportGuid(String reportGuid) {
		this.reportGuid = reportGuid;
	}

	
	
}
