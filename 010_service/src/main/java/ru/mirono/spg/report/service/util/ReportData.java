/*
 * Mutable holder for the inputs of one report run: the parameters for Jasper, the GUID of the
 * processing record, the target file path and a URL for the asynchronous reply. ReportJob's
 * constructor copies only the first three of these, so the URL is not read there.
 */
package ru.mirono.spg.report.service.util;

import java.util.Map;

public class ReportData {

	//Параметры для передачи в Jasper
	private Map<String, Object> paramsJasper;
	
	//GUID вызова отчета
	private String reportProcessingGuid;
	
	//Путь к файлу ответа
	private String reportFilePath;
	
	//URL для отправки асинхронного ответа
	private String responseURL;
	
	public ReportData() {}
	
	/**
	 * Keeps the caller's map reference rather than a copy, so later changes the caller makes to
	 * that map show through getParamsJasper.
	 */
	public ReportData(Map<String, Object> paramsJasper, String reportProcessingGuid, String reportFilePath, String responseURL) {
		this.paramsJasper = paramsJasper;
		this.reportProcessingGuid = reportProcessingGuid;
		this.reportFilePath = reportFilePath;
		this.responseURL = responseURL;
	}
	
	public Map<String, Object> getParamsJasper() {
		return paramsJasper;
	}

	public void setParamsJasper(Map<String, Object> paramsJasper) {
		this.paramsJasper = paramsJasper;
	}

	public String getReportProcessingGuid() {
		return reportProcessingGuid;
	}

	public void setReportProcessingGuid(String reportProcessingGuid) {
		this.reportProcessingGuid = reportProcessingGuid;
	}

	public String getReportFilePath() {
		return reportFilePath;
	}

	public void setReportFilePath(String reportFilePath) {
		this.reportFilePath = reportFilePath;
	}

	public String getResponseURL() {
		return responseURL;
	}

	public void setResponseURL(String responseURL) {
		this.responseURL = responseURL;
	}

	
}
