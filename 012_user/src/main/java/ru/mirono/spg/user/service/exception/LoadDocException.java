/*
 * Checked exception for failures while loading a document; each of its four constructors passes
 * its arguments straight to the matching Exception constructor.
 */
package ru.mirono.spg.user.service.exception;

/**
 * Exception при загрузке документа.
 *
 */
public class LoadDocException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	

    public LoadDocException() {
        super();
    }

    public LoadDocException(String message) {
        super(message);
    }

    public LoadDocException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoadDocException(Throwable cause) {
        super(cause);
    }

}
