// Заглушка (stand-in) SOAP-сервиса ППС по протоколу PROTOCOL.
package ru.mirono.spg.stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResultType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResultType;
import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.util.DateUtils;

/**
 * Заглушка (stand-in) сервиса ППС по протоколу PROTOCOL (AcquirerServiceInterface): регистрирует платежи
 * (страница оплаты - {@link AcquirerController}), рассчитывает комиссию по своему правилу и сообщает статус
 * платежа. Платежи хранятся в памяти.
 */
@Component
@WebService(serviceName = "AcquirerService", portName = "AcquirerServicePort",
        targetNamespace = "http://schemas.mirono.ru/spg/acquirer/service/v1",
        endpointInterface = "ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface")
public class AcquirerServiceStub implements AcquirerServiceInterface {

    private static final Logger logger = LoggerFactory.getLogger(AcquirerServiceStub.class);

    /**
     * Комиссия ППС: 1,5 % суммы платежа, но не менее 10 и не более 1000 руб.
     */
    public static final BigDecimal COMMISSION_PERCENT = new BigDecimal("1.5");
    public static final BigDecimal COMMISSION_MIN = new BigDecimal("10.00");
    public static final BigDecimal COMMISSION_MAX = new BigDecimal("1000.00");

    @Value("${stubs.url}")
    private String stubsUrl;

    private final Map<String, AcquirerPayment> payments =
            Collections.synchronizedMap(new LinkedHashMap<String, AcquirerPayment>());

    @Override
    public RegisterPaymentAcquirerResponseType registerPayment(RegisterPaymentRequestType request) {
        String paymentUUID = request.getPaymentDetails().getPaymentUUID();
        payments.put(paymentUUID, new AcquirerPayment(request));
        logger.info("registerPayment: платеж {} на сумму {} коп. для {}", paymentUUID,
                request.getPaymentDetails().getAmount(), request.getRequestHeader().getRecipient().getId());

        RegisterPaymentAcquirerResultType result = new RegisterPaymentAcquirerResultType();
        result.setResult(StubHeaders.result("0", "Платеж зарегистрирован"));
        result.setFormURL(stubsUrl + "/acquirer/pay.html?paymentUUID=" + paymentUUID);
        RegisterPaymentAcquirerResponseType response = new RegisterPaymentAcquirerResponseType();
        response.setResponseHeader(StubHeaders.responseHeader(request.getRequestHeader()));
        response.setRequestHeader(request.getRequestHeader());
        response.setResponseResult(result);
        return response;
    }

    @Override
    public ClarifyCommissionResponseType clarifyCommission(ClarifyCommissionRequestType request) {
        BigDecimal amount = commission(request.getPaymentDetails().getAmount());
        logger.info("clarifyCommission: платеж {}, комиссия {} руб.", request.getPaymentDetails().getPaymentUUID(), amount);

        ClarifyCommissionResultType result = new ClarifyCommissionResultType();
        result.setResult(StubHeaders.result("0", null));
        result.setAmount(amount);
        ClarifyCommissionResponseType response = new ClarifyCommissionResponseType();
        response.setResponseHeader(StubHeaders.responseHeader(request.getRequestHeader()));
        response.setRequestHeader(request.getRequestHeader());
        response.setClarifyCommissionResult(result);
        return response;
    }

    @Override
    public CheckPaymentStatusResponseType checkPaymentStatus(CheckPaymentStatusRequestType request) {
        AcquirerPayment payment = payments.get(request.getPaymentUUID());
        CheckPaymentStatusResultType result = new CheckPaymentStatusResultType();
        if (payment == null) {
            result.setResult(StubHeaders.result("1", "Платеж " + request.getPaymentUUID() + " не найден"));
        } else {
            PaymentAcquirerStatusType status = new PaymentAcquirerStatusType();
            status.setStatus(payment.getStatus());
            status.setDate(DateUtils.toXMLCalendar(payment.getStatusDate()));
            status.setReason(payment.getReason());
            result.setResult(StubHeaders.result("0", null));
            result.setPaymentStatus(status);
        }
        logger.info("checkPaymentStatus: платеж {}, код {}", request.getPaymentUUID(), result.getResult().getResultCode());

        CheckPaymentStatusResponseType response = new CheckPaymentStatusResponseType();
        response.setResponseHeader(StubHeaders.responseHeader(request.getRequestHeader()));
        response.setRequestHeader(request.getRequestHeader());
        response.setPaymentStatusResult(result);
        return response;
    }

    /**
     * Комиссия в рублях по сумме платежа в копейках.
     */
    public static BigDecimal commission(long amount) {
        BigDecimal commission = BigDecimal.valueOf(amount, 2).multiply(COMMISSION_PERCENT)
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        return commission.max(COMMISSION_MIN).min(COMMISSION_MAX);
    }

    public AcquirerPayment getPayment(String paymentUUID) {
        return payments.get(paymentUUID);
    }

    /**
     * Платежи в порядке регистрации.
     */
    public List<AcquirerPayment> getPayments() {
        synchronized (payments) {
            return new ArrayList<AcquirerPayment>(payments.values());
        }
    }
}
