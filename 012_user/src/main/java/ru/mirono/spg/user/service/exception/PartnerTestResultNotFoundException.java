package ru.mirono.spg.user.service.exception;

/**
 * Exception при пустом списке результатов тестирования, привязанных к транзакции.
 */
public class PartnerTestResultNotFoundException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	

    public PartnerTestResultNotFoundException() {
        super();
    }

    public PartnerTestResultNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the message and the underlying failure together, so callers can report both without
     * losing the original trace.
     */
    public PartnerTestResultNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public PartnerTestResultNotFoundException(Throwable cause) {
        super(cause);
    }

}
