package ru.mirono.spg.user.service.exception;

/**
 * Exception при отсутствии информации о тестировании.
 *
 */
public class NoTestsResultsException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	

    public NoTestsResultsException() {
        super();
    }

    public NoTestsResultsException(String message) {
        super(message);
    }

    /**
     * Use this form when wrapping a lower-level failure, so the original cause stays attached to
     * the trace.
     */
    public NoTestsResultsException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoTestsResultsException(Throwable cause) {
        super(cause);
    }

}
