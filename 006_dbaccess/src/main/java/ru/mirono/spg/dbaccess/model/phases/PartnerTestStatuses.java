/*
 * Maps the PARTNER_TEST_STATUSES reference table as an entity whose only column, a string code of
 * up to 36 characters, is also its primary key, so one code always means one row.
 */
package ru.mirono.spg.dbaccess.model.phases;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник статусов тестирования партнёра.
 */
@Entity(name = "PARTNER_TEST_STATUSES")
public class PartnerTestStatuses implements Serializable {

	private String code;

	public PartnerTestStatuses() {
	}

	/**
	 * Setting only the code is enough to point at an existing row, because the code is the whole
	 * identity of the entity.
	 */
	public PartnerTestStatuses(String code) {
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
