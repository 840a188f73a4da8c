/*
 * Serializable bean with a partner's id, short name and service endpoint URL, copied from a
 * PARTNERS row so it can be kept in the session without a database entity; it has only getters and
 * setters and no checks.
 */
package ru.mirono.spg.user.model.ui;

import java.io.Serializable;

/**
 * Партнёр текущего пользователя (копия строки PARTNERS в сессии, см. ControllerUtils).
 */
public class UiPartner implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances stored in a session readable after recompiling, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ключ партнёра (PARTNERS.ID).
	 */
	private String id;
	private String shortName;
	private String serviceEndpointUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getServiceEndpointUrl() {
		return serviceEndpointUrl;
	}

	public void setServiceEndpointUrl(String serviceEndpointUrl) {
		this.serviceEndpointUrl = serviceEndpointUrl;
	}
}
