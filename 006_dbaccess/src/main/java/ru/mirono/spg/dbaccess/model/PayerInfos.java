package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.GenericGenerator;

/**
 * Сведения о плательщике для извещений: идентификатор плательщика у поставщика услуг, система
 * извещений и контакты плательщика.
 */
@Entity(name = "PAYER_INFOS")
public class PayerInfos implements Serializable {

	private String guid;
	private String spId;
	/**
	 * The notification system that receives the payment notice.
	 */
	private Partners partners;
	private Transactions transactions;
	private Set<PayerContacts> payerContactses = new HashSet<PayerContacts>(0);

	public PayerInfos() {
	}

	/**
	 * Callers never set the GUID: Hibernate generates a random UUID when the row is saved.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "SP_ID", length = 100)
	public String getSpId() {
		return this.spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_GUID")
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * Owning side of Transactions.payerInfos.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", unique = true, nullable = false)
	public Transactions getTransactions() {
		return this.transactions;
	}

	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "payerInfos")
	public Set<PayerContacts> getPayerContactses() {
		return this.payerContactses;
	}

	public void setPayerContactses(Set<PayerContacts> payerContactses) {
		this.payerContactses = payerContactses;
	}
}
