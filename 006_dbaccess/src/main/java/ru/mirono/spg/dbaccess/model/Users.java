/*
 * Maps one user account row: a unique login, a required password string and role, optional name
 * and mail fields, an activity flag, a login-attempt counter and an optional partner. Reports are
 * linked through the USER_REPORTS join table, which is written from this side. The GUID is not
 * generated, so it is set through the setter or the one-argument constructor before saving.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.mirono.spg.dbaccess.model.report.RpReports;

/**
 * Пользователь интерфейса администратора или портала партнёров. Пароль хранится закодированным,
 * loginAttempts считает неудачные входы подряд.
 */
@Entity(name = "USERS")
public class Users implements Serializable {

	private String guid;
	private String login;
	private String password;
	private String firstName;
	private String lastName;
	private String secondName;
	private String mail;
	private boolean active;
	private Date insertDate;
	private byte loginAttempts;
	private Roles roles;
	/**
	 * The partner a portal user acts for; null for administrators.
	 */
	private Partners partners;
	private Set<RpReports> rpReportses = new HashSet<RpReports>(0);

	public Users() {
	}

	/**
	 * Fills only the key; every other field keeps its default of null, false or 0.
	 */
	public Users(String guid) {
		this.guid = guid;
	}

	@Id
	@Column(name = "GUID", unique = true, nullable = false, length = 36)
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The mapping declares the login unique, so a schema built from it rejects a second user with
	 * the same login.
	 */
	@Column(name = "LOGIN", unique = true, nullable = false, length = 144)
	public String getLogin() {
		return this.login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Column(name = "PASSWORD", nullable = false)
	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Column(name = "FIRST_NAME", length = 200)
	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Column(name = "LAST_NAME", length = 200)
	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Column(name = "SECOND_NAME", length = 200)
	public String getSecondName() {
		return this.secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	@Column(name = "MAIL")
	public String getMail() {
		return this.mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	@Column(name = "ACTIVE", nullable = false, precision = 1, scale = 0)
	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_DATE", nullable = false)
	public Date getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * The counter is held in a byte, so it can reach 127, and one more increment wraps it to -128.
	 * Precision 2 sizes the column for two digits.
	 */
	@Column(name = "LOGIN_ATTEMPTS", nullable = false, precision = 2, scale = 0)
	public byte getLoginAttempts() {
		return this.loginAttempts;
	}

	public void setLoginAttempts(byte loginAttempts) {
		this.loginAttempts = loginAttempts;
	}

	/**
	 * ROLE_CODE is required, so a role has to be set before the first save.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ROLE_CODE", nullable = false)
	public Roles getRoles() {
		return this.roles;
	}

	public void setRoles(Roles roles) {
		this.roles = roles;
	}

	/**
	 * Joined through PARTNER_ID, unlike the PARTNER_GUID columns used by the other entities here.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARTNER_ID")
	public Partners getPartners() {
		return this.partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	/**
	 * Reports the user may request; owning side of RpReports.userses.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "USER_REPORTS", joinColumns = @JoinColumn(name = "USER_GUID"), inverseJoinColumns = @JoinColumn(name = "REPORT_GUID"))
	public Set<RpReports> getRpReportses() {
		return this.rpReportses;
	}

	/**
	 * Changes to this set, not to RpReports.userses, are what Hibernate writes to USER_REPORTS.
	 */
	public void setRpReportses(Set<RpReports> rpReportses) {
		this.rpReportses = rpReportses;
	}
}
