/*
 * Labels one bound of an interval parameter. The sequence byte says which bound the label belongs
 * to.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.model;

import java.io.Serializable;

/**
 * Граница интервала параметра: 1 - начало, 2 - конец.
 */
public class UiReportParamInterval implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte sequence;
	private String label;

	/**
	 * The only constructor requires the sequence, so every instance has one from the start.
	 */
	public UiReportParamInterval(byte sequence) {
		this.sequence = sequence;
	}

	public byte getSequence() {
		return sequence;
	}

	public void setSequence(byte sequence) {
		this.sequence = sequence;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
