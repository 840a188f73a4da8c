/*
 * Runs one RegisterPayment test phase in two legs. A payment built from a classpath XML template
 * is first registered with SPG through the merchant client. If SPG accepts it, the same request is
 * sent on to the partner's acquirer endpoint. The outcome, request and response are written to the
 * stored test-result record, which is saved whether the run succeeds or fails.
 */
package ru.mirono.spg.user.service.phases;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.xml.ws.BindingProvider;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.springframework.core.io.ClassPathResource;

import ru.mirono.schemas.spg.acquirer.service.messages.v1.ObjectFactory;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;

/**
 * Базовый класс для тестовых операций методом RegisterPayment.
 * 
 */
public abstract class BaseRegisterPaymentPhaseTestRun extends AbstractPhaseTestRun {

	/** Механизм сериализации и десирелизации. */
	@Resource
	private JAXBUtil jaxbUtil;
	
	/**
	 * XML template of the payment details; it is read and parsed again on every run.
	 */
	@Resource(name="paymentDetailXml")
	private ClassPathResource paymentDetailXml;

	private final ObjectFactory objectFactory = new ObjectFactory();
	private final ru.mirono.schemas.spg.merchant.service.messages.v1.ObjectFactory merchantObjectFactory = new ru.mirono.schemas.spg.merchant.service.messages.v1.ObjectFactory();

	@Override
	public void run(String guid) {
        PartnerTestResults partnerTestResults = partnerTestResultsDao.getById(guid);
		Partners partners = partnerTestResults.getPartners();
		try {
			RegisterPaymentRequestType request = new RegisterPaymentRequestType();
			PaymentDetailsType paymentDetailsType = jaxbUtil
					.stringToJaxbObject(IOUtils.toString(paymentDetailXml.getURL(), "UTF-8"),
							PaymentDetailsType.class);
            // A fresh UUID gives each run's test payment its own identifier, which is also saved
            // as the record's resource id.
            String paymentUUID = UUID.randomUUID().toString();
			paymentDetailsType.setPaymentUUID(paymentUUID);
			request.setPaymentDetails(paymentDetailsType);
            // The first leg goes from the portal to SPG, so it uses createSpgHeader; init already
            // pointed the merchant client at the SPG endpoint.
            request.setRequestHeader(createSpgHeader(partners));
            partnerTestResults.setTestDate(new Date());
            partnerTestResults.setResourceId(paymentUUID);
            partnerTestResults.setRequestText(jaxbUtil.jaxbObjectToStr(objectFactory.createRegisterPaymentRequest(request)));

			RegisterPaymentMerchantResponseType response = merchantServiceClient.registerPayment(request);
			ResultResponseType resultResponse = response.getResponseResult().getResult();

			// SPG's result is recorded first. If SPG rejects the payment, for example with code
			// "5", that code stays on the record and the acquirer is never called.
			partnerTestResults.setResultCode(resultResponse.getResultCode());
			partnerTestResults.setResultText(resultResponse.getResultText());

			if ("0".equals(resultResponse.getResultCode())) {

                // The same request object, with the same payment UUID, gets a new SPG-to-partner
                // header for the second leg.
                request.setRequestHeader(createHeader(partners));


                Map<String, Object> requestContext = ((BindingProvider)this.acquirerServiceClient).getRequestContext();
                requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, partners.getServiceEndpointUrl());
                Client client = ClientProxy.getClient(this.acquirerServiceClient);
                HTTPConduit http = (HTTPConduit) client.getConduit();
                HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
                httpClientPolicy.setReceiveTimeout(connectTimeout);
                http.setClient(httpClientPolicy);

                // The stored request text is replaced by the second-leg request, so only the
                // acquirer request is kept.
                partnerTestResults.setRequestText(jaxbUtil.jaxbObjectToStr(objectFactory.createRegisterPaymentRequest(request)));
				
				
                RegisterPaymentAcquirerResponseType acquirerResponse = acquirerServiceClient.registerPayment(request);
				// Only the acquirer response is stored as response text; the SPG response is not
				// serialised.
				partnerTestResults.setResponseText(jaxbUtil.jaxbObjectToStr(objectFactory.createRegisterPaymentResponse(acquirerResponse)));

				ResultResponseType acquirerResultResponse = acquirerResponse.getResponseResult().getResult();

				// The acquirer result overwrites SPG's. Example: SPG "0" with acquirer "0"
				// completes the record, while SPG "0" with any other acquirer code marks an error
				// and keeps the acquirer's code.
				partnerTestResults.setResultCode(acquirerResultResponse.getResultCode());
				partnerTestResults.setResultText(acquirerResultResponse.getResultText());
				if ("0".equals(acquirerResultResponse.getResultCode())/*  Платеж успешно зарегистрирован */) {
					partnerTestResults.makeComplete();
				} else {
					partnerTestResults.makeError();
				}
			} else {
				partnerTestResults.makeError();
			}
		} catch (Exception e) {
			// Any exception, such as a template parse error or a missing response part, marks the
			// record as an error and stores the exception message as response text.
			partnerTestResults.makeError();
			partnerTestResults.setResponseText(e.getMessage());
			LOGGER.error("Ошибка при выполенении испытания [{}]", "02");
		} finally {
			// Runs in every case once the record has been loaded; the lookups above the try are
			// not covered.
			partnerTestResultsDao.update(partnerTestResults);
		}
	}
	
}
