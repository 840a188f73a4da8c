/*
 * Serves three AJAX POST endpoints that answer with flat JSON maps built by Gson. The first asks a
 * payment-services provider for a commission over a SOAP client. The second reports a payment's
 * status as seen by one provider, and the third builds a receipt. Each endpoint checks its
 * parameters against the DAOs in a fixed order and returns a single error key on the first failed
 * check. Failures inside its try block become a localized message from the MessageSource instead
 * of an exception. The SPG sender identity is built once in init and reused as the sender of every
 * commission request header.
 */
package ru.mirono.spg.ui.control;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.BindingProvider;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResultType;
import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxCommissionsDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesHistoryDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxCommissions;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;
import ru.mirono.spg.ui.model.QuittanceBean;

/**
 * Базовый контроллер для различных ajax-вызовов.
 */
@Controller
public class BaseAjaxController {
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(PaymentController.class);
    /**
     * Отправитель запросов от имени СПГ.
     */
    private SystemType spgSender;
    /**
     * Участник СПГ.
     */
    private Partners spgMerchant;
    /**
     * MessageSource.
     */
    @Resource
	protected MessageSource messageSource;
    /**
     * DAO транзакций.
     */
    @Autowired
    private TransactionsDao transactionsDao;
    /**
     * DAO участников спг.
     */
    @Autowired
    private PartnersDao partnersDao;
    /**
     * DAO статусов.
     */
    @Autowired
    private TxStatusesDao txStatusesDao;
    /**
     * DAO истории статусов.
     */
    @Autowired
    private TxStatusesHistoryDao txStatusesHistoryDao;
    /**
     * DAO системных параметров.
     */
    @Autowired
    private SystemPropertiesDao systemPropertiesDao;
    /**
     * DAO подтверждений платежных реквизитов.
     */
    @Autowired
    private TxConfirmationsDao txConfirmationsDao;
    /**
     * Клиент к acquirer-сервисам.
     */
    @Autowired
	private AcquirerServiceInterface acquirerServiceClient;
    /**
     * Клиент к merchant-сервису.
     */
    @Autowired
    protected MerchantServiceInterface merchantService;
    /**
     * Маппер платежных реквизитов.
     */
    @Resource (name = "merchantDozerMapper")
    protected Mapper mapper;
    /**
     * DAO для хранения информации о комиссии.
     */
    @Autowired
    private TxCommissionsDao txCommissionsDao;
    /**
     * Инициализация отправителя запросов от имени СПГ.
     */
    @Transactional
    @PostConstruct
    public void init () {
        // Runs once after injection: loads the partner with the fixed SPG merchant key and copies
        // its key and short name into spgSender, which clarifyCommission puts in every request
        // header; if no such partner exists, the call on the null result throws and bean
        // initialization fails.
        spgMerchant = partnersDao.getById (Partners.SPG_MERCHANT);
        spgSender = new SystemType ();
        spgSender.setId (spgMerchant.getPartnersKey ());
        spgSender.setShortName (spgMerchant.getShortName ());
    }
    /**
     * Запрос комиссии у поставщика платежных сервисов по платежным реквизитам.
     * @param paymentUUID идентификатор платежных реквизитов
     * @param acquirerGuid код участника платежных сервисов.
     * @return JSON-строка с комиссией или текстом ошибки.
     */
    @ResponseBody
    @RequestMapping (value = {"clarifyCommission.json"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @Transactional
    public String clarifyCommission (
            @RequestParam (required = false, value = "paymentUUID") String paymentUUID,
            @RequestParam (required = false, value = "acquirerGuid") String acquirerGuid,
            HttpServletResponse response) {
        logger.debug ("[clarifyCommission] paymentUUID=\'{}, acquirerGuid=\'{}\'",
                paymentUUID, acquirerGuid);
        // The string map serializes to a flat JSON object, e.g. {"errorText":"..."} on failure or
        // {"commissionText":"...","commissionAmount":"..."} on success.
        Gson gson                   = new Gson ();
        Map<String,String> result   = new HashMap<> ();
        // Проверяем параметры.
        String errorText            = null;
        // Checks run in order: payment id present, payment found, provider id present, provider
        // found, active, of type ACQR, payment method active, service address set; the first
        // failure returns only errorText and no remote call is made.
        try {
            // isBlank treats null, empty and whitespace-only values alike, so an absent parameter
            // and one holding only spaces give the same message.
            if (StringUtils.isBlank (paymentUUID)) {
                logger.error ("Не передан идентификатор платежных реквизитов.");
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.payment.uuid.required",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            Transactions tx             = transactionsDao.getById (paymentUUID);
            if (null == tx) {
                logger.error ("Не найдены платежные реквизиты с идентификатором paymentUUID \'{}\'.", paymentUUID);
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.payment.uuid.not.found",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            if (StringUtils.isBlank (acquirerGuid)) {
                logger.error ("Не передан идентификатор поставщика платежных сервисов.");
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.guid.required",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            Partners acquirer          = partnersDao.getById (acquirerGuid);
            if (null == acquirer) {
                logger.error ("Не найден поставщик платежных сервисов с идентификатором guid \'{}\'.", acquirerGuid);
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.guid.not.found",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            if (!acquirer.isActive ()) {
                logger.error ("Поставщик платежных сервисов с идентификатором guid \'{}\' заблокирован.", acquirerGuid);
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.guid.blocked",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            // Only partners whose type code is ACQR may be asked for a commission; a partner
            // without a type or payment method throws on these calls and is reported through the
            // generic exception message.
            if (!"ACQR".equals (acquirer.getPartnerTypes ().getCode ())) {
                logger.error ("Поставщик платежных сервисов с идентификатором guid \'{}\' не является поставщик платежных сервисов, тип: \'{}\'.",
                    acquirerGuid, acquirer.getPartnerTypes ().getCode ());
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.is.not.acquirer",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            if (!acquirer.getPaymentMethods ().isActive ()) {
                logger.error ("Для поставщика платежных сервисов с идентификатором guid \'{}\' заблокирован способ оплаты \'{}\'.",
                    acquirerGuid, acquirer.getPaymentMethods ().getName ());
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.method.blocked",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            String endpointUrl          = acquirer.getServiceEndpointUrl ();
            if (StringUtils.isBlank (endpointUrl)) {
                logger.error ("Для поставщика платежных сервисов с идентификатором guid \'{}\' не определен адрес сервиса.", acquirerGuid);
                errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.acquirer.endpoint.url.empty",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            // Устанавливаем параметры сервиса
            Map<String, Object> requestContext  = ((BindingProvider) acquirerServiceClient).getRequestContext();
            requestContext.put (BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
            // The receive timeout comes from a system property whose value must parse as an int;
            // CXF reads it in milliseconds, so "30000" allows 30 seconds for the reply, and a
            // missing or non-numeric value throws into the catch block.
            SystemProperties requestTimeoutParam    = systemPropertiesDao.getById (SystemProperties.SPG_WEB_RECIEVE_COMMISSION_TIMEOUT);
            int requestTimeout                      = Integer.valueOf (requestTimeoutParam.getValue ());
            Client client                           = ClientProxy.getClient (acquirerServiceClient);
            // A new HTTPClientPolicy replaces the conduit's client policy, so only the receive
            // timeout is set and every other policy setting takes its default.
            HTTPConduit http                        = (HTTPConduit) client.getConduit ();
            HTTPClientPolicy httpClientPolicy       = new HTTPClientPolicy ();
            httpClientPolicy.setReceiveTimeout (requestTimeout);
            http.setClient (httpClientPolicy);
            // Формируем запрос
            ClarifyCommissionRequestType clarifyCommissionRequest    = new ClarifyCommissionRequestType ();
            // Header carries a fixed version code, a new random request UUID, the current time,
            // SPG as sender and the chosen provider as recipient.
            HeaderRequestType headerRequest                         = new HeaderRequestType ();
            headerRequest.setVersion (VersionPOCode.V_1_16_2);
            headerRequest.setRequestUUID (UUID.randomUUID ().toString ());
            headerRequest.setCreateDateTime (DateUtils.toXMLCalendar (new Date ()));
            headerRequest.setSender (spgSender);
            SystemType recipient        = new SystemType ();
            recipient.setId (acquirer.getPartnersKey ());
            recipient.setShortName (acquirer.getShortName ());
            headerRequest.setRecipient (recipient);
            clarifyCommissionRequest.setRequestHeader (headerRequest);
            // The stored transaction is converted into the payment details sent to the provider by
            // the mapper bean named merchantDozerMapper.
            PaymentDetailsType paymentDetails   = mapper.map (tx, PaymentDetailsType.class);
            clarifyCommissionRequest.setPaymentDetails (paymentDetails);
            // Увеличиваем общее количество запросов к этому поставщику.
            acquirer.increaseRequestQuantityTotal ();
            // Выполняем клиентский вызов.
            ClarifyCommissionResponseType clarifyCommissionResponse = acquirerServiceClient.clarifyCommission (clarifyCommissionRequest);
            // The total request counter is raised before the call, so a call that throws still
            // counts as attempted, while the success counter rises only for result code "0";
            // neither change is saved explicitly here.
            ClarifyCommissionResultType clarifyCommissionResult         = clarifyCommissionResponse.getClarifyCommissionResult ();
            ResultResponseType resultResponse   = clarifyCommissionResult.getResult ();
            // Result code "0" means success: the amount is returned twice, as display text with
            // the rouble suffix (an amount printing as 150.00 gives "150.00 руб.") and as a bare
            // string; any other code returns the provider's own result text as errorText.
            if ("0".equals (resultResponse.getResultCode ())) {
                result.put ("commissionText", clarifyCommissionResult.getAmount () + " руб.");
                result.put ("commissionAmount", clarifyCommissionResult.getAmount ().toString ());
                // Увеличиваем количество успешных запросов к этому поставщику.
                acquirer.increaseRequestQuantitySuccess ();
                // Записываем в историю.
                TxCommissions txCommHistory     = txCommissionsDao.getByPartnerAndTx (acquirerGuid, paymentUUID);
                if (null == txCommHistory) {
                    txCommHistory               = new TxCommissions ();
                    txCommHistory.setGuid (UUID.randomUUID ().toString ());
                    txCommHistory.setPartners (acquirer);
                    txCommHistory.setTransactions (tx);
                    txCommHistory.setAmount (clarifyCommissionResult.getAmount ());
                    txCommissionsDao.save (txCommHistory);
                } else {
                    txCommHistory.setAmount (clarifyCommissionResult.getAmount ());
                    txCommissionsDao.update (txCommHistory);
                }
            } else {
                result.put ("errorText", resultResponse.getResultText ());
           }
        } catch (Exception ex) {
            // Any failure in the checks, the remote call, a timeout or the history write ends
            // here; the exception is logged and the caller sees only a localized generic message.
            logger.error (ex.getMessage (), ex);
            errorText           = messageSource.getMessage ("payment.method.acquirer.clarify.commission.exception",
                                            null, null);
            result.put ("errorText", errorText);
        }
        // Reached after success, after a non-zero result code or after a caught exception; early
        // validation failures return above with the same map shape.
        return gson.toJson (result);
    }
    /**
     * Проверка статуса платежа для поставщика платежных сервисов.
     * @param paymentUUID идентификатор платежных реквизитов
     * @param acquirerId код участника платежных сервисов.
     * @return JSON-строка со статусом платежа или текстом ошибки.
     */
    @ResponseBody
    @RequestMapping (value = {"checkPaymentStatus.json"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @Transactional
    public String checkPaymentStatus (
        @RequestParam (required = false, value = "paymentUUID") String paymentUUID,
        @RequestParam (required = false, value = "acquirerId") String acquirerId,
        HttpServletResponse response) {
        logger.debug ("checkPaymentStatus.json: paymentUUID=\'{}\', acquirerId=\'{}\'.", paymentUUID, acquirerId);
        Gson gson                   = new Gson ();
        Map<String,String> result   = new HashMap<> ();
        // Проверяем параметры.
        String errorText            = null;
        // Same validation order as clarifyCommission for the payment and provider ids, but with
        // payment.status.check message keys and no checks of activity, type or address.
        try {
            if (StringUtils.isBlank (paymentUUID)) {
                logger.error ("Не передан идентификатор платежных реквизитов.");
                errorText           = messageSource.getMessage ("payment.status.check.payment.status.payment.uuid.required",
                                                null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            Transactions             tx         = transactionsDao.getById (paymentUUID);
            if (null == tx) {
                logger.error ("Не найдены платежные реквизиты с идентификатором paymentUUID \'{}\'.", paymentUUID);
                errorText           = messageSource.getMessage ("payment.status.check.payment.status.payment.uuid.not.found",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            if (StringUtils.isBlank (acquirerId)) {
                logger.error ("Не передан идентификатор поставщика платежных сервисов.");
                errorText           = messageSource.getMessage ("payment.status.check.payment.status.acquirer.guid.required",
                                                null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            Partners requestPartner    = partnersDao.getById (acquirerId);
            if (null == requestPartner) {
                logger.error ("Не найден поставщик платежных сервисов с идентификатором guid \'{}\'.", acquirerId);
                errorText           = messageSource.getMessage ("payment.status.check.payment.status.acquirer.guid.not.found",
                                            null, null);
                result.put ("errorText", errorText);
                return gson.toJson (result);
            }
            // When the payment is currently assigned to the requesting provider, its current
            // status is reported; otherwise that provider's latest history status is used. For
            // example, a payment now held by provider B but queried by provider A reports A's last
            // history entry.
            Partners txPartner          = tx.getPartners ();
            if (null != txPartner && acquirerId.equals (txPartner.getPartnersKey ())) {
                // For status APRP, the latest APRP confirmation from this provider adds its insert
                // time as dd.MM.yyyy HH:mm:ss, the requesting provider's name and the system
                // identifier of the linked payment info; without a confirmation only the status
                // keys are returned.
                if ("APRP".equals (tx.getTxStatuses ().getCode ())) {
                    TxConfirmations txConfirm   = txConfirmationsDao.getLatestConfirmation (paymentUUID, acquirerId, "APRP");
                    if (null != txConfirm) {
                        result.put ("statusPmntInsertDate", DateUtils.format (txConfirm.getInsertDate (), "dd.MM.yyyy HH:mm:ss"));
                        result.put ("statusPmntBankName", requestPartner.getName ());
                        result.put ("statusPmntUIP", txConfirm.getPaymentConfirms ().getPaymentInfos ().getSystemIdentifier ());
                    }
                }
                // statusVal carries the raw status code such as APRP, statusText its display name.
                result.put ("statusText", tx.getTxStatuses ().getName ());
                result.put ("statusVal", tx.getTxStatuses ().getCode ());
            } else {
                TxStatusesHistory historyStatus     = txStatusesHistoryDao.getLatestTransactionHistoryStatus (paymentUUID, acquirerId);
                if (null != historyStatus) {
                    if ("APRP".equals (historyStatus.getTxStatuses ().getCode ())) {
                        TxConfirmations txConfirm   = txConfirmationsDao.getLatestConfirmation (paymentUUID, acquirerId, "APRP");
                        if (null != txConfirm) {
                            result.put ("statusPmntInsertDate", DateUtils.format (txConfirm.getInsertDate (), "dd.MM.yyyy HH:mm:ss"));
                            result.put ("statusPmntBankName", requestPartner.getName ());
                            result.put ("statusPmntUIP", txConfirm.getPaymentConfirms ().getPaymentInfos ().getSystemIdentifier ());
                        }
                    }
                    result.put ("statusText", historyStatus.getTxStatuses ().getName ());
                    result.put ("statusVal", historyStatus.getTxStatuses ().getCode ());
                } else {
                    // No history for this provider: the payment's current status is shown even
                    // though it belongs to another provider or to none.
                    result.put ("statusText", tx.getTxStatuses ().getName ());
                    result.put ("statusVal", tx.getTxStatuses ().getCode ());
                }
            }
        } catch (Exception ex) {
            // Logs the exception and returns only the localized generic status error.
            logger.error (ex.getMessage (), ex);
            errorText           = messageSource.getMessage ("payment.status.check.payment.status.exception",
                                                null, null);
            result.put ("errorText", errorText);
        }
        return gson.toJson (result);
    }
    /**
     * Сформировать квитанцию по платежу.
     * @param paymentUUID - идентификатор транзакции
     * @param acquirerId - код участника платежных сервисов.
     * @return JSON-строка с квитанцией или текстом ошибки.
     */
    @Transactional (readOnly = true, rollbackFor = Exception.class)
    @ResponseBody
    @RequestMapping (value = {"getQuittance.json"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getQuittance (
            @RequestParam (value = "paymentUUID", required = true) String paymentUUID,
            @RequestParam (value = "acquirerId", required = true) String acquirerId,
            HttpServletResponse response)  {
        // Both parameters are required, so Spring rejects a request missing either before this
        // method runs; the map holds objects so the quittance bean serializes as a nested JSON
        // object, and the transaction is read-only.
        Gson gson                   = new Gson ();
        Map<String,Object> result   = new HashMap<> ();
        try {
            // Получаем платеж по его идентификатору.
            Transactions tx             = transactionsDao.getById (paymentUUID);
            // Starts from the payment's current status; a payment id with no record makes this
            // dereference throw, and the catch returns the popup error.
            String statusCode           = tx.getTxStatuses ().getCode ();
            // The current status is kept only when the payment belongs to this provider and is
            // APRP; otherwise the provider's latest history status replaces it if one exists. For
            // example, a payment held by this provider in another status, with an APRP history
            // entry, yields APRP.
            if (null != tx.getPartners () && tx.getPartners ().getPartnersKey ().equals (acquirerId) && tx.getTxStatuses ().getCode ().equals ("APRP")) {
                statusCode              = tx.getTxStatuses ().getCode ();
            } else {
                TxStatusesHistory historyStatus     = txStatusesHistoryDao.getLatestTransactionHistoryStatus (paymentUUID, acquirerId);
                if (null != historyStatus) {
                    statusCode          = historyStatus.getTxStatuses ().getCode ();
                }
            }
            TxConfirmations txConfirm   = null;
            // A confirmation is looked up only for APRP; for any other status, or when none
            // exists, txConfirm is null when passed to confirmToQuittance.
            if ("APRP".equals (statusCode)) {
                txConfirm               = txConfirmationsDao.getLatestConfirmation (paymentUUID, acquirerId, statusCode);
            }
            QuittanceBean quittanceBean     = QuittanceBean.confirmToQuittance (txConfirm, tx);
            result.put ("quittance", quittanceBean);
        } catch (Exception e) {
            // Logs the identifiers before the exception; this endpoint reports failures under the
            // key error rather than errorText.
            logger.error ("При получении квитанции по paymentUUID=\'{}\' и acquirerId=\'{}\' возникла ошибка.", paymentUUID, acquirerId);
            logger.error (e.getMessage (), e);
            result.put ("error", this.messageSource.getMessage ("quittance.popup.error", null, null));
        }
        return gson.toJson (result);
    }
}
