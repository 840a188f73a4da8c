/*
 * Maps a payment's details to a JPA entity that uses property access, with the annotations on the
 * getters. A payment must reference a bank and a budget index, and it may reference an income
 * confirmation. It owns additional-data entries whose whole lifecycle follows it, and it lists the
 * confirmations that point at it without cascading anything to them. assignParentEntity should run
 * before saving a payment built from outside data: it fills in the back-reference that each
 * additional-data entry needs for its foreign key, then calls the bank's own assignParentEntity.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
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
 * 
 * Реквизиты платежа
 * 
 *
 */
@Entity(name = "PAYMENT_INFOS")
public class PaymentInfos extends CommonUpdateableEntity implements
		Serializable {

	private String guid;
	private Banks banks;
	private BudgetIndexes budgetIndexes;
	private IncomeConfirms incomeConfirms;
	private String supplierBillId;
	private String applicationId;
	private String narrative;
	/**
	 * Declared with precision 22 and scale 0, so a generated schema keeps whole numbers only:
	 * 15075 fits, while 150.75 does not fit the declared scale. Precision and scale shape schema
	 * generation only; they do not check the value in Java.
	 */
	private BigDecimal amount;
	/**
	 * Stored as a full timestamp, unlike the receipt and document dates, which keep only the day.
	 */
	private Date paymentDate;
	private String systemIdentifier;
	private String payerIdentifier;
	private String payerName;
	private String payerAccount;
	/**
	 * Required column, so it must hold a value whenever the row is written.
	 */
	private Date insertDate;
	/**
	 * Mapped with TemporalType.DATE, so only the calendar day survives a round trip: a value of
	 * 14:30 on some day reads back as midnight of that same day.
	 */
	private Date receiptDate;
	private String accDocNo;
	private Date accDocDate;
	private String receiptServicesIdent;
	private String payerPa;
	private String transKind;
	private String transContent;
	/**
	 * The BigInteger fields map to integer columns with no fractional part, and each of them may
	 * be null.
	 */
	private BigInteger paytCondition;
	private BigInteger acptTerm;
	private Date maturityDate;
	private Date docDispatchDate;
	/**
	 * Single-character column; a longer string does not fit the declared length.
	 */
	private String priority;
	/**
	 * The partialPayt fields describe a partial payment and its account document as one group; all
	 * of them are nullable, so a payment without that data leaves them empty.
	 */
	private String partialPaytNo;
	private String partialPaytTransKind;
	private BigInteger partialPaytSumResidual;
	private String partialPaytAccDocNo;
	private Date partialPaytAccDocDate;
	/**
	 * Owned children: CascadeType.ALL saves and deletes them with the payment, and orphanRemoval
	 * deletes an entry's row as soon as it is taken out of this set. The foreign key is written
	 * from each entry's paymentInfos property, which is why assignParentEntity sets it. Hibernate
	 * tracks the set instance it loaded, so on a managed payment change the set's contents instead
	 * of replacing it through the setter.
	 */
	private Set<PaymentInfoAddData> paymentInfoAddDatas = new HashSet<PaymentInfoAddData>(
			0);
	/**
	 * Inverse and non-cascading: confirmations are saved on their own, and each is linked only
	 * through its own paymentInfos property, so adding one here writes nothing.
	 */
	private Set<PaymentConfirms> paymentConfirmses = new HashSet<PaymentConfirms>(
			0);

	public PaymentInfos() {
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
	 * Required many-to-one that is loaded lazily, so reading an untouched bank after the session
	 * has closed can fail with a lazy-initialization error.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "BANK_GUID", nullable = false)
	public Banks getBanks() {
		return this.banks;
	}

	public void setBanks(Banks banks) {
		this.banks = banks;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "BUDGET_INDEX_GUID", nullable = false)
	public BudgetIndexes getBudgetIndexes() {
		return this.budgetIndexes;
	}

	public void setBudgetIndexes(BudgetIndexes budgetIndexes) {
		this.budgetIndexes = budgetIndexes;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "INCOME_INFO_GUID")
	public IncomeConfirms getIncomeConfirms() {
		return this.incomeConfirms;
	}

	public void setIncomeConfirms(IncomeConfirms incomeConfirms) {
		this.incomeConfirms = incomeConfirms;
	}

	@Column(name = "SUPPLIER_BILL_ID", length = 25)
	public String getSupplierBillId() {
		return this.supplierBillId;
	}

	public void setSupplierBillId(String supplierBillId) {
		this.supplierBillId = supplierBillId;
	}

	@Column(name = "APPLICATION_ID", length = 80)
	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	@Column(name = "NARRATIVE", length = 1020)
	public String getNarrative() {
		return this.narrative;
	}

	public void setNarrative(String narrative) {
		this.narrative = narrative;
	}

	@Column(name = "AMOUNT", nullable = false, precision = 22, scale = 0)
	public BigDecimal getAmount() {
		return this.amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "PAYMENT_DATE", nullable = false, length = 7)
	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	@Column(name = "SYSTEM_IDENTIFIER", length = 144)
	public String getSystemIdentifier() {
		return systemIdentifier;
	}

	public void setSystemIdentifier(String systemIdentifier) {
		this.systemIdentifier = systemIdentifier;
	}

	@Column(name = "PAYER_IDENTIFIER", length = 100)
	public String getPayerIdentifier() {
		return payerIdentifier;
	}

	public void setPayerIdentifier(String payerIdentifier) {
		this.payerIdentifier = payerIdentifier;
	}

	@Column(name = "PAYER_NAME", length = 160)
	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	@Column(name = "PAYER_ACCOUNT", length = 20)
	public String getPayerAccount() {
		return payerAccount;
	}

	public void setPayerAccount(String payerAccount) {
		this.payerAccount = payerAccount;
	}

	@Column(name = "INSERT_DATE", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "RECEIPT_DATE", length = 7)
	public Date getReceiptDate() {
		return receiptDate;
	}

	public void setReceiptDate(Date receiptDate) {
		this.receiptDate = receiptDate;
	}

	@Column(name = "ACC_DOC_NO", length = 6)
	public String getAccDocNo() {
		return accDocNo;
	}

	public void setAccDocNo(String accDocNo) {
		this.accDocNo = accDocNo;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "ACC_DOC_DATE", length = 7)
	public Date getAccDocDate() {
		return accDocDate;
	}

	public void setAccDocDate(Date accDocDate) {
		this.accDocDate = accDocDate;
	}

	@Column(name = "RECEIPT_SERVICES_IDENT", length = 25)
	public String getReceiptServicesIdent() {
		return receiptServicesIdent;
	}

	public void setReceiptServicesIdent(String receiptServicesIdent) {
		this.receiptServicesIdent = receiptServicesIdent;
	}

	@Column(name = "PAYER_PA", length = 50)
	public String getPayerPa() {
		return payerPa;
	}

	public void setPayerPa(String payerPa) {
		this.payerPa = payerPa;
	}

	@Column(name = "TRANS_KIND", length = 2)
	public String getTransKind() {
		return transKind;
	}

	public void setTransKind(String transKind) {
		this.transKind = transKind;
	}

	@Column(name = "TRANS_CONTENT", length = 16)
	public String getTransContent() {
		return transContent;
	}

	public void setTransContent(String transContent) {
		this.transContent = transContent;
	}

	@Column(name = "PAYT_CONDITION", precision = 0)
	public BigInteger getPaytCondition() {
		return paytCondition;
	}

	public void setPaytCondition(BigInteger paytCondition) {
		this.paytCondition = paytCondition;
	}

	@Column(name = "ACPT_TERM", precision = 0)
	public BigInteger getAcptTerm() {
		return acptTerm;
	}

	public void setAcptTerm(BigInteger acptTerm) {
		this.acptTerm = acptTerm;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "MATURITY_DATE", length = 7)
	public Date getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(Date maturityDate) {
		this.maturityDate = maturityDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "DOC_DISPATCH_DATE", length = 7)
	public Date getDocDispatchDate() {
		return docDispatchDate;
	}

	public void setDocDispatchDate(Date docDispatchDate) {
		this.docDispatchDate = docDispatchDate;
	}

	@Column(name = "PRIORITY", length = 1)
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	@Column(name = "PARTIAL_PAYT_NO", length = 3)
	public String getPartialPaytNo() {
		return partialPaytNo;
	}

	public void setPartialPaytNo(String partialPaytNo) {
		this.partialPaytNo = partialPaytNo;
	}

	@Column(name = "PARTIAL_PAYT_TRANS_KIND", length = 2)
	public String getPartialPaytTransKind() {
		return partialPaytTransKind;
	}

	public void setPartialPaytTransKind(String partialPaytTransKind) {
		this.partialPaytTransKind = partialPaytTransKind;
	}

	@Column(name = "PARTIAL_PAYT_SUM_RESIDUAL", precision = 0)
	public BigInteger getPartialPaytSumResidual() {
		return partialPaytSumResidual;
	}

	public void setPartialPaytSumResidual(BigInteger partialPaytSumResidual) {
		this.partialPaytSumResidual = partialPaytSumResidual;
	}

	@Column(name = "PARTIAL_PAYT_ACC_DOC_NO", length = 6)
	public String getPartialPaytAccDocNo() {
		return partialPaytAccDocNo;
	}

	public void setPartialPaytAccDocNo(String partialPaytAccDocNo) {
		this.partialPaytAccDocNo = partialPaytAccDocNo;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "PARTIAL_PAYT_ACC_DOC_DATE", length = 7)
	public Date getPartialPaytAccDocDate() {
		return partialPaytAccDocDate;
	}

	public void setPartialPaytAccDocDate(Date partialPaytAccDocDate) {
		this.partialPaytAccDocDate = partialPaytAccDocDate;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "paymentInfos", cascade = {CascadeType.ALL}, orphanRemoval=true)
	public Set<PaymentInfoAddData> getPaymentInfoAddDatas() {
		return this.paymentInfoAddDatas;
	}

	public void setPaymentInfoAddDatas(
			Set<PaymentInfoAddData> paymentInfoAddDatas) {
		this.paymentInfoAddDatas = paymentInfoAddDatas;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "paymentInfos")
	public Set<PaymentConfirms> getPaymentConfirmses() {
		return this.paymentConfirmses;
	}

	public void setPaymentConfirmses(Set<PaymentConfirms> paymentConfirmses) {
		this.paymentConfirmses = paymentConfirmses;
	}

	/**
	 * Walks the additional-data set and points each entry back at this payment, so that its
	 * foreign key is written on save; a null set is skipped. Repeating the loop only reassigns the
	 * same reference. It then delegates to the bank when one is set.
	 */
	public void assignParentEntity() {
		if (getPaymentInfoAddDatas() != null) {
			for (PaymentInfoAddData pad : getPaymentInfoAddDatas()) {
				pad.setPaymentInfos(this);
			}
		}
		if (banks != null) {
			banks.assignParentEntity();
		}
	}

}
