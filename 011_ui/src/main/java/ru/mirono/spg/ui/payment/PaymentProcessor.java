package ru.mirono.spg.ui.payment;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.View;

import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Transactions;

public interface PaymentProcessor {

    /**
     * Регистрация платежа
     *
     * @param acquirer - партнер для регистрации
     * @param transactions - регистрируемая транзакция
     * @param request - запрос от клиента на веб-форме
     * @return обрабатывая данные, возврвщает адрес на переход для платежа
     */
    View registerPayment(Partners acquirer, Transactions transactions, HttpServletRequest request);

    /**
     * Подтверждение платежа
     *
     * @param acquirer - партнер для подтверждения
     * @param transactions - регистрируемая транзакция
     * @param request - запрос от клиента на веб-форме
     * @return обрабатывая данные, возврвщает адрес на переход для подтверждения платежа
     */
    String confirmPayment(Partners acquirer, Transactions transactions, HttpServletRequest request);

    /**
     * @param acquirer Acquirer
     * @return true - с помощью данного процессора можно взаимодействовать с указанным эквайером
     *          false - нельзя
     */
    boolean isApplicable(Partners acquirer);
}
