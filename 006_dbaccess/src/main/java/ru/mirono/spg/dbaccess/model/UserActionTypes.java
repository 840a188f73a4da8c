/*
 * Maps a one-column lookup row whose CODE is the primary key. No constructor takes a code, so
 * instances are filled through setCode after the no-argument constructor.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник типов действий пользователей.
 */
@Entity(name = "USER_ACTION_TYPES")
public class UserActionTypes implements Serializable {

	private String code;

	public UserActionTypes() {
	}

	@Id
	@Column(name = "CODE", unique = true, nullable = false, length = 36)
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
