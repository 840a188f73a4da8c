// Заглушка (stand-in) платежного шлюза Банка Москвы.
package ru.mirono.spg.stubs;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import ru.mirono.spg.common.crypto.MBankMacCryptor;
import ru.mirono.spg.common.util.DateUtils;

/**
 * Заглушка (stand-in) платежного шлюза Банка Москвы (протокол BANKMOSCOW). Страница оплаты проверяет P_SIGN
 * (HMAC-SHA1 ключом ТСП, найденным по MERCHANT и TERMINAL в настройках EXT_PROTOCOL_SETTINGS) и показывает сумму.
 * При оплате или отказе шлюз сообщает результат ЕПШ запросом /paymentHandler.html?acquirerId=... (ORDER, RRN,
 * TIMESTAMP, RC, ACTION) и возвращает браузер по BACKREF.
 */
@Controller
@RequestMapping("/bankmoscow")
public class BankMoscowController {

    private static final Logger logger = LoggerFactory.getLogger(BankMoscowController.class);

    /**
     * Поля, из которых ТСП составляет P_SIGN, в порядке составления.
     */
    private static final String[] MAC_FIELDS = {"AMOUNT", "CURRENCY", "ORDER", "DESC", "MERCH_NAME", "MERCH_URL",
            "MERCHANT", "TERMINAL", "EMAIL", "TRTYPE", "COUNTRY", "MERCH_GMT", "TIMESTAMP", "NONCE", "BACKREF",
            "PAYMENT", "PAYMENT_TO", "PAYMENT_DATE"};

    private final SecureRandom random = new SecureRandom();

    /**
     * Заказы с верной подписью, ожидающие оплаты: ORDER - поля запроса.
     */
    private final Map<String, Map<String, String[]>> orders = new ConcurrentHashMap<String, Map<String, String[]>>();

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private PaymentHandlerClient paymentHandlerClient;

    @RequestMapping(value = "/pay.html", method = RequestMethod.GET)
    public String payPage(HttpServletRequest request, Model model) {
        List<String> keys = jdbcTemplate.queryForList(
                "SELECT BM_MAC_KEY FROM EXT_PROTOCOL_SETTINGS WHERE BM_CLIENT_ID = ? AND BM_CLIENT_TERMINAL = ?",
                String.class, request.getParameter("MERCHANT"), request.getParameter("TERMINAL"));
        StringBuilder macValue = new StringBuilder();
        for (String field : MAC_FIELDS) {
            String value = request.getParameter(field);
            if (StringUtils.isEmpty(value)) {
                macValue.append("-");
            } else {
                macValue.append(value.length()).append(value);
            }
        }
        boolean valid = false;
        for (String key : keys) {
            valid |= key != null && MBankMacCryptor.maskValue(macValue.toString(), key, "HmacSHA1")
                    .equals(request.getParameter("P_SIGN"));
        }
        logger.info("Заказ {} от ТСП {}/{}: подпись {}", request.getParameter("ORDER"),
                request.getParameter("MERCHANT"), request.getParameter("TERMINAL"), valid ? "верна" : "неверна");
        if (valid) {
            orders.put(request.getParameter("ORDER"), new HashMap<String, String[]>(request.getParameterMap()));
        }
        model.addAttribute("valid", valid);
        return "bankmoscowPay";
    }

    /**
     * Оплата (ACTION 0) или отказ: уведомление ЕПШ и возврат браузера по BACKREF.
     */
    @RequestMapping(value = "/pay.html", method = RequestMethod.POST)
    public String pay(@RequestParam("ORDER") String order, @RequestParam("ACTION") String action, Model model) {
        Map<String, String[]> fields = orders.remove(order);
        if (fields == null) {
            model.addAttribute("valid", false);
            return "bankmoscowPay";
        }
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("ORDER", order);
        form.add("RRN", String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L));
        form.add("TIMESTAMP", DateUtils.format(new Date(), "yyyyMMddHHmmss", TimeZone.getTimeZone("UTC")));
        form.add("RC", "0".equals(action) ? "00" : "05");
        form.add("ACTION", action);
        paymentHandlerClient.send(fields.get("acquirerId")[0], form);
        return "redirect:" + fields.get("BACKREF")[0];
    }
}
