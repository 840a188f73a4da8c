/*
 * Maps COMMISSIONS_HISTORY rows that form a tree. Each entry may point to a parent entry through
 * HISTORY_GUID and lists its children through the inverse collection. The commission id, type and
 * header are stored here as plain strings, not as links to other entities.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * История комиссий 
 *   
 */
@Entity(name = "COMMISSIONS_HISTORY")
public class CommissionsHistory extends CommissionBase implements Serializable {


	private String guid;
	/**
	 * Parent entry; the join column is nullable, so a null value marks a root of the tree.
	 */
	private CommissionsHistory commissionsHistory;
	private String commissionId;
	private String type;
	private String headerGuid;
	private Set<CommissionsHistory> commissionsHistories = new HashSet<CommissionsHistory>(0);
	
	
    @Id
    @Column(name = "GUID", unique = true, nullable = false, length = 144)
    public String getGuid () {
        return guid;
    }

    public void setGuid(String guid) {
	    this.guid = guid;
	}
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "HISTORY_GUID")
    public CommissionsHistory getCommissionsHistory() {
		return this.commissionsHistory;
	}

	public void setCommissionsHistory(CommissionsHistory commissionsHistory) {
		this.commissionsHistory = commissionsHistory;
	}
	
	@Column(name = "COMMISSION_ID", nullable = false, length = 144)
	public String getCommissionId() {
		return this.commissionId;
	}

	public void setCommissionId(String commissionId) {
		this.commissionId = commissionId;
	}
	
	@Column(name = "TYPE", nullable = false, length = 16)
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Plain column: unlike Commissions, no Headers entity is loaded for this value.
	 */
	@Column(name = "HEADER_GUID", length = 144)
	public String getHeaderGuid() {
		return this.headerGuid;
	}

	public void setHeaderGuid(String headerGuid) {
		this.headerGuid = headerGuid;
	}
	
	/**
	 * Inverse side with no cascade. Adding an entry here neither saves it nor fills its
	 * HISTORY_GUID; set the child's commissionsHistory and save the child instead.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "commissionsHistory")
	public Set<CommissionsHistory> getCommissionsHistories() {
		return this.commissionsHistories;
	}

	public void setCommissionsHistories(Set<CommissionsHistory> commissionsHistories) {
		this.commissionsHistories = commissionsHistories;
	}
	
}
