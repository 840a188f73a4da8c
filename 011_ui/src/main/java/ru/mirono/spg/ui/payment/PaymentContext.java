/*
 * Routes payment registration and confirmation to a processor chosen per acquirer. Every bean
 * qualified "paymentProcessor" is injected as a list and asked isApplicable in list order. The
 * first match handles the call, and defaultPaymentProcessor is used when none matches. Both
 * methods use the same selection, so an acquirer reaches the same processor for both steps.
 */
package ru.mirono.spg.ui.payment;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.View;

import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Transactions;

/**
 * Выбирает обработчик платежа по протоколу эквайера;
 * если ни один не подходит, используется обработчик по умолчанию.
 */
@Component
public class PaymentContext {

    @Resource
    @Qualifier("paymentProcessor")
    private List<PaymentProcessor> processors;

    @Resource(name = "defaultPaymentProcessor")
    PaymentProcessor defaultPaymentProcessor;

    public View registerPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        // The first applicable processor wins, so if two processors accept one protocol, list
        // order decides.
        for (PaymentProcessor processor : processors) {
            if (processor.isApplicable(acquirer)) {
                return processor.registerPayment(acquirer, transactions, request);
            }
        }
        return defaultPaymentProcessor.registerPayment(acquirer, transactions, request);
    }

    public String confirmPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        PaymentProcessor processor = defaultPaymentProcessor;
        for (PaymentProcessor p : processors) {
            if (p.isApplicable(acquirer)) {
                processor = p;
                break;
            }
        }
        return processor.confirmPayment(acquirer, transactions, request);
    }
}
