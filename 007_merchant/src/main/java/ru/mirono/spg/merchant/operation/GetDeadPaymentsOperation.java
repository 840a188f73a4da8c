/*
 * Accepts a request to register a query for dead payments, checks its header, and records the
 * request and a pending query in the database. The reply carries only a result code. The queued
 * query is left for other processing to fill. init runs once after injection and builds the shared
 * gateway sender and the prebuilt result and error objects that every call reuses. getDeadPayments
 * calls storeRequest, then storeUndeliveredRequest, then buildResponse. Each check failure is
 * thrown as a MerchantServiceException and turned into a normal reply carrying that error's result
 * code.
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

import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsResponseType;
import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.service.common.v1.DeadPaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.UndelRequestTxStatusesDao;
import ru.mirono.spg.dbaccess.dao.UndeliveredRequestsDao;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Requests;
import ru.mirono.spg.dbaccess.model.TxStatuses;
import ru.mirono.spg.dbaccess.model.UndelRequestTxStatuses;
import ru.mirono.spg.dbaccess.model.UndeliveredRequestStatuses;
import ru.mirono.spg.dbaccess.model.UndeliveredRequests;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;

/**
 *
 * Сервис получения списка неоплаченных платежей.
 *
 */
@Component
public class GetDeadPaymentsOperation extends BaseOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetDeadPaymentsOperation.class);

    /**
     * Успешный ответ.
     */
    private ResultResponseType SUCCESS;

    /**
     * Результат ответа. Общая ошибка системы.
     */
    private ResultResponseType RESPONSE_RESULT_SYSTEM_EXCEPTION;

    /**
     * Исключение. Общая ошибка системы.
     */
    private FaultResponse FAULT_SYSTEM_EXCEPTION;

    /**
     * Результат ответа о запросе с идентификатором, уже принятом системой.
     */
    private MerchantServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;

    /**
     * Результат ответа системы о том, что запрос отправил незарегистрированный пользователь/портал.
     */
    private MerchantServiceException PARTNER_NOT_FOUND_RESPONSE_RESULT;

    /**
     * Результат ответа том, что партнер отправивший запрос не портал и не агрегатор.
     */
    private MerchantServiceException PARTNER_NOT_PORTAL_AND_NOT_AGGREGATOR_RESPONSE_RESULT;

    /**
     * Результат ответа с ошибкой о том, что получателем запроса может быть только ЕПШ.
     */
    private MerchantServiceException WRONG_RECIPIENT_RESPONSE_RESULT;

    /**
     * Результат ответа с ошибкой о том, что инициатор запроса не найден.
     */
    private MerchantServiceException INITIATOR_NOT_FOUND_RESPONSE_RESULT;

    /**
     * Результат ответа с ошибкой о том, что ЕПШ временно недоступен.
     */
    private MerchantServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;

    /**
     * Результат ответа с ошибкой о том, что Отправитель запроса заблокирован.
     */
    private MerchantServiceException PARTNER_NOT_ACTIVE_RESPONSE_RESULT;

    /**
     * Результат ответа с ошибкой о том, что для отправителя уже существует необработанное обращение.
     */
    private MerchantServiceException REQUEST_IS_ALLREADY_EXIST;

    /**
     * Отправитель сообщения - ЕПШ.
     */
    private SystemType spgSender;

    /**
     * Объект ЕПШ.
     */
    private Partners spgMerchant;

    @Resource
    private TransactionsDao transactionsDao;

    /**
     * Finds pending queries by sender and status, and saves new ones.
     */
    @Resource
    private UndeliveredRequestsDao undeliveredRequestsDao;

    /**
     * Saves the transaction status that a query asks for, linked to that query.
     */
    @Resource
    private UndelRequestTxStatusesDao undelRequestTxStatusesDao;

    /**
     * Сервис инициализации загружает данные ЕПШ, заполняет константы
     * и определяет отправителя сообщений.
     */
    @Transactional
    @PostConstruct
    public void init() {
        // The gateway partner is loaded once by the Partners.SPG_MERCHANT key. Its key and short
        // name become the sender of every reply header this class builds.
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgSender = new SystemType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());

        // Each message code is resolved once through getMessage. Code 0 and 50004 become plain
        // results and 50005 to 50012 become reusable exceptions carrying a result. 90001 becomes
        // the SOAP fault, so all calls share these same objects.
        SUCCESS = messagesUtil.createResponseType(getMessage(0));
        RESPONSE_RESULT_SYSTEM_EXCEPTION = messagesUtil.createResponseType(getMessage(50004));
        DUPLICATE_REQUEST_RESPONSE_RESULT = messagesUtil.createException(getMessage(50005));
        PARTNER_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(50006));
        PARTNER_NOT_PORTAL_AND_NOT_AGGREGATOR_RESPONSE_RESULT = messagesUtil.createException(getMessage(50007));
        WRONG_RECIPIENT_RESPONSE_RESULT = messagesUtil.createException(getMessage(50008));
        SPG_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(50011));
        PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(50010));
        INITIATOR_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(50009));
        REQUEST_IS_ALLREADY_EXIST = messagesUtil.createException(getMessage(50012));
        FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));
    }

    /**
     * Сервис приема запроса на получение информации о неоплаченных платежах.
     *
     * @param request    входящий запрос {@link GetDeadPaymentsRequestType}.
     * @param context    контекст сервиса.
     * @return  ответ {@link GetDeadPaymentsResponseType}.
     * @throws FaultResponse системная ошибка.
     */
    @Transactional
    public GetDeadPaymentsResponseType getDeadPayments(GetDeadPaymentsRequestType request, WebServiceContext context) throws FaultResponse {
        // There are two layers. The inner catches turn check and processing errors into an
        // ordinary reply with an error result. The outer catch handles failures raised while those
        // error replies are being built.
        try {
            Requests requests = null;
            HeaderRequestType requestHeader = request.getRequestHeader();
            try {
                // The raw request text is read from the message context under the key
                // "requestString" and stored as it is. It is null when that key is not set.
                String requestString = (String) context.getMessageContext().get("requestString");
                requests = storeRequest(requestHeader, requestString);

                // This runs only after storeRequest has saved the Requests row. If the sender
                // already has a pending query, that row is still kept and is later marked with the
                // error's result code.
                storeUndeliveredRequest(requests, request.getDeadPaymentsParameters().getStatuses());

                // buildResponse already writes the success code to the row. The serialized reply
                // and the update date are then added, so the row is updated twice on success.
                GetDeadPaymentsResponseType response = buildResponse(requestHeader, requests, SUCCESS);
                requests.setResponse(jaxbUtil.jaxbObjectToStr(merchantObjectFactory.createGetDeadPaymentsResponse(response)));
                requests.setUpdateDate(new Date());
                requestsDao.update(requests);
                return response;
            } catch (MerchantServiceException me) {
                LOGGER.error(me.getMessage(), me);
                // requests is still null when storeRequest itself threw, so no row is touched.
                // Otherwise the row gets the error's result code but no stored reply text.
                return buildResponse(requestHeader, requests, me.getResultResponse());
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                // Any other failure, for example a missing deadPaymentsParameters element, is
                // answered with the general system error result.
                return buildResponse(requestHeader, requests, RESPONSE_RESULT_SYSTEM_EXCEPTION);
            }
        } catch (Exception ex) {
            // A FaultResponse passes through unchanged. Anything else thrown inside the inner
            // catch blocks becomes the one shared system fault, for example a result code that
            // does not parse as an integer.
            if (ex instanceof FaultResponse) {
                throw (FaultResponse) ex;
            }
            LOGGER.error(ex.getMessage(), ex);
            throw FAULT_SYSTEM_EXCEPTION;
        }
    }

    /**
     * Регистрирует новое обращение отправителя запроса с запрошенным статусом платежей.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private void storeUndeliveredRequest(Requests requests, DeadPaymentStatusCode deadPaymentStatuse) throws MerchantServiceException {
        // The sender is taken from the Headers entity that storeRequest attached to the row.
        Partners partner = requests.getHeaders().getPartnersBySenderId();
        // A sender may have at most one query in status NEW. A second query is refused until the
        // first leaves that status.
        if (undeliveredRequestsDao.isExistByPartnerIdAndStatus(partner.getPartnersKey(), "NEW")) {
            LOGGER.error("Обращение не может быть принято, так как в системе уже существует необработанное обращение для данного портала с идентификатором '{}'.", partner.getPartnersKey());
            throw REQUEST_IS_ALLREADY_EXIST;
        }

        // The new query starts in status NEW and points to both the stored request and its sender.
        UndeliveredRequests undelRequest = new UndeliveredRequests();
        undelRequest.setRequests(requests);
        undelRequest.setInsertDate(new Date());
        undelRequest.setPartners(partner);
        undelRequest.setUndeliveredRequestStatuses(new UndeliveredRequestStatuses("NEW"));
        undeliveredRequestsDao.save(undelRequest);

        // Each query gets one status row with a random GUID. The enum constant's name is used
        // directly as the TxStatuses key, so those names have to exist as keys there.
        UndelRequestTxStatuses status = new UndelRequestTxStatuses();
        status.setGuid(UUID.randomUUID().toString());
        status.setUndeliveredRequests(undelRequest);
        status.setTxStatuses(new TxStatuses(deadPaymentStatuse.name()));
        undelRequestTxStatusesDao.save(status);
    }

    /**
     * Echoes the request header and stamps the reply with a new UUID and the current time. It
     * swaps the parties: the original sender becomes the recipient and the gateway becomes the
     * sender.
     */
    private GetDeadPaymentsResponseType buildResponse(HeaderRequestType requestHeader, Requests requests, ResultResponseType result) throws JAXBException, IOException {
        GetDeadPaymentsResponseType response = new GetDeadPaymentsResponseType();
        response.setRequestHeader(requestHeader);

        HeaderResponseType responseHeader = new HeaderResponseType();
        responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        responseHeader.setResponseUUID(UUID.randomUUID().toString());
        responseHeader.setRecipient(requestHeader.getSender());
        responseHeader.setSender(spgSender);
        response.setResponseHeader(responseHeader);

        response.setResult(result);

        if (requests != null) {
            // The result code string is parsed to an int for the stored message code. A
            // non-numeric code throws NumberFormatException, which ends in the system fault.
            requests.setMessageCode(Integer.parseInt(result.getResultCode()));

            requestsDao.update(requests);
        }
        return response;
    }

    /**
     * Сервис проверки запроса и сохранения его в базу данных.
     *
     * @param requestHeader    заголовок запроса.
     * @param stringRequest    строковое представление запроса.
     * @return  объект {@link Requests}
     * @throws MerchantServiceException  ошибка работы сервиса.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private Requests storeRequest(HeaderRequestType requestHeader, String stringRequest) throws MerchantServiceException {
        // The request UUID is both the Requests key and the header GUID. A repeated UUID is
        // refused before any other check runs.
        String requestUUID = requestHeader.getRequestUUID();
        Requests requests = requestsDao.getById(requestUUID);
        if (requests != null) {
            LOGGER.error("Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан системой.", requestUUID);
            throw DUPLICATE_REQUEST_RESPONSE_RESULT;
        }

        // The order of the checks decides which error is reported when several apply. For example,
        // an inactive sender that is neither portal nor aggregator gets the not-portal error, not
        // the blocked error.
        String senderId = requestHeader.getSender().getId();
        Partners sender = partnersDao.getById(senderId);
        if (sender == null) {
            LOGGER.error("Незарегистрированный отправитель запроса ('{}').", senderId);
            throw PARTNER_NOT_FOUND_RESPONSE_RESULT;
        }
        if (!(sender.isPortal() || sender.isAggregator())) {
            LOGGER.error("Отправитель запроса '{}' не является ни порталом предоставления услуг ни агрегатором", senderId);
            throw PARTNER_NOT_PORTAL_AND_NOT_AGGREGATOR_RESPONSE_RESULT;
        }
        if (!sender.isActive()) {
            LOGGER.error("Отправитель запроса заблокирован");
            throw PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
        }

        String recipientId = requestHeader.getRecipient().getId();
        // The constant is on the left, so a null recipient id just fails the comparison and gets
        // the wrong-recipient error.
        if (!Partners.SPG_MERCHANT.equals(recipientId)) {
            LOGGER.error("Получателем запроса может быть только ЕПШ. Получатель - '{}'", recipientId);
            throw WRONG_RECIPIENT_RESPONSE_RESULT;
        }

        // The SPG partner is read again by its key, so a change of its active flag applies at once.
        if (!partnersDao.getById(spgMerchant.getPartnersKey()).isActive()) {
            LOGGER.error("ЕПШ временно недоступен");
            throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
        }
        // The initiator is optional. When the element is absent or its id is empty, no lookup is
        // done and the header has no initiator.
        String initiatorId = null;
        if (requestHeader.getInitiator() != null && !StringUtils.isEmpty(requestHeader.getInitiator().getId())) {
            initiatorId = requestHeader.getInitiator().getId();
            Partners initiator = partnersDao.getById(initiatorId);
            if (initiator == null) {
                LOGGER.error("Инициатор запроса '{}' не найден.", initiatorId);
                throw INITIATOR_NOT_FOUND_RESPONSE_RESULT;
            }
        }

        // The row is marked as a dead-payments request, and its create time is converted from the
        // header's XML calendar.
        requests = new Requests();
        requests.setInsertDate(new Date());
        requests.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        requests.setRequest(stringRequest);
        requests.setRequestsKey(requestUUID);
        requests.makeGetDeadPayments();

        // Sender, recipient and initiator are attached as new Partners built from their keys only,
        // not as the entities loaded above.
        Headers headers = new Headers();
        headers.setVersion(requestHeader.getVersion().value());
        headers.setInsertDate(new Date());
        headers.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        headers.setGuid(requestUUID);
        headers.setPartnersByRecipientId(new Partners(recipientId));
        headers.setPartnersBySenderId(new Partners(senderId));
        if (initiatorId != null) {
            headers.setPartnersByInitiatorId(new Partners(initiatorId));
        }
        headers.setRequests(requests);
        requests.setHeaders(headers);

        // The request is saved before its header, which refers to it.
        requestsDao.save(requests);
        headersDao.save(headers);

        return requests;
    }

}
