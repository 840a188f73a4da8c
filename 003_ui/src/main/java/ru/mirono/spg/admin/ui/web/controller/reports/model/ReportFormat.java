/*
 * Output formats a report can be requested in.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

public enum ReportFormat {
	HTML, PDF, EXCEL, XLSX, WORD
}
