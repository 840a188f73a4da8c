/*
 * Maps a status lookup row for UndeliveredRequests, which references it through its required
 * STATUS_CODE column. The code is the primary key.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник статусов недоставленных обращений (NEW, FINISHED, ERROR).
 */
@Entity(name = "UNDELIVERED_REQUEST_STATUSES")
public class UndeliveredRequestStatuses implements Serializable {

	private String code;

	public UndeliveredRequestStatuses() {
	}

	/**
	 * Sets only the code, which is the only field this one-column row has.
	 */
	public UndeliveredRequestStatuses(String code) {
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
