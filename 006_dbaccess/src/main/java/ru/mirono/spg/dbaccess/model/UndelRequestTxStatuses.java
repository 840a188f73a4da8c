/*
 * Maps a row that links one undelivered request to one transaction status. The row has its own
 * 36-character GUID key and two required foreign keys, REQUEST_GUID and TX_STATUS_CODE, and both
 * links load lazily. Several rows may point to the same request or the same status.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name="UNDEL_REQUEST_TX_STATUSES")
public class UndelRequestTxStatuses implements Serializable {

	private String guid;
	
	private UndeliveredRequests undeliveredRequests;
	
	private TxStatuses txStatuses;
	
	
    public UndelRequestTxStatuses() {
    }

    
    /**
     * Sets all three mapped fields at once. No generator exists for the GUID, so it must be
     * supplied, and both links must be non-null for the insert to succeed.
     */
    public UndelRequestTxStatuses(String guid, UndeliveredRequests undeliveredRequests, TxStatuses txStatuses) {
       this.guid = guid;
       this.undeliveredRequests = undeliveredRequests;
       this.txStatuses = txStatuses;
    }
   
    
    @Id
    @Column(name="GUID", unique=true, nullable=false, length=36)
    public String getGuid() {
        return this.guid;
    }
    
    public void setGuid(String guid) {
        this.guid = guid;
    }

    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="REQUEST_GUID", nullable=false)
    public UndeliveredRequests getUndeliveredRequests() {
        return this.undeliveredRequests;
    }
    
    public void setUndeliveredRequests(UndeliveredRequests undeliveredRequests) {
        this.undeliveredRequests = undeliveredRequests;
    }

    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="TX_STATUS_CODE", nullable=false)
    public TxStatuses getTxStatuses() {
        return this.txStatuses;
    }
    
    public void setTxStatuses(TxStatuses txStatuses) {
        this.txStatuses = txStatuses;
    }
}
