/*
 * Maps a transaction status lookup row, with CODE as the key and NAME as optional text.
 * TxConfirmations and TxStatusesHistory both reference it through STATUS_CODE.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник статусов транзакций (REGS, POST, PROC, APRP, DECL).
 */
@Entity(name = "TX_STATUSES")
public class TxStatuses implements Serializable {

	private String code;
	private String name;

	public TxStatuses() {
	}

	/**
	 * Sets only the key and leaves name null, which is enough for use as a foreign key reference.
	 */
	public TxStatuses(String code) {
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

	@Column(name = "NAME")
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
