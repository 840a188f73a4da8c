/*
 * Maps one request-type lookup row. CODE, up to 36 characters, is both its only column and its
 * primary key.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник типов запросов сервиса ТСП (RGCM, CHPS, RGPM, RCCM, GDPM, CNPM).
 */
@Entity(name = "REQUEST_TYPES")
public class RequestTypes implements Serializable {

	private String code;

	public RequestTypes() {
	}

	/**
	 * Sets the key alone, which is the only state this row has.
	 */
	public RequestTypes(String code) {
		this.code = code;
	}

	@Id
	@Column(name = "CODE", unique = true, nullable = false, length = 36)
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
