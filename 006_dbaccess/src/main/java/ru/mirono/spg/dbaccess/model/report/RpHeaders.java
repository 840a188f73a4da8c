/*
 * Maps RP_HEADERS as an entity keyed by a caller-assigned GUID, with a required insert timestamp,
 * an optional lazily loaded partner and a one-to-one link to its report request whose REQUEST_GUID
 * column is unique.
 */
package ru.mirono.spg.dbaccess.model.report;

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

import ru.mirono.spg.dbaccess.model.Partners;

/**
 * Заголовок запроса сервиса отчётов. GUID заголовка равен GUID его запроса.
 */
@Entity(name = "RP_HEADERS")
public class RpHeaders implements Serializable {

	/**
	 * No id generator is declared, so the GUID must be set before the entity is persisted; the
	 * class comment says it equals the request's GUID.
	 */
	private String guid;
	private Date insertDate;
	private Partners partners;
	private RpRequests rpRequests;

	public RpHeaders() {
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
	 * Stored with date and time; the column is declared NOT NULL, so it must be filled before a
	 * flush.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * Loaded lazily, so it is read through a proxy that needs an open session; PARTNER_ID is not
	 * declared NOT NULL, so a header may have no partner.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_ID")
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * Owning side of RpRequests.rpHeaders.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REQUEST_GUID", unique = true)
	public RpRequests getRpRequests() {
		return this.rpRequests;
	}

	/**
	 * Only this side writes REQUEST_GUID; setting the inverse side on RpRequests alone would not
	 * change the column, so both sides should be set together in memory.
	 */
	public void setRpRequests(RpRequests rpRequests) {
		this.rpRequests = rpRequests;
	}
}
