/*
 * Maps one row of the TRANSACTIONS table, keyed by a 36-character payment UUID, to a payment
 * transaction. Its supplier organisation, status, budget index, header, partner and status history
 * are lazy many-to-one links. Its additional data, confirmations, main supplier bill ids and
 * simple payment ids are inverse one-to-many sets. Before a built graph is saved,
 * assignTransactions sets the back-reference on each child, because the children own the foreign
 * keys, and asks the supplier organisation to link its own children. setToNullEmptyCollections can
 * replace empty sets with null, so assignTransactions must run first, while the sets it iterates
 * are still non-null. The transient helpers derive text from stored fields: a pre-MD5 value, a
 * separator-joined description and a lookup of an additional-data value by name.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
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
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import ru.mirono.spg.common.model.NullEmptyCollections;

@Entity(name = "TRANSACTIONS")
public class Transactions implements Serializable, NullEmptyCollections {

	/**
	 * Put between every part of the text built by getClientDescriptionText, including before the
	 * counter of each additional-data entry.
	 */
	public static final String DESC_SEPARATOR = "//";
	
    private String paymentUuid;

    private String version;    
    
    /**
     * Optional link: the SYSTEM_ID join column has no not-null constraint, unlike the supplier,
     * status, budget index and header links.
     */
    private Partners partners;
    
    private TxSupplierOrgInfos txSupplierOrgInfos;
    
    private TxStatuses txStatuses;
    
    private BudgetIndexes budgetIndexes;
    
    private TxStatusesHistory txStatusesHistory;
    
    private Headers headers;
    
    private Date statusDate;
    
    private String statusReason;
    
    private String spReturnUrl;
    
    private long amount;
    
    private String narrative;
    
    private String kbk;
    
    private String payerIdentifier;
    
    private String supplierBillId;
    
    private Date billDate;
    
    private String applicationId;
    
    private Date insertDate;
    
    private Date updateDate;
    
    private String acquirerOrderId;
    
    private String simplePaymentId;
    
    private PayerInfos payerInfos;
    
    private String id;

    private String unifiedPayerIdentifier;
    
    private String treasureBranch;
    
    private String tofk;
    
    private String foName;
    
    private String lsVUfk;
    
    private String lsVFo;
    
    private BigInteger acptTerm;
    
    private BigInteger paytCondition;
    
    private String origin;
    
    private Date validUntil;
    
    private Date docDispatchDate;
    
    /**
     * These four sets start empty rather than null, so getters and loops work on a fresh object.
     * Only a setter, or setToNullEmptyCollections for add data and main bill ids, makes one of
     * them null.
     */
    private Set<SimplePaymentIds> simplePaymentIdses = new HashSet<>(0);
    
    private Set<TxAddData> txAddDatas = new HashSet<>(0);
    
    private Set<TxConfirmations> txConfirmationses = new HashSet<>(0);
    
    private Set<MainSupplierBillIdList> mainSupplierBillIdLists = new HashSet<>(0);

    public Transactions() {
	}

	/**
	 * Only the key is set here. The version, status, supplier organisation, budget index, header,
	 * kbk, status date and insert date are mapped as not-null and must be filled before the row
	 * can be inserted.
	 */
	public Transactions(String paymentUuid) {
        this.paymentUuid = paymentUuid;
    }



   
    /**
     * No generator is declared, so the caller must assign the UUID before the entity is persisted.
     */
    @Id 
    @Column(name="PAYMENT_UUID", unique=true, nullable=false, length=36)
    public String getPaymentUuid() {
        return this.paymentUuid;
    }
    
    public void setPaymentUuid(String paymentUuid) {
        this.paymentUuid = paymentUuid;
    }

    
    @Column(name="VERSION", nullable=false)
    public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

    /**
     * All of these links are lazy, so the related rows are loaded only when accessed inside an
     * open persistence session.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="SYSTEM_ID")
    public Partners getPartners() {
        return this.partners;
    }
    
    public void setPartners(Partners partners) {
        this.partners = partners;
    }

    
    /**
     * Required link; getClientPreMd5Value and assignTransactions both dereference it, so it must
     * be set before either is called.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="SUPPLIER_ORG_INFO_GUID", nullable=false)
    public TxSupplierOrgInfos getTxSupplierOrgInfos() {
        return this.txSupplierOrgInfos;
    }
    
    public void setTxSupplierOrgInfos(TxSupplierOrgInfos txSupplierOrgInfos) {
        this.txSupplierOrgInfos = txSupplierOrgInfos;
    }

    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="STATUS_CODE", nullable=false)
    public TxStatuses getTxStatuses() {
        return this.txStatuses;
    }
    
    public void setTxStatuses(TxStatuses txStatuses) {
        this.txStatuses = txStatuses;
    }

    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="BUDGET_INDEX_GUID", nullable=false)
    public BudgetIndexes getBudgetIndexes() {
        return this.budgetIndexes;
    }

    public void setBudgetIndexes(BudgetIndexes budgetIndexes) {
        this.budgetIndexes = budgetIndexes;
    }

    
    /**
     * unique=true on STATUS_HISTORY_GUID means at most one transaction can point to a given
     * history row, even though the link is mapped as many-to-one; the column may be null.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="STATUS_HISTORY_GUID", unique=true)
    public TxStatusesHistory getTxStatusesHistory() {
        return this.txStatusesHistory;
    }

    public void setTxStatusesHistory(TxStatusesHistory txStatusesHistory) {
        this.txStatusesHistory = txStatusesHistory;
    }
    
    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="HEADER_GUID", nullable=false)
    public Headers getHeaders() {
        return this.headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    
    @Column(name="STATUS_DATE", nullable=false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStatusDate() {
        return this.statusDate;
    }
    
    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }

    
    @Column(name="STATUS_REASON")
    public String getStatusReason() {
        return this.statusReason;
    }
    
    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    
    @Column(name="SP_RETURN_URL", length=500)
    public String getSpReturnUrl() {
        return this.spReturnUrl;
    }
    
    public void setSpReturnUrl(String spReturnUrl) {
        this.spReturnUrl = spReturnUrl;
    }

    
    /**
     * Scale 0 and a long field: only whole numbers are stored, with no fractional part.
     */
    @Column(name="AMOUNT", nullable=false, precision=22, scale=0)
    public long getAmount() {
        return this.amount;
    }
    
    public void setAmount(long amount) {
        this.amount = amount;
    }
    
    @Column(name="NARRATIVE")
    public String getNarrative() {
        return this.narrative;
    }
    
    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }
    
    /**
     * Required, and also one of the four parts of getClientPreMd5Value.
     */
    @Column(name="KBK", nullable=false, length=20)
    public String getKbk() {
        return this.kbk;
    }
    
    public void setKbk(String kbk) {
        this.kbk = kbk;
    }
    
    /**
     * This value always opens the text from getClientDescriptionText.
     */
    @Column(name="PAYER_IDENTIFIER", length=25)
    public String getPayerIdentifier() {
        return this.payerIdentifier;
    }
    
    public void setPayerIdentifier(String payerIdentifier) {
        this.payerIdentifier = payerIdentifier;
    }
    
    @Column(name="SUPPLIER_BILL_ID", length=20)
    public String getSupplierBillId() {
        return this.supplierBillId;
    }
    
    public void setSupplierBillId(String supplierBillId) {
        this.supplierBillId = supplierBillId;
    }
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="BILL_DATE", length=7)
    public Date getBillDate() {
        return this.billDate;
    }
    
    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }
    
    
    @Column(name="APPLICATION_ID", length=20)
    public String getApplicationId() {
        return this.applicationId;
    }
    
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    
    @Column(name="INSERT_DATE", nullable=false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getInsertDate() {
        return this.insertDate;
    }
    
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    
    @Column(name="UPDATE_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getUpdateDate() {
        return this.updateDate;
    }
    
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Cascade ALL: saving, merging or deleting this transaction does the same to each item.
     * TxAddData owns the link through its transactions property, so assignTransactions must set it
     * first.
     */
    @OneToMany(fetch=FetchType.LAZY, mappedBy="transactions", cascade={CascadeType.ALL})
    public Set<TxAddData> getTxAddDatas() {
        return this.txAddDatas;
    }
    
    public void setTxAddDatas(Set<TxAddData> txAddDatas) {
        this.txAddDatas = txAddDatas;
    }

    
    /**
     * Cascaded like the add data. addConfirm keeps both sides of this link in step.
     */
    @OneToMany(fetch=FetchType.LAZY, mappedBy="transactions", cascade={CascadeType.ALL})
    public Set<TxConfirmations> getTxConfirmationses() {
        return this.txConfirmationses;
    }
    
    public void setTxConfirmationses(Set<TxConfirmations> txConfirmationses) {
        this.txConfirmationses = txConfirmationses;
    }

	/**
	 * @return the acquirerOrderId
	 */
    @Column(name="ACQUIRER_ORDER_ID")
	public String getAcquirerOrderId() {
		return acquirerOrderId;
	}

	/**
	 * @param acquirerOrderId the acquirerOrderId to set
	 */
	public void setAcquirerOrderId(String acquirerOrderId) {
		this.acquirerOrderId = acquirerOrderId;
	}

	/**
	 * @return the simplePaymentId
	 */
    @Column(name="SIMPLE_PAYMENT_ID")
	public String getSimplePaymentId() {
		return simplePaymentId;
	}

	/**
	 * @param simplePaymentId the simplePaymentId to set
	 */
	public void setSimplePaymentId(String simplePaymentId) {
		this.simplePaymentId = simplePaymentId;
	}

    /**
     * Inverse one-to-one with no cascade: PayerInfos owns the link and is saved on its own.
     */
    @OneToOne(fetch=FetchType.LAZY, mappedBy="transactions")
	public PayerInfos getPayerInfos() {
		return payerInfos;
	}

	/**
	 * @param payerInfos the payerInfos to set
	 */
	public void setPayerInfos(PayerInfos payerInfos) {
		this.payerInfos = payerInfos;
	}

	/**
	 * @return the id
	 */
    @Column(name="ID", length=50)
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the unifiedPayerIdentifier
	 */
    @Column(name="UNIFIED_PAYER_IDENTIFIER", length=25)
	public String getUnifiedPayerIdentifier() {
		return unifiedPayerIdentifier;
	}

	/**
	 * @param unifiedPayerIdentifier the unifiedPayerIdentifier to set
	 */
	public void setUnifiedPayerIdentifier(String unifiedPayerIdentifier) {
		this.unifiedPayerIdentifier = unifiedPayerIdentifier;
	}

	/**
	 * @return the treasureBranch
	 */
    @Column(name="TREASURE_BRANCH")
	public String getTreasureBranch() {
		return treasureBranch;
	}

	/**
	 * @param treasureBranch the treasureBranch to set
	 */
	public void setTreasureBranch(String treasureBranch) {
		this.treasureBranch = treasureBranch;
	}

	/**
	 * @return the tofk
	 */
    @Column(name="TOFK", length=4)
	public String getTofk() {
		return tofk;
	}

	/**
	 * @param tofk the tofk to set
	 */
	public void setTofk(String tofk) {
		this.tofk = tofk;
	}

	/**
	 * @return the foName
	 */
    @Column(name="FO_NAME", length=512)
	public String getFoName() {
		return foName;
	}

	/**
	 * @param foName the foName to set
	 */
	public void setFoName(String foName) {
		this.foName = foName;
	}

	/**
	 * @return the lsVUfk
	 */
    @Column(name="LS_V_UFK", length=20)
	public String getLsVUfk() {
		return lsVUfk;
	}

	/**
	 * @param lsVUfk the lsVUfk to set
	 */
	public void setLsVUfk(String lsVUfk) {
		this.lsVUfk = lsVUfk;
	}

	/**
	 * @return the lsVFo
	 */
    @Column(name="LS_V_FO", length=20)
	public String getLsVFo() {
		return lsVFo;
	}

	/**
	 * @param lsVFo the lsVFo to set
	 */
	public void setLsVFo(String lsVFo) {
		this.lsVFo = lsVFo;
	}

	/**
	 * @return the acptTerm
	 */
    @Column(name="ACPT_TERM", precision=0)
	public BigInteger getAcptTerm() {
		return acptTerm;
	}

	/**
	 * @param acptTerm the acptTerm to set
	 */
	public void setAcptTerm(BigInteger acptTerm) {
		this.acptTerm = acptTerm;
	}

	/**
	 * @return the paytCondition
	 */
    @Column(name="PAYT_CONDITION", precision=0)
	public BigInteger getPaytCondition() {
		return paytCondition;
	}

	/**
	 * @param paytCondition the paytCondition to set
	 */
	public void setPaytCondition(BigInteger paytCondition) {
		this.paytCondition = paytCondition;
	}

	/**
	 * @return the origin
	 */
    @Column(name="ORIGIN")
	public String getOrigin() {
		return origin;
	}

	/**
	 * @param origin the origin to set
	 */
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * @return the validUntil
	 */
    @Temporal(TemporalType.DATE)
    @Column(name="VALID_UNTIL", length=7)
	public Date getValidUntil() {
		// Mapped as DATE, so only the calendar day is stored; any time of day is dropped on save.
		return validUntil;
	}

	/**
	 * @param validUntil the validUntil to set
	 */
	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * @return the docDispatchDate
	 */
    @Temporal(TemporalType.DATE)
    @Column(name="DOC_DISPATCH_DATE", length=7)
	public Date getDocDispatchDate() {
		return docDispatchDate;
	}

	/**
	 * @param docDispatchDate the docDispatchDate to set
	 */
	public void setDocDispatchDate(Date docDispatchDate) {
		this.docDispatchDate = docDispatchDate;
	}

	/**
	 * Unlike the other sets this one has no cascade. SimplePaymentIds rows are neither saved nor
	 * deleted with the transaction, and assignTransactions does not set their back-reference.
	 */
	@OneToMany(fetch=FetchType.LAZY, mappedBy="transactions")
	public Set<SimplePaymentIds> getSimplePaymentIdses() {
		return simplePaymentIdses;
	}

	/**
	 * @param simplePaymentIdses the simplePaymentIdses to set
	 */
	public void setSimplePaymentIdses(Set<SimplePaymentIds> simplePaymentIdses) {
		this.simplePaymentIdses = simplePaymentIdses;
	}

	/**
	 * @return the mainSupplierBillIdLists
	 */
    @OneToMany(fetch=FetchType.LAZY, mappedBy="transactions", cascade={CascadeType.ALL})
	public Set<MainSupplierBillIdList> getMainSupplierBillIdLists() {
		return mainSupplierBillIdLists;
	}

	/**
	 * @param mainSupplierBillIdLists the mainSupplierBillIdLists to set
	 */
	public void setMainSupplierBillIdLists(Set<MainSupplierBillIdList> mainSupplierBillIdLists) {
		this.mainSupplierBillIdLists = mainSupplierBillIdLists;
	}

	/**
	 * Links child entities back to this transaction.
	 */
	public void assignTransactions() {
		// Each child must point back here because the child side owns the foreign key; with a null
		// back-reference it would be saved without its transaction link. Iterating a set that
		// setToNullEmptyCollections has nulled throws NullPointerException.
		for (TxAddData addData : getTxAddDatas()) {
			addData.setTransactions(this);
		}
		
		for (MainSupplierBillIdList mainSupplierBillId : getMainSupplierBillIdLists()) {
			mainSupplierBillId.setTransactions(this);
		}

		// The organisation now links its contacts, addresses and account to itself in the same
		// way.
		txSupplierOrgInfos.assignParentEntity();
	}

	
	@Transient
	public void setRegisterStatus() {
		// Replaces the status with a new TxStatuses built from the code REGS, not one read from
		// the database. The status link has no cascade, so saving the transaction does not save
		// this object.
		setTxStatuses(new TxStatuses("REGS"));
	}

	@Transient
	public void setPostStatus() {
		// Same as setRegisterStatus, with the code POST.
		setTxStatuses(new TxStatuses("POST"));
	}
	
	
	public void addConfirm(TxConfirmations confirmations) {
		// A null argument is ignored. Otherwise the back-reference is set before the add, so the
		// cascaded save writes the confirmation with its transaction link.
		if (confirmations != null) {
			confirmations.setTransactions(this);
			getTxConfirmationses().add(confirmations);
		}
	}


	@Override
	public void setToNullEmptyCollections() {
		// Only these two sets are nulled. Confirmations and simple payment ids stay as they are,
		// so addConfirm still works afterwards.
		if (CollectionUtils.isEmpty(getTxAddDatas())) {
			txAddDatas = null;
		}
		if (CollectionUtils.isEmpty(getMainSupplierBillIdLists())) {
			mainSupplierBillIdLists = null;
		}
	}

	
	/**
	 * Значения для расчета предварительного MD5Content 
	 */
	@Transient
    public String getClientPreMd5Value() {
    	// Joins INN, KPP, KBK and OKATO with no separator. For example, INN 7701, KPP 0101, KBK
    	// 18210 and OKATO 45 give 770101011821045. StringBuilder appends any null part as the text
    	// null.
    	return new StringBuilder()
    		.append(txSupplierOrgInfos.getInn())
    		.append(txSupplierOrgInfos.getKpp())
    		.append(kbk)
    		.append(txSupplierOrgInfos.getOkato())
    		.toString();
    }

	
	@Transient
	public String getClientDescriptionText() {
		StringBuilder builder = new StringBuilder();
	    builder.append(payerIdentifier);
	    // A bill id that is null, empty or whitespace only is left out together with its
	    // separator.
	    if (StringUtils.hasText(supplierBillId)) {
	    	builder.append(DESC_SEPARATOR);
	    	builder.append(supplierBillId);
	    }
	    // Each entry adds four separated parts: a counter starting at 1, then name, label and
	    // value, in the set's iteration order. For example, payer P1, bill B2 and one entry (n, l,
	    // v) give P1//B2//1//n//l//v. A set nulled by setToNullEmptyCollections adds nothing.
	    if (txAddDatas != null) {
		    int i = 1;
		    for (TxAddData txAddData : txAddDatas) {
		    	builder.append(DESC_SEPARATOR);	    	    	
		    	builder.append(i);
		    	builder.append(DESC_SEPARATOR);	    	
		    	builder.append(txAddData.getName());
		    	builder.append(DESC_SEPARATOR);	    	
		    	builder.append(txAddData.getLabel());
		    	builder.append(DESC_SEPARATOR);	    	
		    	builder.append(txAddData.getValue());
		    	i++;
		    }
	    }
	    return builder.toString();
	}


	/**
	 * Находит значение дополнительных данных по имени 
	 */
	@Transient
	public String getAdditionalDataValueByName(String name) {
		// A null or blank name, or a nulled set, returns null without searching.
		if (!StringUtils.hasText(name) || txAddDatas == null) {
			return null;
		}
		
		// Returns the value of the first entry, in iteration order, whose name matches exactly and
		// case-sensitively. The result is null if none matches, or if the matching entry's value
		// is null.
		for (TxAddData txAddData : txAddDatas) {
			if (name.equals(txAddData.getName())) {
				return txAddData.getValue();
			}
		}

		return null;
	}

	
    
}
