/*
 * JPA entity holding a partner's bank BIK, one row per partner; its key equals the partner ID and
 * the partner link is joined on that key, so there is no separate foreign key column.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;

/**
 * Банковские настройки партнёра (БИК банка для протокола Банка Москвы).
 */
@Entity(name = "PARTNER_BANK_SETTINGS")
public class PartnerBankSettings implements Serializable {

	private String partnerBankSettingsKey;
	private String bik;
	private Partners partners;

	/**
	 * Shared key: equal to the ID of the partner, as in Commissions.
	 */
	@Id
	@Column(name = "ID", unique = true, nullable = false, length = 144)
	public String getPartnerBankSettingsKey() {
		return this.partnerBankSettingsKey;
	}

	public void setPartnerBankSettingsKey(String partnerBankSettingsKey) {
		this.partnerBankSettingsKey = partnerBankSettingsKey;
	}

	@Column(name = "BIK", length = 36)
	public String getBik() {
		return this.bik;
	}

	public void setBik(String bik) {
		this.bik = bik;
	}

	@OneToOne(fetch = FetchType.LAZY)
	@PrimaryKeyJoinColumn
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}
}
