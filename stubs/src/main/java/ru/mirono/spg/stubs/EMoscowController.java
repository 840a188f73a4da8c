// Заглушка (stand-in) формы оплаты e-Moscow.
package ru.mirono.spg.stubs;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Заглушка (stand-in) формы оплаты e-Moscow (протокол RURU). Страница показывает сумму платежа; при оплате или
 * отказе сообщает результат ЕПШ запросом /paymentHandler.html?acquirerId=... (payment_id, systemIdentifier,
 * result, status) и отправляет браузер на страницу статуса платежа. ЕПШ не передает адрес возврата: настоящая
 * система настраивается на него, заглушка находит платеж по упрощенному идентификатору в общей базе.
 */
@Controller
@RequestMapping("/emoscow")
public class EMoscowController {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private PaymentHandlerClient paymentHandlerClient;

    @RequestMapping(value = "/pay.html", method = RequestMethod.GET)
    public String payPage() {
        return "emoscowPay";
    }

    /**
     * Оплата (status 0) или отказ (status 1).
     */
    @RequestMapping(value = "/pay.html", method = RequestMethod.POST)
    public String pay(@RequestParam("acquirerId") String acquirerId, @RequestParam("payment_id") String paymentId,
            @RequestParam("status") String status) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("payment_id", paymentId);
        form.add("systemIdentifier", UUID.randomUUID().toString().replace("-", ""));
        form.add("result", status);
        form.add("status", status);
        paymentHandlerClient.send(acquirerId, form);
        List<String> paymentUUIDs = jdbcTemplate.queryForList(
                "SELECT TX_GUID FROM SIMPLE_PAYMENT_IDS WHERE SIMPLE_PAYMENT_ID = ? AND PARTNER_GUID = ?",
                String.class, paymentId, acquirerId);
        return "redirect:" + paymentHandlerClient.getPaymentUiUrl() + "/payment-status.html?paymentUUID="
                + (paymentUUIDs.isEmpty() ? "" : paymentUUIDs.get(0)) + "&acquirerId=" + acquirerId;
    }
}
