/*
 * Maps one detail row of a user log entry: five optional string columns plus a required
 * USER_LOG_GUID link to its UserLogs parent. The GUID accessors override CommonGuidEntity's, and
 * no generator is declared, so the key is assigned before saving.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Параметр записи журнала: какое поле какой сущности изменилось, старое и новое значение.
 */
@Entity(name = "USER_LOG_PARAMS")
public class UserLogParams extends CommonGuidEntity implements Serializable {

	private String guid;
	private UserLogs userLogs;
	private String entityId;
	private String entityName;
	private String paramName;
	private String oldValue;
	private String newValue;

	public UserLogParams() {
	}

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
	 * Set by UserLogs.addLogParam; saved together with the log (cascade ALL).
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USER_LOG_GUID", nullable = false)
	public UserLogs getUserLogs() {
		return this.userLogs;
	}

	public void setUserLogs(UserLogs userLogs) {
		this.userLogs = userLogs;
	}

	/**
	 * ENTITY_ID allows 144 characters, while ENTITY_NAME and PARAM_NAME allow 100. The setters
	 * keep values as given, so longer strings reach the database unchanged.
	 */
	@Column(name = "ENTITY_ID", length = 144)
	public String getEntityId() {
		return this.entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@Column(name = "ENTITY_NAME", length = 100)
	public String getEntityName() {
		return this.entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Column(name = "PARAM_NAME", length = 100)
	public String getParamName() {
		return this.paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * Old and new values are both capped at 2000 characters and stored as text, so any typed value
	 * must be converted to a string before it is set.
	 */
	@Column(name = "OLD_VALUE", length = 2000)
	public String getOldValue() {
		return this.oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	@Column(name = "NEW_VALUE", length = 2000)
	public String getNewValue() {
		return this.newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}
