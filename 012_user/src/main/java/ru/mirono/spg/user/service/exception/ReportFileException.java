/*
 * Checked exception for report file work that can carry a message code, which is read back through
 * getMessageCode().
 */
package ru.mirono.spg.user.service.exception;

/**
 * Exception при работе с файлом отчета.
 */
public class ReportFileException extends Exception {

    /**
     * Задаёт идентификационный номер версии этого класс.
     */
	private static final long serialVersionUID = 1L;
	
	private String messageCode;
	

    public ReportFileException() {
        super();
    }

    /**
     * The string is kept only in messageCode and is not passed to the superclass, so getMessage()
     * on this instance returns null.
     */
    public ReportFileException(String message) {
        messageCode = message;
    }

    public ReportFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportFileException(Throwable cause) {
        super(cause);
    }

    public String getMessageCode(){
    	return messageCode;
    }

}
