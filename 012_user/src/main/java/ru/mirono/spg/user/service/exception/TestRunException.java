package ru.mirono.spg.user.service.exception;

/**
 * Exception при выполнении этапа тестирования.
 *
 */
public class TestRunException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

}
