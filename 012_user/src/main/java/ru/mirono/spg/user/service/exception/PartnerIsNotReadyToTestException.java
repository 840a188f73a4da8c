package ru.mirono.spg.user.service.exception;

/**
 * Exception при отсутствии информации о контрагенте или его активности.
 *
 */
public class PartnerIsNotReadyToTestException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;

	private String messageCode;
	

    public PartnerIsNotReadyToTestException() {
        super();
    }

    /**
     * The argument is kept only as a message code for getMessageCode(). It is not passed to super,
     * so getMessage() returns null.
     */
    public PartnerIsNotReadyToTestException(String message) {
        messageCode = message;
    }

    public PartnerIsNotReadyToTestException(String message, Throwable cause) {
        super(message, cause);
    }

    public PartnerIsNotReadyToTestException(Throwable cause) {
        super(cause);
    }

    public String getMessageCode(){
    	return messageCode;
    }
}
