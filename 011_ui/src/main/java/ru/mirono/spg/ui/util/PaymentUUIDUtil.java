package ru.mirono.spg.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class PaymentUUIDUtil {

    /**
     * Удаляет дефисы из идентификатора платежа
     *
     * @param paymentUUID идентификатор платежа
     * @return идентификатор без дефисов
     */
    public static String truncateScore(String paymentUUID) {
        // Null and empty ids are returned unchanged. For example, "a1-b2-c3" becomes "a1b2c3".
        return StringUtils.isEmpty(paymentUUID)?paymentUUID:paymentUUID.replace("-", "");
    }

    /**
     * Генерирует идентификатор из времени операции и случайного числа
     * @return cгенерированный идентификатор
     */
    public static String generateRandomAcquirerPaymentId(){
        Random rnd = new Random(new Random().nextInt());
        String date = (new SimpleDateFormat("ddMMyyyyHHmmssSSS")).format(new Date());

        // The timestamp has 17 digits and the suffix (0 to 998) is not padded, so ids are 18 to 20
        // characters.
        return date+ Math.abs(rnd.nextInt(999));
    }
}
