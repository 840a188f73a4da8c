/*
 * Handles a request in which a sender partner registers its commission terms. The request and its
 * header are validated and stored, then the sender's Commissions row is created, or replaced after
 * its old values are archived in a CommissionsHistory record. registerCommission runs storeRequest
 * and then storeCommissions, and calls buildResponse on every outcome, so validation failures
 * become ordinary responses rather than faults. Result objects and the sender descriptor are built
 * once in init and shared by all calls, so init must run before any request is served.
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

import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionResponseType;
import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.CommissionsDao;
import ru.mirono.spg.dbaccess.dao.CommissionsHistoryDao;
import ru.mirono.spg.dbaccess.model.Commissions;
import ru.mirono.spg.dbaccess.model.CommissionsHistory;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Requests;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.dbaccess.model.phases.TestResultStatuses;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;

/**
 * Операция на регистрацию сведений о комиссиях, удерживаемых
 * внешней системой
 */

@Component
public class RegisterCommissionOperation extends BaseOperation{

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterCommissionOperation.class);

    /**
     * Prebuilt results created in init from message codes; the same instances are returned, or
     * rethrown as exceptions, for every request.
     */
    private ResultResponseType REGISTER_COMMISSION_SUCCESS;
    private ResultResponseType RESPONSE_RESULT_SYSTEM_EXCEPTION;
    private FaultResponse FAULT_SYSTEM_EXCEPTION;
    private MerchantServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;
    private MerchantServiceException PARTNER_NOT_FOUND_RESPONSE_RESULT;
    private MerchantServiceException PARTNER_NOT_ACQUIRER_RESPONSE_RESULT;
    private MerchantServiceException WRONG_RECIPIENT_RESPONSE_RESULT;
    private MerchantServiceException INITIATOR_NOT_FOUND_RESPONSE_RESULT;
    private MerchantServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;
    private MerchantServiceException PARTNER_NOT_ACTIVE_RESPONSE_RESULT;


    /**
     * Sender block placed in every response header, copied from the partner row keyed by
     * Partners.SPG_MERCHANT.
     */
    private SystemType spgSender;

    private Partners spgMerchant;

    @Resource
    private CommissionsDao commissionsDao;

    @Resource
    private CommissionsHistoryDao commissionsHistoryDao;

    @Transactional
    @PostConstruct
    public void init() {
        // The next line dereferences this lookup, so startup depends on the SPG_MERCHANT partner
        // row existing.
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgSender = new SystemType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());
        REGISTER_COMMISSION_SUCCESS = messagesUtil.createResponseType(getMessage(0));
        RESPONSE_RESULT_SYSTEM_EXCEPTION = messagesUtil.createResponseType(getMessage(10004));
        DUPLICATE_REQUEST_RESPONSE_RESULT = messagesUtil.createException(getMessage(10005));
        PARTNER_NOT_FOUND_RESPONSE_RESULT= messagesUtil.createException(getMessage(10006));
        PARTNER_NOT_ACQUIRER_RESPONSE_RESULT = messagesUtil.createException(getMessage(10007));
        WRONG_RECIPIENT_RESPONSE_RESULT = messagesUtil.createException(getMessage(10008));
        SPG_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(10011));
        PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(10010));
        INITIATOR_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(10009));
        FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));
    }

    /**
     * Business and unexpected errors end in a normal response with an error result. Only a failure
     * while building that response reaches the outer catch, which rethrows a FaultResponse as is
     * and turns anything else into FAULT_SYSTEM_EXCEPTION.
     */
    @Transactional
    public RegisterCommissionResponseType registerCommission(RegisterCommissionRequestType request,
            WebServiceContext context) throws FaultResponse {
        try {
            RegisterCommissionResponseType response;

            // Stays null if storeRequest throws, so buildResponse then skips saving the response
            // onto a stored request.
            Requests requests = null;
            HeaderRequestType requestHeader = request.getRequestHeader();
            try {
                // A missing entry is stored as null; a non-String value fails the cast and ends in
                // the system-exception result.
                final String requestString = (String) context.getMessageContext().get("requestString");
                requests = storeRequest(requestHeader, requestString);
                storeCommissions(request, requests);
                response = buildResponse(requestHeader, requests, REGISTER_COMMISSION_SUCCESS);
            } catch (MerchantServiceException me) {
                LOGGER.error(me.getMessage(), me);
                response = buildResponse(requestHeader, requests, me.getResultResponse());
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                response = buildResponse(requestHeader, requests, RESPONSE_RESULT_SYSTEM_EXCEPTION);
            }
            return response;
        } catch( Exception ex ) {
            if (ex instanceof FaultResponse) {
                throw (FaultResponse)ex;
            } else {
                LOGGER.error(ex.getMessage(), ex);
                throw FAULT_SYSTEM_EXCEPTION;
            }
        }
    }

    /**
     * Keeps one Commissions row per partner, keyed by the sender id. A first registration inserts
     * the row; each later one copies the current values into a new history row that links to the
     * previous history, then overwrites the row in place. Example: partner P1 registers three
     * times: call 1 inserts P1 with no history, call 2 creates H1 (link null) and points P1 at H1,
     * and call 3 creates H2 linked to H1.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private void storeCommissions(RegisterCommissionRequestType request, Requests requests) {
        final String partnerId = request.getRequestHeader().getSender().getId();
        // storeRequest has already rejected unknown senders, so this row is expected to exist when
        // the success counter is increased below.
        Partners acquirer = partnersDao.getById(partnerId);
        Commissions commissions = commissionsDao.getById(partnerId);
        if (commissions == null) {
            // A new entity is built from the request's commission block, then given its keys and
            // links.
            commissions = mapper.map(request.getCommission(), Commissions.class);
            commissions.setHeaders(requests.getHeaders());
            commissions.setPartners(new Partners(partnerId));
            commissions.setCommissionsKey(partnerId);
            commissions.setInsertDate(new Date());
            commissionsDao.save(commissions);
        } else {
            CommissionsHistory history = new CommissionsHistory();
            history.setAmount(commissions.getAmount());
            history.setPercent(commissions.getPercent());
            history.setMaxAmount(commissions.getMaxAmount());
            history.setMinAmount(commissions.getMinAmount());
            history.setCommissionId(commissions.getCommissionsKey());
            history.setInsertDate(commissions.getInsertDate());
            history.setUpdateDate(commissions.getUpdateDate());
            history.setGuid(UUID.randomUUID().toString());
            history.setHeaderGuid(commissions.getHeaders().getGuid());
            // Carrying over the current history link is what chains each snapshot to the one
            // before it.
            history.setCommissionsHistory(commissions.getCommissionsHistory());
            // The existing row must have a commission type, or this line throws.
            history.setType(commissions.getCommissionTypes().getCode());
            commissionsHistoryDao.save(history);

            // Maps onto the loaded instance, replacing its values after they were copied into
            // history.
            mapper.map(request.getCommission(), commissions);
            commissions.setCommissionsHistory(history);
            commissions.setUpdateDate(new Date());
            commissions.setHeaders(requests.getHeaders());

            commissionsDao.update(commissions);
        }
        // Counted only once the commission is stored; the total counter is raised earlier in
        // storeRequest.
        acquirer.increaseRequestQuantitySuccess();
    }

    /**
     * Checks run in a fixed order and the first failure decides the result: duplicate UUID,
     * unknown sender, not an acquirer, inactive sender, wrong recipient, inactive SPG merchant,
     * unknown initiator. The sender's total counter is increased once the sender checks pass, so a
     * request later rejected for its recipient or initiator is still counted.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private Requests storeRequest(HeaderRequestType requestHeader, String stringRequest)
            throws MerchantServiceException {
        final String requestUUID = requestHeader.getRequestUUID();
        // The request UUID is the Requests key and later also the header guid, so a repeated UUID
        // is rejected before any other check.
        Requests existingRequest = requestsDao.getById(requestUUID);
        if (existingRequest != null) {
            LOGGER.error("Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан системой.", requestUUID);
            throw DUPLICATE_REQUEST_RESPONSE_RESULT;
        }

        final String senderId = requestHeader.getSender().getId();
        Partners sender = partnersDao.getById(senderId);
        if (sender == null) {
            LOGGER.error("Незарегистрированный отправитель запроса. ('{}')", senderId);
            throw PARTNER_NOT_FOUND_RESPONSE_RESULT;
        } else {
            if (!sender.isAcquirer()) {
                LOGGER.error("Отправитель запроса '{}' не является поставщиком платежных сервисов", senderId);
                throw PARTNER_NOT_ACQUIRER_RESPONSE_RESULT;
            }
            if (!sender.isActive()) {
                LOGGER.error("Отправитель запроса заблокирован");
                throw PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
            }
            sender.increaseRequestQuantityTotal();
        }

        final String recipientId = requestHeader.getRecipient().getId();
        if (!Partners.SPG_MERCHANT.equals(recipientId)) {
            LOGGER.error("Получателем запроса может быть только ЕПШ. Получатель - '{}'", recipientId);
            throw WRONG_RECIPIENT_RESPONSE_RESULT;
        }

        // Re-reads the merchant row instead of using the spgMerchant cached in init, so activity
        // changes made after startup take effect.
        if (!partnersDao.getById(spgMerchant.getPartnersKey()).isActive()) {
            LOGGER.error("ЕПШ временно недоступен");
            throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
        }

        String initiatorId = null;
        // Initiator is optional: a null block or empty id skips the check and leaves no initiator
        // link on the header.
        if (requestHeader.getInitiator() != null && !StringUtils.isEmpty(requestHeader.getInitiator().getId())) {
            initiatorId = requestHeader.getInitiator().getId();
            Partners initiator = partnersDao.getById(initiatorId);
            if (initiator == null) {
                LOGGER.error("Инициатор запроса '{}' не найден.", initiatorId);
                throw INITIATOR_NOT_FOUND_RESPONSE_RESULT;
            }
        }

        // Requests and Headers reference each other, so both links are set before the request and
        // then the header are saved.
        Requests newRequest = new Requests();
        newRequest.setInsertDate(new Date());
        newRequest.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        newRequest.setRequest(stringRequest);
        newRequest.setRequestsKey(requestUUID);
        newRequest.makeRegisterCommission();
        Headers headers = new Headers();
        headers.setVersion(requestHeader.getVersion().value());
        headers.setInsertDate(new Date());
        headers.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
        headers.setGuid(requestUUID);
        // Partners are linked through new instances that carry only the key.
        headers.setPartnersByRecipientId(new Partners(recipientId));
        headers.setPartnersBySenderId(new Partners(senderId));
        if (initiatorId != null) {
            headers.setPartnersByInitiatorId(new Partners(initiatorId));
        }
        headers.setRequests(newRequest);
        newRequest.setHeaders(headers);

        requestsDao.save(newRequest);
        headersDao.save(headers);

        return newRequest;
    }

    /**
     * Echoes the request header, sets a fresh UUID and time, and swaps roles so the original
     * sender becomes the recipient and spgSender the sender.
     */
    private RegisterCommissionResponseType buildResponse(HeaderRequestType requestHeader, Requests requests,
                                                          ResultResponseType result) throws JAXBException, IOException {
        RegisterCommissionResponseType response = new RegisterCommissionResponseType();
        response.setRequestHeader(requestHeader);

        HeaderResponseType responseHeader = new HeaderResponseType();
        responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        responseHeader.setResponseUUID(UUID.randomUUID().toString());
        responseHeader.setRecipient(requestHeader.getSender());
        responseHeader.setSender(spgSender);

        response.setResponseHeader(responseHeader);
        response.setResponseResult(result);

        if (requests != null) {
            // Serialized after the result is set, so the stored text matches what is returned.
            requests.setResponse(jaxbUtil.jaxbObjectToStr(merchantObjectFactory.createRegisterCommissionResponse(response)));
            // The result code must be numeric; otherwise parseInt throws, the inner catch rebuilds
            // the response and fails the same way, and the caller gets FAULT_SYSTEM_EXCEPTION.
            requests.setMessageCode(Integer.parseInt(result.getResultCode()));
            requestsDao.update(requests);
        }
        
        // Boolean.valueOf is true only for "true" in any letter case; any other value, including
        // null, leaves test recording off.
        if(Boolean.TRUE.equals(Boolean.valueOf(systemPropertiesDao.getById(SystemProperties.TEST_MODE).getValue()))) {
            storeTestResult(requestHeader, requests, result);
        }

        return response;
    }

    /**
     * Records the outcome only for a known testing partner, into its phase record with code "01".
     * A result code of "0" marks it COMPLETED and any other code ERROR; with no such phase record,
     * the partner is still updated with nothing changed.
     */
    private void storeTestResult(HeaderRequestType requestHeader,
            Requests requests, ResultResponseType result) {
        String senderId = requestHeader.getSender().getId();
        Partners partners = partnersDao.getById(senderId);
        if(partners == null) {
            return;
        }
        if(partners.isTestingPartner()) {
            PartnerTestResults testResults = partners.findByPhaseCode("01");
            if(testResults != null) {
                // the request may not have been stored if it was rejected early
                if(requests != null) {
                    testResults.setRequestText(requests.getRequest());
                    testResults.setResponseText(requests.getResponse());
                }
                testResults.setResultText(result.getResultText());
                String resultCode = result.getResultCode();
                testResults.setResultCode(resultCode);
                testResults.setTestDate(new Date());
                if("0".equals(resultCode)) {
                    testResults.setTestResultStatuses(new TestResultStatuses("COMPLETED"));
                } else {
                    testResults.setTestResultStatuses(new TestResultStatuses("ERROR"));
                }
            }
            partnersDao.update(partners);
        }
    }
}
