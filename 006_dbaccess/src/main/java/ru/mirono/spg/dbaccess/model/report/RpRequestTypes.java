/*
 * Maps the RP_REQUEST_TYPES reference table as an entity whose single column, a string code of up
 * to 36 characters, is its primary key.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник типов запросов сервиса отчётов (GRPL, GRPR).
 */
@Entity(name = "RP_REQUEST_TYPES")
public class RpRequestTypes implements Serializable {

	private String code;

	public RpRequestTypes() {
	}

	public RpRequestTypes(String code) {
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
