/*
 * Base for payment processors that hand a transaction to an acquirer and report the outcome to the
 * merchant service. sendTransactionToBank moves a REGS transaction to POST and saves the old
 * status as a history record linked to the earlier ones. The URL helpers build addresses from the
 * request and from a system property. sendConfirmPayment and sendDeclinePayment fill a
 * ConfirmPaymentRequestType supplied by the caller with APRP or DECL payment information built by
 * paymentInfo, then send it through merchantService.
 */
package ru.mirono.spg.ui.payment;

import java.math.BigInteger;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.BankType;
import ru.mirono.schemas.spg.service.common.v1.BudgetIndexType;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmationType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.ExternalProtocolSettingsDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesHistoryDao;
import ru.mirono.spg.dbaccess.model.Banks;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;
import ru.mirono.spg.ui.util.converter.PaymentDescriptionConverter;
import ru.mirono.xsd.spg.paymentinfo.PaymentType;

/**
 * Общая часть обработчиков платежей: передача транзакции в банк и отправка подтверждения
 * или отказа оплаты в merchant-сервис ЕПШ от имени поставщика платежных сервисов.
 */
public abstract class AbstractPaymentProcessor implements PaymentProcessor {

    @Autowired
    protected PartnersDao partnersDao;

    @Autowired
    protected SystemPropertiesDao systemPropertiesDao;

    @Autowired
    protected ExternalProtocolSettingsDao externalProtocolSettingsDao;

    @Autowired
    protected TransactionsDao transactionsDao;

    @Autowired
    protected TxStatusesHistoryDao txStatusesHistoryDao;

    /**
     * Клиент merchant-сервиса ЕПШ; адрес задает обработчик перед вызовом.
     */
    @Autowired
    protected MerchantServiceInterface merchantService;

    protected PaymentDescriptionConverter descriptionConverter = new PaymentDescriptionConverter();

    /**
     * Переводит зарегистрированную (REGS) транзакцию в статус POST у выбранного поставщика платежных
     * сервисов; прежний статус сохраняется в истории. Транзакцию в другом статусе передать нельзя.
     */
    protected void sendTransactionToBank(Transactions tx, Partners acquirer) {
        // Only REGS can move to POST, and any other status throws before anything is saved. A
        // second call for the same transaction therefore fails once the first call has switched
        // it.
        if (!"REGS".equals(tx.getTxStatuses().getCode())) {
            throw new IllegalStateException("Платеж '" + tx.getPaymentUuid() + "' не в статусе REGS: "
                    + tx.getTxStatuses().getCode());
        }
        // The history record is a snapshot of the current status, reason, status date, partner and
        // history link, so a transaction's past statuses form a chain of history records.
        TxStatusesHistory history = new TxStatusesHistory();
        history.assignGuid();
        history.populateCurrentDate();
        history.setTransactionUUID(tx.getPaymentUuid());
        history.setTxStatuses(tx.getTxStatuses());
        history.setReason(tx.getStatusReason());
        history.setStatusDate(tx.getStatusDate());
        history.setTxStatusesHistory(tx.getTxStatusesHistory());
        history.setPartners(tx.getPartners());
        // The snapshot is saved first and then linked from the transaction as its latest history
        // entry.
        txStatusesHistoryDao.save(history);

        tx.setTxStatusesHistory(history);
        tx.setPostStatus();
        // The reason is cleared and both dates are set to now. The partner becomes the chosen
        // acquirer, replacing any partner held before.
        tx.setStatusReason(null);
        tx.setStatusDate(new Date());
        tx.setUpdateDate(new Date());
        tx.setPartners(acquirer);
        transactionsDao.update(tx);
    }

    /**
     * Адрес сайта ЕПШ: схема, хост, порт и контекст запроса.
     */
    protected String getSiteUrl(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
    }

    /**
     * Адрес страницы статуса платежа для возврата плательщика, как returnURL в протоколе по умолчанию.
     */
    protected String getPaymentStatusUrl(Partners acquirer, Transactions tx, HttpServletRequest request) {
        // The payment UUID follows the configured prefix directly, with an acquirerId parameter
        // after it. The prefix must therefore end exactly where the UUID value begins.
        return systemPropertiesDao.getById(SystemPropertiesDao.SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_STATUS_CODE).getValue()
                + tx.getPaymentUuid() + "&acquirerId=" + acquirer.getPartnersKey();
    }

    /**
     * Отправляет в ЕПШ отказ в оплате (DECL).
     * @param responseCode код ответа банка, передается как причина
     */
    protected ConfirmPaymentResponseType sendDeclinePayment(Transactions tx, String responseCode,
            ConfirmPaymentRequestType confirm) throws Exception {
        // The status date is now and the bank's response code becomes the reason; no confirmation
        // block is attached.
        confirm.setPaymentInfo(paymentInfo(tx, PaymentStatusCode.DECL, new Date(), responseCode));
        return merchantService.confirmPayment(confirm);
    }

    /**
     * Отправляет в ЕПШ подтверждение оплаты (APRP) с информацией о платеже; идентификатор платежа
     * в системе банка - {@code tx.getAcquirerOrderId()}.
     * @param acquirer банк плательщика или null - тогда текущий поставщик транзакции
     * @param paymentDate дата оплаты
     */
    protected ConfirmPaymentResponseType sendConfirmPayment(Transactions tx, ConfirmPaymentRequestType confirm,
            Partners acquirer, Date paymentDate) throws Exception {
        // With no acquirer given, the payer bank is the partner currently on the transaction,
        // which sendTransactionToBank set to the acquirer.
        if (acquirer == null) {
            acquirer = tx.getPartners();
        }
        TxSupplierOrgInfos org = tx.getTxSupplierOrgInfos();
        PaymentType payment = new PaymentType();
        payment.setVersion(VersionPOCode.V_1_16_2);
        payment.setSupplierBillId(tx.getSupplierBillId());
        payment.setApplicationId(tx.getApplicationId());
        payment.setNarrative(tx.getNarrative());
        // The amount is sent as an integer in the units stored on the transaction, with no
        // scaling.
        payment.setAmount(BigInteger.valueOf(tx.getAmount()));
        payment.setPaymentDate(DateUtils.toXMLCalendar(paymentDate));
        PaymentType.PaymentIdentificationData identification = new PaymentType.PaymentIdentificationData();
        // The acquirer's order id becomes the payment's system identifier.
        identification.setSystemIdentifier(tx.getAcquirerOrderId());
        payment.setPaymentIdentificationData(identification);
        PaymentType.ChangeStatus changeStatus = new PaymentType.ChangeStatus();
        changeStatus.setMeaning("1");
        payment.setChangeStatus(changeStatus);
        payment.setPayerIdentifier(tx.getPayerIdentifier());
        BankType payerBank = new BankType();
        payerBank.setName(acquirer.getName());
        // The BIK comes from the partner's bank settings when it has them, otherwise from the
        // partner itself.
        payerBank.setBik(acquirer.getPartnerBankSettings() != null
                ? acquirer.getPartnerBankSettings().getBik() : acquirer.getBik());
        payment.setPayerBank(payerBank);
        payment.setPayeeName(org.getName());
        payment.setPayeeInn(org.getInn());
        payment.setPayeeKpp(org.getKpp());
        // The payee bank element is always set, but it stays empty when the organisation has no
        // account with a bank.
        BankType payeeBank = new BankType();
        if (org.getAccounts() != null && org.getAccounts().getBanks() != null) {
            Banks bank = org.getAccounts().getBanks();
            payeeBank.setName(bank.getName());
            payeeBank.setBik(bank.getBik());
            payeeBank.setCorrespondentBankAccount(bank.getCorrespondentBankAccount());
        }
        payment.setPayeeBank(payeeBank);
        payment.setKbk(tx.getKbk());
        payment.setOkato(org.getOkato());
        payment.setId(tx.getId());
        // An empty budget index is attached, and no values are copied into it.
        payment.setBudgetIndex(new BudgetIndexType());

        ConfirmationType confirmation = new ConfirmationType();
        confirmation.setFinalPayment(payment);
        // The APRP status uses the payment date as its status date and has no reason.
        ConfirmPaymentInformationType info = paymentInfo(tx, PaymentStatusCode.APRP, paymentDate, null);
        info.setConfirmation(confirmation);
        confirm.setPaymentInfo(info);
        return merchantService.confirmPayment(confirm);
    }

    /**
     * Used for both confirm and decline: builds the status block from the code, date and reason,
     * and wraps it with the transaction's payment UUID.
     */
    private ConfirmPaymentInformationType paymentInfo(Transactions tx, PaymentStatusCode code, Date date, String reason) {
        PaymentStatusType status = new PaymentStatusType();
        status.setStatus(code);
        status.setDate(DateUtils.toXMLCalendar(date));
        status.setReason(reason);
        ConfirmPaymentInformationType info = new ConfirmPaymentInformationType();
        info.setPaymentUUID(tx.getPaymentUuid());
        info.setPaymentStatus(status);
        return info;
    }
}
