/*
 * Maps one confirmation of a transaction together with the state of forwarding it to two
 * recipients. The transaction and the status are required links; the header, both send statuses
 * and the payment and income confirm records are optional lazy joins. The two recipients' send
 * statuses sit in separate columns that reference the same TxConfirmSendStatuses lookup, so each
 * can be updated independently. The GUID accessors and setInsertDate override those declared in
 * CommonUpdateableEntity.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * Подтверждение платежа от эквайера и состояние его пересылки поставщику услуг (Sp) и агрегатору
 * (Aggr).
 */
@Entity(name = "TX_CONFIRMATIONS")
public class TxConfirmations extends CommonUpdateableEntity implements Serializable {

	private String guid;
	private Transactions transactions;
	/**
	 * Header of the confirmPayment request that brought this confirmation.
	 */
	private Headers headers;
	private TxStatuses txStatuses;
	private TxConfirmSendStatuses txConfirmSendStatusesBySendStatusSp;
	private TxConfirmSendStatuses txConfirmSendStatusesBySendStatusAggr;
	private PaymentConfirms paymentConfirms;
	private IncomeConfirms incomeConfirms;
	private Date statusDate;
	private String statusReason;
	private String version;
	/**
	 * The service provider's response, or the error text when the sending failed.
	 */
	private String responseSp;
	private Date insertDate;
	private Date updateDate;

	public TxConfirmations() {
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

	/**
	 * This is a required lazy link, and TX_GUID is not unique here, so several confirmations may
	 * point at the same transaction.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", nullable = false)
	public Transactions getTransactions() {
		return this.transactions;
	}

	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "HEADER_GUID")
	public Headers getHeaders() {
		return this.headers;
	}

	public void setHeaders(Headers headers) {
		this.headers = headers;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "STATUS_CODE", nullable = false)
	public TxStatuses getTxStatuses() {
		return this.txStatuses;
	}

	public void setTxStatuses(TxStatuses txStatuses) {
		this.txStatuses = txStatuses;
	}

	/**
	 * The column is nullable and independent of SEND_STATUS_AGGR, so setting one never touches the
	 * other.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SEND_STATUS_SP")
	public TxConfirmSendStatuses getTxConfirmSendStatusesBySendStatusSp() {
		return this.txConfirmSendStatusesBySendStatusSp;
	}

	public void setTxConfirmSendStatusesBySendStatusSp(TxConfirmSendStatuses txConfirmSendStatusesBySendStatusSp) {
		this.txConfirmSendStatusesBySendStatusSp = txConfirmSendStatusesBySendStatusSp;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SEND_STATUS_AGGR")
	public TxConfirmSendStatuses getTxConfirmSendStatusesBySendStatusAggr() {
		return this.txConfirmSendStatusesBySendStatusAggr;
	}

	public void setTxConfirmSendStatusesBySendStatusAggr(TxConfirmSendStatuses txConfirmSendStatusesBySendStatusAggr) {
		this.txConfirmSendStatusesBySendStatusAggr = txConfirmSendStatusesBySendStatusAggr;
	}

	/**
	 * PAYMENT_CONFIRM_GUID and INCOME_CONFIRM_GUID are both optional, so the mapping allows
	 * either, both or neither to be set on one confirmation.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PAYMENT_CONFIRM_GUID")
	public PaymentConfirms getPaymentConfirms() {
		return this.paymentConfirms;
	}

	public void setPaymentConfirms(PaymentConfirms paymentConfirms) {
		this.paymentConfirms = paymentConfirms;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "INCOME_CONFIRM_GUID")
	public IncomeConfirms getIncomeConfirms() {
		return this.incomeConfirms;
	}

	public void setIncomeConfirms(IncomeConfirms incomeConfirms) {
		this.incomeConfirms = incomeConfirms;
	}

	/**
	 * statusDate is optional and kept separate from insertDate and updateDate.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATUS_DATE")
	public Date getStatusDate() {
		return this.statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	/**
	 * The column definition caps this at 512 characters, and the setter does not shorten longer
	 * text.
	 */
	@Column(name = "STATUS_REASON", length = 512)
	public String getStatusReason() {
		return this.statusReason;
	}

	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	@Column(name = "VERSION")
	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Column(name = "RESPONSE_SP")
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getResponseSp() {
		return this.responseSp;
	}

	public void setResponseSp(String responseSp) {
		this.responseSp = responseSp;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	/**
	 * Overrides the supertype setter, so code written against CommonUpdateableEntity can set the
	 * insert date.
	 */
	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATE_DATE")
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
