/*
 * JPA entity for HEADERS storing one request header: a version string, two timestamps and three
 * lazy links to partners in the sender, recipient and initiator roles, plus a unique one-to-one
 * link to its request. The GUID column is 144 characters, wider than the 36 used by the GUID
 * entities, and, unlike them, this class does not extend CommonGuidEntity.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Заголовок запроса сервиса ТСП: отправитель, получатель, инициатор, версия и время создания.
 * GUID заголовка равен GUID его запроса.
 */
@Entity(name = "HEADERS")
public class Headers implements Serializable {

	private String guid;
	private String version;
	/**
	 * Of the two timestamps only INSERT_DATE is declared not null, so CREATE_DATE_TIME may be
	 * absent.
	 */
	private Date createDateTime;
	private Date insertDate;
	/**
	 * The three partner links are separate columns, so one partner may fill several roles in the
	 * same header.
	 */
	private Partners partnersBySenderId;
	private Partners partnersByRecipientId;
	/**
	 * Optional: only requests sent on behalf of another partner have an initiator.
	 */
	private Partners partnersByInitiatorId;
	private Requests requests;

	public Headers() {
	}

	/**
	 * The key is set by the caller; no generator is mapped.
	 */
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 144)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "VERSION")
	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE_TIME")
	public Date getCreateDateTime() {
		return this.createDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	/**
	 * Declared not null, so a header cannot be saved before this is set.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SENDER_ID")
	public Partners getPartnersBySenderId() {
		return this.partnersBySenderId;
	}

	public void setPartnersBySenderId(Partners partnersBySenderId) {
		this.partnersBySenderId = partnersBySenderId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "RECIPIENT_ID")
	public Partners getPartnersByRecipientId() {
		return this.partnersByRecipientId;
	}

	public void setPartnersByRecipientId(Partners partnersByRecipientId) {
		this.partnersByRecipientId = partnersByRecipientId;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "INITIATOR_ID")
	public Partners getPartnersByInitiatorId() {
		return this.partnersByInitiatorId;
	}

	public void setPartnersByInitiatorId(Partners partnersByInitiatorId) {
		this.partnersByInitiatorId = partnersByInitiatorId;
	}

	/**
	 * Owning side of Requests.headers.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REQUEST_GUID", unique = true)
	public Requests getRequests() {
		return this.requests;
	}

	public void setRequests(Requests requests) {
		this.requests = requests;
	}
}
