package ru.mirono.spg.admin.ui.service.exception;

/**
 * Партнер с таким идентификатором уже существует.
 */
public class PartnerAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public PartnerAlreadyExistException(String message) {
        super(message);
    }
}
