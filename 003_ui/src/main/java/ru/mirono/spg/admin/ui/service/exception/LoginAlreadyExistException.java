package ru.mirono.spg.admin.ui.service.exception;

/**
 * Пользователь с таким логином уже существует.
 */
public class LoginAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoginAlreadyExistException(String message) {
        super(message);
    }
}
