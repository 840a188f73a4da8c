/*
 * Maps one lookup row whose single CODE column is also the primary key. The annotations sit on the
 * getter, so JPA reads and writes the code through getCode and setCode.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник видов контактов плательщика; коды равны именам констант ContactCode.
 */
@Entity(name = "PAYER_CONTACT_KINDS")
public class PayerContactKinds implements Serializable {

	private String code;

	public PayerContactKinds() {
	}

	/**
	 * Sets the code, which is the row's only state.
	 */
	public PayerContactKinds(String code) {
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
