/*
 * Maps one payment confirmation row to a JPA entity that uses property access, because the mapping
 * annotations sit on the getters rather than on the fields. Each confirmation belongs to exactly
 * one PaymentInfos through a required foreign key and may point to a payee bank. It owns a set of
 * TxConfirmations that is saved, merged and deleted along with it. assignParentEntity passes a
 * call up to the parent payment so that the parent can link its own children before saving.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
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

/**
 * 
 * Реквизиты подтверждения платежа
 * 
 *
 */
@Entity(name = "PAYMENT_CONFIRMS")
public class PaymentConfirms extends CommonGuidEntity implements Serializable {

	/**
	 * Primary key held in a 36-character GUID column; its getter declares no generator annotation.
	 */
	private String guid;
	private PaymentInfos paymentInfos;
	private String changeStatus;
	private String changeStatusReason;
	private String payeeName;
	private String payeeInn;
	private String payeeKpp;
	private String kbk;
	private String okato;
	private String id;
	private Banks payeeBank;
	private String payeeBankAccount;
	/**
	 * Starts as an empty set so callers can add confirmations without a null check.
	 * TxConfirmations owns the relation through its paymentConfirms property, so an element added
	 * here is linked in the database only once it points back to this object. CascadeType.ALL then
	 * carries save, merge and delete from this confirmation to every element.
	 */
	private Set<TxConfirmations> txConfirmationses = new HashSet<TxConfirmations>(
			0);

	public PaymentConfirms() {
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PAYMENT_INFO_GUID", nullable = false)
	public PaymentInfos getPaymentInfos() {
		return paymentInfos;
	}

	public void setPaymentInfos(PaymentInfos paymentInfos) {
		this.paymentInfos = paymentInfos;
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

	@Column(name = "ID", length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "paymentConfirms", cascade = {CascadeType.ALL})
	public Set<TxConfirmations> getTxConfirmationses() {
		return txConfirmationses;
	}

	public void setTxConfirmationses(Set<TxConfirmations> txConfirmationses) {
		this.txConfirmationses = txConfirmationses;
	}

	/**
	 * Does nothing when no parent payment is set; otherwise it delegates to
	 * PaymentInfos.assignParentEntity, which sets the back-reference on each additional-data entry
	 * and continues to the bank. The transaction confirmations held in this object are not touched
	 * by this call.
	 */
	public void assignParentEntity() {
		if (getPaymentInfos() != null) {
			getPaymentInfos().assignParentEntity();
		}

	}

}
