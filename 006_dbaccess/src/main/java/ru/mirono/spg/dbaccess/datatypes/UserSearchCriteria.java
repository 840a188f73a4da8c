/*
 * Mutable filter bean for the user search: every field starts null and changes only through its
 * setter, and no field is validated or normalised here.
 */
package ru.mirono.spg.dbaccess.datatypes;

/**
 * Условия поиска пользователей. Пустые поля не ограничивают поиск; excludedGuids - пользователи,
 * которых не нужно показывать.
 */
public class UserSearchCriteria {

	private String login;
	private String firstName;
	private String lastName;
	private String secondName;
	private String mail;
	private String role;
	/**
	 * Boxed rather than primitive, so it can stay null instead of defaulting to false.
	 */
	private Boolean active;
	/**
	 * The setter stores the caller's array itself and the getter returns that same array, so
	 * changing the array afterwards changes the criteria.
	 */
	private String[] excludedGuids;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String[] getExcludedGuids() {
		return excludedGuids;
	}

	public void setExcludedGuids(String[] excludedGuids) {
		this.excludedGuids = excludedGuids;
	}
}
