package ru.mirono.spg.user.service.exception;

/**
 * Exception при запрскае на выполнение не разрешенных действий.
 *
 */
public class RunIsNotAllowedException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	

    public RunIsNotAllowedException() {
        super();
    }

    public RunIsNotAllowedException(String message) {
        super(message);
    }

    /**
     * Keeps the message and the cause together, so the reason a run was refused keeps its original
     * trace.
     */
    public RunIsNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }

    public RunIsNotAllowedException(Throwable cause) {
        super(cause);
    }

}
