package ru.mirono.spg.report.service.exception;

import ru.mirono.schemas.report.service.types.v1.ResultType;

/**
 * Общий класс исключений, генерируемых модулем обслуживания запросов из СУФД.
 */
public class ReportServiceException extends Exception {

    /**
     * Тело сообщения ошибки.
     */
    private ResultType resultResponse;

    /**
     * Конструктор.
     *
     * @param resultResponse Тело сообщения ошибки.
     */
    public ReportServiceException(ResultType resultResponse) {

        // No message is given here, so getMessage() returns null; the result body is the only
        // error data.
        super();

        this.resultResponse = resultResponse;

    }

    /**
     * Конструктор.
     */
    public ReportServiceException() {
    }

    /**
     * Конструктор.
     *
     * @param resultResponse Тело сообщения ошибки.
     * @param msg            Сообщение об ошибке.
     */
    public ReportServiceException(ResultType resultResponse, String msg) {

        super(msg);

        // Keeps both the text and the result body, so the exception can be logged and turned into
        // a response.
        this.resultResponse = resultResponse;

    }

    /**
     * Конструктор.
     *
     * @param msg   Сообщение об ошибке.
     * @param cause Класс-исключение системной ошибки.
     */
    public ReportServiceException(String msg, Throwable cause) {
        // This constructor leaves resultResponse null, so callers of getResultResponse must handle
        // a null body.
        super(msg, cause);
    }

    /**
     * Возвращает тело сообщения ошибки.
     *
     * @return Тело сообщения ошибки.
     */
    public ResultType getResultResponse() {
        return resultResponse;
    }

    /**
     * Устанавливает тело сообщения ошибки.
     *
     * @param resultResponse Тело сообщения ошибки.
     */
    public void setResultResponse(ResultType resultResponse) {
        // The body can be set after construction, for example on exceptions made with the
        // message-and-cause constructor.
        this.resultResponse = resultResponse;
    }

}
