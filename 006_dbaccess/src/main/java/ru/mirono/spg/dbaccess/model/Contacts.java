/*
 * JPA entity for CONTACTS with a GUID key and two lazy many-to-one links, one to a bank and one to
 * a supplier organisation record; unlike in Accounts, TX_SOI_GUID is not unique, so several
 * contacts may share one record.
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
 * Контакт банка или организации-получателя платежа.
 */
@Entity(name = "CONTACTS")
public class Contacts extends CommonGuidEntity implements Serializable {

	private String guid;
	private Banks banks;
	private TxSupplierOrgInfos txSupplierOrgInfos;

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

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "BANK_GUID")
	public Banks getBanks() {
		return this.banks;
	}

	public void setBanks(Banks banks) {
		this.banks = banks;
	}

	/**
	 * Neither join column is declared not null, so a contact may link to a bank, a supplier
	 * record, both or neither.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_SOI_GUID")
	public TxSupplierOrgInfos getTxSupplierOrgInfos() {
		return this.txSupplierOrgInfos;
	}

	public void setTxSupplierOrgInfos(TxSupplierOrgInfos txSupplierOrgInfos) {
		this.txSupplierOrgInfos = txSupplierOrgInfos;
	}
}
