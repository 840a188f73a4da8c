/*
 * Serves the customer-facing payment pages for a transaction that already exists: choosing a
 * payment method and acquirer, registering the payment with that acquirer through PaymentContext,
 * taking acquirer confirmations and showing the resulting status. Each handler looks up the
 * transaction and partner records by id through the DAOs. On any invalid or unknown id it throws
 * RequestMethodException, which carries the view to render and a message key. paymentSubmit falls
 * back to paymentStart when the acquirer call fails, so the user gets the selection page again
 * with an error message recorded through MessageInfo. confirmPayment and simplePaymentStatus both
 * end in a redirect to payment-status, which picks whose status to display.
 */
package ru.mirono.spg.ui.control;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.ExternalProtocolSettingsDao;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.PaymentMethodsDao;
import ru.mirono.spg.dbaccess.dao.RatingsDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TransactionsDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesDao;
import ru.mirono.spg.dbaccess.dao.TxStatusesHistoryDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PaymentMethods;
import ru.mirono.spg.dbaccess.model.Ratings;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.TxStatuses;
import ru.mirono.spg.dbaccess.model.TxStatusesHistory;
import ru.mirono.spg.ui.exception.NoReturnUrlException;
import ru.mirono.spg.ui.exception.NotSuccessAcquirerCall;
import ru.mirono.spg.user.exception.RequestMethodException;
import ru.mirono.spg.ui.payment.PaymentContext;
import ru.mirono.spg.ui.util.MessageInfo;

/**
 * Holds no request state of its own, only injected beans. The request handlers other than index
 * run in a transaction that rolls back when any exception escapes them.
 */
@Controller
public class PaymentController {

	private static final Logger logger = LoggerFactory.getLogger(PaymentController.class);

	// DAOs
	@Resource
	private SystemPropertiesDao systemPropertiesDao;
	@Autowired
	private TransactionsDao transactionsDao;
	@Resource
	private TxStatusesHistoryDao txStatusesHistoryDao;
	@Autowired
	private PaymentMethodsDao paymentMethodsDao;
	@Autowired
	private PartnersDao partnersDao;
	@Autowired
	private TxStatusesDao txStatusesDao;
	@Autowired
	private TxConfirmationsDao txConfirmationsDao;
	@Autowired
	protected ExternalProtocolSettingsDao externalProtocolSettingsDao;
	@Autowired
	private RatingsDao ratingsDao;
	/**
	 * Records user-visible messages on the request, either as message keys or as ready text, for
	 * the rendered page to show.
	 */
	@Autowired
	private MessageInfo messageInfo;

	// mappers
	@Resource(name = "merchantDozerMapper")
	protected Mapper mapper;

	/**
	 * The only collaborator that talks to acquirers: paymentSubmit calls its registerPayment, and
	 * confirmPayment and paymentHandler call its confirmPayment.
	 */
	@Resource
	protected PaymentContext paymentContext;

	@PostConstruct
	@Transactional
	public void init() {
	}

	@RequestMapping("/index.html")
	public ModelAndView index() {
		return new ModelAndView("index");
	}

	/**
	 * Builds the payment method and acquirer selection page for a transaction. paymentSubmit also
	 * calls it again after a failed acquirer call.
	 */
	@RequestMapping(value = "/payment-start.html", method = RequestMethod.GET)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView paymentStart(@RequestParam(required = false, value = "paymentUUID") String paymentUUID,
			@RequestParam(required = false, value = "paymentMethodGuid") String paymentMethodGuid,
			@RequestParam(required = false, value = "searchText") String searchText, HttpServletRequest request) {

		logger.debug("paymentStart: paymentUUID='{}', paymentMethodGuid='{}'.", paymentUUID, paymentMethodGuid);

		ModelAndView modelAndView = new ModelAndView("paymentStart");
		// All failures here render the paymentStart view with the message key carried by the
		// exception.
		if (StringUtils.isBlank(paymentUUID)) {
			logger.error("Не передан идентификатор платежных реквизитов.");
			throw new RequestMethodException(modelAndView, "payment.start.payment.uuid.required");
		}

		List<PaymentMethods> paymentMethods = paymentMethodsDao.getAllActive();
		PaymentMethods paymentMethod = null;

		// With no method requested, the first active method is preselected. For example, active
		// methods [A, B] give paymentMethod A and A's guid.
		if (StringUtils.isBlank(paymentMethodGuid)) {
			if (CollectionUtils.isEmpty(paymentMethods)) {
				// With no active methods, paymentMethod stays null and the acquirer query below
				// receives an empty method guid.
				paymentMethodGuid = "";
			} else {
				paymentMethod = paymentMethods.get(0);
				paymentMethodGuid = paymentMethod.getGuid();
			}
		} else {
			// An explicitly requested method must exist and be active. It is checked before the
			// transaction, so a bad method guid is reported even when the UUID is also unknown.
			paymentMethod = paymentMethodsDao.getById(paymentMethodGuid);
			if (paymentMethod == null) {
				logger.error("Не найдена группа способов оплаты с идентификатором guid '{}'.", paymentMethodGuid);
				throw new RequestMethodException(modelAndView, "payment.method.payment.method.guid.not.found");
			}
			if (!paymentMethod.isActive()) {
				logger.error("Группа способов оплаты с идентификатором guid '{}' заблокирована.", paymentMethodGuid);
				throw new RequestMethodException(modelAndView, "payment.method.payment.method.guid.blocked");
			}
		}

		Transactions tx = transactionsDao.getById(paymentUUID);
		if (tx == null) {
			logger.error("Не найдены платежные реквизиты с идентификатором paymentUUID '{}'.", paymentUUID);
			throw new RequestMethodException(modelAndView, "payment.start.payment.uuid.not.found");
		}

		modelAndView.addObject("tx", tx);

		modelAndView.addObject("paymentMethods", paymentMethods);
		modelAndView.addObject("paymentMethod", paymentMethod);
		// The acquirer list depends on both the optional search text and the chosen method guid.
		// The two boolean arguments are passed unchanged.
		modelAndView.addObject("acquirers", partnersDao.findAllActive(false, false, searchText, paymentMethodGuid));
		// searchText goes back to the view only when it has content, so a blank search leaves the
		// attribute out.
		if (StringUtils.isNotBlank(searchText)) {
			modelAndView.addObject("searchText", searchText);
		}
		modelAndView.addObject("transactionAmount", tx.getAmount());
		// Exposes the system property value, converted to a Long, under the property's own name.
		modelAndView.addObject("SPG_WEB_RECIEVE_COMMISSION_TIME_LIMIT", Long
				.valueOf(systemPropertiesDao.getById(SystemProperties.SPG_WEB_RECIEVE_COMMISSION_TIME_LIMIT)
						.getValue()));

		return modelAndView;
	}

	/**
	 * Shows the status of one transaction as seen by one acquirer. confirmPayment and
	 * simplePaymentStatus redirect here.
	 */
	@RequestMapping(value = "/payment-status.html", method = RequestMethod.GET)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView paymentStatus(@RequestParam(required = false, value = "paymentUUID") String paymentUUID,
			@RequestParam(required = false, value = "acquirerId") String acquirerId, HttpServletRequest request) {

		logger.debug("paymentStatus: paymentUUID={}, aqcuirerID={}.", paymentUUID, acquirerId);

		ModelAndView modelAndView = new ModelAndView("paymentStatus");
		if (StringUtils.isBlank(paymentUUID)) {
			logger.error("Не передан идентификатор платежных реквизитов.");
			throw new RequestMethodException(modelAndView, "payment.status.payment.uuid.required");
		}

		Transactions tx = transactionsDao.getById(paymentUUID);
		if (tx == null) {
			logger.error("Не найдены платежные реквизиты с идентификатором paymentUUID '{}'.", paymentUUID);
			throw new RequestMethodException(modelAndView, "payment.status.payment.uuid.not.found");
		}

		// The acquirer id is required even though the transaction already names a partner, because
		// the displayed status depends on which acquirer is asking.
		if (StringUtils.isBlank(acquirerId)) {
			logger.error("Не передан идентификатор поставщика платежных сервисов.");
			throw new RequestMethodException(modelAndView, "payment.status.payment.acquirer.guid.required");
		}

		Partners requestPartner = partnersDao.getById(acquirerId);
		if (requestPartner == null) {
			logger.error("Не найден поставщик платежных сервисов с идентификатором guid '{}'.", acquirerId);
			throw new RequestMethodException(modelAndView, "payment.status.acquirer.not.found");
		}

		// By default the status message shows the transaction's current status name. The history
		// branch below may replace it.
		TxStatuses txStatus = tx.getTxStatuses();
		String status = txStatus.getName();

		Partners txPartner = tx.getPartners();
		// When the requesting acquirer is the one the transaction currently points at, the live
		// status is shown. The comparison uses the partner's key, which is the same id used for
		// getById above.
		if (txPartner != null && acquirerId.equals(txPartner.getPartnersKey())) {

			// текущий статус транзакции
			modelAndView.addObject("statusVal", txStatus.getCode());
			// Confirmation details are added only for the APRP status code: the latest APRP
			// confirmation's insert time, the requesting partner's name and the system identifier
			// of the confirmed payment info.
			if ("APRP".equals(tx.getTxStatuses().getCode())) {
				TxConfirmations txConfirm = txConfirmationsDao.getLatestConfirmation(paymentUUID, acquirerId, "APRP");
				if (txConfirm != null) {
					modelAndView.addObject("statusPmntInsertDate",
							DateUtils.format(txConfirm.getInsertDate(), "dd.MM.yyyy HH:mm:ss"));
					modelAndView.addObject("statusPmntBankName", requestPartner.getName());
					modelAndView.addObject("statusPmntUIP",
							txConfirm.getPaymentConfirms().getPaymentInfos().getSystemIdentifier());
				}
			}
		} else {
			// For any other acquirer, its most recent history entry for this transaction supplies
			// the status. When no history entry exists, statusVal is not set and the message keeps
			// the transaction's current status name.
			TxStatusesHistory historyStatus = txStatusesHistoryDao.getLatestTransactionHistoryStatus(paymentUUID,
					acquirerId);
			if (historyStatus != null) {
				if ("APRP".equals(historyStatus.getTxStatuses().getCode())) {
					TxConfirmations txConfirm = txConfirmationsDao.getLatestConfirmation(paymentUUID, acquirerId, "APRP");
					if (txConfirm != null) {
						modelAndView.addObject("statusPmntInsertDate",
								DateUtils.format(txConfirm.getInsertDate(), "dd.MM.yyyy HH:mm:ss"));
						modelAndView.addObject("statusPmntBankName", requestPartner.getName());
						modelAndView.addObject("statusPmntUIP",
								txConfirm.getPaymentConfirms().getPaymentInfos().getSystemIdentifier());
					}
				}

				status = historyStatus.getTxStatuses().getName();
				//текущий статус транзакции
				modelAndView.addObject("statusVal", historyStatus.getTxStatuses().getCode());
			} 

		}
		modelAndView.addObject("acquirerStatus", requestPartner);

		// ratingExist is set only when this acquirer already has a rating for this transaction.
		// Otherwise the attribute is absent.
		Ratings rating = ratingsDao.getByPartnerAndTx(acquirerId, paymentUUID);
		if(rating != null) {
			modelAndView.addObject("ratingExist", true);
		}
		
		// The chosen status name is passed as ready message text, not as a message key.
		messageInfo.addMessageTextStatus(request, status, MessageInfo.TYPE_INFO);
		modelAndView.addObject("tx", tx);

		return modelAndView;
	}

	/**
	 * Validates the selected method and acquirer, then registers the payment with the acquirer and
	 * sends the user to the view returned for it.
	 */
	@RequestMapping(value = "/paymentSubmit.html", method = RequestMethod.POST)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView paymentSubmit(@RequestParam(required = false, value = "paymentUUID") String paymentUUID,
			@RequestParam(required = false, value = "acquirerGuid") String acquirerGuid,
			@RequestParam(required = false, value = "paymentMethodGuid") String paymentMethodGuid,
			HttpServletRequest request) {
		logger.debug("paymentMethodGuid=" + paymentMethodGuid);
		logger.debug("paymentUUID=" + paymentUUID);
		logger.debug("acquirerGuid=" + acquirerGuid);

		// Validation failures render the selection page. Its model is empty here because
		// paymentStart has not run.
		ModelAndView modelAndView = new ModelAndView("paymentStart");
		if (StringUtils.isBlank(paymentUUID)) {
			logger.error("Не передан идентификатор платежных реквизитов.");
			throw new RequestMethodException(modelAndView, "payment.submit.payment.uuid.required");
		}

		Transactions tx = transactionsDao.getById(paymentUUID);
		if (tx == null) {
			logger.error("Не найдены платежные реквизиты с идентификатором paymentUUID '{}'.", paymentUUID);
			throw new RequestMethodException(modelAndView, "payment.submit.payment.uuid.not.found");
		}

		if (StringUtils.isBlank(paymentMethodGuid)) {
			logger.error("Не передан идентификатор группы способов оплаты.");
			throw new RequestMethodException(modelAndView, "payment.submit.payment.method.guid.required");
		}

		PaymentMethods paymentMethod = paymentMethodsDao.getById(paymentMethodGuid);
		if (paymentMethod == null) {
			logger.error("Не найдена группа способов оплаты с идентификатором guid '{}'.", paymentMethodGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.payment.method.guid.not.found");
		}
		if (!paymentMethod.isActive()) {
			logger.error("Группа способов оплаты с идентификатором guid '{}' заблокирована.", paymentMethodGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.payment.method.guid.blocked");
		}

		if (StringUtils.isBlank(acquirerGuid)) {
			logger.error("Не передан идентификатор поставщика платежных сервисов.");
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.required");
		}
		Partners acquirer = partnersDao.getById(acquirerGuid);
		if (acquirer == null) {
			logger.error("Не найден поставщик платежных сервисов с идентификатором guid '{}'.", acquirerGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.not.found");
		}
		// Checks run in a fixed order: exists, active, is an acquirer, belongs to the submitted
		// method, has an endpoint URL. The first failing check decides the message key.
		if (!acquirer.isActive()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' заблокирован.", acquirerGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.blocked");
		}
		if (!acquirer.isAcquirer()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' не является поставщик платежных "
					+ "сервисов, тип: '{}'.", acquirerGuid, acquirer.getPartnerTypes().getCode());
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.is.not.acquirer");
		}
		// An active acquirer is still rejected if it is tied to a different payment method than
		// the one the user submitted.
		if (!paymentMethodGuid.equals(acquirer.getPaymentMethods().getGuid())) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' не принадлежит "
					+ "переданному способу оплаты '{}'.", acquirerGuid, acquirer.getPaymentMethods().getName());
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.wrong.payment.method");
		}
		String endpointUrl = acquirer.getServiceEndpointUrl();
		if (StringUtils.isBlank(endpointUrl)) {
			logger.error("Для поставщика платежных сервисов с идентификатором guid '{}' не определен адрес сервиса.",
					acquirerGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.endpoint.url.empty");
		}

		// The total request counter is raised before the call, so failed attempts are counted too.
		// The catch blocks return normally, so Spring does not roll back the transaction for those
		// failures.
		try {
			acquirer.increaseRequestQuantityTotal();
			// On success the view from registerPayment replaces the paymentStart view.
			modelAndView.setView(paymentContext.registerPayment(acquirer, tx, request));
		} catch (NoReturnUrlException e) {
			logger.error("Платежный сервис с идентифкатором '{}' на регистрации платежных реквизитов не вернул URL страницы " 
					+ "для перенаправления клиента.", acquirerGuid);
			messageInfo.addMessage(request, "payment.submit.acquirer.send.exception", MessageInfo.TYPE_ERROR);
			// Each failure path re-renders the selection page through paymentStart with the search
			// text cleared. paymentStart runs its own checks again and can still throw.
			return paymentStart(paymentUUID, paymentMethodGuid, null, request);
		} catch (NotSuccessAcquirerCall ex) {
			logger.error("Платежный сервис с идентифкатором '{}' на регистрации платежных реквизитов вернул код '{}'.",
					acquirerGuid, ex.getAcquirerErrorCode());
			messageInfo.addMessageText(request, ex.getAcquirerErrorMessage(), MessageInfo.TYPE_ERROR);
			return paymentStart(paymentUUID, paymentMethodGuid, null, request);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			messageInfo.addMessage(request, "payment.submit.acquirer.send.exception", MessageInfo.TYPE_ERROR);
			return paymentStart(paymentUUID, paymentMethodGuid, null, request);
		}

		// The success and redirect counters are reached only when registerPayment returned without
		// an exception.
		acquirer.increaseRequestQuantitySuccess();
		acquirer.increaseRedirectTotalCount();

		return modelAndView;
	}

	/**
	 * Handles the user's return from the acquirer. It asks PaymentContext to confirm the payment
	 * and then redirects to the status page for this acquirer.
	 */
	@RequestMapping(value = "/confirmPayment.html", method = RequestMethod.GET)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView confirmPayment(@RequestParam(required = false, value = "paymentUUID") String paymentUUID,
			@RequestParam(required = false, value = "acquirerId") String acquirerGuid,
			@RequestParam(required = false, value = "orderId") String acquirerOrderId, HttpServletRequest request) {
		logger.debug("paymentUUID=" + paymentUUID);
		logger.debug("acquirerOrderId=" + acquirerOrderId);
		logger.debug("acquirerGuid=" + acquirerGuid);

		// This view is used only to carry validation errors. Those errors reuse the payment.submit
		// message keys.
		ModelAndView modelAndView = new ModelAndView("paymentMethod");
		if (StringUtils.isBlank(paymentUUID)) {
			logger.error("Не передан идентификатор платежных реквизитов.");
			throw new RequestMethodException(modelAndView, "payment.submit.payment.uuid.required");
		}

		Transactions tx = transactionsDao.getById(paymentUUID);
		if (tx == null) {
			logger.error("Не найдены платежные реквизиты с идентификатором paymentUUID '{}'.", paymentUUID);
			throw new RequestMethodException(modelAndView, "payment.submit.payment.uuid.not.found");
		}

		if (StringUtils.isBlank(acquirerGuid)) {
			logger.error("Не передан идентификатор поставщика платежных сервисов.");
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.required");
		}
		Partners acquirer = partnersDao.getById(acquirerGuid);
		if (acquirer == null) {
			logger.error("Не найден поставщик платежных сервисов с идентификатором guid '{}'.", acquirerGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.not.found");
		}
		// Unlike paymentSubmit, the acquirer type is checked before the active flag. A blocked
		// non-acquirer therefore gets the is.not.acquirer key.
		if (!acquirer.isAcquirer()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' не является поставщик платежных "
					+ "сервисов, тип: '{}'.", acquirerGuid, acquirer.getPartnerTypes().getCode());
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.is.not.acquirer");
		}
		if (!acquirer.isActive()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' заблокирован.", acquirerGuid);
			throw new RequestMethodException(modelAndView, "payment.submit.acquirer.guid.blocked");
		}

		// A failed confirmation is logged and reported as a message but does not stop the
		// redirect. Because it is caught, it also causes no rollback.
		try {
			paymentContext.confirmPayment(acquirer, tx, request);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			messageInfo.addMessage(request, "payment.submit.acquirer.send.exception", MessageInfo.TYPE_ERROR);
		}

		// The model attributes become query parameters of the redirect. For example, paymentUUID=U
		// and acquirerId=G lead to payment-status.html?paymentUUID=U&acquirerId=G.
		modelAndView = new ModelAndView("redirect:/payment-status.html", "paymentUUID", paymentUUID);
		modelAndView.addObject("acquirerId", acquirerGuid);
		return modelAndView;
	}

	/**
	 * Endpoint for acquirer confirmation calls. The string returned by PaymentContext is written
	 * back as the response body, and a null transaction is passed instead of a loaded one.
	 */
	@RequestMapping(value = "/paymentHandler.html")
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	@ResponseBody
	public String paymentHandler(@RequestParam(required = false, value = "acquirerId") String acquirerGuid,
			HttpServletRequest request) {
		logger.debug("acquirerGuid=" + acquirerGuid);
		Gson gson = new Gson();
		Map<String, Object> resultMessage = new HashMap<>();

		// A missing id or an unknown partner always ends in an exception, whatever the partner's
		// protocol.
		if (StringUtils.isBlank(acquirerGuid)) {
			logger.error("Не передан идентификатор поставщика платежных сервисов.");
			logImposibleConfirm();
			throw new RuntimeException("Не передан идентификатор поставщика платежных сервисов.");
		}
		Partners acquirer = partnersDao.getById(acquirerGuid);
		if (acquirer == null) {
			logger.error("Не найден поставщик платежных сервисов с идентификатором guid '{}'.", acquirerGuid);
			logImposibleConfirm();
			throw new RuntimeException("Не найден поставщик платежных сервисов.");
		}
		// For partners using the PROTOCOL_E_MOSCOW protocol, the non-acquirer and blocked cases
		// return null instead of throwing. Every other protocol gets an exception.
		boolean isBM = Partners.PROTOCOL_E_MOSCOW.equals(acquirer.getProtocol());
		if (!acquirer.isAcquirer()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' не является поставщиком платежных "
					+ "сервисов, тип: '{}'.", acquirerGuid, acquirer.getPartnerTypes().getCode());
			logImposibleConfirm();
			if (isBM)
				return null;
			else
				throw new RuntimeException("Поставщик платежных сервисов не является поставщиком платежных сервисов.");
		}
		if (!acquirer.isActive()) {
			logger.error("Поставщик платежных сервисов с идентификатором guid '{}' заблокирован.", acquirerGuid);
			logImposibleConfirm();
			if (isBM)
				return null;
			else
				throw new RuntimeException("Поставщик платежных сервисов заблокирован.");
		}
		try {
			return paymentContext.confirmPayment(acquirer, null, request);
		} catch (Exception ex) {
			logger.error("Ошибка при обработке ответа о подтверждении платежа", ex);
			logImposibleConfirm();
			// Wrapping the failure rethrows it, so the transaction rolls back and the failure
			// reaches the caller.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Logs a fixed line after each rejection or failure in paymentHandler, so every abandoned
	 * confirmation leaves the same marker in the log.
	 */
	private void logImposibleConfirm() {
		logger.error("Дальнейшая обработка подтверждения невозможна");
	}

	/**
	 * Redirects the user to the return URL given in the request. A missing spReturnUrl is rejected
	 * by Spring before this method runs.
	 */
	@RequestMapping(value = "/backToPersonalProfile.html", method = RequestMethod.POST)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView backToPersonalProfile(
			@RequestParam(required = true, value = "spReturnUrl") String spReturnUrl, HttpServletResponse response,
			HttpServletRequest request) throws IOException {

		logger.debug("spReturnUrl=" + spReturnUrl);
		// The redirect is written straight to the response rather than through the returned
		// ModelAndView.
		response.sendRedirect(spReturnUrl);

		return new ModelAndView();
	}

	/**
	 * Resolves a transaction by its simple payment id and forwards to the full status page keyed
	 * by its UUID.
	 */
	@RequestMapping(value = "/simplePaymentStatus.html", method = RequestMethod.GET)
	@Transactional(rollbackFor = Exception.class)
	@ru.mirono.spg.ui.aspect.RequestMethod
	public ModelAndView simplePaymentStatus(
			@RequestParam(required = true, value = "simplePaymentId") String simplePaymentId,
			HttpServletRequest request) {

		logger.debug("simplePaymentId=" + simplePaymentId);
		Transactions tx = transactionsDao.getTransactionBySimplePaymentId(simplePaymentId);
		if (tx == null) {
			logger.error("Не найдены платежные реквизиты с упрощенным идентификатором paymentUUID '{}'.", simplePaymentId);
			// An unknown simple id redirects to the index page with the not-found message.
			throw new RequestMethodException(new ModelAndView("redirect:/index.html"), "payment.submit.payment.uuid.not.found");
		}

		ModelAndView modelAndView = new ModelAndView("redirect:/payment-status.html", "paymentUUID", tx.getPaymentUuid());
		// acquirerId is added only when the transaction has a partner. Without one, payment-status
		// receives no acquirer and throws its acquirer-required error.
		if (tx.getPartners() != null) {
			modelAndView.addObject("acquirerId", tx.getPartners().getPartnersKey());
		}
		return modelAndView;
	}


}
