/*
 * Maps one extra-data row owned by a payment information record. The key comes from the caller,
 * and the parent link is a required lazy foreign key in PAYMENT_INFO_GUID.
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
 * Дополнительные данные информации о платеже.
 */
@Entity(name = "PAYMENT_INFO_ADD_DATA")
public class PaymentInfoAddData extends CommonGuidEntity implements Serializable {

	private String guid;
	private PaymentInfos paymentInfos;

	/**
	 * Overrides the GUID accessors declared in CommonGuidEntity. No generator is declared here, so
	 * guid must be set before the row is persisted.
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
	 * Set by PaymentInfos before it is saved with its add data (cascade ALL).
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PAYMENT_INFO_GUID", nullable = false)
	public PaymentInfos getPaymentInfos() {
		return this.paymentInfos;
	}

	public void setPaymentInfos(PaymentInfos paymentInfos) {
		this.paymentInfos = paymentInfos;
	}
}
