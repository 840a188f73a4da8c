/*
 * Handles a register-payment web-service call. It checks the request header against partner
 * records, saves the request with its header, and then saves the payment transaction with its
 * supplier bank details and optional payer contacts. When the sender is a broker, it also forwards
 * the payment to the recipient acquirer's SOAP endpoint. registerPayment calls storeRequest and
 * then storePayment, and turns any failure into a result response through buildResponse, which
 * also writes the serialized response back onto the stored request. A per-thread flag set during
 * the header checks tells storePayment whether to forward, and it is cleared after every call.
 */
package ru.mirono.spg.merchant.operation;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.bind.JAXBException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.service.common.v1.ContactType;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.NotificationInfoType;
import ru.mirono.schemas.spg.service.common.v1.PayerContactInfoType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.AddressesDao;
import ru.mirono.spg.dbaccess.dao.BanksDao;
import ru.mirono.spg.dbaccess.dao.BudgetIndexesDao;
import ru.mirono.spg.dbaccess.dao.PayerContactsDao;
import ru.mirono.spg.dbaccess.dao.PayerInfosDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxSupplierOrgInfosDao;
import ru.mirono.spg.dbaccess.model.Accounts;
import ru.mirono.spg.dbaccess.model.Addresses;
import ru.mirono.spg.dbaccess.model.Banks;
import ru.mirono.spg.dbaccess.model.Headers;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PayerContactKinds;
import ru.mirono.spg.dbaccess.model.PayerContacts;
import ru.mirono.spg.dbaccess.model.PayerInfos;
import ru.mirono.spg.dbaccess.model.Requests;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxSupplierOrgInfos;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;

/**
 * A Spring singleton shared by all request threads. Per-call broker mode is therefore kept in a
 * ThreadLocal rather than a plain field, and the result and exception objects built in init are
 * reused by every request.
 */
@Component
public class RegisterPaymentOperation extends BaseOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(RegisterPaymentOperation.class);

	@Resource
	private TransactionsDao transactionsDao;

	@Resource
	private BudgetIndexesDao budgetIndexesDao;

	@Resource
	private TxSupplierOrgInfosDao txSupplierOrgInfosDao;

	@Resource
	private BanksDao banksDao;

	@Resource
	private AddressesDao addressesDao;

	@Resource
	private PayerInfosDao payerInfosDao;

	@Resource
	private PayerContactsDao payerContactsDao;

	/**
	 * One proxy serves every forwarded call. storePayment sets its endpoint address and receive
	 * timeout just before each call, so the proxy keeps the values from the last acquirer it
	 * called.
	 */
	@Resource
	private AcquirerServiceInterface acquirerServiceClient;

	/**
	 * Filled once by init from message codes. Each MerchantServiceException below is thrown as the
	 * same instance on every request, so its stack trace is the one captured in init.
	 */
	private ResultResponseType SUCCESS;
	private ResultResponseType RESPONSE_RESULT_SYSTEM_EXCEPTION;
	private ResultResponseType RESPONSE_RESULT_ACQUIRER_SYSTEM_EXCEPTION;
	private FaultResponse FAULT_SYSTEM_EXCEPTION;
	private MerchantServiceException DUPLICATE_REQUEST_RESPONSE_RESULT;
	private MerchantServiceException PARTNER_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException PARTNER_NOT_PORTAL_AND_NOT_BROKER_RESPONSE_RESULT;
	private MerchantServiceException WRONG_RECIPIENT_RESPONSE_RESULT;
	private MerchantServiceException RECIPIENT_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException RECIPIENT_NOT_ACTIVE_RESPONSE_RESULT;
	private MerchantServiceException RECIPIENT_NOT_ACQUIRER_RESPONSE_RESULT;
	private MerchantServiceException INITIATOR_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException INITIATOR_NOT_ACTIVE_RESPONSE_RESULT;
	private MerchantServiceException INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT;
	private MerchantServiceException SPG_NOT_ACTIVE_RESPONSE_RESULT;
	private MerchantServiceException PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
	private MerchantServiceException DUPLICATE_PAYMENT_RESPONSE_RESULT;
	private MerchantServiceException NOTIFICATION_PARTNER_NOT_FOUND_RESPONSE_RESULT;
	private MerchantServiceException NOTIFICATION_PARTNER_NOT_IS_RU_RESPONSE_RESULT;
	private MerchantServiceException NOTIFICATION_PARTNER_NOT_ACTIVE_RESPONSE_RESULT;

	/**
	 * Prefix of the local payment page. The payment UUID is appended to it, so a prefix P and UUID
	 * U give the form URL P+U.
	 */
	private String PAYMENT_START_URL;

	/**
	 * Runs once after injection. It loads the SPG merchant partner through the inherited
	 * partnersDao to build spgSender, which is used as the sender of every response header and
	 * forwarded request. buildResponse and storePayment need spgSender and PAYMENT_START_URL, so
	 * this must complete before any call.
	 */
	@Transactional
	@PostConstruct
	public void init() {

		spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
		spgSender = new SystemType();
		spgSender.setId(spgMerchant.getPartnersKey());
		spgSender.setShortName(spgMerchant.getShortName());

		SUCCESS = messagesUtil.createResponseType(getMessage(0));
		RESPONSE_RESULT_SYSTEM_EXCEPTION = messagesUtil.createResponseType(getMessage(20004));
		RESPONSE_RESULT_ACQUIRER_SYSTEM_EXCEPTION = messagesUtil.createResponseType(getMessage(20018));
		DUPLICATE_REQUEST_RESPONSE_RESULT = messagesUtil.createException(getMessage(20005));
		PARTNER_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(20006));
		PARTNER_NOT_PORTAL_AND_NOT_BROKER_RESPONSE_RESULT = messagesUtil.createException(getMessage(20007));
		WRONG_RECIPIENT_RESPONSE_RESULT = messagesUtil.createException(getMessage(20008));
		RECIPIENT_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(20014));
		RECIPIENT_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(20015));
		RECIPIENT_NOT_ACQUIRER_RESPONSE_RESULT = messagesUtil.createException(getMessage(20016));
		SPG_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(20011));
		PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(20010));
		INITIATOR_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(20009));
		INITIATOR_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(20012));
		INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT = messagesUtil.createException(getMessage(20013));
		DUPLICATE_PAYMENT_RESPONSE_RESULT = messagesUtil.createException(getMessage(20017));
		NOTIFICATION_PARTNER_NOT_FOUND_RESPONSE_RESULT = messagesUtil.createException(getMessage(20019));
		NOTIFICATION_PARTNER_NOT_IS_RU_RESPONSE_RESULT = messagesUtil.createException(getMessage(20020));
		NOTIFICATION_PARTNER_NOT_ACTIVE_RESPONSE_RESULT = messagesUtil.createException(getMessage(20021));

		FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));

		PAYMENT_START_URL = systemPropertiesDao
				.getById(SystemPropertiesDao.SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_START_CODE).getValue();
	}

	/**
	 * The inner try handles business outcomes and always produces a response. The outer try turns
	 * failures inside the inner catch blocks into FAULT_SYSTEM_EXCEPTION, while acquirer faults
	 * pass through unchanged.
	 */
	@Transactional
	public RegisterPaymentMerchantResponseType registerPayment(RegisterPaymentRequestType request,
															   WebServiceContext context)
			throws FaultResponse {
		RegisterPaymentMerchantResponseType response;
		try {

			// Stays null if storeRequest throws. buildResponse then skips writing the response to
			// the database because no request row exists.
			Requests requests = null;

			HeaderRequestType requestHeader = request.getRequestHeader();

			try {
				// Получаем XML-текст запроса для последующего сохранения в БД
				String requestString = (String) context.getMessageContext().get("requestString");
				// Сохранение запроса в БД
				requests = storeRequest(requestHeader, requestString);
				// Must follow storeRequest on the same thread, because storePayment reads the
				// broker flag that storeRequest may have set.
				response = storePayment(request, requests);

			} catch (MerchantServiceException me) {

				LOGGER.error(me.getMessage(), me);

				// В случае дублирующего платежа генерируем ответ с редиректом на страницу погашения
				if (String.valueOf(20017).
						equals(me.getResultResponse().getResultCode())) {
					response = buildResponse(requestHeader, requests, me.getResultResponse(),
							request.getPaymentDetails().getPaymentUUID());
				}
				// Во всех прочих случаях генерируем обычный ответ об ошибке
				else {
					response = buildResponse(requestHeader, requests, me.getResultResponse());
				}

			} catch (FaultResponse fe) {
				// The acquirer's fault, rethrown by storePayment, goes on to the caller.
				throw fe;
			} catch (Exception e) {
				// Any other failure, such as a database error or a null field in the request, is
				// reported as the system-exception result code rather than a fault.
				LOGGER.error(e.getMessage(), e);
				response = buildResponse(requestHeader, requests, RESPONSE_RESULT_SYSTEM_EXCEPTION);
			} finally {
				// Clears the flag so the next request served by this pooled thread does not start
				// in broker mode. The outer finally clears it again.
				resetBroker();
			}


		} catch (Exception ex) {
			// Apart from the header read and the acquirer's fault rethrown above, the only code here
			// that can throw is the buildResponse call in an inner catch block, for example when
			// serializing or updating the stored request fails.
			if (ex instanceof FaultResponse) {
				// An acquirer fault rethrown from the inner block reaches the caller unchanged.
				throw (FaultResponse) ex;
			}
			LOGGER.error(ex.getMessage(), ex);
			// The shared fault carries no detail of the cause, which is kept only in the log.
			throw FAULT_SYSTEM_EXCEPTION;
		} finally {
			resetBroker();
		}
		return response;
	}

	/**
	 * Регистрация платежа
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = {Exception.class})
	private RegisterPaymentMerchantResponseType storePayment(RegisterPaymentRequestType request, Requests requests)
			throws MerchantServiceException, FaultResponse, JAXBException, IOException {

		// Saves the transaction and its child rows, then optionally forwards to the acquirer. It
		// needs the Requests row returned by storeRequest, whose Headers supply the sender and
		// recipient.
		RegisterPaymentMerchantResponseType result;

		PaymentDetailsType paymentDetails = request.getPaymentDetails();

		// A payment UUID already in the database stops registration here. The request row is
		// already saved, and registerPayment answers this error with a redirect to the existing
		// payment.
		Transactions payment = transactionsDao.getById(paymentDetails.getPaymentUUID());

		if (payment != null) {
			LOGGER.error("Платежные реквизиты уже зарегистрированы в системе. '{}'", paymentDetails.getPaymentUUID());
			throw DUPLICATE_PAYMENT_RESPONSE_RESULT;
		}

		Transactions transactions = new Transactions();
		// Версию просто сохранем из документа
		transactions.setVersion(paymentDetails.getVersion().value());

		// Never null here, because storeRequest either returns a record with linked Headers or
		// throws.
		Headers txHeader = requests.getHeaders();
		transactions.setHeaders(txHeader);
		// The request's sender partner becomes the owner of the transaction.
		transactions.setPartners(txHeader.getPartnersBySenderId());

		Date insertDate = new Date();

		transactions.setInsertDate(insertDate);
		// Insert and status dates share one timestamp, so a new transaction shows no status change
		// yet.
		transactions.setStatusDate(insertDate);
		transactions.setRegisterStatus();

		String returnURL = request.getReturnURL();
		transactions.setSpReturnUrl(returnURL);

		// The inherited mapper copies the remaining payment fields, including budget indexes and
		// supplier details, onto the transaction.
		mapper.map(paymentDetails, transactions);

		transactions.assignTransactions();

		// Child rows are saved before the transaction that refers to them.
		if (transactions.getBudgetIndexes() != null) {
			budgetIndexesDao.save(transactions.getBudgetIndexes());
		}

		TxSupplierOrgInfos supplierOrgInfos = transactions.getTxSupplierOrgInfos();
		if (supplierOrgInfos != null) { // возможно отсутствие реквизитов получателя
			// When supplier details are present, an account with a bank is assumed to exist.
			Accounts account = supplierOrgInfos.getAccounts();
			Banks banks = account.getBanks();
			banks.assignParentEntity();
			Addresses addresses = banks.getAddresses();
			// The bank address is optional; when present it is saved before the bank, and the bank
			// before the supplier record.
			if (addresses != null) {
				addresses.assignParentEntity();
				addressesDao.save(addresses);
			}
			banksDao.save(banks);
		}

		txSupplierOrgInfosDao.save(supplierOrgInfos);
		// Saved last, after every entity it refers to.
		transactionsDao.save(transactions);

		// Реквизиты ИС - получателя оповещений и контактная информация ПУ
		NotificationInfoType notificationInfo = request.getNotificationInfo();
		// Notification info is optional. If it is present, the partner must exist, have the isRu
		// flag and be active, checked in that order. A failure here is thrown after the
		// transaction rows above were saved.
		if (notificationInfo != null) {
			SystemType notificationSystemJAXB = notificationInfo.getNotificationSystem();
			String notificationSystemId = notificationSystemJAXB.getId();

			Partners notificationSystem = partnersDao.getById(notificationSystemId);

			if (notificationSystem == null) {
				LOGGER.error("Незарегистрированная Информационная система рассылки уведомлений. ('{}')",
						notificationSystemId);
				throw NOTIFICATION_PARTNER_NOT_FOUND_RESPONSE_RESULT;
			}
			if (!notificationSystem.isIsRu()) {
				LOGGER.error("Информационная система рассылки уведомлений '{}' не является Информационной системой " +
						"рассылки уведомлений", notificationSystemId);
				throw NOTIFICATION_PARTNER_NOT_IS_RU_RESPONSE_RESULT;
			}
			if (!notificationSystem.isActive()) {
				LOGGER.error("Информационная система рассылки уведомлений заблокирована.");
				throw NOTIFICATION_PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
			}

			PayerContactInfoType payerContactInfo = notificationInfo.getPayerContactInfo();

			// One payer-info row links the portal's payer id, the notification partner and the
			// transaction.
			PayerInfos payerInfo = new PayerInfos();
			payerInfo.setSpId(payerContactInfo.getSpID());
			payerInfo.setPartners(notificationSystem);
			payerInfo.setTransactions(transactions);
			payerInfosDao.save(payerInfo);

			if (payerContactInfo.getContacts() != null) {
				// Each contact gets a fresh random GUID. Its kind is stored by the enum constant's
				// name.
				for (ContactType contactJAXB : payerContactInfo.getContacts().getContact()) {
					PayerContacts payerContact = new PayerContacts();
					payerContact.setGuid(UUID.randomUUID().toString());
					payerContact.setPayerInfos(payerInfo);
					payerContact.setPayerContactKinds(new PayerContactKinds(contactJAXB.getKind().name()));
					payerContact.setContactValue(contactJAXB.getContactValue());
					payerContact.setContactComment(contactJAXB.getComment());

					payerContactsDao.save(payerContact);
				}
			}
		}

		// Если мы работаем в режиме "платежный агент"
		RegisterPaymentAcquirerResponseType brokerResponse = null;
		// Stays SUCCESS unless the acquirer call fails with something other than a fault.
		ResultResponseType resultResponse = SUCCESS;
		try {
			// True only when storeRequest found that the sender is a broker.
			if (isBroker()) {
				// The acquirer is re-read by the recipient key. If it is missing, inactive or has
				// a blank URL, no call is made, brokerResponse stays null and the local start URL
				// is used.
				Partners acquirer = partnersDao.getById(transactions.getHeaders()
						.getPartnersByRecipientId().getPartnersKey());

				// Вызываем ППС только в случае если он задан, активен и у него есть URL
				if (acquirer != null && acquirer.isActive() &&
						!StringUtils.isEmpty(acquirer.getServiceEndpointUrl())) {
					// Формируем запрос аналогичный запросу СП, но с актуальными Реквизитами
					RegisterPaymentRequestType brokerRequest = new RegisterPaymentRequestType();

					// A fresh header is built with SPG as sender, a new request UUID and a fixed
					// version. The recipient is copied from the incoming request.
					HeaderRequestType requestHeader = new HeaderRequestType();
					requestHeader.setSender(spgSender);
					requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
					requestHeader.setRequestUUID(UUID.randomUUID().toString());
					requestHeader.setVersion(VersionPOCode.V_1_16_2);
					requestHeader.setRecipient(request.getRequestHeader().getRecipient());
					brokerRequest.setRequestHeader(requestHeader);

					// This clears the signature on the same payment-details object as the incoming
					// request, so the request object itself changes too.
					paymentDetails.setSignature(null);
					brokerRequest.setPaymentDetails(paymentDetails);
					brokerRequest.setReturnURL(returnURL);

					// Проставляем необходимые заголовки
					Map<String, Object> requestContext = ((BindingProvider) acquirerServiceClient).getRequestContext();
					// Вычитываем точку входа из БД
					requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
							acquirer.getServiceEndpointUrl());

					// Настройки клиента
					Client client = ClientProxy.getClient(acquirerServiceClient);
					// тайм-аут на выполнение операции - 60 секунд
					HTTPConduit http = (HTTPConduit) client.getConduit();
					// A new policy replaces the conduit's client settings on every call; 60000 ms
					// is the 60-second receive timeout.
					HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
					httpClientPolicy.setReceiveTimeout(60000);
					http.setClient(httpClientPolicy);

					brokerResponse = acquirerServiceClient.registerPayment(brokerRequest);
				}
			}
		} catch (ru.mirono.schemas.spg.acquirer.service.v1.FaultResponse faultResponse) {
			// The acquirer's fault is rewrapped with the same message, fault info and cause as the
			// merchant service's fault type. registerPayment passes it on to the caller.
			throw new FaultResponse(faultResponse.getMessage(), faultResponse.getFaultInfo(),
					faultResponse.getCause());
		} catch (Exception ex) {
			// Timeouts, connection errors and similar failures do not undo the local registration.
			// The caller gets the acquirer-system-exception code and the local start URL.
			LOGGER.error("Ошибка вызова сервиса ППС", ex);
			resultResponse = RESPONSE_RESULT_ACQUIRER_SYSTEM_EXCEPTION;
		}

		// Build response
		result = buildResponse(request.getRequestHeader(), requests, resultResponse);
		if (brokerResponse != null) {
			// Переносим информацию из ответа ППС на нужные поля
			RegisterPaymentMerchantResultType resultMerchant = result.getResponseResult();
			// With an acquirer response, both the result and the form URL come from the acquirer
			// and replace the local values.
			resultMerchant.setResult(brokerResponse.getResponseResult().getResult());
			resultMerchant.setFormURL(brokerResponse.getResponseResult().getFormURL());
		} else {
			// Without an acquirer response, for example a prefix P and payment UUID U give the
			// form URL P+U.
			result.getResponseResult().setFormURL(PAYMENT_START_URL + transactions.getPaymentUuid());
		}

		return result;
	}

	/**
	 * Регистрация запроса
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = {Exception.class})
	private Requests storeRequest(HeaderRequestType requestHeader, String stringRequest)
			throws MerchantServiceException {

		// Проверка уникальности RequestUUID
		String requestUUID = requestHeader.getRequestUUID();
		// The inherited requestsDao rejects a reused requestUUID before any partner check, so a
		// repeat gets the duplicate-request code no matter who sends it.
		Requests requestRecord = requestsDao.getById(requestUUID);
		if (requestRecord != null) {
			LOGGER.error("Дублирующий запрос - запрос с идентификатором requestUUID='{}' уже был обработан " +
					"системой.", requestUUID);
			throw DUPLICATE_REQUEST_RESPONSE_RESULT;
		}

		// Проверка отправителя
		String senderId = requestHeader.getSender().getId();
		// The sender must exist, be a portal or a broker, and be active. The checks run in that
		// order, so the first rule broken decides the code returned.
		Partners sender = partnersDao.getById(senderId);
		if (sender == null) {
			LOGGER.error("Незарегистрированный отправитель запроса. ('{}')", senderId);
			throw PARTNER_NOT_FOUND_RESPONSE_RESULT;
		}
		if (!sender.isPortal() && !sender.isBroker()) {
			LOGGER.error("Отправитель запроса '{}' не является порталом предоставления услуг и не платежным " +
					"брокером", senderId);
			throw PARTNER_NOT_PORTAL_AND_NOT_BROKER_RESPONSE_RESULT;
		}
		if (!sender.isActive()) {
			LOGGER.error("Отправитель запроса заблокирован.");
			throw PARTNER_NOT_ACTIVE_RESPONSE_RESULT;
		}

		String recipientId = requestHeader.getRecipient().getId();

		// Portal is tested first, so a sender flagged as both portal and broker follows the portal
		// rules and never turns on broker mode.
		if (sender.isPortal()) {
			if (!Partners.SPG_MERCHANT.equals(recipientId)) {
				LOGGER.error("Получателем запроса может быть только ЕПШ. Получатель - '{}'", recipientId);
				throw WRONG_RECIPIENT_RESPONSE_RESULT;
			}
			// The active status is re-read from the database rather than taken from spgMerchant
			// loaded in init, so blocking SPG takes effect without a restart.
			if (!partnersDao.getById(spgMerchant.getPartnersKey()).isActive()) {
				LOGGER.error("ЕПШ временно недоступен");
				throw SPG_NOT_ACTIVE_RESPONSE_RESULT;
			}
		} else if (sender.isBroker()) {
			// A broker's recipient must exist, be an acquirer and be active, checked in that
			// order.
			Partners recipient = partnersDao.getById(recipientId);
			if (recipient == null) {
				LOGGER.error("Получатель запроса '{}' не найден", recipientId);
				throw RECIPIENT_NOT_FOUND_RESPONSE_RESULT;
			}
			if (!recipient.isAcquirer()) {
				LOGGER.error("Получатель запроса '{}' не является поставщиком платежных " +
						"сервисов", recipientId);
				throw RECIPIENT_NOT_ACQUIRER_RESPONSE_RESULT;
			}
			if (!recipient.isActive()) {
				LOGGER.error("Получатель запроса '{}' заблокирован", recipientId);
				throw RECIPIENT_NOT_ACTIVE_RESPONSE_RESULT;
			}
			// SPG будет работать в режиме "Платежный агент"
			setIsBroker();
		}

		// Проверка данных инициатора запроса
		String initiatorId = null;
		// The initiator is optional. A missing initiator or an empty id skips every initiator
		// check and leaves initiatorId null.
		if (requestHeader.getInitiator() != null && !(StringUtils.isEmpty(requestHeader.getInitiator().getId()))) {
			initiatorId = requestHeader.getInitiator().getId();

			Partners initiator = partnersDao.getById(initiatorId);
			if (initiator == null) {
				LOGGER.error("Инициатор запроса не найден. Иентификатор инициатора - '{}'", initiatorId);
				throw INITIATOR_NOT_FOUND_RESPONSE_RESULT;
			}
			if (!initiator.isAggregator()) {
				LOGGER.error("Инициатор запроса {} не является агрегатором начислений и предложений услуг",
						initiatorId);
				throw INITIATOR_IS_NOT_AGGREGATOR_RESPONSE_RESULT;
			}
			if (!initiator.isActive()) {
				LOGGER.error("Инициатор запроса заблокирован");
				throw INITIATOR_NOT_ACTIVE_RESPONSE_RESULT;
			}
		}

		// Сохранение запроса в бд
		requestRecord = new Requests();

		requestRecord.setInsertDate(new Date());
		// The sender's creation time is kept separately from the server-side insert date.
		requestRecord.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
		requestRecord.setRequest(stringRequest);
		requestRecord.setRequestsKey(requestUUID);
		requestRecord.makRegisterPayment();

		Headers headers = new Headers();
		headers.setVersion(requestHeader.getVersion().value());
		headers.setInsertDate(new Date());
		headers.setCreateDateTime(DateUtils.toDate(requestHeader.getCreateDateTime()));
		// The header row is keyed by the same requestUUID as the request row.
		headers.setGuid(requestUUID);
		// The partners are referenced by id only, through new Partners instances, instead of the
		// loaded entities.
		headers.setPartnersByRecipientId(new Partners(recipientId));
		headers.setPartnersBySenderId(new Partners(senderId));
		if (initiatorId != null) {
			headers.setPartnersByInitiatorId(new Partners(initiatorId));
		}
		headers.setRequests(requestRecord);
		// The link is set on both sides before saving, and the request is saved before its header.
		requestRecord.setHeaders(headers);

		requestsDao.save(requestRecord);
		headersDao.save(headers);

		return requestRecord;
	}

	/**
	 * Echoes the request header and addresses a new response header back to the sender, with SPG
	 * as sender and a new UUID. If a stored request exists, the serialized response and the
	 * numeric result code are written to it. A non-numeric code would throw NumberFormatException
	 * from parseInt.
	 */
	private RegisterPaymentMerchantResponseType buildResponse(HeaderRequestType requestHeader,
															  Requests requests, ResultResponseType result)
			throws JAXBException, IOException {
		RegisterPaymentMerchantResponseType response = new RegisterPaymentMerchantResponseType();

		// Request header
		response.setRequestHeader(requestHeader);

		// Response header
		HeaderResponseType responseHeader = new HeaderResponseType();
		responseHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
		responseHeader.setResponseUUID(UUID.randomUUID().toString());
		responseHeader.setRecipient(requestHeader.getSender());
		responseHeader.setSender(spgSender);

		response.setResponseHeader(responseHeader);

		RegisterPaymentMerchantResultType responseResult = new RegisterPaymentMerchantResultType();
		responseResult.setResult(result);
		response.setResponseResult(responseResult);

		if (requests != null) {
			requests.setResponse(jaxbUtil.jaxbObjectToStr(merchantObjectFactory.createRegisterPaymentResponse(
					response)));
			requests.setMessageCode(Integer.parseInt(result.getResultCode()));
			requestsDao.update(requests);
		}

		return response;
	}

	private RegisterPaymentMerchantResponseType buildResponse(HeaderRequestType requestHeader,
															  Requests requests, ResultResponseType result,
															  String paymentId)
			throws JAXBException, IOException {
		RegisterPaymentMerchantResponseType response = buildResponse(requestHeader, requests, result);
		// The form URL is added after the base method has stored the response, so the stored copy
		// has no form URL.
		response.getResponseResult().setFormURL(PAYMENT_START_URL + paymentId);
		return response;
	}

	/**
	 * Unset on a new thread. isBroker treats unset and false alike as not broker.
	 */
	private ThreadLocal<Boolean> isBroker = new ThreadLocal<>();

	private void setIsBroker() {
		isBroker.set(true);
	}

	private boolean isBroker() {
		return Boolean.TRUE.equals(isBroker.get());
	}

	private void resetBroker() {
		isBroker.set(false);
	}

	/**
	 * Both are set in init and only read afterwards.
	 */
	private SystemType spgSender;
	private Partners spgMerchant;
}
