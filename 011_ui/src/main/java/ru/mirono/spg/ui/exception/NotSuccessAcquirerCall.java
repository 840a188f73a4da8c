/*
 * Unchecked exception that keeps an acquirer's error code and message as separate values.
 */
package ru.mirono.spg.ui.exception;

/**
 * Поставщик платежных сервисов ответил кодом ошибки.
 */
public class NotSuccessAcquirerCall extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String acquirerErrorCode;

    private final String acquirerErrorMessage;

    public NotSuccessAcquirerCall(String acquirerErrorCode, String acquirerErrorMessage) {
        // The exception message joins the two values: code 05 with message Declined gives "05:
        // Declined".
        super(acquirerErrorCode + ": " + acquirerErrorMessage);
        this.acquirerErrorCode = acquirerErrorCode;
        this.acquirerErrorMessage = acquirerErrorMessage;
    }

    public String getAcquirerErrorCode() {
        return acquirerErrorCode;
    }

    public String getAcquirerErrorMessage() {
        return acquirerErrorMessage;
    }
}
