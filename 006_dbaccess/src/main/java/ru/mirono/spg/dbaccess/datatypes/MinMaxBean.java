package ru.mirono.spg.dbaccess.datatypes;

import java.math.BigDecimal;

/**
 * Наименьшее и наибольшее значение (например, комиссии эквайеров способа оплаты).
 */
public class MinMaxBean {

	private final BigDecimal min;
	private final BigDecimal max;

	public MinMaxBean(BigDecimal min, BigDecimal max) {
		this.min = min;
		this.max = max;
	}

	public BigDecimal getMin() {
		return min;
	}

	public BigDecimal getMax() {
		return max;
	}
}
