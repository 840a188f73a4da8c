/*
 * Maps a COMMISSIONS row keyed by the string ID column and links it to a commission type, a
 * header, an optional history entry and a partner. All four links are lazy and are loaded on first
 * access.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;

/**
 * Комиссии 
 *   
 */
@Entity(name = "COMMISSIONS")
public class Commissions extends CommissionBase implements Serializable {
    
	
	private String commissionsKey;
	private CommissionsHistory commissionsHistory;
	private CommissionTypes commissionTypes;
	private Partners partners;
	private Headers headers;
	
	
    /**
     * No generator is declared on this id, so the key has to be set before the row is persisted.
     */
    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 144)
    public String getCommissionsKey () {
        return commissionsKey;
    }

    public void setCommissionsKey(String commissionsKey) {
	    this.commissionsKey = commissionsKey;
	}
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TYPE", nullable = false)
    public CommissionTypes getCommissionTypes() {
		return this.commissionTypes;
	}

	public void setCommissionTypes(CommissionTypes commissionTypes) {
		this.commissionTypes = commissionTypes;
	}
	
	/**
	 * With unique = true on HISTORY_GUID, at most one commission can reference a given history
	 * entry.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "HISTORY_GUID", unique = true )
    public CommissionsHistory getCommissionsHistory() {
		return this.commissionsHistory;
	}

	public void setCommissionsHistory(CommissionsHistory commissionsHistory) {
		this.commissionsHistory = commissionsHistory;
	}
	
	/**
	 * The join is on primary keys: the partner read here is the one whose identifier equals this
	 * commission's ID.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@PrimaryKeyJoinColumn
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "HEADER_GUID", nullable = false)
    public Headers getHeaders() {
	    return this.headers;
	}

	public void setHeaders(Headers headers) {
	    this.headers = headers;
	}
}
