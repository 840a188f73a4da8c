/*
 * Maps the short payment number handed to an acquirer. Required lazy foreign keys tie it to that
 * acquirer's partner row and to its transaction, and the caller assigns the GUID key.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Короткий идентификатор платежа, выданный для эквайера (номер заказа в его форме оплаты).
 */
@Entity(name = "SIMPLE_PAYMENT_IDS")
public class SimplePaymentIds implements Serializable {

	private String guid;
	private String simplePaymentId;
	private Partners partners;
	private Transactions transactions;

	public SimplePaymentIds() {
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The column is not marked unique, so the mapping itself does not stop two rows from sharing a
	 * number.
	 */
	@Column(name = "SIMPLE_PAYMENT_ID", nullable = false)
	public String getSimplePaymentId() {
		return this.simplePaymentId;
	}

	public void setSimplePaymentId(String simplePaymentId) {
		this.simplePaymentId = simplePaymentId;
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
	 * This is a plain many-to-one without a unique constraint, so the mapping allows several short
	 * ids for one transaction.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", nullable = false)
	public Transactions getTransactions() {
		return this.transactions;
	}

	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}
}
