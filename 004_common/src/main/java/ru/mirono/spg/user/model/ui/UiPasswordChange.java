/*
 * Holds the three password fields as bound from a form, with no checks of its own; the admin UI
 * test expects a mismatch of the two new values to be reported on newPasswordCheck.
 */
package ru.mirono.spg.user.model.ui;

/**
 * Форма смены пароля: старый пароль, новый пароль и его повтор.
 */
public class UiPasswordChange {

	private String oldPassword;
	private String newPassword;
	private String newPasswordCheck;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPasswordCheck() {
		return newPasswordCheck;
	}

	public void setNewPasswordCheck(String newPasswordCheck) {
		this.newPasswordCheck = newPasswordCheck;
	}
}
