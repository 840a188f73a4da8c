package ru.mirono.spg.ui.exception;

/**
 * Поставщик платежных сервисов при регистрации платежа не вернул адрес страницы оплаты.
 */
public class NoReturnUrlException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
