/*
 * Runs one CheckPaymentStatus test phase for a stored test-result record. It builds the request
 * for the partner's payment, sends it to the partner's acquirer endpoint, and records the request,
 * response and outcome on the record. Subclasses supply only the status the partner must report;
 * the record is marked complete only when the result code is "0" and the reported status matches,
 * and it is marked error otherwise. Once loaded, the record is saved in every case.
 */
package ru.mirono.spg.user.service.phases;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

import ru.mirono.schemas.spg.acquirer.service.messages.v1.ObjectFactory;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResultType;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;

/**
 * Базовый класс для тестовых операций методом CheckPaymentStatus.
 * 
 */
public abstract class BaseCheckPaymentStatusePhaseTestRun extends AbstractPhaseTestRun {

	/** Механизм сериализации и десирелизации. */
	@Resource
	private JAXBUtil jaxbUtil;
	
	/**
	 * Wraps request and response objects as JAXB elements so they can be serialised into the
	 * stored texts.
	 */
	private final ObjectFactory objectFactory = new ObjectFactory();
	
	@Override
	public void run(String guid) {
        // These lookups sit outside the try, so an exception here propagates to the caller and no
        // record is saved.
        PartnerTestResults partnerTestResults = partnerTestResultsDao.getById(guid);
        Partners partners = partnerTestResults.getPartners();
		try {
			CheckPaymentStatusRequestType request = new CheckPaymentStatusRequestType();
			HeaderRequestType header = createHeader(partners);
			request.setRequestHeader(header);
			// The partner picks the payment to query by test phase code, so each check phase asks
			// about the payment tied to its own phase.
			request.setPaymentUUID(partners.getResourceIdForCheckTests(partnerTestResults.getTestPhases().getCode()));
			partnerTestResults.setTestDate(new Date());
			// The resource id holds the header's request UUID, not the payment UUID.
			partnerTestResults.setResourceId(header.getRequestUUID());
            // The request text is saved before sending, so it is kept even when the call fails.
            partnerTestResults.setRequestText(jaxbUtil.jaxbObjectToStr(objectFactory.createCheckPaymentStatusRequest(request)));

            // The shared acquirer client is pointed at this partner's endpoint before each call.
            Map<String, Object> requestContext = ((BindingProvider)this.acquirerServiceClient).getRequestContext();
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, partners.getServiceEndpointUrl());
            Client client = ClientProxy.getClient(this.acquirerServiceClient);
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setReceiveTimeout(connectTimeout);
            http.setClient(httpClientPolicy);
            
            
            CheckPaymentStatusResponseType checkPaymentStatusResponse = acquirerServiceClient.checkPaymentStatus(request);
            CheckPaymentStatusResultType paymentStatusResult = checkPaymentStatusResponse.getPaymentStatusResult();
			ResultResponseType resultResponse = paymentStatusResult.getResult();

			partnerTestResults.setResponseText(jaxbUtil.jaxbObjectToStr(objectFactory.createCheckPaymentStatusResponse(checkPaymentStatusResponse)));
			partnerTestResults.setResultCode(resultResponse.getResultCode());
			partnerTestResults.setResultText(resultResponse.getResultText());
			// Example: in an APRP phase, result code "0" with status APRP completes the record;
			// code "0" with any other status, or any code other than "0", marks it as an error.
			if ("0".equals(resultResponse.getResultCode()) && getExpectedStatus().equals(paymentStatusResult.getPaymentStatus().getStatus())) {
				partnerTestResults.makeComplete();
			} else {
				partnerTestResults.makeError();
			}
		} catch (Exception e) {
			partnerTestResults.makeError();
			partnerTestResults.setResponseText(e.getMessage());
			LOGGER.error("Ошибка при выполенении испытания [{}]", "02");
		} finally {
			// Persists the record on both success and failure.
			partnerTestResultsDao.update(partnerTestResults);
		}
	}

	/**
	 * Метод получения ожидаемого статуса транзакции.
	 * @return ожидаемый статус транзакции.
	 */
	protected abstract PaymentAcquirerStatusCode getExpectedStatus();
}
