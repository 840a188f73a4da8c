/*
 * Maps one undelivered-request row with several links: a required one-to-one to its Requests row,
 * required many-to-one links to the partner and to an UndeliveredRequestStatuses status, and an
 * inverse set of UndelRequestTxStatuses rows that point back here. It also holds timestamps and an
 * error text. Hibernate generates the GUID on save. insertDate is not set by this class, even
 * though INSERT_DATE is not nullable.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Обращение партнёра за повторной отправкой недоставленных подтверждений. Планировщик берёт
 * обращения в статусе NEW по порядку поступления.
 */
@Entity(name = "UNDELIVERED_REQUESTS")
public class UndeliveredRequests implements Serializable {

	private String guid;
	private Requests requests;
	private Partners partners;
	private UndeliveredRequestStatuses undeliveredRequestStatuses;
	private Date insertDate;
	private Date updateDate;
	private String errorText;
	private Set<UndelRequestTxStatuses> undelRequestTxStatuseses = new HashSet<UndelRequestTxStatuses>(0);

	public UndeliveredRequests() {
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

	/**
	 * Property access makes JPA write the generated key back through this setter, so the setter is
	 * needed.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Owning side of Requests.undeliveredRequests.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REQUEST_GUID", unique = true, nullable = false)
	public Requests getRequests() {
		return this.requests;
	}

	/**
	 * REQUEST_GUID is unique, so one Requests row can be referenced by at most one undelivered
	 * request.
	 */
	public void setRequests(Requests requests) {
		this.requests = requests;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_GUID", nullable = false)
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * STATUS_CODE cannot be null, so a status must be set before the first save.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "STATUS_CODE", nullable = false)
	public UndeliveredRequestStatuses getUndeliveredRequestStatuses() {
		return this.undeliveredRequestStatuses;
	}

	public void setUndeliveredRequestStatuses(UndeliveredRequestStatuses undeliveredRequestStatuses) {
		this.undeliveredRequestStatuses = undeliveredRequestStatuses;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * UPDATE_DATE is nullable, unlike INSERT_DATE, so rows can be saved without it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATE_DATE")
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * The stack trace of the last failed processing.
	 */
	@Column(name = "ERROR_TEXT")
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	public String getErrorText() {
		return this.errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	/**
	 * This is the inverse side, mapped by UndelRequestTxStatuses.undeliveredRequests. Adding to
	 * this set alone writes nothing; the child's own reference must be set for the link to be
	 * stored.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "undeliveredRequests")
	public Set<UndelRequestTxStatuses> getUndelRequestTxStatuseses() {
		return this.undelRequestTxStatuseses;
	}

	/**
	 * Replaces the whole set reference. The initial empty HashSet keeps the getter from returning
	 * null on new instances.
	 */
	public void setUndelRequestTxStatuseses(Set<UndelRequestTxStatuses> undelRequestTxStatuseses) {
		this.undelRequestTxStatuseses = undelRequestTxStatuseses;
	}
}
