/*
 * Runs test phase "02" for a partner. It loads the stored test record by guid and builds a
 * commission clarification request from a payment-details XML template. It sends the request to
 * the partner's own service endpoint and records the request, the response and the outcome on that
 * record. The request text is stored before the call, so it stays on the record even when the call
 * fails. The finally block writes the record back whether the call succeeds or throws.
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResultType;
import ru.mirono.schemas.spg.acquirer.service.messages.v1.ObjectFactory;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;

/**
 * Registered under the testPhase qualifier, so PhasesContext collects this bean into its list of
 * phases.
 */
@Qualifier(value = "testPhase")
@Component
public class CommissionPhaseTestRun extends AbstractPhaseTestRun {

    @Resource
    private JAXBUtil jaxbUtil;

    @Resource(name = "paymentDetailXml")
    private ClassPathResource paymentDetailXml;


    /**
     * JAXB element factory, used only to wrap the request and the response as root elements so
     * that jaxbUtil can turn them into text.
     */
    private final ObjectFactory objectFactory = new ObjectFactory();


    public CommissionPhaseTestRun() {
        super();
    }

    @Override
    public String getCode() {
        return "02";
    }

    @Override
    public void run(String guid) {
        // These two lines run before the try, so an exception here goes to the caller and no
        // record is updated.
        PartnerTestResults partnerTestResults = partnerTestResultsDao.getById(guid);
        Partners partners = partnerTestResults.getPartners();
        try {
            //READ TEST XMLS
            PaymentDetailsType paymentDetailsType = jaxbUtil.stringToJaxbObject(IOUtils.toString(paymentDetailXml.getURL(), "UTF-8"), PaymentDetailsType.class);
            // The template is parsed again on each run, and each run replaces its payment UUID
            // with a random one.
            paymentDetailsType.setPaymentUUID(UUID.randomUUID().toString());
            //CREATE REQUEST
            ClarifyCommissionRequestType request = new ClarifyCommissionRequestType();
            HeaderRequestType header = createHeader(partners);
            request.setRequestHeader(header);
            request.setPaymentDetails(paymentDetailsType);

            //SAVE TEST RESULT REQUEST
            partnerTestResults.setTestDate(new Date());
            // The header's request UUID becomes the record's resource id, which ties the stored
            // record to this request.
            partnerTestResults.setResourceId(header.getRequestUUID());
            partnerTestResults.setRequestText(jaxbUtil.jaxbObjectToStr(objectFactory.createClarifyCommissionRequest(request)));

            // The inherited client is pointed at this partner's service URL before each call. Its
            // receive timeout is then set from the inherited connectTimeout value through the CXF
            // HTTP conduit.
            Map<String, Object> requestContext = ((BindingProvider) acquirerServiceClient).getRequestContext();
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, partners.getServiceEndpointUrl());
            Client client = ClientProxy.getClient(acquirerServiceClient);
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setReceiveTimeout(connectTimeout);
            http.setClient(httpClientPolicy);
            //RUN TEST
            ClarifyCommissionResponseType response = acquirerServiceClient.clarifyCommission(request);
            ClarifyCommissionResultType clarifyCommissionResult = response.getClarifyCommissionResult();
            ResultResponseType resultResponse = clarifyCommissionResult.getResult();

            //SAVE RESULT TEST
            partnerTestResults.setResponseText(jaxbUtil.jaxbObjectToStr(objectFactory.createClarifyCommissionResponse(response)));
            partnerTestResults.setResultCode(resultResponse.getResultCode());
            partnerTestResults.setResultText(resultResponse.getResultText());
            // The record is marked complete only when the result code is the string "0" and an
            // amount is present. For example, code "0" with a null amount marks an error, and so
            // does any other code.
            if ("0".equals(resultResponse.getResultCode())) {
                if (clarifyCommissionResult.getAmount() != null) {
                    partnerTestResults.makeComplete();
                } else
                    partnerTestResults.makeError();
            } else
                partnerTestResults.makeError();

        } catch (Exception e) {
            // Any exception marks the record as an error, including a null response or result
            // reached while reading the reply. The exception message is stored in place of the
            // response text.
            partnerTestResults.makeError();
            partnerTestResults.setResponseText(e.getMessage());
            LOGGER.error("Ошибка при выполенении испытания [{}]", getCode());
        } finally {
            partnerTestResultsDao.update(partnerTestResults);
        }
    }


}
