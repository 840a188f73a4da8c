/*
 * Maps a supplier organisation row, keyed by a 36-character GUID through inherited accessors. It
 * holds the name, INN, KPP, OGRN and OKATO, plus the contacts, addresses, account and transactions
 * tied to the organisation. Contacts, addresses and the account cascade every operation from here;
 * the transactions set is inverse and has no cascade. Transactions.assignTransactions calls
 * assignParentEntity to set each child's back-reference before saving. setToNullEmptyCollections
 * can replace empty contact and address sets with null, which is why assignParentEntity checks for
 * null.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.springframework.util.CollectionUtils;

import ru.mirono.spg.common.model.NullEmptyCollections;

@Entity(name="TX_SUPPLIER_ORG_INFOS")
public class TxSupplierOrgInfos extends CommonGuidEntity implements Serializable, NullEmptyCollections {

	private String guid;
	
	private String name;
    
	private String inn;
    
	private String kpp;
    
	private String ogrn;
    
	private String okato;
    
	/**
	 * Inverse side only: Transactions owns this link, and with no cascade the set is neither saved
	 * nor nulled from here.
	 */
	private Set<Transactions> transactionses = new HashSet<>(0);

	private Set<Contacts> contactses = new HashSet<>(0);

	private Set<Addresses> addresseses = new HashSet<>(0);

	private Accounts accounts;

	@Override
	@Id 
	@Column(name="GUID", unique=true, nullable=false, length=36)
	public String getGuid() {
    	return this.guid;
    }
	
	@Override
    public void setGuid(String guid) {
    	this.guid = guid;
    }

	
    @Column(name="NAME", nullable=false, length=160)
    public String getName() {
    	return this.name;
    }

    public void setName(String name) {
    	this.name = name;
    }


    @Column(name="INN", nullable=false, length=40)
    public String getInn() {
    	return this.inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

	
    @Column(name="KPP", nullable=false, length=36)
    public String getKpp() {
    	return this.kpp;
    }

    public void setKpp(String kpp) {
    	this.kpp = kpp;
    }

	
    @Column(name="OGRN", length=400)
    public String getOgrn() {
    	return this.ogrn;
    }

    public void setOgrn(String ogrn) {
    	this.ogrn = ogrn;
    }
    
    
    @Column(name="OKATO", length=44)
    public String getOkato() {
    	return this.okato;
    }

    public void setOkato(String okato) {
    	this.okato = okato;
    }
    
    
    @OneToMany(fetch=FetchType.LAZY, mappedBy="txSupplierOrgInfos")
    public Set<Transactions> getTransactionses() {
    	return this.transactionses;
    }

    public void setTransactionses(Set<Transactions> transactionses) {
    	this.transactionses = transactionses;
    }

    
    @OneToMany(fetch=FetchType.LAZY, mappedBy="txSupplierOrgInfos", cascade={CascadeType.ALL})
    public Set<Contacts> getContactses() {
    	return this.contactses;
    }

    public void setContactses(Set<Contacts> contactses) {
    	this.contactses = contactses;
    }

    
    @OneToMany(fetch=FetchType.LAZY, mappedBy="txSupplierOrgInfos", cascade={CascadeType.ALL})
    public Set<Addresses> getAddresseses() {
    	return this.addresseses;
    }

    public void setAddresseses(Set<Addresses> addresseses) {
    	this.addresseses = addresseses;
    }
    
    
    @OneToOne(fetch=FetchType.LAZY, mappedBy="txSupplierOrgInfos", cascade={CascadeType.ALL})
    public Accounts getAccounts() {
    	return this.accounts;
    }

    public void setAccounts(Accounts accounts) {
    	this.accounts = accounts;
    }

    
    
    /**
     * Links contacts, addresses and the account back to this organisation.
     */
	public void assignParentEntity() {
		// These checks matter because setToNullEmptyCollections may already have set the sets to
		// null.
		if (getContactses() != null) {
			for (Contacts contact : getContactses()) {
				contact.setTxSupplierOrgInfos(this);
			}
		}
		if (getAddresseses() != null) {
			for (Addresses address : getAddresseses()) {
				address.setTxSupplierOrgInfos(this);
				// Each address then links its own children in turn.
				address.assignParentEntity();
			}
		}
		if (getAccounts() != null) {
			// The account side owns the one-to-one link, so without this back-reference the
			// cascaded save would leave its organisation column empty.
			accounts.setTxSupplierOrgInfos(this);
		}
	}


	@Override
	public void setToNullEmptyCollections() {
		// Only addresses and contacts are nulled; the transactions set and the account are left
		// alone.
		if (CollectionUtils.isEmpty(getAddresseses())) {
			addresseses = null;
		}
		if (CollectionUtils.isEmpty(getContactses())) {
			contactses = null;
		}
	}
   
	
}
