/*
 * Handles the confirmPayment web-service call, in which an acquiring partner reports a new status
 * for an existing payment transaction. confirmPayment records and validates the incoming request
 * through storeRequest. When the TEST_MODE system property is true, it also binds the request to a
 * partner test phase. It then applies the status change through updatePayment and answers through
 * buildResponse, which also saves the serialized answer on the stored request record.
 * updatePayment checks the status sequence, stores payment confirmations for APRP and cancellation
 * confirmations for a DECL that follows an earlier APRP, and archives the previous transaction
 * state in a history chain. After a successful update, sendNotifications runs on a pooled
 * background thread to forward the confirmation to the portal that created the transaction and to
 * notify the payer's notification system.
 */
package ru.mirono.spg.merchant.operation;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.bind.JAXBException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationRequestType;
import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationResponseType;
import ru.mirono.schemas.spg.notification.service.v1.NotificationServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.ContactCode;
import ru.mirono.schemas.spg.service.common.v1.ContactListType;
import ru.mirono.schemas.spg.service.common.v1.ContactType;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.NotificationInformationType;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusType;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmationType;
import ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.AddressesDao;
import ru.mirono.spg.dbaccess.dao.BanksDao;
import ru.mirono.spg.dbaccess.dao.BudgetIndexesDao;
import ru.mirono.spg.dbaccess.dao.IncomeConfirmsDao;
import ru.mirono.spg.dbaccess.dao.PartnerTestResultsDao;
import ru.mirono.spg.dbaccess.dao.PaymentConfirmsDao;
import ru.mirono.spg.dbaccess.dao.PaymentInfosDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxCommissionsDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesHistoryDao;
import ru.mirono.spg.dbaccess.model.Addresses;
import ru.mirono.spg.dbaccess.model.Banks;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.IncomeConfirms;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PayerContacts;
import ru.mirono.spg.dbaccess.model.PayerInfos;
import ru.mirono.spg.dbaccess.model.PaymentConfirms;
import ru.mirono.spg.dbaccess.model.PaymentInfos;
import ru.mirono.spg.dbaccess.model.Requests;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxCommissions;
import ru.mirono.spg.dbaccess.model.TxConfirmSendStatuses;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.TxStatuses;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.dbaccess.model.phases.TestResultStatuses;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;
import ru.mirono.xsd.spg.paymentinfo.PaymentType;

/**
 * Класс обработки метода confirmPayment
 * <p/>
 */
@Component
public class ConfirmPaymentOperation extends BaseOperation {

	private final static Logger LOGGER = LoggerFactory.getLogger(ConfirmPaymentOperation.class);

	/**
	 * Result objects, faults and business exceptions are built once in init from message codes and
	 * then shared by every call. Each MerchantServiceException field is a single prebuilt instance
	 * that is thrown again for every rejected request.
	 */
	private ResultResponseType SUCCESS;
	private ResultResponseType RESPONSE_RESULT_SYSTEM_EXCEPTION;
	private FaultResponse FAULT_SYSTEM_EXCEPTION;
    private FaultResponse FAULT_VALIDATION_EXCEPTION;
	private MerchantServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;
	private MerchantServiceException PARTNER_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException PARTNER_NOT_ACQUIRER_RESPONSE_RESULT;
	private MerchantServiceException WRONG_RECIPIENT_RESPONSE_RESULT;
    private MerchantServiceException INITIATOR_NOT_FOUND_RESPONSE_RESULT;
    private MerchantServiceException INITIATOR_NOT_ACTIVE_RESPONSE_RESULT;
    private MerchantServiceException INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT;
	private MerchantServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;
    private MerchantServiceException PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
	private MerchantServiceException PAYMENT_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException INCOME_CONFIRM_NOT_PRESENT_RESPONSE_RESULT;
	private MerchantServiceException PAYMENT_CONFIRM_NOT_PRESENT_RESPONSE_RESULT;
	private MerchantServiceException PAYMENT_CONFIRM_WRONG_STATUS;
	private MerchantServiceException PAYMENT_CONFIRM_WRONG_STATUS_SEQUENCE;
    private MerchantServiceException COULD_NOT_DEFINE_TEST_PHASE_RESPONSE_RESULT;
    private MerchantServiceException UNCOMPLETED_TEST_PHASE_RESPONSE_RESULT;

	/**
	 * Identity of this system as placed in the sender slot of every response header and of every
	 * outgoing request to portals and notification systems; filled in init from the SPG_MERCHANT
	 * partner record.
	 */
	private SystemType spgSender;
	/**
	 * Partner record loaded at startup; storeRequest uses only its key, re-reading the partner on
	 * each request to check whether it is still active.
	 */
	private Partners spgMerchant;

	@Resource
	private TransactionsDao transactionsDao;

	@Resource
	private TxStatusesHistoryDao txStatusesHistoryDao;

	@Resource
	private PaymentInfosDao paymentInfosDao;

	@Resource
	private BanksDao banksDao;

	@Resource
	private BudgetIndexesDao budgetIndexesDao;

	@Resource
	private IncomeConfirmsDao incomeConfirmsDao;

	@Resource
	private AddressesDao addressesDao;

	@Resource
	private PaymentConfirmsDao paymentConfirmsDao;

	@Resource
	private TxConfirmationsDao txConfirmationsDao;

    @Resource
    private PartnerTestResultsDao partnerTestResultsDao;

    @Autowired
    private TxCommissionsDao txCommissionsDao;

    @Resource
    private ServiceProviderServiceInterface serviceProviderServiceClient;

    @Resource
    private NotificationServiceInterface notificationServiceClient;

    /**
     * Prefix of the payment status page link, read once in init from a system property;
     * sendNotifications appends the payment UUID and acquirer id to it.
     */
    private String PAYMENT_STATUS_FORM_URL;

	/**
	 * Cached thread pool used to run sendNotifications after the status update, so the caller's
	 * response does not wait for the outgoing calls; it creates threads on demand and reuses idle
	 * ones.
	 */
	private ExecutorService execService = Executors.newCachedThreadPool();

	private static final String XSD_ID_PREFIX = "i_";

	@PostConstruct
	@Transactional
	public void init() {
		// Runs once after injection; the SPG_MERCHANT partner must exist, because its key and
		// short name are read straight away to build spgSender.
		spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
		spgSender = new SystemType();
		spgSender.setId(spgMerchant.getPartnersKey());
		spgSender.setShortName(spgMerchant.getShortName());
		SUCCESS = messagesUtil.createResponseType(getMessage(0));
		RESPONSE_RESULT_SYSTEM_EXCEPTION = messagesUtil
				.createResponseType(getMessage(40004));
		DUPLICATE_REQUEST_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40005));
		PARTNER_NOT_FOUND_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40006));
		PARTNER_NOT_ACQUIRER_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40007));
		WRONG_RECIPIENT_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40008));
		SPG_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(40011));
        PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(40010));
		INITIATOR_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(40009));
        INITIATOR_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(40012));
        INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT = messagesUtil.createException(getMessage(40013));
        PAYMENT_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(40014));
		INCOME_CONFIRM_NOT_PRESENT_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40015));
		PAYMENT_CONFIRM_NOT_PRESENT_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40016));
		PAYMENT_CONFIRM_WRONG_STATUS = messagesUtil
				.createException(getMessage(40017));
		PAYMENT_CONFIRM_WRONG_STATUS_SEQUENCE = messagesUtil
				.createException(getMessage(40018));
		COULD_NOT_DEFINE_TEST_PHASE_RESPONSE_RESULT = messagesUtil
				.createException(getMessage(40020));
        UNCOMPLETED_TEST_PHASE_RESPONSE_RESULT = messagesUtil
                .createException(getMessage(40021));

		// Faults differ from the exceptions above: they are FaultResponse instances, which
		// confirmPayment lets through as SOAP faults instead of turning them into a normal
		// response with a result code.
		FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));
        FAULT_VALIDATION_EXCEPTION = messagesUtil.createFault(getMessage(90002));

        // The property must exist at startup; its value is used as is, with no separator added,
        // when the status page link is built.
        PAYMENT_STATUS_FORM_URL = systemPropertiesDao
                .getById(SystemPropertiesDao.SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_STATUS_CODE).getValue();

	}

	/**
	 * Обработка метода confirmPayment
	 * 
	 * @param request
	 *            элемент запроса из WSDL типа
	 *            {@link ConfirmPaymentRequestType}
	 * @return {@link ConfirmPaymentResponseType} сгенерированный по xsd ответ
	 * @throws FaultResponse
	 */
	@Transactional
	public ConfirmPaymentResponseType confirmPayment(final ConfirmPaymentRequestType request, final WebServiceContext context) throws FaultResponse {
		// Two nested try blocks: the inner one turns business and unexpected errors into an
		// ordinary response carrying a result code, while the outer one catches failures raised
		// while that response is being built or stored, for example a JAXBException or IOException
		// from buildResponse, and turns them into the system fault.
		try {
			// Both stay null until their step succeeds, so buildResponse knows whether a request
			// record exists and whether a test result must be stored.
			Requests requests = null;
	        PartnerTestResults partnerTestResults = null;
	        final HeaderRequestType requestHeader = request.getRequestHeader();
	        ResultResponseType result;
	        try {
	            // Raw request text is read from the message context under the key "requestString"
	            // and saved verbatim in the request record.
	            final String requestString = (String) context.getMessageContext().get("requestString");
	            requests = storeRequest(requestHeader, requestString);
	            // The sender id comes from the headers that storeRequest just built from the
	            // request header's sender id, after that partner was confirmed to exist, to be an
	            // acquirer and to be active.
	            final String senderId = requests.getHeaders().getPartnersBySenderId().getPartnersKey();
	            final ConfirmPaymentInformationType paymentInfo = request.getPaymentInfo();
	            final String paymentUUID = paymentInfo.getPaymentUUID();

	            // Boolean.valueOf yields true only for the text "true" in any letter case, so any
	            // other property value disables test-phase handling.
	            if (Boolean.TRUE.equals(Boolean.valueOf(systemPropertiesDao.getById(SystemProperties.TEST_MODE).getValue()))) {
	                final List<String> possibleTestPhases = definePossibleTestPhases(paymentInfo.getPaymentStatus().getStatus());
	                // A test-phase error thrown here leaves the transaction untouched, because
	                // updatePayment has not run yet.
	                partnerTestResults = getPartnerTestResult(senderId, paymentUUID, possibleTestPhases);
	            }

	            // Returns a confirmation record only for APRP and for a DECL that cancels an
	            // earlier APRP confirmation; for other statuses it returns null, and
	            // sendNotifications accepts null.
	            final TxConfirmations confirmations = updatePayment(paymentInfo, requests, senderId);
	            // Notifications are queued only after updatePayment returns without throwing;
	            // their outcome never changes the result returned to the caller.
	            execService.execute(new Runnable() {
	                @Override
	                public void run() {
	                    sendNotifications(request, confirmations, context, senderId);
	                }
	            });

	            // Message code 0; its result code is the string "0", which sendNotifications and
	            // storeTestResult treat as success.
	            result = SUCCESS;
	            return buildResponse(requestHeader, requests, partnerTestResults, result);

	        } catch (final MerchantServiceException me) {
	            LOGGER.error(me.getMessage(), me);
	            result = me.getResultResponse();
	            return buildResponse(requestHeader, requests, partnerTestResults, result);
	        } catch (final FaultResponse me) {
	            throw me;
	        } catch (final Exception e) {
	            LOGGER.error(e.getMessage(), e);
	            result = RESPONSE_RESULT_SYSTEM_EXCEPTION;
	            return buildResponse(requestHeader, requests, partnerTestResults, result);
	        }
		} catch (final Exception ex) {
			if (ex instanceof FaultResponse) {
				throw (FaultResponse) ex;
			}
			LOGGER.error(ex.getMessage(), ex);
			throw FAULT_SYSTEM_EXCEPTION;
		}
	}

	/**
	 * Отправка уведомлений и подтверждений
	 * @param request входящий запрос типа {@link ConfirmPaymentRequestType}
	 * @param confirmations подтверждение в ЕПШ
	 * @param context контекст выполнения запроса
	 * @param senderId отправитель запроса в ЕПШ
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	private void sendNotifications(final ConfirmPaymentRequestType request,
								   TxConfirmations confirmations,
								   final WebServiceContext context,
								   final String senderId) {
		// Runs on the executor thread; the transaction and the confirmation are read again by
		// their keys instead of using the objects held by the request thread.
		final String paymentUUID = request.getPaymentInfo().getPaymentUUID();
		Transactions transactions = transactionsDao.getById(paymentUUID);
		if (confirmations != null) {
			// Only the guid of the passed confirmation is used; the record that is changed and
			// saved below is the freshly read one.
			confirmations = txConfirmationsDao.getById(confirmations.getGuid());
		}

		// These flags decide below whether the send status becomes DECL; spHasError is set by
		// either catch block.
		boolean spHasError = false;
		boolean aggregatorHasError = false;
		try {
			final Headers headers = transactions.getHeaders();
			final Partners sender = headers.getPartnersBySenderId();

			// Forwarding happens only when the partner that created the transaction is an active
			// portal with a non-empty service endpoint URL; otherwise the confirmation is marked
			// NREQ.
			if (sender != null && sender.isPortal() && sender.isActive() && !StringUtils
					.isEmpty(sender.getServiceEndpointUrl())) {
				// The injected client proxy is shared, so its endpoint address is set again before
				// every call to point at this portal.
				Map<String, Object> requestContext = ((BindingProvider) serviceProviderServiceClient)
						.getRequestContext();
				requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, sender.getServiceEndpointUrl());

				// apache specific:
				Client client = ClientProxy.getClient(serviceProviderServiceClient);
				HTTPConduit http = (HTTPConduit) client.getConduit();
				HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
				// Receive timeout of 60000 ms, that is 60 seconds, set through a new client policy
				// on the CXF conduit.
				httpClientPolicy.setReceiveTimeout(60000);
				http.setClient(httpClientPolicy);

				// A fresh header is built for the outgoing call: this system is the sender, the
				// portal is the recipient, and the request gets a new random UUID and version
				// V_1_16_2.
				HeaderRequestType requestHeader = new HeaderRequestType();
				SystemType portal = new SystemType();
				portal.setId(sender.getPartnersKey());
				portal.setShortName(sender.getShortName());
				requestHeader.setSender(spgSender);
				requestHeader.setRecipient(portal);
				requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
				requestHeader.setRequestUUID(UUID.randomUUID().toString());
				requestHeader.setVersion(VersionPOCode.V_1_16_2);

				final ConfirmPaymentRequestType confirmPaymentRequest = new ConfirmPaymentRequestType();
				confirmPaymentRequest.setRequestHeader(requestHeader);
				// The payment information object from the incoming request is reused and changed
				// in place, so the forwarded message keeps the bank's UUID, status and data. The
				// status page link is the prefix followed by the UUID, "&acquirerId=" and the
				// sender id; for example, UUID "u1" and sender "s1" give the prefix plus
				// "u1&acquirerId=s1".
				ConfirmPaymentInformationType confirmPaymentIn = request.getPaymentInfo();
				PaymentStatusCode paymentStatus = confirmPaymentIn.getPaymentStatus().getStatus();
				//		Добавление ссылки на страницу состояния оплаты в интерфейсе ЕПШ
				confirmPaymentIn.setPaymentStatusFormURL(
						new StringBuilder(String.valueOf(PAYMENT_STATUS_FORM_URL))
								.append(paymentUUID).append("&")
								.append("acquirerId").append("=").append(senderId)
								.toString()
				);

//			Добавление информации по подтверждению или платежу
				Partners acquirer = partnersDao.getById(senderId);
				// The acquirer added to the forwarded message is the partner that sent this
				// confirmation, loaded again by its id.
				SystemType acquirerJAXB = new SystemType();
				acquirerJAXB.setId(acquirer.getPartnersKey());
				acquirerJAXB.setShortName(acquirer.getShortName());
				confirmPaymentIn.setAcquirer(acquirerJAXB);

				// A DECL with a stored confirmation means updatePayment built a cancellation from
				// an earlier APRP confirmation. That confirmation is rebuilt from the stored
				// PaymentConfirms and its PaymentInfos instead of forwarding what the bank sent.
				// If the stored record has no PaymentConfirms, an empty ConfirmationType is sent.
				if (PaymentStatusCode.DECL.equals(paymentStatus) && confirmations != null) {
					ConfirmationType confirmIncomeOrPayment = new ConfirmationType();
					PaymentConfirms payment = confirmations.getPaymentConfirms();
					if (payment != null) {
						PaymentType paymentJAXB = new PaymentType();
						mapper.map(payment, paymentJAXB);
						mapper.map(payment.getPaymentInfos(), paymentJAXB);
						confirmIncomeOrPayment.setFinalPayment(paymentJAXB);
					}
					confirmPaymentIn.setConfirmation(confirmIncomeOrPayment);
				} else {
					// For a DECL without a stored cancellation, the bank's own confirmation is
					// removed. For every other status it is kept, but the signature of its final
					// payment is cleared first.
					ConfirmationType confirmation = confirmPaymentIn.getConfirmation();
					if (confirmation != null) {
						if (PaymentStatusCode.DECL.equals(paymentStatus)) {
							confirmPaymentIn.setConfirmation(null);
						} else {
							// Сокрытие информации о подписи
							PaymentType paymentInfoType = confirmation.getFinalPayment();
							if (paymentInfoType != null) {
								paymentInfoType.setSignature(null);
							}
						}
					}
				}

				// Sends the request synchronously on this background thread; a fault or transport
				// error is handled by the catch blocks below.
				confirmPaymentRequest.setPaymentInfo(confirmPaymentIn);
				ConfirmPaymentResponseType response = serviceProviderServiceClient
						.confirmPayment(confirmPaymentRequest);
				// The portal's response is recorded only when a confirmation record exists;
				// otherwise the call is made and its result discarded.
				if (confirmations != null) {
					String xmlResponse = jaxbUtil
							.jaxbObjectToStr(merchantObjectFactory.createConfirmPaymentResponse(response));
					confirmations.setResponseSp(xmlResponse);

					String resultCode = response.getResponseResult().getResultCode();
					// Result code "0" marks the send status PSOK; any other code, including null,
					// marks it POST.
					if (String.valueOf(0).equals(resultCode)) {
						confirmations
								.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("PSOK"));
					} else {
						confirmations
								.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("POST"));
					}
				}
			} else { // Портал не имеет сервиса адаптора
				// No portal endpoint: the confirmation, if there is one, is marked NREQ and
				// nothing is sent.
				if (confirmations != null) {
					confirmations.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("NREQ"));
				}
			}
		} catch (ru.mirono.schemas.spg.sp.service.v1.FaultResponse e) {
			// For the portal's own fault type, the logged error and the stored trace are those of
			// the fault's cause, not of the fault itself.
			LOGGER.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a\u0443 \u0443\u0441\u043b\u0443\u0433", e.getCause());
			if (confirmations != null) {
				confirmations.setResponseSp(ExceptionUtils.getStackTrace(e.getCause()));
			}
			spHasError = true;
		} catch (Exception e) {
			// Any other failure, including a null transaction or missing header data, is logged
			// and its full stack trace is stored as the portal response.
			LOGGER.error(e.getMessage(), e);
			spHasError = true;
			if (confirmations != null) {
				confirmations.setResponseSp(ExceptionUtils.getStackTrace(e));
			}
		}

		// The confirmation is saved even when forwarding failed; an error replaces the PSOK, POST
		// or NREQ set above with DECL, and the update date is refreshed.
		if (confirmations != null) {
			if (spHasError) {
				confirmations.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("DECL"));
			}
			if (aggregatorHasError) {
				confirmations.setTxConfirmSendStatusesBySendStatusAggr(new TxConfirmSendStatuses("DECL"));
			}
			confirmations.setUpdateDate(new Date());
			txConfirmationsDao.update(confirmations);
		}
		// Payer notification runs in its own try block after the confirmation is saved, so its
		// failures are only logged and never change the confirmation's send status.
		try {
			// Посылка уведомления об изменении статуса отказа или об отзыве платежа
			final PayerInfos payerInfo = transactions.getPayerInfos();
			// The partner attached to the payer information is treated as the notification system;
			// nothing is sent when there is no payer information.
			if (payerInfo != null) {
				final Partners notificationSystem = payerInfo.getPartners();
				final ConfirmPaymentInformationType paymentInfo = request.getPaymentInfo();
				final PaymentStatusType status = paymentInfo.getPaymentStatus();
				// Notification is sent only for DECL or APRP statuses, and only to an active
				// partner with a non-empty endpoint URL; PROC confirmations produce no
				// notification.
				if (notificationSystem != null &&
						notificationSystem.isActive() &&
						!StringUtils.isEmpty(notificationSystem.getServiceEndpointUrl()) &&
						(PaymentStatusCode.DECL.equals(status.getStatus()) ||
								PaymentStatusCode.APRP.equals(status.getStatus()))) {
					// As with the portal call, the shared notification client is pointed at this
					// partner's endpoint, with a 60-second receive timeout, before each call.
					Map<String, Object> requestContext = ((BindingProvider) notificationServiceClient)
							.getRequestContext();
					requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, notificationSystem.getServiceEndpointUrl());

					// apache specific:
					Client client = ClientProxy.getClient(notificationServiceClient);
					HTTPConduit http = (HTTPConduit) client.getConduit();
					HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
					httpClientPolicy.setReceiveTimeout(60000);
					http.setClient(httpClientPolicy);

					// Формирование запроса
					HeaderRequestType requestHeader = new HeaderRequestType();
					requestHeader.setVersion(VersionPOCode.V_1_16_2);
					SystemType notificationSystemType = new SystemType();
					notificationSystemType.setId(notificationSystem.getPartnersKey());
					notificationSystemType.setShortName(notificationSystem.getShortName());
					requestHeader.setSender(spgSender);
					requestHeader.setRecipient(notificationSystemType);
					requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
					requestHeader.setRequestUUID(UUID.randomUUID().toString());

					// Формирование информации для уведомления
					SendNotificationRequestType sendNotificationRequest = new SendNotificationRequestType();
					sendNotificationRequest.setRequestHeader(requestHeader);
					NotificationInformationType notificationInformation = new NotificationInformationType();
					// Amount, organisation name, status, date and reason come from the transaction
					// read at the start of this method; the acquirer name comes from the partner
					// that sent the confirmation.
					notificationInformation.setSpID(payerInfo.getSpId());
					notificationInformation.setAmount(transactions.getAmount());
					notificationInformation.setOrgName(transactions.getTxSupplierOrgInfos().getName());
					Partners acquirerDB = partnersDao.getById(senderId);
					notificationInformation.setAcquirerName(acquirerDB.getShortName());
					// Установка текущего статуса платежа
					PaymentAcquirerStatusType paymentAcquirerStatus = new PaymentAcquirerStatusType();
					// Enum valueOf needs the stored status code to match a
					// PaymentAcquirerStatusCode constant name exactly; otherwise it throws
					// IllegalArgumentException, which the catch below logs, and no notification is
					// sent.
					paymentAcquirerStatus.setStatus(
							PaymentAcquirerStatusCode.valueOf(transactions.getTxStatuses().getCode()));
					paymentAcquirerStatus.setDate(DateUtils.toXMLCalendar(transactions.getStatusDate()));
					paymentAcquirerStatus.setReason(transactions.getStatusReason());
					notificationInformation.setPaymentStatus(paymentAcquirerStatus);
					// Формирования списка контатов
					if (!CollectionUtils.isEmpty(payerInfo.getPayerContactses())) {
						// Контакты
						ContactListType contactList = new ContactListType();
						// Each payer contact becomes a ContactType appended to the list obtained
						// from getContact; contact kinds go through ContactCode.valueOf, which has
						// the same exact-name requirement as the status above.
						List<ContactType> contacts = contactList.getContact();
						for (PayerContacts contactDB : payerInfo.getPayerContactses()) {
							ContactType contact = new ContactType();
							contact.setKind(ContactCode.valueOf(contactDB.getPayerContactKinds().getCode()));
							contact.setContactValue(contactDB.getContactValue());
							contact.setComment(contactDB.getContactComment());
							contacts.add(contact);
						}
						notificationInformation.setContacts(contactList);
					}
					sendNotificationRequest.setNotificationInfo(notificationInformation);
					// Отправка запроса об уведомлении
					final SendNotificationResponseType response = notificationServiceClient
							.sendNotification(sendNotificationRequest);
					// The notification system's reply is only logged with its result code and
					// text; it is neither stored nor checked.
					LOGGER.info("\u041e\u0442\u0432\u0435\u0442 \u043e\u0442 \u0418\u0421 \u0420\u0423 '{}' - \u043a\u043e\u0434 '{}', \u0442\u0435\u043a\u0441\u0442: '{}'.",
							notificationSystem.getPartnersKey(), response.getResponseResult().getResultCode(),
							response.getResponseResult().getResultText());
				}
			}
		} catch (final Exception e) {
			// Any failure in the payer notification, including a failed lookup or an enum
			// mismatch, is only logged.
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Обновление ответственности по платежу
	 * 
	 * @param paymentInfo
	 *            данные по информации об отказе
	 * @param requests
	 *            входящий запрос
	 * @param senderId
	 *            отправитель запроса в ЕПШ
	 * @throws MerchantServiceException
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	private TxConfirmations updatePayment(ConfirmPaymentInformationType paymentInfo, Requests requests,
			String senderId) throws MerchantServiceException, FaultResponse {
		// Runs before the response is built; any MerchantServiceException or FaultResponse thrown
		// here leaves the transaction unchanged and is turned into the response by confirmPayment.
		String paymentUUID = paymentInfo.getPaymentUUID();

		// The payment UUID must match an existing transaction key; otherwise the request is
		// rejected with the prebuilt not-found exception.
		Transactions transactions = transactionsDao.getById(paymentUUID);
		if (transactions == null) {
			LOGGER.error("\u041f\u043b\u0430\u0442\u0435\u0436 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d. '{}'", paymentUUID);
			throw PAYMENT_NOT_FOUND_RESPONSE_RESULT;
		}
		// The sending partner's counters are increased on this entity: success and amount totals
		// for APRP, and the successful request count at the end.
		Partners acquirer = partnersDao.getById(senderId);

		PaymentStatusType paymentStatus = paymentInfo.getPaymentStatus();
		ConfirmationType confirmation = paymentInfo.getConfirmation();
		// A final payment whose change meaning is "3" must carry a non-blank reason. This is
		// checked before any status rule and reported as a validation fault, not as a business
		// result.
		if (confirmation != null) {
			PaymentType payment = confirmation.getFinalPayment();
			if (payment != null) {
				PaymentType.ChangeStatus changeStatus = payment.getChangeStatus();
				String meaning = changeStatus.getMeaning();
				String reason = changeStatus.getReason();
				if ("3".equals(meaning) && StringUtils.isBlank(reason)) {
					LOGGER.error("ChangeStatus.reason \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u043c, \u0435\u0441\u043b\u0438 meaning = \u00ab3\u00bb.");
					throw FAULT_VALIDATION_EXCEPTION;
				}
			}
		}

		PaymentStatusCode status = paymentStatus.getStatus();

		TxConfirmations txConfirmations = null;
		// REGS and POST are always rejected when sent by a bank, whatever the transaction's
		// current status.
		if (PaymentStatusCode.REGS.equals(status) || PaymentStatusCode.POST.equals(status)) {
			LOGGER.error(
					"\u0411\u0430\u043d\u043a \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043f\u0440\u0438\u0441\u044b\u043b\u0430\u0442\u044c REGS \u0438 POST - \u044d\u0442\u043e \u0432\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u0438\u0435 \u0441\u0442\u0430\u0442\u0443\u0441\u044b \u0415\u041f\u0428, " +
							"\u043f\u0440\u0438\u0441\u043b\u0430\u043d\u043d\u044b\u0439 \u0441\u0442\u0430\u0442\u0443\u0441 '{}' \u043f\u043e \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438 \u0441 paymentUUID '{}'",
					status.value(), paymentUUID);
			throw PAYMENT_CONFIRM_WRONG_STATUS;
		}

		// PROC is refused when the transaction's current status is APRP or DECL, or when either
		// status appears in its history. For example, a transaction now in PROC whose history
		// holds APRP still rejects a new PROC.
		if (PaymentStatusCode.PROC.equals(status) && (Arrays.asList("APRP", "DECL").contains(transactions.getTxStatuses().getCode())
				|| txStatusesHistoryDao.hasTransactionStatuses(paymentUUID, new String[] {"APRP", "DECL"}))) {
			LOGGER.error(
					"\u041f\u043e\u0441\u043b\u0435 \u0441\u0442\u0430\u0442\u0443\u0441\u043e\u0432 DECL, APRI \u0438 APRP \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0441\u0442\u0430\u0442\u0443\u0441\u0430 PROC \u0434\u043b\u044f \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438 \u0441 paymentUUID '{}'",
					paymentUUID);
			throw PAYMENT_CONFIRM_WRONG_STATUS_SEQUENCE;
		}

		// APRP requires the bank to include a confirmation with a final payment; that payment is
		// stored as a new confirmation record.
		if (PaymentStatusCode.APRP.equals(status)) {
			if (confirmation == null || confirmation.getFinalPayment() == null) {
				LOGGER.error(
						"\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0441\u0442\u0430\u0442\u0443\u0441 {} \u0442\u0430\u043a \u043a\u0430\u043a \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u043f\u043b\u0430\u0442\u0435\u0436\u0430",
						paymentStatus.getStatus());
				throw PAYMENT_CONFIRM_NOT_PRESENT_RESPONSE_RESULT;
			}

			// The amount is shifted two decimal places: a final payment amount of 12345 adds
			// 123.45 to the partner's paid total.
			txConfirmations = processPaymentConfirm(requests, transactions, paymentInfo);

            // Изменение общей суммы платежей у ТОФК, общего количества успешных платежей и общей суммы оплаты
            acquirer.increasePayAmountTotal(new BigDecimal(confirmation.getFinalPayment().getAmount()).movePointLeft(2));
            // The success counter counts APRP confirmations; each APRP request adds one.
            acquirer.increasePaymentSuccessTotal();

            // The commission total grows only when a commission record exists for this partner and
            // this transaction.
            TxCommissions txCommHistory = txCommissionsDao.getByPartnerAndTx(senderId, paymentUUID);
            if (txCommHistory != null) {
                acquirer.increaseComAmountTotal(txCommHistory.getAmount());
            }
		}

		// При наличии подтверждения (отозванного платежа) (PaymentStatusCode.DECL)
		// обработка DECL после APRP
		if (PaymentStatusCode.DECL.equals(status) && confirmation != null && confirmation.getFinalPayment() != null) {
			// A DECL carrying a final payment looks up the latest payment confirmation for this
			// transaction, this acquirer and the payment's system identifier. A cancellation
			// record is created only when that confirmation has status APRP; otherwise only the
			// transaction status changes and no confirmation is returned.
			PaymentType paymentInfoRequest = confirmation.getFinalPayment();
			// Берем систему-идентификатор
			String inSystemIdentifier = paymentInfoRequest.getPaymentIdentificationData().getSystemIdentifier();
			TxConfirmations txConfirm = txConfirmationsDao.getLastPaymentConfirmByTransactionAndAcquirer(
					paymentUUID, senderId, inSystemIdentifier);
			if (txConfirm != null) {
				// Если ранее по этой транзакции было подтверждение утверждения
				// то получим его данные из БД и используем их в отмене платежа(из БД)
				String statusCode = txConfirm.getTxStatuses().getCode();
				if ("APRP".equals(statusCode)) {
					txConfirmations = processCancelPaymentConfirm(requests, transactions, paymentInfo, txConfirm, statusCode);
				}
			}
		}
		// Добавление записи об изменении статуса платежа в историю
		// транзакций
		TxStatusesHistory txStatusesHistory = new TxStatusesHistory();
		// The history record is filled from the transaction before its status fields are
		// overwritten, so it holds the previous status, reason, date and partner. It links to the
		// previous history record, so the records form a chain from newest to oldest.
		txStatusesHistory.setTransactionUUID(transactions.getPaymentUuid());
		txStatusesHistory.assignGuid();
		txStatusesHistory.setReason(transactions.getStatusReason());
		txStatusesHistory.setStatusDate(transactions.getStatusDate());
		txStatusesHistory.setTxStatuses(transactions.getTxStatuses());
		txStatusesHistory.populateCurrentDate();
		txStatusesHistory.setTxStatusesHistory(transactions.getTxStatusesHistory());
		txStatusesHistory.setPartners(transactions.getPartners());

		// Saved before the transaction is updated to point at it, so the transaction always refers
		// to a stored history record.
		txStatusesHistoryDao.save(txStatusesHistory);

		transactions.setTxStatusesHistory(txStatusesHistory);
		// The new status is the request's status code, and its reason and date are taken from the
		// request; the transaction's partner becomes the sender of this confirmation.
		transactions.setTxStatuses(new TxStatuses(status.toString()));
		transactions.setStatusReason(paymentStatus.getReason());
		transactions.setStatusDate(DateUtils.toDate(paymentStatus.getDate()));
		transactions.setUpdateDate(new Date());
		transactions.setPartners(requests.getHeaders().getPartnersBySenderId());

		// Reached only when every check above passed, so a rejected request never changes the
		// transaction or its history.
		transactionsDao.update(transactions);
		// Counted only after the update has been written; rejected requests never reach this step.
		acquirer.increaseRequestQuantitySuccess();
		return txConfirmations;
	}

	/**
	 * Обработка запроса на подтверждение платежа
	 * 
	 * @param requests
	 *            запрос
	 * @param transactions
	 *            транзакция
	 * @param paymentInfo
	 *            данные платежа
	 * @return {@link TxConfirmations} -- подтверждения транзакции
	 * @throws MerchantServiceException
	 */
	private TxConfirmations processPaymentConfirm(Requests requests, Transactions transactions,
			ConfirmPaymentInformationType paymentInfo) throws MerchantServiceException {
		// The caller has already checked that the confirmation and its final payment are present,
		// so neither is null here.
		ConfirmationType confirmation = paymentInfo.getConfirmation();
		PaymentStatusType paymentStatus = paymentInfo.getPaymentStatus();
		PaymentType paymentInfoType = confirmation.getFinalPayment();

		// The same final payment is mapped twice, into a PaymentConfirms and a PaymentInfos, which
		// are then linked; assignParentEntity is called once the link is set.
		PaymentConfirms paymentConfirms = mapper.map(paymentInfoType, PaymentConfirms.class);
		PaymentInfos infos = mapper.map(paymentInfoType, PaymentInfos.class);
		paymentConfirms.setPaymentInfos(infos);
		paymentConfirms.assignParentEntity();

		// The payee bank and the payment's bank (with its address) are saved first, then the
		// budget index if present, then the payment infos, because those records refer to them.
		saveBank(paymentConfirms);
		saveBank(infos);

		if (infos.getBudgetIndexes() != null) {
			budgetIndexesDao.save(infos.getBudgetIndexes());
		}
		paymentInfosDao.save(infos);

		// The confirmation record takes its status, date and reason from the request and its
		// version from the final payment; both of its send statuses start as NEW.
		TxConfirmations confirmations = createConfirmation(requests, transactions, paymentStatus);
		confirmations.setVersion(paymentInfoType.getVersion().value());
		confirmations.setPaymentConfirms(paymentConfirms);
		// Both sides of the link between PaymentConfirms and the confirmation record are set
		// before PaymentConfirms is saved.
		paymentConfirms.getTxConfirmationses().add(confirmations);

		paymentConfirmsDao.save(paymentConfirms);
		return confirmations;
	}

	/**
	 * Обработка запроса на отзыв платежа
	 *
	 * @param requests
	 *            запрос
	 * @param transactions
	 *            транзакция
	 * @param paymentInfo
	 *            данные платежа
	 * @return {@link TxConfirmations} -- подтверждения транзакции
	 * @throws MerchantServiceException
	 */
	private TxConfirmations processCancelPaymentConfirm(Requests requests, Transactions transactions,
	                                 ConfirmPaymentInformationType paymentInfo, TxConfirmations txConfirm, String statusCode) throws MerchantServiceException {
		// Unlike processPaymentConfirm, the payment data does not come from the request but is
		// rebuilt from the stored APRP confirmation, with a zero amount and change meaning "2";
		// only the status, date and reason come from the request.
		ConfirmationType confirmation = getCancelConfirmationType(txConfirm);
		PaymentStatusType paymentStatus = paymentInfo.getPaymentStatus();
		PaymentType paymentInfoType = confirmation.getFinalPayment();

		// Two mapped entities are built from the rebuilt payment and saved in the same order as in
		// processPaymentConfirm: banks, optional budget index, payment infos, then
		// PaymentConfirms.
		PaymentConfirms paymentConfirms = mapper.map(paymentInfoType, PaymentConfirms.class);
		PaymentInfos infos = mapper.map(paymentInfoType, PaymentInfos.class);

		saveBank(paymentConfirms);
		paymentConfirms.setPaymentInfos(infos);
		paymentConfirms.assignParentEntity();

		saveBank(infos);

		if (infos.getBudgetIndexes() != null) {
			budgetIndexesDao.save(infos.getBudgetIndexes());
		}
		paymentInfosDao.save(infos);

		// The resulting confirmation is the one sendNotifications later rebuilds and forwards for
		// a DECL.
		TxConfirmations confirmations = createConfirmation(requests, transactions, paymentStatus);
		confirmations.setVersion(paymentInfoType.getVersion().value());
		confirmations.setPaymentConfirms(paymentConfirms);
		paymentConfirms.getTxConfirmationses().add(confirmations);

		paymentConfirmsDao.save(paymentConfirms);
		return confirmations;
	}

	/*
	* Формирование объекта отмены подтверждения платежа
	* @param txConfirm данные подтверждения платежа
	* @return {@link ConfirmationType}
	*/
	private ConfirmationType getCancelConfirmationType(TxConfirmations txConfirm) {
		// When the stored confirmation has no PaymentConfirms, an empty ConfirmationType with no
		// final payment is returned.
		ConfirmationType confirmIncomeOrPayment = new ConfirmationType();
		PaymentConfirms payment = txConfirm.getPaymentConfirms();
		if (payment != null) {
			PaymentType paymentJAXB = new PaymentType();
			// Two mapper passes fill a single PaymentType: first from the stored PaymentConfirms,
			// then from its PaymentInfos.
			mapper.map(payment, paymentJAXB);
			mapper.map(payment.getPaymentInfos(), paymentJAXB);

			// Для отмены платежа установка нулевой суммы
			paymentJAXB.setAmount(BigInteger.valueOf(0));

			// Отмена платежа
			PaymentType.ChangeStatus changeStatusAnn = new PaymentType.ChangeStatus();
			// Change meaning "2" is set on a new ChangeStatus object, replacing whatever was
			// mapped from the stored record; the amount was reset to zero just before.
			changeStatusAnn.setMeaning("2");
			paymentJAXB.setChangeStatus(changeStatusAnn);

			confirmIncomeOrPayment.setFinalPayment(paymentJAXB);
		}
		return confirmIncomeOrPayment;
	}
	
	/**
	 * Сохранение информации об адресах и банках
	 * 
	 * @param infos
	 *            информация о платежа
	 */
	private void saveBank(PaymentInfos infos) {
		// The bank must be present, as it is dereferenced at once; its address is optional and,
		// when present, is saved before the bank.
		Banks banks = infos.getBanks();
		banks.assignParentEntity();

		Addresses addresses = banks.getAddresses();
		if (addresses != null) {
			addresses.assignParentEntity();
			addressesDao.save(addresses);
		}
		banksDao.save(banks);
	}

	/**
	 * Сохранение информации о банке
	 * 
	 * @param income
	 *            информация о подтверждении поступления
	 */
	private void saveBank(IncomeConfirms income) {
		// Saves only the payee bank, with no address handling and no assignParentEntity call.
		Banks bank = income.getPayeeBank();
		banksDao.save(bank);
	}

	/**
	 * Сохранение информации о банке
	 * 
	 * @param payment
	 *            информация о подтверждении платежа
	 */
	private void saveBank(PaymentConfirms payment) {
		// Saves only the payee bank of the confirmation; the bank inside its PaymentInfos is saved
		// by the other overload.
		Banks bank = payment.getPayeeBank();
		banksDao.save(bank);
	}

	/**
	 * Создание подтверждение транзакции
	 * 
	 * @param requests
	 *            запрос
	 * @param transactions
	 *            транзакция
	 * @param paymentStatus
	 *            данные статус платежа
	 * @return {@link TxConfirmations} -- информация с подтверждении транзакции
	 */
	private TxConfirmations createConfirmation(Requests requests, Transactions transactions,
			PaymentStatusType paymentStatus) {
		// Each confirmation gets a new guid and is tied to the stored request headers, so it can
		// be traced back to the request that produced it.
		TxConfirmations confirmations = new TxConfirmations();
		confirmations.assignGuid();
		confirmations.setHeaders(requests.getHeaders());
		confirmations.populateCurrentDate();

		// The status date is converted from the request's XML calendar, and the status code is the
		// enum's text form.
		confirmations.setStatusDate(DateUtils.toDate(paymentStatus.getDate()));
		confirmations.setStatusReason(paymentStatus.getReason());
		confirmations.setTxStatuses(new TxStatuses(paymentStatus.getStatus().toString()));
		confirmations.setTransactions(transactions);
		// Both send statuses start as NEW; sendNotifications later replaces the portal status, and
		// the aggregator status changes only when its error flag is set.
		confirmations.setTxConfirmSendStatusesBySendStatusAggr(new TxConfirmSendStatuses("NEW"));
		confirmations.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("NEW"));
		return confirmations;
	}

	/**
	 * Запись в БД данных о запросе
	 * 
	 * @param requestHeader
	 *            заголовок запроса
	 * @param stringRequest
	 *            текст запроса
	 * @return {@link Requests} -- объект DAO запроса
	 * @throws MerchantServiceException
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	private Requests storeRequest(HeaderRequestType requestHeader, String stringRequest) throws MerchantServiceException {
		// Проверка на уникальность запроса
		String requestUUID = requestHeader.getRequestUUID();
		// The request UUID is the key of the stored request record, so any UUID that was already
		// stored is rejected as a duplicate before any other check.
		Requests requestRecord = requestsDao.getById(requestUUID);
		if (requestRecord != null) {
			LOGGER.error(
					"\u0414\u0443\u0431\u043b\u0438\u0440\u0443\u044e\u0449\u0438\u0439 \u0437\u0430\u043f\u0440\u043e\u0441 - \u0437\u0430\u043f\u0440\u043e\u0441 \u0441 \u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u043e\u043c requestUUID='{}' " + "\u0443\u0436\u0435 \u0431\u044b\u043b \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d \u0441\u0438\u0441\u0442\u0435\u043c\u043e\u0439.",
					requestUUID);
			throw DUPLICATE_REQUEST_RESPONSE_RESULT;
		}
		// Проверка отправителя запроса
		String senderId = requestHeader.getSender().getId();

		// Sender checks run in a fixed order: the partner must exist, then be an acquirer, then be
		// active; the first failing check decides the result.
		Partners sender = partnersDao.getById(senderId);
		if (sender == null) {
			LOGGER.error("\u041d\u0435\u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u044b\u0439 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c \u0437\u0430\u043f\u0440\u043e\u0441\u0430. ('{}')", senderId);
			throw PARTNER_NOT_FOUND_RESPONSE_RESULT;
		}
		if (!sender.isAcquirer()) {
			LOGGER.error("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c \u0437\u0430\u043f\u0440\u043e\u0441\u0430 '{}' \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a \u043f\u043b\u0430\u0442\u0435\u0436\u043d\u044b\u0445 \u0441\u0435\u0440\u0432\u0438\u0441\u043e\u0432", senderId);
			throw PARTNER_NOT_ACQUIRER_RESPONSE_RESULT;
		}
		if (!sender.isActive()) {
			LOGGER.error("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d.");
			throw PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
		}
		// Изменение количество запросов от отправителя в ЕПШ, получателем
		// которого
		// является оператор услуг
		sender.increaseRequestQuantityTotal();

		// Проверка получателя запроса
		String recipientId = requestHeader.getRecipient().getId();
		// Checked after the sender's request counter has been increased; the recipient id must
		// equal the SPG_MERCHANT partner key.
		if (!(Partners.SPG_MERCHANT.equals(recipientId))) {
			LOGGER.error("\u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u0435\u043c \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u0415\u041f\u0428. \u041f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c - '{}'", recipientId);
			throw WRONG_RECIPIENT_RESPONSE_RESULT;
		}
		// Проверка доступности системы ЕПШ
		if (!partnersDao.getById(spgMerchant.getPartnersKey()).isActive()) {
			// The SPG partner is read from the database on every request, so it can be switched
			// off without a restart.
			LOGGER.error("\u0415\u041f\u0428 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d");
			throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
		}

		// Проверка инициатора запроса

        String initiatorId = null;
        // Initiator checks run only when an initiator with a non-empty id is given: it must exist,
        // be an aggregator and be active, in that order.
        if(requestHeader.getInitiator() !=null && !StringUtils.isEmpty(requestHeader.getInitiator().getId())){
            initiatorId = requestHeader.getInitiator().getId();
            Partners initiator = partnersDao.getById(initiatorId);
            if(initiator == null){
                LOGGER.error("\u0418\u043d\u0438\u0446\u0438\u0430\u0442\u043e\u0440 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d. \u0418\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0438\u043d\u0438\u0446\u0438\u0430\u0442\u043e\u0440\u0430 - '{}'",initiatorId);
                throw INITIATOR_NOT_FOUND_RESPONSE_RESULT;
            }
            if(!initiator.isAggregator())
            {
                LOGGER.error("\u0418\u043d\u0438\u0446\u0438\u0430\u0442\u043e\u0440 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 {} \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0430\u0433\u0440\u0435\u0433\u0430\u0442\u043e\u0440\u043e\u043c \u043d\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u0439 \u0438 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0443\u0441\u043b\u0443\u0433",initiatorId);
                throw INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT;
            }
            if(!initiator.isActive())
            {
                LOGGER.error("\u0418\u043d\u0438\u0446\u0438\u0430\u0442\u043e\u0440 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d");
                throw INITIATOR_NOT_ACTIVE_RESPONSE_RESULT;
            }
        }


		// The request record and its headers share the request UUID as key, so a later request
		// with the same UUID fails the duplicate check above.
		requestRecord = new Requests();
		requestRecord.setInsertDate(new Date());
		requestRecord.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
		requestRecord.setRequest(stringRequest);
		requestRecord.setRequestsKey(requestUUID);
		requestRecord.makeConfirmPayment();
		// Partner links are set as new Partners objects holding only the id, not as the entities
		// loaded above.
		Headers headers = new Headers();
		headers.setVersion(requestHeader.getVersion().value());
		headers.setInsertDate(new Date());
		headers.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
		headers.setGuid(requestUUID);
		headers.setPartnersByRecipientId(new Partners(recipientId));
		headers.setPartnersBySenderId(new Partners(senderId));
        if(initiatorId != null){
            headers.setPartnersByInitiatorId(new Partners(initiatorId));
        }
		// Both directions of the request–headers link are set before the request is saved, and the
		// headers are saved after it.
		headers.setRequests(requestRecord);
		requestRecord.setHeaders(headers);
		requestsDao.save(requestRecord);
		headersDao.save(headers);
		return requestRecord;
	}

	/**
	 * Builds the answer for success and for every business or system result alike; it can throw
	 * JAXBException or IOException while serializing the answer for storage, which confirmPayment
	 * turns into the system fault.
	 */
	private ConfirmPaymentResponseType buildResponse(HeaderRequestType requestHeader, Requests requests,
			PartnerTestResults partnerTestResults, ResultResponseType result) throws JAXBException, IOException {
		// Генерация ответа
		ConfirmPaymentResponseType response = new ConfirmPaymentResponseType();
		// The caller's header is echoed back unchanged, while the response header names the caller
		// as recipient and this system as sender, with a new random response UUID.
		response.setRequestHeader(requestHeader);

		HeaderResponseType responseHeader = new HeaderResponseType();
		responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
		responseHeader.setResponseUUID(UUID.randomUUID().toString());
		responseHeader.setRecipient(requestHeader.getSender());
		responseHeader.setSender(spgSender);

		response.setResponseHeader(responseHeader);
		response.setResponseResult(result);

		// Only a request stored by storeRequest is updated, so a rejected duplicate never
		// overwrites the original record's answer.
		if (requests != null) {
			String xmlResponse = jaxbUtil
					.jaxbObjectToStr(merchantObjectFactory.createConfirmPaymentResponse(response));
			requests.setResponse(xmlResponse);
			// The result code must be numeric text, since it is stored as an integer message code;
			// "0" is stored as 0.
			requests.setMessageCode(Integer.parseInt(result.getResultCode()));
			requestsDao.update(requests);
		}

        // Test mode is read again on each response; the test result is written only when one was
        // bound to this request.
        if (Boolean.TRUE.equals(Boolean.valueOf(systemPropertiesDao.getById(SystemProperties.TEST_MODE).getValue()))) {
            storeTestResult(requestHeader, requests, partnerTestResults, result);
        }

		return response;
	}

    /**
     * Maps the reported status to the test phase codes it may match: DECL to "0402", APRP to
     * "0302", PROC to "0301" or "0401".
     */
    private List<String> definePossibleTestPhases(PaymentStatusCode status) {
        if (PaymentStatusCode.DECL.equals(status)) {
            return Arrays.asList("0402");
        }
        if (PaymentStatusCode.APRP.equals(status)) {
            return Arrays.asList("0302");
        }
        if (PaymentStatusCode.PROC.equals(status)) {
            return Arrays.asList("0301", "0401");
        }
        // Any other status yields an empty list, which makes getPartnerTestResult return null so
        // no test result is tracked.
        return new ArrayList<>();
    }

    private PartnerTestResults getPartnerTestResult(String senderId, String paymentUUID,
                                       List<String> testPhases) throws MerchantServiceException {
        // Returns null, so nothing is tracked, when no phase fits the status, when there is no
        // payment UUID, or when the sender is not a testing partner.
        if (testPhases.isEmpty() || paymentUUID == null) {
            return null;
        }
        Partners partners = partnersDao.getById(senderId);
        if (!partners.isTestingPartner()) {
            return null;
        }

        List<PartnerTestResults> testResults = partnerTestResultsDao.searchByPhaseAndResourceId(testPhases, paymentUUID);
        // Exactly one stored result must match the candidate phases and the payment UUID; zero
        // matches or several matches reject the request.
        if (testResults.size() != 1) {
            throw COULD_NOT_DEFINE_TEST_PHASE_RESPONSE_RESULT;
        }

        // The found phase is advanced before checking. For example, a PROC matching a "0301"
        // result switches to the partner's "0302" result, and an APRP matching "0302" switches to
        // "0303". The second check looks at the phase originally found, so each request advances
        // by one step only.
        PartnerTestResults testResult = testResults.get(0);
        String phaseCode = testResult.getTestPhases().getCode();
        // переходим на "следующую" фазу
        if ("0301".equals(phaseCode)) {
            testResult = partners.findByPhaseCode("0302");
        } else if ("0401".equals(phaseCode)) {
            testResult = partners.findByPhaseCode("0402");
        }
        if ("0302".equals(phaseCode)) {
            testResult = partners.findByPhaseCode("0303");
        } else if ("0402".equals(phaseCode)) {
            testResult = partners.findByPhaseCode("0403");
        }

        // The run check is made on the advanced phase; if the partner may not run it yet, the
        // request is rejected.
        phaseCode = testResult.getTestPhases().getCode();
        if (!partners.isRunAllowed(phaseCode)) {
            throw UNCOMPLETED_TEST_PHASE_RESPONSE_RESULT;
        }

        // The payment UUID is stored on the result that storeTestResult updates after the response
        // is built.
        testResult.setResourceId(paymentUUID);
        return testResult;
    }

    private void storeTestResult(HeaderRequestType requestHeader, Requests requests,
                                 PartnerTestResults testResult, ResultResponseType result) {
        // A result exists only when storeRequest succeeded, so the request record used below is
        // never null here.
        if (testResult == null) {
            return;
        }
        String senderId = requestHeader.getSender().getId();
        Partners partners = partnersDao.getById(senderId);
        if (partners == null) {
            return;
        }

        // The testing flag is read again here; the stored request and response texts and the
        // result code and text are copied into the test result.
        if (partners.isTestingPartner()) {
            testResult.setRequestText(requests.getRequest());
            testResult.setResponseText(requests.getResponse());
            testResult.setResultText(result.getResultText());
            String resultCode = result.getResultCode();
            testResult.setResultCode(resultCode);
            testResult.setTestDate(new Date());
            // Result code "0" marks the phase COMPLETED; any other code marks it ERROR.
            if ("0".equals(resultCode)) {
                testResult.setTestResultStatuses(new TestResultStatuses("COMPLETED"));
            } else {
                testResult.setTestResultStatuses(new TestResultStatuses("ERROR"));
            }

            partnerTestResultsDao.update(testResult);
        }
    }

}
