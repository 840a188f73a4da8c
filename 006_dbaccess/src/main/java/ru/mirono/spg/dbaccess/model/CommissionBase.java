/*
 * Mapped superclass holding commission columns shared by its entity subclasses: a fixed amount, a
 * percent, lower and upper limits and insert and update timestamps. It declares no id, so each
 * subclass maps its own key and table, and every column here is nullable by default.
 */
package ru.mirono.spg.dbaccess.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Общие поля комиссии и её истории: фиксированная сумма, процент, минимум и максимум, даты вставки
 * и изменения. Какие из них заполнены, зависит от типа комиссии.
 */
@MappedSuperclass
public abstract class CommissionBase {

	private BigDecimal amount;
	private BigDecimal percent;
	private BigDecimal minAmount;
	private BigDecimal maxAmount;
	private Date insertDate;
	private Date updateDate;

	/**
	 * Precision 22 with scale 5 leaves 17 digits before the point and 5 after it; all four amount
	 * columns use the same sizes.
	 */
	@Column(name = "AMOUNT", precision = 22, scale = 5)
	public BigDecimal getAmount() {
		return this.amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@Column(name = "PERCENT", precision = 22, scale = 5)
	public BigDecimal getPercent() {
		return this.percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	@Column(name = "MIN_AMOUNT", precision = 22, scale = 5)
	public BigDecimal getMinAmount() {
		return this.minAmount;
	}

	public void setMinAmount(BigDecimal minAmount) {
		this.minAmount = minAmount;
	}

	@Column(name = "MAX_AMOUNT", precision = 22, scale = 5)
	public BigDecimal getMaxAmount() {
		return this.maxAmount;
	}

	public void setMaxAmount(BigDecimal maxAmount) {
		this.maxAmount = maxAmount;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date; nothing in this class sets these
	 * values.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE")
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATE_DATE")
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
