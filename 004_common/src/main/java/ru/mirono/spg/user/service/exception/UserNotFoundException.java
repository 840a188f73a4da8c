/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package ru.mirono.spg.user.service.exception;

/**
 * Пользователь не найден.
 */
public class UserNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message) {
		super(message);
	}

}
