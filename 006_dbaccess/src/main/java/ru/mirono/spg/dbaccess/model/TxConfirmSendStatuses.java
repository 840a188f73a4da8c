/*
 * Maps a send-status lookup row keyed by its CODE column. TxConfirmations points at it twice, once
 * for each recipient's send status.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник статусов отправки подтверждений (NEW, POST, PSOK, DECL, NREQ).
 */
@Entity(name = "TX_CONFIRM_SEND_STATUSES")
public class TxConfirmSendStatuses implements Serializable {

	private String code;

	public TxConfirmSendStatuses() {
	}

	/**
	 * Creates a key-only instance, which is enough to set a foreign key without loading the row.
	 */
	public TxConfirmSendStatuses(String code) {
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
