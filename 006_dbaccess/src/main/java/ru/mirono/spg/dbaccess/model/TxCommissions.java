/*
 * Maps a commission amount for one acquirer partner on one transaction. Both are required lazy
 * foreign keys, and the GUID key is assigned by the caller.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Комиссия эквайера, уточнённая для одной транзакции.
 */
@Entity(name = "TX_COMMISSIONS")
public class TxCommissions implements Serializable {

	private String guid;
	private Partners partners;
	private Transactions transactions;
	private BigDecimal amount;

	public TxCommissions() {
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_GUID", nullable = false)
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * Nothing here makes the transaction-partner pair unique, so the mapping permits several
	 * commission rows per transaction.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", nullable = false)
	public Transactions getTransactions() {
		return this.transactions;
	}

	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}

	/**
	 * Precision 22 with scale 5 leaves 17 digits before the point and 5 after, so 1500.25 fits.
	 * The column is nullable, so a missing amount stays null rather than zero.
	 */
	@Column(name = "AMOUNT", precision = 22, scale = 5)
	public BigDecimal getAmount() {
		return this.amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
}
