/*
 * Plain form bean holding the four registration fields as strings; it does no validation itself,
 * so checking the login and BIK and comparing password with rePassword is up to the code that
 * receives it.
 */
package ru.mirono.spg.user.model.ui.registration;

/**
 * Форма регистрации партнёра: логин (SENDER_ID партнёра), БИК и пароль с повтором.
 */
public class RegistrationForm {

	private String login;
	private String bik;
	private String password;
	private String rePassword;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getBik() {
		return bik;
	}

	public void setBik(String bik) {
		this.bik = bik;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRePassword() {
		return rePassword;
	}

	public void setRePassword(String rePassword) {
		this.rePassword = rePassword;
	}
}
