// Заглушки (stand-ins) Банка Москвы и e-Moscow: обратный вызов страниц оплаты ЕПШ.
package ru.mirono.spg.stubs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Заглушки (stand-ins) Банка Москвы и e-Moscow: сообщение ЕПШ о результате оплаты запросом сервер-сервер
 * /paymentHandler.html?acquirerId=... страниц оплаты ЕПШ.
 */
@Component
public class PaymentHandlerClient {

    private static final Logger logger = LoggerFactory.getLogger(PaymentHandlerClient.class);

    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * Адрес страниц оплаты ЕПШ.
     */
    @Value("${stubs.payment.ui.url}")
    private String paymentUiUrl;

    /**
     * Отправляет поля результата оплаты; ответ ЕПШ и ошибки вызова пишутся в журнал.
     */
    public void send(String acquirerId, MultiValueMap<String, String> form) {
        try {
            String answer = restTemplate.postForObject(paymentUiUrl + "/paymentHandler.html?acquirerId={id}", form,
                    String.class, acquirerId);
            logger.info("paymentHandler {}: {} -> {}", acquirerId, form, answer);
        } catch (Exception e) {
            logger.error("paymentHandler {}: {} не выполнен", acquirerId, form, e);
        }
    }

    public String getPaymentUiUrl() {
        return paymentUiUrl;
    }
}
