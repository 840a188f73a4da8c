/*
 * Maps a rating row to a JPA entity with property access; each row links a score and its
 * explanatory text to a partner and a transaction, and stamps the row with an insertion time.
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Оцена валидности реквизитов ПП
 * 
 *
 */
@Entity(name = "RATINGS")
public class Ratings extends CommonGuidEntity implements Serializable {

	private String guid;
	private Partners partners;
	private Transactions transactions;
	/**
	 * A Byte holds -128 to 127, while the two-digit precision used for schema generation admits
	 * only -99 to 99; null is permitted.
	 */
	private Byte rating;
	private String ratingText;
	private Date insertDate;

	public Ratings() {
	}

	/**
	 * Fills every column except the transaction. TX_GUID is required, so setTransactions must be
	 * called before the rating is persisted.
	 */
	public Ratings(String guid, Partners partners, Byte rating,
			String ratingText,
			Date insertDate) {
		this.guid = guid;
		this.partners = partners;
		this.rating = rating;
		this.ratingText = ratingText;
		this.insertDate = insertDate;
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_GUID", nullable = false)
	public Partners getPartners() {
		return partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TX_GUID", nullable = false)
	public Transactions getTransactions() {
		return transactions;
	}

	public void setTransactions(Transactions transactions) {
		this.transactions = transactions;
	}

	@Column(name = "RATING", nullable = true, precision = 2, scale = 0)
	public Byte getRating() {
		return rating;
	}

	public void setRating(Byte rating) {
		this.rating = rating;
	}

	/**
	 * The text is required even when the score is null.
	 */
	@Column(name = "RATING_TEXT", nullable = false, length = 500)
	public String getRatingText() {
		return ratingText;
	}

	public void setRatingText(String ratingText) {
		this.ratingText = ratingText;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false, length = 11)
	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

}
