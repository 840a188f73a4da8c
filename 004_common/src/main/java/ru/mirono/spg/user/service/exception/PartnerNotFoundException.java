/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package ru.mirono.spg.user.service.exception;

/**
 * Партнёр не найден.
 */
public class PartnerNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public PartnerNotFoundException(String message) {
		super(message);
	}

}
