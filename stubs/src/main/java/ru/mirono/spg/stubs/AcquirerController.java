// Заглушка (stand-in) ППС по протоколу PROTOCOL: страницы.
package ru.mirono.spg.stubs;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.BankType;
import ru.mirono.schemas.spg.service.common.v1.CommissionMinMaxType;
import ru.mirono.schemas.spg.service.common.v1.CommissionType;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmationType;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.schemas.spg.service.payment.details.v1.SupplierOrgInfoType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.xsd.spg.paymentinfo.PaymentType;

/**
 * Заглушка (stand-in) ППС по протоколу PROTOCOL: список принятых платежей и страница оплаты, на которой человек
 * подтверждает или отклоняет платеж. Решение передается в merchant-сервис ЕПШ (confirmPayment: PROC, затем APRP
 * или DECL) от имени ППС, которому ЕПШ адресовал регистрацию, после чего браузер возвращается по returnURL.
 * Комиссия ППС регистрируется в ЕПШ кнопкой на списке платежей (registerCommission).
 */
@Controller
@RequestMapping("/acquirer")
public class AcquirerController {

    private static final Logger logger = LoggerFactory.getLogger(AcquirerController.class);

    @Autowired
    private AcquirerServiceStub acquirerService;

    @Autowired
    private MerchantServiceInterface merchantServiceClient;

    /**
     * Идентификатор ППС в ЕПШ по умолчанию (строка PARTNERS из stubs.sql).
     */
    @Value("${stubs.acquirer.id}")
    private String acquirerId;

    /**
     * БИК банка ППС - банка плательщика в подтверждении оплаты.
     */
    @Value("${stubs.acquirer.bik}")
    private String acquirerBik;

    private final List<String> commissionAnswers = new CopyOnWriteArrayList<String>();

    @RequestMapping("/payments.html")
    public String payments(Model model) {
        model.addAttribute("payments", acquirerService.getPayments());
        model.addAttribute("acquirerId", acquirerId);
        model.addAttribute("commissionAnswers", commissionAnswers);
        return "acquirerPayments";
    }

    @RequestMapping(value = "/pay.html", method = RequestMethod.GET)
    public String payPage(@RequestParam("paymentUUID") String paymentUUID, Model model) {
        model.addAttribute("payment", acquirerService.getPayment(paymentUUID));
        model.addAttribute("paymentUUID", paymentUUID);
        return "acquirerPay";
    }

    /**
     * Оплата (APRP) или отказ (DECL) плательщика.
     */
    @RequestMapping(value = "/pay.html", method = RequestMethod.POST)
    public String pay(@RequestParam("paymentUUID") String paymentUUID, @RequestParam("decision") String decision) {
        AcquirerPayment payment = acquirerService.getPayment(paymentUUID);
        if (payment == null) {
            return "redirect:/acquirer/pay.html?paymentUUID=" + paymentUUID;
        }
        PaymentStatusCode status = PaymentStatusCode.valueOf(decision);
        confirm(payment, PaymentStatusCode.PROC, null);
        if (status == PaymentStatusCode.APRP) {
            confirm(payment, status, null);
            payment.setStatus(PaymentAcquirerStatusCode.APRP, null);
        } else {
            confirm(payment, PaymentStatusCode.DECL, "Плательщик отказался от оплаты");
            payment.setStatus(PaymentAcquirerStatusCode.DECL, "Плательщик отказался от оплаты");
        }
        String returnURL = payment.getRequest().getReturnURL();
        return "redirect:" + (StringUtils.isBlank(returnURL) ? "/acquirer/payments.html" : returnURL);
    }

    /**
     * Регистрация комиссии ППС в ЕПШ по правилу {@link AcquirerServiceStub#commission(long)}.
     */
    @RequestMapping(value = "/registerCommission.html", method = RequestMethod.POST)
    public String registerCommission(@RequestParam("acquirerId") String senderId) {
        CommissionMinMaxType minMax = new CommissionMinMaxType();
        minMax.setPercent(AcquirerServiceStub.COMMISSION_PERCENT);
        minMax.setMinAmount(AcquirerServiceStub.COMMISSION_MIN);
        minMax.setMaxAmount(AcquirerServiceStub.COMMISSION_MAX);
        CommissionType commission = new CommissionType();
        commission.setCommissionMinMax(minMax);
        RegisterCommissionRequestType request = new RegisterCommissionRequestType();
        request.setRequestHeader(StubHeaders.requestHeader(senderId));
        request.setCommission(commission);
        String answer;
        try {
            answer = text(merchantServiceClient.registerCommission(request).getResponseResult());
        } catch (Exception e) {
            logger.error("registerCommission от {} не выполнен", senderId, e);
            answer = "ошибка вызова: " + e.getMessage();
        }
        commissionAnswers.add(new Date() + " " + senderId + ": " + answer);
        return "redirect:/acquirer/payments.html";
    }

    private void confirm(AcquirerPayment payment, PaymentStatusCode code, String reason) {
        PaymentStatusType status = new PaymentStatusType();
        status.setStatus(code);
        status.setDate(DateUtils.toXMLCalendar(new Date()));
        status.setReason(reason);
        ConfirmPaymentInformationType info = new ConfirmPaymentInformationType();
        info.setPaymentUUID(payment.getRequest().getPaymentDetails().getPaymentUUID());
        info.setPaymentStatus(status);
        if (code == PaymentStatusCode.APRP) {
            ConfirmationType confirmation = new ConfirmationType();
            confirmation.setFinalPayment(finalPayment(payment.getRequest().getPaymentDetails()));
            info.setConfirmation(confirmation);
        }
        ConfirmPaymentRequestType request = new ConfirmPaymentRequestType();
        request.setRequestHeader(StubHeaders.requestHeader(payment.getAcquirerId()));
        request.setPaymentInfo(info);
        String answer;
        try {
            answer = text(merchantServiceClient.confirmPayment(request).getResponseResult());
        } catch (Exception e) {
            logger.error("confirmPayment {} по платежу {} не выполнен", code, info.getPaymentUUID(), e);
            answer = "ошибка вызова: " + e.getMessage();
        }
        payment.addAnswer(code + ": " + answer);
    }

    /**
     * Информация об оплате по реквизитам платежа; идентификатор платежа в ППС создается заново.
     */
    private PaymentType finalPayment(PaymentDetailsType details) {
        PaymentType payment = new PaymentType();
        payment.setVersion(VersionPOCode.V_1_16_2);
        payment.setSupplierBillId(details.getSupplierBillId());
        payment.setApplicationId(details.getApplicationId());
        payment.setNarrative(details.getNarrative());
        payment.setAmount(BigInteger.valueOf(details.getAmount()));
        payment.setPaymentDate(DateUtils.toXMLCalendar(new Date()));
        PaymentType.PaymentIdentificationData identification = new PaymentType.PaymentIdentificationData();
        identification.setSystemIdentifier(UUID.randomUUID().toString().replace("-", ""));
        payment.setPaymentIdentificationData(identification);
        PaymentType.ChangeStatus changeStatus = new PaymentType.ChangeStatus();
        changeStatus.setMeaning("1");
        payment.setChangeStatus(changeStatus);
        payment.setPayerIdentifier(details.getPayerIdentifier());
        BankType payerBank = new BankType();
        payerBank.setBik(acquirerBik);
        payment.setPayerBank(payerBank);
        SupplierOrgInfoType payee = details.getSupplierOrgInfo();
        payment.setPayeeName(payee.getName());
        payment.setPayeeInn(payee.getInn());
        payment.setPayeeKpp(payee.getKpp());
        payment.setPayeeBankAccount(payee.getAccount().getAccountNumber());
        payment.setPayeeBank(payee.getAccount().getBank());
        payment.setKbk(details.getKbk());
        payment.setOkato(payee.getOkato());
        payment.setId(details.getId());
        payment.setBudgetIndex(details.getBudgetIndex());
        return payment;
    }

    private static String text(ResultResponseType result) {
        return result.getResultCode() + (result.getResultText() == null ? "" : " " + result.getResultText());
    }
}
