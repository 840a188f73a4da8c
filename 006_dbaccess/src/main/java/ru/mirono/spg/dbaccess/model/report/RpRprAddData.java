/*
 * Maps RP_RPR_ADD_DATA, the named extra data rows that belong to one report parameter through the
 * required RPR_GUID foreign key.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import ru.mirono.spg.dbaccess.model.CommonGuidEntity;

/**
 * Дополнительные данные параметра отчёта, упорядоченные по имени.
 */
@Entity(name = "RP_RPR_ADD_DATA")
public class RpRprAddData extends CommonGuidEntity implements Serializable {

	/**
	 * Holds the identifier for the overridden accessors below, which carry the mapping
	 * annotations.
	 */
	private String guid;
	private String name;
	private RpRepParameters rpRepParameters;

	@Override
	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Required name of at most 50 characters; per the class comment, the data rows are ordered by
	 * it.
	 */
	@Column(name = "NAME", nullable = false, length = 50)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set by RpRepParameters.assignAddParams before the parameter is saved.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "RPR_GUID", nullable = false)
	public RpRepParameters getRpRepParameters() {
		return this.rpRepParameters;
	}

	/**
	 * Must be set before the row is flushed, since RPR_GUID is declared NOT NULL.
	 */
	public void setRpRepParameters(RpRepParameters rpRepParameters) {
		this.rpRepParameters = rpRepParameters;
	}
}
