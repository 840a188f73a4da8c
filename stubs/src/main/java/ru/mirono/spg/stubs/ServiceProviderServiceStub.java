// Заглушка (stand-in) сервиса портала - поставщика услуг.
package ru.mirono.spg.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface;

/**
 * Заглушка (stand-in) сервиса портала - поставщика услуг (ServiceProviderServiceInterface): принимает
 * подтверждения платежей от ЕПШ, хранит их в памяти (страница /received.html) и отвечает кодом "0".
 */
@Component
@WebService(serviceName = "ServiceProviderService", portName = "ServiceProviderServicePort",
        targetNamespace = "http://schemas.mirono.ru/spg/sp/service/v1",
        endpointInterface = "ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface")
public class ServiceProviderServiceStub implements ServiceProviderServiceInterface {

    private static final Logger logger = LoggerFactory.getLogger(ServiceProviderServiceStub.class);

    private final List<ConfirmPaymentRequestType> received = new CopyOnWriteArrayList<ConfirmPaymentRequestType>();

    @Override
    public ConfirmPaymentResponseType confirmPayment(ConfirmPaymentRequestType request) {
        received.add(request);
        logger.info("confirmPayment: платеж {}, статус {}", request.getPaymentInfo().getPaymentUUID(),
                request.getPaymentInfo().getPaymentStatus().getStatus());
        ConfirmPaymentResponseType response = new ConfirmPaymentResponseType();
        response.setResponseHeader(StubHeaders.responseHeader(request.getRequestHeader()));
        response.setRequestHeader(request.getRequestHeader());
        response.setResponseResult(StubHeaders.result("0", "Подтверждение принято"));
        return response;
    }

    public List<ConfirmPaymentRequestType> getReceived() {
        return received;
    }
}
