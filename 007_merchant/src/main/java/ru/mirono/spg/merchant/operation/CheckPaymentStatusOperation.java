/*
 * Handles the checkPaymentStatus call: it validates and records the request header, loads the
 * transaction by payment UUID, and maps its current status and optionally its chain of earlier
 * statuses into the response. The serialized response is then stored on the recorded request. init
 * must run first, as a post-construct step, because it loads the SPG partner used as the response
 * sender and prebuilds every result and exception from message codes. Business errors arrive as
 * MerchantServiceException and are turned into ordinary responses carrying their result code, and
 * other errors get the system-error result. Only a failure while building those responses becomes
 * a SOAP fault.
 */
package ru.mirono.spg.merchant.operation;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.bind.JAXBException;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResultType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.PaymentStatusListType;
import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Requests;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;

/**
 * 
 *         Реализует операцию
 *         <i>Проверка состояния платежа (checkPaymentStatus)</i>.
 *
 *          
 */
@Component
public class CheckPaymentStatusOperation extends BaseOperation {
    
    /** Логгер. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckPaymentStatusOperation.class);

    /** Результат выполнения при отсутствии ошибок. */
    private ResultResponseType CHECK_PAYMENT_STATUS_SUCCESS;

    /** Результат выполнения при системной ошибке. */
    private ResultResponseType RESPONSE_RESULT_SYSTEM_EXCEPTION;

    /** Фалтовое сообщение "Системная ошибка". */
    private FaultResponse FAULT_SYSTEM_EXCEPTION;

    /** Повторный запрос. */
    private MerchantServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;
    
    /** Партнер не найден. */
    private MerchantServiceException PARTNER_NOT_FOUND_RESPONSE_RESULT;
    
    /** Партнер не является порталом представления услуг. */
    private MerchantServiceException PARTNER_NOT_PORTAL_RESPONSE_RESULT;
    
    /** Неправильный Recipient. */
    private MerchantServiceException WRONG_RECIPIENT_RESPONSE_RESULT;
 
    /** Инициатор не найден. */
    private MerchantServiceException INITIATOR_NOT_FOUND_RESPONSE_RESULT;

    /** Сервис ЕПШ не активен. */
    private MerchantServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;
    
    /** Партнер не активен. */
    private MerchantServiceException PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
    
    /** Платеж не найден по переданному UUID. */
    private MerchantServiceException PAYMENT_NOT_FOUND_RESPONSE_RESULT;
    
    /** Партнер SPG, определяется на этапе инициализации. 
     * Будется использоваться в качестве отправителя ответа. */
    private SystemType spgSender;
    /**
     * Loaded once in init. Each request reads this partner again by its key for the activity
     * check.
     */
    private Partners spgMerchant;

    /**
     * Used only to look up the transaction whose status is requested.
     */
    @Resource
    private TransactionsDao transactionsDao;
    
    
    @Transactional
    @PostConstruct
    public void init() {
        // Loads the SPG partner by its fixed key; its key and short name become the sender of
        // every response header built in buildResponse.
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);

        spgSender = new SystemType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());
        
        // Message code 0 becomes the success result, and 30004 the result used when an unexpected
        // exception occurs during processing.
        CHECK_PAYMENT_STATUS_SUCCESS = messagesUtil.createResponseType(getMessage(0));
        RESPONSE_RESULT_SYSTEM_EXCEPTION = messagesUtil.createResponseType(getMessage(30004));

        // Each check in storeRequest throws one of these shared exception objects, whose result is
        // later copied into the response by the catch block.
        DUPLICATE_REQUEST_RESPONSE_RESULT = messagesUtil.createException(getMessage(30005));
        PARTNER_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(30006));
        PARTNER_NOT_PORTAL_RESPONSE_RESULT = messagesUtil.createException(getMessage(30007));
        WRONG_RECIPIENT_RESPONSE_RESULT = messagesUtil.createException(getMessage(30008));

        SPG_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(30011));
        PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(30010));
        INITIATOR_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(30009));
        
        PAYMENT_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(30012));

        // Thrown only from the outer catch, when even an error response could not be built.
        FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));
    }
    
    @Transactional
    public CheckPaymentStatusResponseType checkPaymentStatus(
            CheckPaymentStatusRequestType request, WebServiceContext context
    ) throws FaultResponse {
        // The outer try catches failures raised inside the inner catch blocks, for example
        // JAXBException or IOException from buildResponse.
        try {
            // Stays null when storeRequest throws, so buildResponse then has no stored request to
            // update with the result code.
            Requests requests = null;
            HeaderRequestType requestHeader = request.getRequestHeader();
            try {
                // The raw request text is read from the message context under the "requestString"
                // key and stored verbatim with the request.
                String requestString = (String) context.getMessageContext().get("requestString");
                requests = storeRequest(requestHeader, requestString);
                // The request is stored before the lookup, so a call for an unknown payment is
                // still recorded and later receives the not-found result code.
                Transactions transactions = transactionsDao.getById(request.getPaymentUUID());
                if (transactions == null) {
                    LOGGER.error("Платеж не найден. '{}'", request.getPaymentUUID());
                    throw PAYMENT_NOT_FOUND_RESPONSE_RESULT;
                }
                CheckPaymentStatusResponseType response =
                        buildResponse(requestHeader, requests, CHECK_PAYMENT_STATUS_SUCCESS);
                PaymentStatusListType paymentStatuses = new PaymentStatusListType();
                response.getPaymentStatusResult().setPaymentStatuses(paymentStatuses);

                // The named mapping id "currentPaymentStatus" selects the Dozer mapping for the
                // transaction itself, so the first list element is always the current status.
                PaymentStatusType currentStatus = mapper.map(transactions, PaymentStatusType.class, "currentPaymentStatus");
                paymentStatuses.getPaymentStatus().add(currentStatus);
                // Boolean.TRUE.equals treats a missing (null) history flag as false.
                if (Boolean.TRUE.equals(request.isIsHistory())) {
                    TxStatusesHistory statusesHistory = transactions.getTxStatusesHistory();
                    
                    // History is a linked chain through getTxStatusesHistory: the head is added
                    // here, then the loop follows each link until it reaches null. For transaction
                    // -> H1 -> H2 -> null, the list becomes [current, H1, H2].
                    if (statusesHistory != null) {
                        paymentStatuses.getPaymentStatus().add(mapper.map(statusesHistory, PaymentStatusType.class, "paymentStatuses"));
                    }
                    while (statusesHistory != null) {
                        statusesHistory = statusesHistory.getTxStatusesHistory();
                        if (statusesHistory != null) {
                            paymentStatuses.getPaymentStatus().add(mapper.map(statusesHistory, PaymentStatusType.class, "paymentStatuses"));
                        }
                    }
                }
                // Only the success path stores the serialized response text; error paths store
                // just the message code through buildResponse.
                requests.setResponse(jaxbUtil.jaxbObjectToStr(merchantObjectFactory.createCheckPaymentStatusResponse(response)));
                requests.setUpdateDate(new Date());
                requestsDao.update(requests);
                return response;
            } catch (MerchantServiceException me) {
                LOGGER.error(me.getMessage(), me);
                return buildResponse(requestHeader, requests, me.getResultResponse());
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                return buildResponse(requestHeader, requests, RESPONSE_RESULT_SYSTEM_EXCEPTION);
            }
        } catch (Exception e1) {
            // A FaultResponse passes through unchanged; anything else is logged and replaced by
            // the prebuilt system fault.
            if (e1 instanceof FaultResponse) {
                throw (FaultResponse) e1;
            } else {
                LOGGER.error(e1.getMessage(), e1);
                throw FAULT_SYSTEM_EXCEPTION;
            }
        }
    }

    /**
     * Выполняет проверку закголовка запроса на корректность, 
     * и в рамках отдельной транзакции записывает запрос 
     * и хедер в соответствующие таблицы.  
     * @param requestHeader заголовок запроса
     * @param stringRequest строковое представление запроса (из контекста)
     * @return созданный запрос
     * @throws MerchantServiceException
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private Requests storeRequest(HeaderRequestType requestHeader, String stringRequest) throws MerchantServiceException {
        // Checks run in a fixed order and the first failure wins: duplicate UUID, unknown sender,
        // non-portal sender, inactive sender, wrong recipient, inactive SPG, then unknown
        // initiator.
        String requestUUID = requestHeader.getRequestUUID();
        Requests requestEntity = requestsDao.getById(requestUUID);
        if (requestEntity != null) {
            LOGGER.error("Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан системой.", requestUUID);
            throw DUPLICATE_REQUEST_RESPONSE_RESULT;
        }
        // A header without a sender throws NullPointerException here, which checkPaymentStatus
        // answers with the system-error result.
        String senderId = requestHeader.getSender().getId();
        Partners sender = partnersDao.getById(senderId);
        if (sender == null) {
            LOGGER.error("Незарегистрированный отправитель запроса ('{}').", senderId);
            throw PARTNER_NOT_FOUND_RESPONSE_RESULT;
        }
        if (!sender.isPortal()) {
            LOGGER.error("Отправитель запроса '{}' не является порталом предоставления услуг", senderId);
            throw PARTNER_NOT_PORTAL_RESPONSE_RESULT;
        }
        if (!sender.isActive()) {
          LOGGER.error("Отправитель запроса заблокирован");
          throw PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
        }
        
        String recipientId = requestHeader.getRecipient().getId();
        if (!Partners.SPG_MERCHANT.equals(recipientId)) {
            LOGGER.error("Получателем запроса может быть только ЕПШ. Получатель - '{}'", recipientId);
            throw WRONG_RECIPIENT_RESPONSE_RESULT;
        }
        // The SPG partner is read again on each call, so deactivating it in the database takes
        // effect without re-running init.
        if (!partnersDao.getById(spgMerchant.getPartnersKey()).isActive()) {
          LOGGER.error("ЕПШ временно недоступен");
          throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
        }
        
        String initiatorId = null;
        // The initiator is optional; a missing initiator or an empty id skips the check and leaves
        // initiatorId null.
        if (requestHeader.getInitiator() != null && !StringUtils.isEmpty(requestHeader.getInitiator().getId())) {
            initiatorId = requestHeader.getInitiator().getId();
            Partners initiator = partnersDao.getById(initiatorId);
            if (initiator == null) {
                LOGGER.error("Инициатор запроса '{}' не найден.", initiatorId);
                throw INITIATOR_NOT_FOUND_RESPONSE_RESULT;
            }
        }
        
        requestEntity = new Requests();
        requestEntity.setInsertDate(new Date());
        requestEntity.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        requestEntity.setRequest(stringRequest);
        // The request UUID becomes the row key, which is what lets the lookup above reject a
        // second request with the same UUID.
        requestEntity.setRequestsKey(requestUUID);
        requestEntity.makeCheckPaymentStatus();
        
        Headers headers = new Headers();
        headers.setVersion(requestHeader.getVersion().value());
        headers.setInsertDate(new Date());
        headers.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        headers.setGuid(requestUUID);
        // Partners are referenced by new key-only instances rather than the entities loaded above.
        headers.setPartnersByRecipientId(new Partners(recipientId));
        headers.setPartnersBySenderId(new Partners(senderId));
        if (initiatorId != null) {
            headers.setPartnersByInitiatorId(new Partners(initiatorId));
        }
        // Both sides of the request-header link are set before saving, and the request is saved
        // before its header.
        headers.setRequests(requestEntity);
        requestEntity.setHeaders(headers);
        requestsDao.save(requestEntity);
        headersDao.save(headers);
        return requestEntity;
    }
    
    private CheckPaymentStatusResponseType buildResponse(
            HeaderRequestType requestHeader, Requests requests, ResultResponseType result
    ) throws JAXBException, IOException {
        
        CheckPaymentStatusResponseType response = new CheckPaymentStatusResponseType();
        // The response echoes the caller's request header unchanged.
        response.setRequestHeader(requestHeader);

        HeaderResponseType responseHeader = new HeaderResponseType();
        responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        responseHeader.setResponseUUID(UUID.randomUUID().toString());
        // Sender and recipient are swapped: the reply goes to the original sender and comes from
        // the SPG partner loaded in init.
        responseHeader.setRecipient(requestHeader.getSender());
        responseHeader.setSender(spgSender);
        response.setResponseHeader(responseHeader);

        CheckPaymentStatusResultType paymentStatusResult = new CheckPaymentStatusResultType();
        response.setPaymentStatusResult(paymentStatusResult);
        paymentStatusResult.setResult(result);
        if (requests != null) {
            // The result code string is parsed as an integer, so a non-numeric code throws
            // NumberFormatException before the update happens.
            requests.setMessageCode(Integer.parseInt(result.getResultCode()));
            requestsDao.update(requests);
        }
        return response;
    }
}
