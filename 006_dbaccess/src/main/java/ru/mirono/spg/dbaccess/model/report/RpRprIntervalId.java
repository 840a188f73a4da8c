/*
 * Embeddable composite key of one interval parameter bound: the parameter GUID, the name and a
 * sequence number. Two keys are equal only when all three parts match, and hashCode is built from
 * the same three parts, so equal keys hash alike as the persistence provider expects.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Составной ключ границы интервального параметра: GUID параметра, имя и номер границы (1 - от,
 * 2 - до). Колонки задаёт RpRprInterval.
 */
@Embeddable
public class RpRprIntervalId implements Serializable {

	private String rprGuid;
	private String name;
	/**
	 * A byte, so the sequence number ranges from -128 to 127; the class comment uses 1 and 2.
	 */
	private byte seqNumber;

	public RpRprIntervalId() {
	}

	public String getRprGuid() {
		return this.rprGuid;
	}

	public void setRprGuid(String rprGuid) {
		this.rprGuid = rprGuid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getSeqNumber() {
		return this.seqNumber;
	}

	public void setSeqNumber(byte seqNumber) {
		this.seqNumber = seqNumber;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof RpRprIntervalId))
			return false;
		RpRprIntervalId that = (RpRprIntervalId) other;
		// Null string parts match only null, so a key with a null name never equals one with a
		// name.
		return seqNumber == that.seqNumber && (rprGuid == null ? that.rprGuid == null : rprGuid.equals(that.rprGuid))
				&& (name == null ? that.name == null : name.equals(that.name));
	}

	@Override
	public int hashCode() {
		// Each part is folded in with factor 37; for rprGuid and name both null and seqNumber 1:
		// 17*37 = 629, 629*37 = 23273, 23273*37 + 1 = 861102.
		int result = 17;
		result = 37 * result + (rprGuid == null ? 0 : rprGuid.hashCode());
		result = 37 * result + (name == null ? 0 : name.hashCode());
		return 37 * result + seqNumber;
	}
}
