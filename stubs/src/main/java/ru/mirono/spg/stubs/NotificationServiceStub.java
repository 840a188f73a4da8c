// Заглушка (stand-in) ИС рассылки уведомлений.
package ru.mirono.spg.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationRequestType;
import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationResponseType;
import ru.mirono.schemas.spg.notification.service.v1.NotificationServiceInterface;

/**
 * Заглушка (stand-in) ИС рассылки уведомлений (NotificationServiceInterface): принимает уведомления об оплате
 * от ЕПШ, хранит их в памяти (страница /received.html) и отвечает кодом "0".
 */
@Component
@WebService(serviceName = "NotificationService", portName = "NotificationServicePort",
        targetNamespace = "http://schemas.mirono.ru/spg/notification/service/v1",
        endpointInterface = "ru.mirono.schemas.spg.notification.service.v1.NotificationServiceInterface")
public class NotificationServiceStub implements NotificationServiceInterface {

    private static final Logger logger = LoggerFactory.getLogger(NotificationServiceStub.class);

    private final List<SendNotificationRequestType> received = new CopyOnWriteArrayList<SendNotificationRequestType>();

    @Override
    public SendNotificationResponseType sendNotification(SendNotificationRequestType request) {
        received.add(request);
        logger.info("sendNotification: плательщик {}, статус {}", request.getNotificationInfo().getSpID(),
                request.getNotificationInfo().getPaymentStatus().getStatus());
        SendNotificationResponseType response = new SendNotificationResponseType();
        response.setResponseHeader(StubHeaders.responseHeader(request.getRequestHeader()));
        response.setRequestHeader(request.getRequestHeader());
        response.setResponseResult(StubHeaders.result("0", "Уведомление принято"));
        return response;
    }

    public List<SendNotificationRequestType> getReceived() {
        return received;
    }
}
