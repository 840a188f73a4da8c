/*
 * JPA entity holding one main supplier bill id for a transaction; a transaction with several such
 * ids has one row per id, each pointing back to it through TX_GUID.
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
 * Идентификатор основного начисления, к которому относится транзакция (их может быть несколько).
 */
@Entity(name = "MAIN_SUPPLIER_BILL_ID_LIST")
public class MainSupplierBillIdList implements Serializable {

	/**
	 * Key assigned by the caller: no generator is mapped on the 36-character GUID.
	 */
	private String guid;
	private String mainSupplierBillId;
	private Transactions transactions;

	public MainSupplierBillIdList() {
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
	 * Length 25 caps the stored id at 25 characters.
	 */
	@Column(name = "MAIN_SUPPLIER_BILL_ID", length = 25)
	public String getMainSupplierBillId() {
		return this.mainSupplierBillId;
	}

	public void setMainSupplierBillId(String mainSupplierBillId) {
		this.mainSupplierBillId = mainSupplierBillId;
	}

	/**
	 * Set by Transactions.assignTransactions before the transaction is saved.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", nullable = false)
	public Transactions getTransactions() {
		return this.transactions;
	}

	/**
	 * TX_GUID is not nullable, so a row saved without a transaction set here is rejected.
	 */
	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}
}
