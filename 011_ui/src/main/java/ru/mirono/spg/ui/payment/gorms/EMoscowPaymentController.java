/*
 * Handles acquirers whose protocol is Partners.PROTOCOL_E_MOSCOW without a registration call to
 * the acquirer. registerPayment creates a short payment id and saves a SimplePaymentIds row that
 * links it to the transaction and acquirer. It then calls sendTransactionToBank and redirects the
 * browser to the acquirer's endpoint with the id and amount in the query. confirmPayment handles
 * the browser's return: it finds the transaction by that short id and the acquirer key, then sends
 * a confirm or decline to the merchant service. init must run first, because confirmPayment uses
 * the merchant partner and the recipient block it builds.
 */
package ru.mirono.spg.ui.payment.gorms;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.SimplePaymentIdsDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.SimplePaymentIds;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.ui.payment.AbstractPaymentProcessor;
import ru.mirono.spg.ui.util.PaymentUUIDUtil;

/**
 * Оплата по протоколу RURU
 */
@Component
@Qualifier("paymentProcessor")
public class EMoscowPaymentController extends AbstractPaymentProcessor {

    private static final Logger logger = LoggerFactory.getLogger(EMoscowPaymentController.class);

    @Autowired
    private SimplePaymentIdsDao simplePaymentIdsDao;

    /**
     * Recipient block for confirmation headers; in this direction the merchant partner receives
     * and the acquirer sends.
     */
    private SystemType spgRecipient;

    /**
     * Merchant partner loaded in init; confirm and decline requests go to its service endpoint
     * URL.
     */
    private Partners spgMerchant;

    @Transactional
    @PostConstruct
    public void init() {
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgRecipient = new SystemType();
        spgRecipient.setId(spgMerchant.getPartnersKey());
        spgRecipient.setShortName(spgMerchant.getShortName());
    }

    @Override
    public View registerPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        // Acquirers on the default protocol are refused before anything is saved or sent.
        if (acquirer.isDefaultProtocol()) {
            throw new RuntimeException("Illegal usage of the component");
        }
        //*****************************************************
        //Процесс регистрации платежа реализуется посредством REDIRECT клиента на форму сервиса эквайера вида:
        // {адрес сервиса}&subscriber=SPG&scenario=payment&payment_id={упрощенный идентификатор платежа}&amount={сумма}
        //*****************************************************
        SimplePaymentIds simplePaymentIdBean = new SimplePaymentIds();
        simplePaymentIdBean.setGuid(UUID.randomUUID().toString());
        simplePaymentIdBean.setPartners(acquirer);
        String simplePaymentId = PaymentUUIDUtil.generateRandomAcquirerPaymentId();
        simplePaymentIdBean.setSimplePaymentId(simplePaymentId);
        // The same short id goes on the transaction and on the mapping row; confirmPayment later
        // resolves the transaction by this id plus the acquirer key.
        transactions.setSimplePaymentId(simplePaymentId);
        simplePaymentIdBean.setTransactions(transactions);
        // The mapping is saved before the redirect is built, so it already exists when the
        // acquirer sends the browser back.
        simplePaymentIdsDao.save(simplePaymentIdBean);
        sendTransactionToBank(transactions, acquirer);

        //выполняем перевод суммы транзакции - выраженной в копейках в рубли
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat twoDForm = new DecimalFormat("0.00", dfs);
        // The amount is in kopecks; dividing by 100 gives roubles, e.g. 12345 becomes "123.45" and
        // 5 becomes "0.05". The separator is forced to a dot because symbols from the default
        // locale could give a comma.
        String formattedAmount = twoDForm.format(transactions.getAmount() / 100d);

        // Every parameter is appended with "&", so the endpoint URL must already carry a query
        // string; e.g. endpoint E, id ABC and amount 12345 give
        // E&subscriber=SPG&scenario=payment&payment_id=ABC&amount=123.45.
        return new RedirectView(new StringBuilder(String.valueOf(acquirer.getServiceEndpointUrl()))
                .append("&subscriber=").append("SPG")
                .append("&scenario=").append("payment")
                .append("&payment_id=").append(simplePaymentId)
                .append("&amount=").append(formattedAmount)
                .toString());
    }

    @Override
    public String confirmPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        try {
            if (acquirer.isDefaultProtocol()) {
                logger.error("Данный способ боработки подтверждения платежа не доступен для клиента {}", acquirer.getPartnersKey());
                throw new RuntimeException("Illegal usage of the component");
            }
            //получаем упрощенный идентификатор начисления, переданный при редиректе
            String paymentUUID = request.getParameter("payment_id");
            logger.debug("Обработка ответа о статусе платежа {} полученного от {}", paymentUUID, acquirer.getPartnersKey());

            // A missing payment_id, or an id and acquirer pair with no transaction, is logged and
            // ends with null without throwing.
            if (paymentUUID == null) {
                logger.error("Не передан упрощенный идентификатор начисления");
                return null;
            }
            // The transactions argument is replaced here; the record used from now on comes from
            // the request's short id and the acquirer key.
            transactions = transactionsDao.getTransactionBySimplePaymentIdAndAcquirerId(paymentUUID, acquirer.getPartnersKey());
            if (transactions == null) {
                logger.error("Начисление не может быть найдено по упрощенному идентификатору '{}' для партнера с идентификатором '{}'", paymentUUID, acquirer.getPartnersKey());
                return null;
            }

            // The acquirer's own payment identifier becomes the acquirer order id; it is null if
            // the parameter is absent.
            String externalPaymentId = request.getParameter("systemIdentifier");
            logger.debug("Получен идентификатор платежа во внешней системе {}", externalPaymentId);

            //устанавливаем идентификатор заказа в банке эквайере
            transactions.setAcquirerOrderId(externalPaymentId);

            logger.debug("Устанавливаем адрес  сервиса ЕПШ = {}", spgMerchant.getServiceEndpointUrl());
            /* Set endpoint dynamically*/
            final Map<String, Object> requestContext = ((BindingProvider) merchantService).getRequestContext();
            // Points the merchant service client at the merchant partner's endpoint with a
            // 60-second receive timeout, as registration does for acquirers.
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, spgMerchant.getServiceEndpointUrl());

            final Client client = ClientProxy.getClient(merchantService);
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setReceiveTimeout(60000);
            http.setClient(httpClientPolicy);

            String responseCodeValue = request.getParameter("result");
            String status = request.getParameter("status");

            logger.debug("Статус платежа в системе - код ответа :{}, статус платежа :{}", responseCodeValue, status);

            ConfirmPaymentRequestType confirm = new ConfirmPaymentRequestType();

            HeaderRequestType requestHeader = new HeaderRequestType();
            requestHeader.setVersion(VersionPOCode.V_1_16_2);
            requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
            requestHeader.setRequestUUID(UUID.randomUUID().toString());
            requestHeader.setRecipient(spgRecipient);

            SystemType acquirerSender = new SystemType();
            acquirerSender.setId(acquirer.getPartnersKey());
            requestHeader.setSender(acquirerSender);
            confirm.setRequestHeader(requestHeader);

            // Only status "0" confirms, stamped with the current time; any other value, including
            // a missing status, declines with the result parameter as the code.
            if (!"0".equals(status)) {
                logger.debug("Отправка запроса на отмену платежа в ЕПШ на адрес {}", spgMerchant.getServiceEndpointUrl());
                sendDeclinePayment(transactions, responseCodeValue, confirm);
            } else {
                logger.debug("Отправка запроса на подтверждение платежа в ЕПШ на адрес {}", spgMerchant.getServiceEndpointUrl());
                sendConfirmPayment(transactions, confirm, null, new Date());
            }

            logger.debug("Обновляем состояние транзакции");
            // The reload after confirm or decline gives the logged status; the acquirer order id
            // is set again afterwards so that update writes the value from the request.
            transactionsDao.refresh(transactions);
            logger.debug("Текущий статус транзакции guid={} status={}", transactions.getPaymentUuid(), transactions.getTxStatuses().getCode());
            transactions.setAcquirerOrderId(externalPaymentId);
            transactionsDao.update(transactions);
        } catch (Exception ex) {
            logger.error("Ошибка при обработке подтверждения платежа: ", ex);
            throw new RuntimeException(ex);
        }
        // Success also returns null, so every path that does not throw returns null.
        return null;
    }

    /**
     * @param acquirer Acquirer
     * @return true - с помощью данного процессора можно взаимодействовать с указанным эквайером
     * false - нельзя
     */
    @Override
    public boolean isApplicable(Partners acquirer) {
        return Partners.PROTOCOL_E_MOSCOW.equals(acquirer.getProtocol());
    }
}
