package ru.mirono.spg.dbaccess.dao;

import ru.mirono.spg.dbaccess.dao.common.CommonCRUDDao;
import ru.mirono.spg.dbaccess.model.SystemProperties;

/**
 * Holds only the codes of system properties as String constants. Every property value is a string,
 * so switches such as the signature flags must be parsed by callers. Changing a code string
 * changes which stored property is read, so every place that reads it is affected.
 */
public interface SystemPropertiesDao extends CommonCRUDDao<SystemProperties>
{
    /**
     * Коды системных свойств. Тип всех системных свойств - строка.
     */

    // Следует проверять подпись при обращении на сервис получения статуса
    public static final String SPG_REPORT_SERVICE_CHECK_SIGNATURE_ON_CODE = "spg.report.service.check.signature.on";
    // Следует формировать подпись при ответе сервиса получения статуса
    public static final String SPG_REPORT_SERVICE_SIGNATURE_OUT_ON_CODE = "spg.report.service.signature.out.on";
    // Префикс страницы, которая используется для обработки сообщений абонентского пользователя (payment)
    public static final String SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_START_CODE = "spg.merchant.ui.page.prefix.payment.start";
    // Префикс страницы, на которой отображаются результаты платежа абонентскому пользователю (paymentStatus)
    public static final String SPG_MERCHANT_UI_PAGE_PREFIX_PAYMENT_STATUS_CODE = "spg.merchant.ui.page.prefix.payment.status";
    // Следует проверять подпись при обращении на сервис отправки платежа
    public static final String SPG_MERCHANT_SERVICE_CHECK_SIGNATURE_ON_CODE = "spg.merchant.service.check.signature.on";
    // Следует формировать подпись при ответе сервиса отправки платежа
    public static final String SPG_MERCHANT_SERVICE_SIGNATURE_OUT_ON_CODE = "spg.merchant.service.signature.out.on";
    //Путь к каталогу с файлами отчета Jasper из параметра веб-приложения jasper.report.directory.prefix
    public static final String JASPER_REPORT_DIR_PREFIX = "jasper.report.directory.prefix";
}
