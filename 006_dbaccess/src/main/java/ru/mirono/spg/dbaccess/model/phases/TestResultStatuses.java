/*
 * Maps the TEST_RESULT_STATUSES reference table as an entity keyed by a string code, with an
 * optional display name column.
 */
package ru.mirono.spg.dbaccess.model.phases;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник статусов результатов тестов (NOT_STARTED, COMPLETED, ERROR).
 */
@Entity(name = "TEST_RESULT_STATUSES")
public class TestResultStatuses implements Serializable {

	private String code;
	private String name;

	public TestResultStatuses() {
	}

	/**
	 * Builds a status from its code alone and leaves the name null; DataLayerTest uses this to
	 * give in-memory test results a status without touching the database.
	 */
	public TestResultStatuses(String code) {
		this.code = code;
	}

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
