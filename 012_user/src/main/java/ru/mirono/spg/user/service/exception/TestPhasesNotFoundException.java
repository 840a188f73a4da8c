package ru.mirono.spg.user.service.exception;

/**
 * Exception при отсутствии зарегистрированых сервисов проведения тестов.
 *
 */
public class TestPhasesNotFoundException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	

    public TestPhasesNotFoundException() {
        super();
    }

    public TestPhasesNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the message and the cause together, so a failed phase lookup still carries the
     * original failure.
     */
    public TestPhasesNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public TestPhasesNotFoundException(Throwable cause) {
        super(cause);
    }

}
