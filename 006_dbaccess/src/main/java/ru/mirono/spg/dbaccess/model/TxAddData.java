/*
 * Maps one named extra field of a transaction. It uses CommonGuidEntity's GUID accessors and links
 * to its transaction through the required TX_GUID column.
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
 * Дополнительное поле транзакции: имя, подпись для показа и значение.
 */
@Entity(name = "TX_ADD_DATA")
public class TxAddData extends CommonGuidEntity implements Serializable {

	private String guid;
	private String name;
	private String label;
	private String value;
	private Transactions transactions;

	/**
	 * No generator is declared, so guid has to be filled in before the row is saved.
	 */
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

	/**
	 * Only the name is required; label and value may be null.
	 */
	@Column(name = "NAME", nullable = false)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Label and value are each sized at 1020 characters. The setters store strings as given, so
	 * keeping text within that length is up to the caller.
	 */
	@Column(name = "LABEL", length = 1020)
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Column(name = "VALUE", length = 1020)
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Set by Transactions.assignTransactions before the transaction is saved.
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
