/*
 * Maps a role lookup row keyed by CODE, which Users references through its required ROLE_CODE
 * column. Instances get their code through setCode, because no constructor takes it.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Справочник ролей пользователей (ADMIN, OPERATOR, ACQUIRER).
 */
@Entity(name = "ROLES")
public class Roles implements Serializable {

	private String code;

	public Roles() {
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
