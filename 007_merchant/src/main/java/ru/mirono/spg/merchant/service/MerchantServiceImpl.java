/*
 * Serves the five merchant calls of MerchantServiceInterface: registering and confirming payments,
 * checking payment status, registering commissions and listing dead payments. Each call passes its
 * request, with the shared web service context, to one injected operation object and returns that
 * object's reply unchanged. The class keeps no data of its own beyond these injected references,
 * and any FaultResponse from an operation passes straight to the caller.
 */
package ru.mirono.spg.merchant.service;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsResponseType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionResponseType;
import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.merchant.operation.CheckPaymentStatusOperation;
import ru.mirono.spg.merchant.operation.ConfirmPaymentOperation;
import ru.mirono.spg.merchant.operation.GetDeadPaymentsOperation;
import ru.mirono.spg.merchant.operation.RegisterCommissionOperation;
import ru.mirono.spg.merchant.operation.RegisterPaymentOperation;

public class MerchantServiceImpl  implements MerchantServiceInterface {

    /**
     * JAX-WS injects the context of the current request here; all five methods pass this one
     * reference to their operation, which can read the caller's message details through it.
     */
    @Resource
    private WebServiceContext context;

    /**
     * Each operation bean holds the logic for exactly one method below, so changing a bean affects
     * only the call that uses it.
     */
    @Resource
    private RegisterCommissionOperation registerCommissionOperation;

    @Resource
    private CheckPaymentStatusOperation checkPaymentStatusOperation;

    @Resource
    private RegisterPaymentOperation registerPaymentOperation;

    @Resource
    private ConfirmPaymentOperation confirmPaymentOperation;

    @Resource
    private GetDeadPaymentsOperation getDeadPaymentsOperation;

    /**
     * The transaction annotation sits on this delegating method, so all of the operation's work
     * belongs to the one transaction opened for this call.
     */
    @Override
    @Transactional
    public RegisterPaymentMerchantResponseType registerPayment(RegisterPaymentRequestType registerPaymentRequest) throws FaultResponse {
        return registerPaymentOperation.registerPayment(registerPaymentRequest, context);
    }

    @Override
    @Transactional
    public CheckPaymentStatusResponseType checkPaymentStatus(CheckPaymentStatusRequestType checkPaymentStatusRequest) throws FaultResponse {
        return checkPaymentStatusOperation.checkPaymentStatus(checkPaymentStatusRequest, context);
    }

    @Override
    @Transactional
    public RegisterCommissionResponseType registerCommission(RegisterCommissionRequestType registerCommissionRequest) throws FaultResponse {
        return registerCommissionOperation.registerCommission(registerCommissionRequest, context);
    }

    @Override
    @Transactional
    public ConfirmPaymentResponseType confirmPayment(ConfirmPaymentRequestType confirmPaymentRequest) throws FaultResponse {
        return confirmPaymentOperation.confirmPayment(confirmPaymentRequest, context);
    }

    /**
     * Like the other four calls, this adds no checks of its own; validation of the request is left
     * to the operation.
     */
    @Override
    @Transactional
    public GetDeadPaymentsResponseType getDeadPayments(GetDeadPaymentsRequestType getDeadPaymentsRequest) throws FaultResponse {
        return getDeadPaymentsOperation.getDeadPayments(getDeadPaymentsRequest, context);
    }

}
