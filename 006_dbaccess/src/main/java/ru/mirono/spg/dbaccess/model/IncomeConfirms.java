/*
 * Maps an INCOME_CONFIRMS row describing an income notification, with its payee details, an
 * optional payee bank and two cascaded child sets, PaymentInfos and TxConfirmations. It extends
 * CommonUpdateableEntity, so assignGuid fills a blank GUID and populateCurrentDate stores the
 * current time through setInsertDate. Before persisting, the GUID, INSERT_DATE and the children's
 * back-references need values: the first two columns are non-null, and assignParentEntity links
 * the payment infos.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Уведомление о зачислении Сведения об уведомлении
 * 
 * 
 */
@Entity(name = "INCOME_CONFIRMS")
public class IncomeConfirms extends CommonUpdateableEntity implements Serializable {

	private String guid;
	private String changeStatus;
	private String changeStatusReason;
	private String consDocNumber;
	private Date consDocDate;
	private String payeeName;
	private String payeeInn;
	private String payeeKpp;
	private String kbk;
	private String okato;
	private Banks payeeBank;
	private String payeeBankAccount;
	private Date insertDate;
	private String id;
	/**
	 * Both sets start empty, not null; assignParentEntity still checks the payment set for null
	 * because a setter may replace it.
	 */
	private Set<PaymentInfos> paymentInfoses = new HashSet<PaymentInfos>(0);
	private Set<TxConfirmations> txConfirmationses = new HashSet<TxConfirmations>(0);

	/**
	 * The 36-character column matches the UUID string produced by assignGuid.
	 */
	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "CHANGE_STATUS", nullable = false, length = 1)
	public String getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}

	@Column(name = "CHANGE_STATUS_REASON", length = 512)
	public String getChangeStatusReason() {
		return changeStatusReason;
	}

	public void setChangeStatusReason(String changeStatusReason) {
		this.changeStatusReason = changeStatusReason;
	}

	@Column(name = "CONS_DOC_NUMBER", length = 36)
	public String getConsDocNumber() {
		return consDocNumber;
	}

	public void setConsDocNumber(String consDocNumber) {
		this.consDocNumber = consDocNumber;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CONS_DOC_DATE", nullable = false, length = 7)
	public Date getConsDocDate() {
		return consDocDate;
	}

	public void setConsDocDate(Date consDocDate) {
		this.consDocDate = consDocDate;
	}

	@Column(name = "PAYEE_NAME", length = 500)
	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	@Column(name = "PAYEE_INN", nullable = false, length = 10)
	public String getPayeeInn() {
		return payeeInn;
	}

	public void setPayeeInn(String payeeInn) {
		this.payeeInn = payeeInn;
	}

	@Column(name = "PAYEE_KPP", nullable = false, length = 9)
	public String getPayeeKpp() {
		return payeeKpp;
	}

	public void setPayeeKpp(String payeeKpp) {
		this.payeeKpp = payeeKpp;
	}

	@Column(name = "KBK", nullable = false, length = 20)
	public String getKbk() {
		return kbk;
	}

	public void setKbk(String kbk) {
		this.kbk = kbk;
	}

	@Column(name = "OKATO", nullable = false, length = 11)
	public String getOkato() {
		return okato;
	}

	public void setOkato(String okato) {
		this.okato = okato;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PAYEE_BANK_GUID")
	public Banks getPayeeBank() {
		return payeeBank;
	}

	public void setPayeeBank(Banks payeeBank) {
		this.payeeBank = payeeBank;
	}

	@Column(name = "PAYEE_BANK_ACCOUNT", length = 20)
	public String getPayeeBankAccount() {
		return payeeBankAccount;
	}

	public void setPayeeBankAccount(String payeeBankAccount) {
		this.payeeBankAccount = payeeBankAccount;
	}

	/**
	 * Required column. populateCurrentDate, inherited from CommonUpdateableEntity, sets it to new
	 * Date(), so call it before the first save.
	 */
	@Column(name = "INSERT_DATE", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getInsertDate() {
		return insertDate;
	}

	/* (non-Javadoc)
	 * @see ru.mirono.spg.dbaccess.model.UpdatableEntity#setInsertDate(java.util.Date)
	 */
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * ID is an ordinary optional column; the entity's identifier is GUID.
	 */
	@Column(name = "ID", length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "incomeConfirms", cascade = { CascadeType.ALL })
	public Set<PaymentInfos> getPaymentInfoses() {
		return paymentInfoses;
	}

	public void setPaymentInfoses(Set<PaymentInfos> paymentInfoses) {
		this.paymentInfoses = paymentInfoses;
	}

	/**
	 * These entries cascade, but assignParentEntity does not touch them; the caller must set each
	 * confirmation's incomeConfirms for its join column to be written.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "incomeConfirms", cascade = { CascadeType.ALL })
	public Set<TxConfirmations> getTxConfirmationses() {
		return txConfirmationses;
	}

	public void setTxConfirmationses(Set<TxConfirmations> txConfirmationses) {
		this.txConfirmationses = txConfirmationses;
	}

	/**
	 * For each payment info, sets its incomeConfirms first and then calls its own
	 * assignParentEntity; a null set is skipped.
	 */
	public void assignParentEntity() {
		if(getPaymentInfoses() != null)
			for(PaymentInfos data: getPaymentInfoses()){
				data.setIncomeConfirms(this);
				data.assignParentEntity();
			}
	}
}
