/*
 * Maps one step in a transaction's status history: a status, an optional reason, a partner, dates
 * and a lazy link to the step before. The transaction is matched by a UUID string rather than a
 * relation. To load history, query on TRANSACTION_UUID or follow HISTORY_GUID back from a known
 * entry. The GUID accessors and setInsertDate override those of CommonUpdateableEntity.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Запись истории статусов транзакции. Каждая запись ссылается на предыдущую, так что от текущей
 * записи транзакции можно пройти всю цепочку.
 */
@Entity(name = "TX_STATUSES_HISTORY")
public class TxStatusesHistory extends CommonUpdateableEntity implements Serializable {

	private String guid;
	/**
	 * Plain PAYMENT_UUID of the transaction, not a mapped relation.
	 */
	private String transactionUUID;
	private TxStatuses txStatuses;
	private TxStatusesHistory txStatusesHistory;
	/**
	 * The acquirer that set the status; stored in SYSTEM_ID like Transactions.partners.
	 */
	private Partners partners;
	private String reason;
	private Date statusDate;
	private Date insertDate;

	public TxStatusesHistory() {
	}

	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "TRANSACTION_UUID", nullable = false, length = 36)
	public String getTransactionUUID() {
		return this.transactionUUID;
	}

	public void setTransactionUUID(String transactionUUID) {
		this.transactionUUID = transactionUUID;
	}

	/**
	 * Required, so every history entry carries a status.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "STATUS_CODE", nullable = false)
	public TxStatuses getTxStatuses() {
		return this.txStatuses;
	}

	public void setTxStatuses(TxStatuses txStatuses) {
		this.txStatuses = txStatuses;
	}

	/**
	 * The previous entry, null for the first one.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "HISTORY_GUID")
	public TxStatusesHistory getTxStatusesHistory() {
		return this.txStatusesHistory;
	}

	/**
	 * To walk the chain, call getTxStatusesHistory repeatedly until it returns null. Each step is
	 * a lazy proxy, so every hop may load one more row and needs an open session.
	 */
	public void setTxStatusesHistory(TxStatusesHistory txStatusesHistory) {
		this.txStatusesHistory = txStatusesHistory;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SYSTEM_ID")
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * No length is declared, so the column gets the JPA default of 255 characters.
	 */
	@Column(name = "REASON")
	public String getReason() {
		return this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * statusDate is optional and kept apart from the required insertDate, so the two can differ.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATUS_DATE")
	public Date getStatusDate() {
		return this.statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}
}
