package ru.mirono.spg.merchant.service.exception;

import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;

/**
 * Общий класс исключений, генерируемых операциями сервиса МР.
 */
public class MerchantServiceException extends Exception {

    /**
     * Тело сообщения ошибки.
     */
    private ResultResponseType resultResponse;

    /**
     * Конструктор.
     *
     * @param resultResponse Тело сообщения ошибки.
     * @param msg            Сообщение об ошибке.
     */
    public MerchantServiceException(ResultResponseType resultResponse, String msg) {
        super(msg);
        this.resultResponse = resultResponse;
    }

    /**
     * Возвращает тело сообщения ошибки.
     *
     * @return Тело сообщения ошибки.
     */
    public ResultResponseType getResultResponse() {
        return resultResponse;
    }

}
