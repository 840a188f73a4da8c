/*
 * Holds shared constants for the payment web part, grouped by kind in nested classes, plus a
 * lookup from numeric response status to a Russian-language message.
 */
package ru.mirono.spg.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Набор констант для платежной веб части
 */
public class PaymentConstants {

    /**
     * Определения кодов регионов
     */
    public static class Countries {
        public static final String RU_COUNTRY = "RU";
    }

    /**
     * Буквенные обозначения валют.
     */
    public static class Currencies {
        /**
         * This and NumericCurrencies.RUR_CURRENCY share a name, so references must be qualified:
         * this one gives "RUR", the other gives "810".
         */
        public static final String RUR_CURRENCY = "RUR";
    }

    /**
     * Цифровые коды валют.
     */
    public static class NumericCurrencies {
        public static final String USD_CURRENCY = "840";
        public static final String RUR_CURRENCY = "810";
    }


    public static class Languages {
        public static final String RU_LANGUAGE = "ru";
    }

    /**
     * Filled once by the static block when the class loads, with keys 1 to 7; get on any other
     * status returns null.
     */
    public static final Map<Integer,String> ALFA_RESPONSE_STATUS_MAPPING = new HashMap<Integer, String>();

    static {
        ALFA_RESPONSE_STATUS_MAPPING.put(1,"Заказ с таким номером уже зарегистрирован в системе");
        ALFA_RESPONSE_STATUS_MAPPING.put(2,"Заказ отклонен по причине ошибки в реквизитах платежа");
        ALFA_RESPONSE_STATUS_MAPPING.put(3,"Неизвестная (запрещенная) валюта");
        ALFA_RESPONSE_STATUS_MAPPING.put(4,"Отсутствует обязательный параметр запроса");
        ALFA_RESPONSE_STATUS_MAPPING.put(5,"Ошибка значение параметра запроса");
        ALFA_RESPONSE_STATUS_MAPPING.put(6,"Незарегистрированный OrderId");
        ALFA_RESPONSE_STATUS_MAPPING.put(7,"Системная ошибка");
    }
}
