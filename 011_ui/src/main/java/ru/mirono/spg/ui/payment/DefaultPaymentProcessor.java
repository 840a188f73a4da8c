/*
 * Registers a payment with an acquirer's SOAP service, then sends the customer's browser to the
 * form URL that the acquirer returns. init runs once after injection. It caches the merchant
 * partner, a sender block built from it, and the payment-status page prefix, and every
 * registerPayment call reads all three. Each registration builds a request header, maps the
 * transaction into payment details, and adds a return URL and, if present, rating info. It then
 * points the shared client at the acquirer's endpoint and checks the result code before
 * redirecting. isApplicable accepts acquirers whose protocol equals Partners.PROTOCOL.
 */
package ru.mirono.spg.ui.payment;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.BindingProvider;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.RatingInfoType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.ui.exception.NoReturnUrlException;
import ru.mirono.spg.ui.exception.NotSuccessAcquirerCall;

/**
 * Обработчик платежей по протоколу РОСКАЗНА
 */
@Component("defaultPaymentProcessor")
@Qualifier("paymentProcessor")
public class DefaultPaymentProcessor extends AbstractPaymentProcessor {

    /**
     * Sender block put into every request header; built once in init from the merchant partner's
     * key and short name and reused by all calls.
     */
    private SystemType spgSender;

    private Partners spgMerchant;

    /**
     * Prefix of the payment-status page, read from system properties in init; the payment UUID is
     * appended directly after it with no separator.
     */
    private String PAYMENT_STATUS_URL;

    /**
     * Dozer mapper that turns a Transactions entity into the PaymentDetailsType sent to the
     * acquirer.
     */
    @Resource(name = "merchantDozerMapper")
    private Mapper merchantMapper;

    /**
     * One proxy serves every acquirer; its endpoint address and HTTP client policy are overwritten
     * on each registerPayment call before the request is sent.
     */
    @Autowired
    private AcquirerServiceInterface acquirerServiceClient;

    /**
     * Loads the merchant partner by Partners.SPG_MERCHANT and the status-page prefix; a failure
     * here stops the bean from being created, so no registration can run without these values.
     */
    @Transactional
    @PostConstruct
    public void init() {
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgSender = new SystemType();
        spgSender.setId(spgMerchant.getPartnersKey());
        spgSender.setShortName(spgMerchant.getShortName());
        PAYMENT_STATUS_URL = systemPropertiesDao.getById(SystemPropertiesDao.SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_STATUS_CODE).getValue();
    }

    @Override
    public View registerPayment(Partners acquirer, Transactions tx, HttpServletRequest request) {

        try {
            RegisterPaymentRequestType req = new RegisterPaymentRequestType();

            HeaderRequestType headerRequest = new HeaderRequestType();
            headerRequest.setVersion(VersionPOCode.V_1_16_2);
            // Each call gets its own random request UUID, even when the same transaction is
            // registered again.
            headerRequest.setRequestUUID(UUID.randomUUID().toString());
            headerRequest.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
            headerRequest.setSender(spgSender);

            // The recipient is the acquirer being called, identified by its partner key and short
            // name.
            SystemType recipient = new SystemType();
            recipient.setId(acquirer.getPartnersKey());
            recipient.setShortName(acquirer.getShortName());
            headerRequest.setRecipient(recipient);

            req.setRequestHeader(headerRequest);

            PaymentDetailsType paymentDetails = merchantMapper.map(tx, PaymentDetailsType.class);
            // The return URL built below is prefix + payment UUID + "&acquirerId=" + acquirer key;
            // e.g. prefix P, UUID U, key K give "PU&acquirerId=K".
            req.setPaymentDetails(paymentDetails);

            //*********************************************************
            //добавление адреса для возврата на страинцу статуса платежа
            req.setReturnURL(new StringBuilder(String.valueOf(PAYMENT_STATUS_URL))
                    .append(tx.getPaymentUuid())
                    .append("&")
                    .append("acquirerId")
                    .append("=")
                    .append(acquirer.getPartnersKey())
                    .toString()
            );
            //*********************************************************

            Date ratingDate = acquirer.getRatingDate();
            // Rating info is sent only when the acquirer has a rating date; otherwise the element
            // is left out of the request.
            if (ratingDate != null) {
                RatingInfoType ratingInfo = new RatingInfoType();
                ratingInfo.setRating(acquirer.getRatingAsBigDecimal());
                ratingInfo.setRatingDate(DateUtils.toXMLCalendar(ratingDate));
                req.setRatingInfo(ratingInfo);
            }

            // The endpoint comes from the acquirer record on every call, and the receive timeout
            // of 60000 ms lets the call wait up to 60 seconds for a reply.
            final Map<String, Object> requestContext = ((BindingProvider) acquirerServiceClient).getRequestContext();
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, acquirer.getServiceEndpointUrl());
            final Client client = ClientProxy.getClient(acquirerServiceClient);
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setReceiveTimeout(60000);
            http.setClient(httpClientPolicy);

            RegisterPaymentAcquirerResponseType resp = acquirerServiceClient.registerPayment(req);

            RegisterPaymentAcquirerResultType responseResult = resp.getResponseResult();
            ResultResponseType result = responseResult.getResult();
            String resultCode = result.getResultCode();
            // Only result code "0" counts as success; any other code, including null, raises
            // NotSuccessAcquirerCall carrying the code and text.
            if (!"0".equals(resultCode)) {
                throw new NotSuccessAcquirerCall(resultCode, result.getResultText());
            }
            String redirectUrl = responseResult.getFormURL();

            // sendTransactionToBank runs only after a successful code and a non-blank form URL; a
            // null or blank URL raises NoReturnUrlException instead.
            if (StringUtils.isNotBlank(redirectUrl)) {
                sendTransactionToBank(tx, acquirer);
                return new RedirectView(redirectUrl);
            } else {
                throw new NoReturnUrlException();
            }

        } catch (Exception e) {
            // RuntimeExceptions pass through unchanged; checked exceptions, such as those from the
            // SOAP call, are wrapped in a new RuntimeException.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    @Override
    public String confirmPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        //здесь заглушка
        return null;
    }

    /**
     * @param acquirer Acquirer
     * @return true - с помощью данного процессора можно взаимодействовать с указанным эквайером
     * false - нельзя
     */
    @Override
    public boolean isApplicable(Partners acquirer) {
        return Partners.PROTOCOL.equals(acquirer.getProtocol());
    }
}
