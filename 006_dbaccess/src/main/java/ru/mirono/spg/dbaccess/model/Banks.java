/*
 * Maps a bank-details row in BANKS that may be located at an Addresses row and is referenced by
 * contacts, accounts and payment infos through their own banks field. None of the three
 * collections cascade, so each child row is saved on its own. assignParentEntity and
 * setToNullEmptyCollections handle only the contacts set; both leave accounts and payment infos
 * untouched.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.springframework.util.CollectionUtils;

import ru.mirono.spg.common.model.NullEmptyCollections;

/**
 * Справочник банковских реквизитов
 * 
 */
@Entity(name = "BANKS")
public class Banks extends CommonGuidEntity implements Serializable, NullEmptyCollections {

	private String guid;
	private Addresses addresses;
	private String name;
	private String correspondentBankAccount;
	private String bik;
	private String swift;
	private Set<Contacts> contacts = new HashSet<>(0);
	private Set<Accounts> accounts = new HashSet<>(0);
	private Set<PaymentInfos> paymentInfos = new HashSet<>(0);

	/**
	 * The 36-character GUID column fits the text of a random UUID from assignGuid: 32 hex digits
	 * plus 4 hyphens.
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
	 * Nullable join, so a bank may exist without an address.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ADDRESS_GUID")
	public Addresses getAddresses() {
		return this.addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}

	@Column(name = "NAME", length = 200)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "CORRESPONDENT_BANK_ACCOUNT", length = 20)
	public String getCorrespondentBankAccount() {
		return this.correspondentBankAccount;
	}

	public void setCorrespondentBankAccount(String correspondentBankAccount) {
		this.correspondentBankAccount = correspondentBankAccount;
	}

	@Column(name = "BIK", length = 9)
	public String getBik() {
		return this.bik;
	}

	public void setBik(String bik) {
		this.bik = bik;
	}

	@Column(name = "SWIFT", length = 12)
	public String getSwift() {
		return this.swift;
	}

	public void setSwift(String swift) {
		this.swift = swift;
	}

	/**
	 * Inverse side mapped by Contacts.banks; the join column is written only from each contact's
	 * banks reference.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "banks")
	public Set<Contacts> getContacts() {
		return this.contacts;
	}

	public void setContacts(Set<Contacts> contacts) {
		this.contacts = contacts;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "banks")
	public Set<Accounts> getAccounts() {
		return this.accounts;
	}

	public void setAccounts(Set<Accounts> accounts) {
		this.accounts = accounts;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "banks")
	public Set<PaymentInfos> getPaymentInfos() {
		return this.paymentInfos;
	}

	public void setPaymentInfos(Set<PaymentInfos> paymentInfos) {
		this.paymentInfos = paymentInfos;
	}

	/**
	 * Sets each contact's banks to this bank so the contacts' join column points here when they
	 * are saved; a null set is skipped.
	 */
	public void assignParentEntity() {
		if (getContacts() != null)
			for (Contacts contact : getContacts())
				contact.setBanks(this);
	}

	/**
	 * A null or empty contacts set becomes null; the accounts and payment info sets keep their
	 * values.
	 */
	public void setToNullEmptyCollections() {
		if (CollectionUtils.isEmpty(getContacts()))
			this.contacts = null;
	}

}
