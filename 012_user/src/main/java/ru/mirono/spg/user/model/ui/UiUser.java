package ru.mirono.spg.user.model.ui;

import java.io.Serializable;

/**
 * Пользователь портала в UI. Хранится в сессии внутри {@link ru.mirono.spg.user.security.User}
 * вместе с партнёром, от имени которого он работает.
 */
public class UiUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guid;
	private String login;
	/**
	 * После отображения из Users здесь хранится хэш пароля.
	 */
	private String password;
	/**
	 * Код роли (ROLES.CODE).
	 */
	private String role;
	private boolean active;
	/**
	 * Партнёр пользователя; null у администратора.
	 */
	private UiPartner partner;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public UiPartner getPartner() {
		return partner;
	}

	public void setPartner(UiPartner partner) {
		this.partner = partner;
	}
}
