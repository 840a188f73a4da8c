/*
 * Maps one payer contact value in PAYER_CONTACTS, tied to a required contact kind and a required
 * payer info. It does not extend CommonGuidEntity, so there is no assignGuid, and the caller has
 * to set the 36-character GUID before saving.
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
 * Контакты плательщика
 * 
 */
@Entity(name = "PAYER_CONTACTS")
public class PayerContacts implements Serializable {

	private String guid;
	private PayerContactKinds payerContactKinds;
	private PayerInfos payerInfos;
	private String contactValue;
	private String contactComment;

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTACT_KIND", nullable = false)
	public PayerContactKinds getPayerContactKinds() {
		return this.payerContactKinds;
	}

	public void setPayerContactKinds(PayerContactKinds payerContactKinds) {
		this.payerContactKinds = payerContactKinds;
	}

	/**
	 * Owning side: PAYER_INFO_GUID is written from this reference, which must be non-null because
	 * the column is declared nullable = false.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PAYER_INFO_GUID", nullable = false)
	public PayerInfos getPayerInfos() {
		return this.payerInfos;
	}

	public void setPayerInfos(PayerInfos payerInfos) {
		this.payerInfos = payerInfos;
	}

	/**
	 * Required value of at most 100 characters; the optional comment below may hold up to 2000.
	 */
	@Column(name = "CONTACT_VALUE", nullable = false, length = 100)
	public String getContactValue() {
		return this.contactValue;
	}

	public void setContactValue(String contactValue) {
		this.contactValue = contactValue;
	}

	@Column(name = "CONTACT_COMMENT", length = 2000)
	public String getContactComment() {
		return this.contactComment;
	}

	public void setContactComment(String contactComment) {
		this.contactComment = contactComment;
	}
}
