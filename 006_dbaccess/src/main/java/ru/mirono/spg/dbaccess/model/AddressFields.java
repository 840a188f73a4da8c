/*
 * Persists one typed value of an address as an ADDRESS_FIELDS row, linked to its parent Addresses
 * row through the required ADDRESS_GUID join column. Mapping annotations sit on the getters, so
 * the provider reads and writes state through these accessors. Addresses cascades every operation
 * to these rows and sets their back-reference.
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
 * Поля адреса (тип и значение)
 * 
 */
@Entity(name = "ADDRESS_FIELDS")
public class AddressFields extends CommonGuidEntity implements Serializable {

	private String guid;
	private Addresses addresses;
	private String type;
	private String value;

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

	/**
	 * Owning side of the link: ADDRESS_GUID is written from this reference, which must be non-null
	 * at flush.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ADDRESS_GUID", nullable = false)
	public Addresses getAddresses() {
		return addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}

	@Column(name = "TYPE", nullable = false, length = 1020)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "VALUE", nullable = false, length = 1020)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
