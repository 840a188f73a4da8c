// Заглушка (stand-in) ППС по протоколу PROTOCOL: платеж.
package ru.mirono.spg.stubs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;

/**
 * Заглушка (stand-in) ППС: платеж, зарегистрированный в ППС, его статус и ответы ЕПШ на подтверждения.
 */
public class AcquirerPayment {

    private final RegisterPaymentRequestType request;

    private PaymentAcquirerStatusCode status = PaymentAcquirerStatusCode.REGS;

    private Date statusDate = new Date();

    private String reason;

    private final List<String> answers = new ArrayList<String>();

    public AcquirerPayment(RegisterPaymentRequestType request) {
        this.request = request;
    }

    public RegisterPaymentRequestType getRequest() {
        return request;
    }

    /**
     * Идентификатор ППС в ЕПШ - получатель запроса регистрации.
     */
    public String getAcquirerId() {
        return request.getRequestHeader().getRecipient().getId();
    }

    public PaymentAcquirerStatusCode getStatus() {
        return status;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public String getReason() {
        return reason;
    }

    public synchronized void setStatus(PaymentAcquirerStatusCode status, String reason) {
        this.status = status;
        this.reason = reason;
        this.statusDate = new Date();
    }

    public List<String> getAnswers() {
        return answers;
    }

    public synchronized void addAnswer(String answer) {
        answers.add(answer);
    }
}
