/*
 * Maps the RP_RPR_TYPES reference table as an entity keyed by a string code with an optional name,
 * and exposes the code through the CodedEntity interface.
 */
package ru.mirono.spg.dbaccess.model.report;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import ru.mirono.spg.dbaccess.model.CodedEntity;

/**
 * Справочник типов параметров отчётов. Код попадает в журнал изменений параметров.
 */
@Entity(name = "RP_RPR_TYPES")
public class RpRprTypes implements Serializable, CodedEntity {

	private String code;
	private String name;

	public RpRprTypes() {
	}

	@Override
	@Id
	@Column(name = "CODE", unique = true, nullable = false, length = 36)
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "NAME")
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
