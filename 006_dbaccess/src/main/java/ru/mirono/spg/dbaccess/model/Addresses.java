/*
 * Maps a client address row in ADDRESSES that owns its AddressFields children and is referenced by
 * Banks rows. Field rows cascade with every operation on the address, while banks are only read
 * through the inverse link. Before persisting, assignParentEntity points each field at this
 * address, and setToNullEmptyCollections replaces an empty field set with null. assignParentEntity
 * accepts a null set, so the two can run in either order.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.springframework.util.CollectionUtils;

import ru.mirono.spg.common.model.NullEmptyCollections;

/**
 * Адреса клиентов
 * 
 */
@Entity(name = "ADDRESSES")
public class Addresses extends CommonGuidEntity implements Serializable, NullEmptyCollections {

	private String guid;
	private TxSupplierOrgInfos txSupplierOrgInfos;
	private String kind;
	private String view;
	private String comments;
	/**
	 * Both sets start empty, not null, so callers can add to them without a null check.
	 */
	private Set<Banks> bankses = new HashSet<Banks>(0);
	private Set<AddressFields> addressFieldses = new HashSet<AddressFields>(0);

	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 144)
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;

	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_SOI_GUID")
	public TxSupplierOrgInfos getTxSupplierOrgInfos() {
		return txSupplierOrgInfos;
	}

	public void setTxSupplierOrgInfos(TxSupplierOrgInfos txSupplierOrgInfos) {
		this.txSupplierOrgInfos = txSupplierOrgInfos;
	}

	@Column(name = "KIND", length = 4)
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	@Column(name = "ADDRESS_VIEW", nullable = false, length = 1020)
	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	@Column(name = "COMMENTS", length = 4000)
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "addresses")
	public Set<Banks> getBankses() {
		return bankses;
	}

	public void setBankses(Set<Banks> bankses) {
		this.bankses = bankses;
	}

	/**
	 * Inverse side: adding a field to this set alone does not fill its ADDRESS_GUID; each field's
	 * own addresses reference does.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "addresses", cascade = { CascadeType.ALL })
	public Set<AddressFields> getAddressFieldses() {
		return addressFieldses;
	}

	public void setAddressFieldses(Set<AddressFields> addressFieldses) {
		this.addressFieldses = addressFieldses;
	}

	/**
	 * Without this loop each field's addresses reference stays null, and its non-null ADDRESS_GUID
	 * gets no value on cascade insert.
	 */
	public void assignParentEntity() {
		if (getAddressFieldses() != null) {
			for (AddressFields adressField : getAddressFieldses()) {
				adressField.setAddresses(this);
			}
		}
	}

	/**
	 * CollectionUtils.isEmpty is true for both null and an empty set; only the field set is
	 * cleared, and bankses is left as is.
	 */
	public void setToNullEmptyCollections() {
		if (CollectionUtils.isEmpty(getAddressFieldses()))
			this.addressFieldses = null;
	}
}
