/*
 * Maps one row of the USER_ACTIONS table, a catalogue entry for one kind of user action. Each row
 * is keyed by a code of up to 36 characters and has a required name, a required action type and
 * the log entries that point to it. The mapping annotations sit on the getters, so JPA reads and
 * writes state through each getter and setter pair, and each pair must keep using its own field.
 * The string constants are fixed action codes that other code can match against the CODE key.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * UserActions entity.
 */
@Entity(name = "USER_ACTIONS")
public class UserActions implements Serializable {

	/**
	 * Each constant's value, not its Java name, is the code matched against CODE. For
	 * PAYMENT_METHOD_CHANGE_PAGE and EDIT_REPORT_PARAM_PAGE the stored value differs from the
	 * name, so look up by the value.
	 */
	public static final String LOGIN = "LOGIN";
	public static final String LOGOUT = "LOGOUT";
	public static final String CHANGE_PASS = "CHANGE_PASS";
	public static final String CREATE_USER = "CREATE_USER";
	public static final String CREATE_USER_PAGE = "CREATE_USER_PAGE";
	public static final String EDIT_USER = "EDIT_USER";
	public static final String EDIT_USER_PAGE = "EDIT_USER_PAGE";
	public static final String VIEW_USER_PAGE = "VIEW_USER_PAGE";
	public static final String SEARCH_USER_PAGE = "SEARCH_USER_PAGE";
	public static final String SEARCH_USER = "SEARCH_USER";
	public static final String USER_LOGS_PAGE = "USER_LOGS_PAGE";
	public static final String SEARCH_USER_LOGS = "SEARCH_USER_LOGS";
	public static final String CREATE_PARTNER_PAGE = "CREATE_PARTNER_PAGE";
	public static final String CREATE_PARTNER = "CREATE_PARTNER";
	public static final String VIEW_PARTNER_PAGE = "VIEW_PARTNER_PAGE";
	public static final String EDIT_PARTNER_PAGE = "EDIT_PARTNER_PAGE";
	public static final String SEARCH_PARTNER_PAGE = "SEARCH_PARTNER_PAGE";
	public static final String SEARCH_PARTNER = "SEARCH_PARTNER";
	public static final String EDIT_PARTNER = "EDIT_PARTNER";
	public static final String PAYMENT_METHOD_PAGE = "PAYMENT_METHOD_PAGE";
	public static final String PAYMENT_METHOD_CHANGE = "PAYMENT_METHOD_CHANGE";
	public static final String PAYMENT_METHOD_CHANGE_PAGE = "PAYMENT_METHOD_EDIT_PAGE";
	public static final String SYSTEM_PROPERTIES_PAGE = "SYSTEM_PROPERTIES_PAGE";
	public static final String SYSTEM_PROPERTIES_CHANGE = "SYSTEM_PROPERTIES_CHANGE";
	public static final String SYSTEM_PROPERTIES_UPDATE_PAGE = "SYSTEM_PROPERTIES_UPDATE_PAGE";
	public static final String REPORT_ADD_PAGE = "REPORT_ADD_PAGE";
	public static final String REPORTS_PAGE = "REPORTS_PAGE";
	public static final String REPORT_UPDATE_PAGE = "REPORT_UPDATE_PAGE";
	public static final String CREATE_REPORT = "CREATE_REPORT";
	public static final String EDIT_REPORT = "EDIT_REPORT";
	public static final String DELETE_REPORT = "DELETE_REPORT";
	public static final String ADD_REPORT_PARAMS_PAGE = "ADD_REPORT_PARAMS_PAGE";
	public static final String REPORT_PARAMS_PAGE = "REPORT_PARAMS_PAGE";
	public static final String EDIT_REPORT_PARAM_PAGE = "EDIT_REPORT_PARAMS_PAGE";
	public static final String CREATE_REPORT_PARAM = "CREATE_REPORT_PARAM";
	public static final String EDIT_REPORT_PARAM = "EDIT_REPORT_PARAM";
	public static final String DELETE_REPORT_PARAM = "DELETE_REPORT_PARAM";
	public static final String CHANGE_USER_PASS_PAGE = "CHANGE_USER_PASS_PAGE";
	public static final String CHANGE_USER_PASS = "CHANGE_USER_PASS";
	public static final String CHANGE_USER_PERMISSIONS_PAGE = "CHANGE_USER_PERMISSIONS_PAGE";
	public static final String GET_REPORT_CALL = "GET_REPORT_CALL";
	public static final String USER_REPORTS_PAGE = "USER_REPORTS_PAGE";
	public static final String GET_REPORT_PAGE = "GET_REPORT_PAGE";
	public static final String DOWNLOAD_DOCUMENT = "DOWNLOAD_DOCUMENT";
	public static final String ADD_DOCUMENT = "ADD_DOCUMENT";
	public static final String DELETE_DOCUMENT = "DELETE_DOCUMENT";

	// Fields

	private String code;
	/**
	 * The NAME column is declared non-nullable, so name must be set before the entity is
	 * persisted.
	 */
	private String name;
	private UserActionTypes userActionTypes;
	/**
	 * Starts as an empty set, so a new instance returns an empty collection rather than null until
	 * a constructor or setter replaces it.
	 */
	private Set<UserLogs> userLogses = new HashSet<UserLogs>(0);

	// Constructors

	/** default constructor */
	public UserActions() {
	}

	/** minimal constructor */
	public UserActions(String code) {
		// Leaves name and userActionTypes null, and both map to non-nullable columns, so the
		// caller must set them before saving.
		this.code = code;
	}

	public UserActions(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/** full constructor */
	public UserActions(String code, String name, Set<UserLogs> userLogses) {
		this.code = code;
		this.name = name;
		// Stores the caller's set reference as is. Later changes to that set show up here, and
		// passing null makes getUserLogses return null.
		this.userLogses = userLogses;
	}

	// Property accessors
	@Id
	@Column(name = "CODE", unique = true, nullable = false, length = 36)
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "NAME", nullable = false)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Loaded lazily, so reading the type outside an open persistence context can fail. TYPE_CODE
	 * is required, so a type must be assigned before insert.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TYPE_CODE", nullable = false)
	public UserActionTypes getUserActionTypes() {
		return userActionTypes;
	}

	public void setUserActionTypes(UserActionTypes userActionTypes) {
		this.userActionTypes = userActionTypes;
	}

	/**
	 * This is the inverse side of UserLogs.userActions, which owns the ACTION_GUID join column.
	 * Adding a log only to this set stores no link; the UserLogs side must reference this action.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "userActions")
	public Set<UserLogs> getUserLogses() {
		return this.userLogses;
	}

	public void setUserLogses(Set<UserLogs> userLogses) {
		this.userLogses = userLogses;
	}

}
