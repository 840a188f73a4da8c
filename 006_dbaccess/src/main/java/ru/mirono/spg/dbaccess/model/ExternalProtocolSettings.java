/*
 * Holds one row of EXT_PROTOCOL_SETTINGS: a required block of name, INN, KPP, KBK and OKATO, plus
 * optional AB_* and BM_* columns. The entity has no relations and does not extend
 * CommonGuidEntity, so nothing here generates its key.
 */
package ru.mirono.spg.dbaccess.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Модель таблицы EXT_PROTOCOL_SETTINGS.
 * 
 */
@Entity(name = "EXT_PROTOCOL_SETTINGS")
public class ExternalProtocolSettings implements Serializable {

	private String keyMd5;
	private String name;
	private String inn;
	private String kpp;
	private String kbk;
	private String okato;
	private String alfaBankLogin;
	private String alfaBankPassword;
	private String bmMacKey;
	private String bmClientId;
	private String bmClientTerminal;
	private String bmClientName;

	/**
	 * The KEY_MD5 string is the identifier and has no generator, so the caller must set it. No
	 * length is given, so the JPA default length of 255 applies.
	 */
	@Id
	@Column(name = "KEY_MD5", nullable = false)
	public String getKeyMd5() {
		return keyMd5;
	}

	public void setKeyMd5(String keyMd5) {
		this.keyMd5 = keyMd5;
	}

	@Column(name = "NAME", nullable = false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "INN", nullable = false)
	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	@Column(name = "KPP", nullable = false)
	public String getKpp() {
		return kpp;
	}

	public void setKpp(String kpp) {
		this.kpp = kpp;
	}

	/**
	 * Getter and setter pairs are matched by property name, so placing setKbk after the OKATO
	 * accessors does not affect the mapping.
	 */
	@Column(name = "KBK", nullable = false)
	public String getKbk() {
		return kbk;
	}

	@Column(name = "OKATO", nullable = false)
	public String getOkato() {
		return okato;
	}

	public void setOkato(String okato) {
		this.okato = okato;
	}

	public void setKbk(String kbk) {
		this.kbk = kbk;
	}

	/**
	 * These six columns omit nullable = false, so they may be null, unlike the five columns above
	 * them.
	 */
	@Column(name = "AB_LOGIN")
	public String getAlfaBankLogin() {
		return alfaBankLogin;
	}

	public void setAlfaBankLogin(String alfaBankLogin) {
		this.alfaBankLogin = alfaBankLogin;
	}

	@Column(name = "AB_PASS")
	public String getAlfaBankPassword() {
		return alfaBankPassword;
	}

	public void setAlfaBankPassword(String alfaBankPassword) {
		this.alfaBankPassword = alfaBankPassword;
	}

	@Column(name = "BM_MAC_KEY")
	public String getBmMacKey() {
		return bmMacKey;
	}

	public void setBmMacKey(String bmMacKey) {
		this.bmMacKey = bmMacKey;
	}

	@Column(name = "BM_CLIENT_ID")
	public String getBmClientId() {
		return bmClientId;
	}

	public void setBmClientId(String bmClientId) {
		this.bmClientId = bmClientId;
	}

	@Column(name = "BM_CLIENT_TERMINAL")
	public String getBmClientTerminal() {
		return bmClientTerminal;
	}

	public void setBmClientTerminal(String bmClientTerminal) {
		this.bmClientTerminal = bmClientTerminal;
	}

	@Column(name = "BM_CLIENT_NAME")
	public String getBmClientName() {
		return bmClientName;
	}

	public void setBmClientName(String bmClientName) {
		this.bmClientName = bmClientName;
	}

}
