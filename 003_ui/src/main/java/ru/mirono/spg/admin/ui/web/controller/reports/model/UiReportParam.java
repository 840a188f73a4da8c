/*
 * Form-backing bean for one report parameter. It holds the definition attributes (name, label,
 * pattern, required flag, type), a value holder, two interval parts and a list of additional
 * parameters. The controller overwrites the definition attributes from the user's stored report,
 * and UserReportValidator reads the type, pattern and value from here. The bean is Serializable,
 * so it can be kept with the report it belongs to.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.FactoryUtils;
import org.apache.commons.collections.list.LazyList;
import org.apache.commons.lang3.StringUtils;

public class UiReportParam implements Serializable {

	private String guid; // GUID
	private String name; // Системное имя параметра
	private String label; // Отображаемое имя параметра
	private String description; // Описание параметра
	private String pattern; // Паттерн значений параметра
	private boolean isRequired; // Признак обязательности
	private String reportParamType;
	private String reportGuid; // <-> ReportGuid родительского отчета

	/**
	 * The two interval parts are built with constructor arguments 1 and 2 and are never null
	 * unless a setter replaces them.
	 */
	private UiReportParamInterval firstParam = new UiReportParamInterval(
			(byte) 1);
	private UiReportParamInterval secondParam = new UiReportParamInterval(
			(byte) 2);

	private UiReportParameterValue value = new UiReportParameterValue();

	/**
	 * LazyList fills gaps with new instances from the no-arg constructor when an index past the
	 * end is read. That lets indexed form binding such as addParams[3].name create the missing
	 * elements. Replacing the list through setAddParams removes this behaviour.
	 */
	private List<UiReportParameterAddParameters> addParams = LazyList.decorate(
			new ArrayList<UiReportParameterAddParameters>(),
			FactoryUtils
					.instantiateFactory(UiReportParameterAddParameters.class));

	public UiReportParam() {
		super();
	}

	public UiReportParam(String reportGuid) {
		super();
		this.reportGuid = reportGuid;
	}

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public boolean isIsRequired() {
		return isRequired;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getReportParamType() {
		return reportParamType;
	}

	public void setReportParamType(String reportParamType) {
		this.reportParamType = reportParamType;
	}

	public UiReportParamInterval getFirstParam() {
		return firstParam;
	}

	public void setFirstParam(UiReportParamInterval firstParam) {
		this.firstParam = firstParam;
	}

	public UiReportParamInterval getSecondParam() {
		return secondParam;
	}

	public void setSecondParam(UiReportParamInterval secondParam) {
		this.secondParam = secondParam;
	}

	public String getReportGuid() {
		return reportGuid;
	}

	public void setReportGuid(String reportGuid) {
		this.reportGuid = reportGuid;
	}

	public UiReportParameterValue getValue() {
		return value;
	}

	public void setValue(UiReportParameterValue value) {
		this.value = value;
	}

	/**
	 * Fixed message key for a missing value, the same for every parameter.
	 */
	public String getValueRequiredMessageKey() {
		return "configureReport.validation.wrong.value";
	}

	/**
	 * UserReportValidator uses this key when a value fails the pattern or the digit check.
	 */
	public String getValuePatternMessageKey() {
		return "configureReport.validation.wrong.pattern";
	}

	public List<UiReportParameterAddParameters> getAddParams() {
		return addParams;
	}

	public void setAddParams(List<UiReportParameterAddParameters> addParams) {
		this.addParams = addParams;
	}

	/**
	 * A LinkedHashMap keeps the select options in insertion order, and the empty key comes first
	 * as the "all" choice. Entries with a blank GUID are skipped. Each remaining entry is keyed by
	 * name and labelled as displayName followed by the name in brackets, e.g. name "r1" and
	 * display name "Region" give "Region [r1]". A repeated name overwrites the earlier label but
	 * keeps its position.
	 */
	public Map<String, String> getUiAddParams() {
		Map<String, String> result = new LinkedHashMap<>();
		result.put("", "Все дополнительные параметры");
		for (UiReportParameterAddParameters addParam : addParams) {
			if (StringUtils.isNotBlank(addParam.getGuid())) {
				result.put(addParam.getName(), addParam.getDisplayName() + " ["
						+ addParam.getName() + "]");
			}
		}
		return result;
	}

}
