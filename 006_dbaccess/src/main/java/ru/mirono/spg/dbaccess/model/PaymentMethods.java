package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Type;

/**
 * Способы оплаты, в которые сгруппированы эквайеры на странице оплаты. Порядок показа задаёт вес:
 * больший вес выше.
 */
@Entity(name = "PAYMENT_METHODS")
public class PaymentMethods implements Serializable {

	private String guid;
	private String name;
	/**
	 * Not unique: moving a method up or down swaps the weights of two rows one update at a time.
	 */
	private int weight;
	private boolean active;
	private Set<Partners> partners = new HashSet<Partners>(0);

	public PaymentMethods() {
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "NAME", nullable = false)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "WEIGHT", nullable = false, precision = 5, scale = 0)
	public int getWeight() {
		return this.weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Stored as 'Y' or 'N'.
	 */
	@Type(type = "yes_no")
	@Column(name = "ACTIVE", nullable = false, length = 1)
	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "paymentMethods")
	public Set<Partners> getPartners() {
		return this.partners;
	}

	public void setPartners(Set<Partners> partners) {
		this.partners = partners;
	}
}
