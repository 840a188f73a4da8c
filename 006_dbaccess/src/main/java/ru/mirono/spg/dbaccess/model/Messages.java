/*
 * Maps the MESSAGES lookup of texts keyed by a numeric code.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник сообщений
 * 
 */
@Entity(name = "MESSAGES")
public class Messages implements Serializable {

	private Integer code;
	private String text;

	/**
	 * Leaves text null, so set it before saving because TEXT is non-null; JPA uses the no-argument
	 * constructor to load rows.
	 */
	public Messages(Integer code) {
		this.code = code;
	}

	public Messages() {
	}

	@Id
	@Column(name = "CODE", unique = true, nullable = false, precision = 5, scale = 0)
	public Integer getCode() {
		return this.code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	@Column(name = "TEXT", nullable = false, length = 1020)
	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
