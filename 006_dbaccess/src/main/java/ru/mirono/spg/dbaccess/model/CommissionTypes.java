/*
 * JPA reference entity whose only column is the code, which is also its key; the one-argument
 * constructor builds an instance holding just that code, while JPA uses the no-argument one.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник типов комиссий (FXPR, FXAM, CMMM).
 */
@Entity(name = "COMMISSION_TYPES")
public class CommissionTypes implements Serializable {

	private String code;

	public CommissionTypes() {
	}

	public CommissionTypes(String code) {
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
