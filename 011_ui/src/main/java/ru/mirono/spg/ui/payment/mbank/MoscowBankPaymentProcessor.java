/*
 * Takes payers through card payment for acquirers on the Moscow bank protocol, in two steps.
 * registerPayment saves a new short payment id for the transaction and hands the transaction to
 * the bank. It then loads the merchant keys, signs an ordered field map with an HMAC-SHA1 MAC and
 * redirects the payer to the acquirer gateway with those fields. confirmPayment later handles the
 * bank callback by that short id (ORDER), builds an external id from RRN, date and BIK, rejects
 * duplicates and sends a confirm or decline request to the SPG merchant web service. The SPG
 * merchant record and recipient loaded once in init are reused by every confirmation.
 */
package ru.mirono.spg.ui.payment.mbank;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.BindingProvider;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.spg.common.crypto.MBankMacCryptor;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.common.util.Transliter;
import ru.mirono.spg.dbaccess.dao.SimplePaymentIdsDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.model.ExternalProtocolSettings;
import ru.mirono.spg.dbaccess.model.PartnerBankSettings;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.SimplePaymentIds;
import ru.mirono.spg.dbaccess.model.Transactions;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.ui.payment.AbstractPaymentProcessor;
import ru.mirono.spg.ui.util.PaymentConstants;
import ru.mirono.spg.ui.util.PaymentUUIDUtil;
import ru.mirono.spg.ws.security.util.EncryptionUtils;

/**
 * Spring component under the paymentProcessor qualifier; isApplicable tells callers whether it
 * serves a given acquirer.
 */
@Component
@Qualifier("paymentProcessor")
public class MoscowBankPaymentProcessor extends AbstractPaymentProcessor {

    private static final Logger logger = LoggerFactory.getLogger(MoscowBankPaymentProcessor.class);

    /**
     * Шаблон регулярного выражения для проверки формата идентификатора транзакции во внешней системе.
     * Идентификатор должен быть неотрицательным числом из 12 цифр (длина поля RRN=12).
     */
    public static final String EXTERNAL_PAYMENT_ID_REGEX = "\\d{12}";

    /**
     * Stores the link between the short payment id sent to the bank and the transaction, so the
     * callback can find the transaction again.
     */
    @Autowired
    private SimplePaymentIdsDao simplePaymentIdsDao;

    /**
     * Used only to look up earlier confirmations with the same acquirer and external id, so a
     * repeated callback is not confirmed twice.
     */
    @Autowired
    private TxConfirmationsDao txConfirmationsDao;

    /**
     * Формат даты и времени, используемый для передачи данных в банк Москвы.
     */
    public static final String MM_BANK_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Upper bound, in characters, for the transliterated description built by
     * getPaymentDescription.
     */
    public static final int MAX_LENGTH = 100;

    /**
     * Получатель запросов подтверждения платежа (ЕПШ).
     */
    private SystemType spgRecipient;

    /**
     * Партнер система ЕПШ, с которой происходит интеграция. Запись в БД.
     */
    private Partners spgMerchant;

    /**
     * Loads the SPG merchant partner once and builds the recipient SystemType from its key and
     * short name; confirmPayment puts this same object into every request header and reads the
     * endpoint URL from spgMerchant.
     */
    @PostConstruct
    @Transactional
    public void init() {
        spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
        spgRecipient = new SystemType();
        spgRecipient.setId(this.spgMerchant.getPartnersKey());
        spgRecipient.setShortName(this.spgMerchant.getShortName());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View registerPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        // Acquirers on the default protocol are handled elsewhere, so reaching this method with
        // one is treated as a wiring error.
        if (acquirer.isDefaultProtocol()) {
            throw new RuntimeException("Illegal usage of the component");
        }

        // The bank settings must exist here, and confirmPayment also needs their BIK to build the
        // external payment id.
        if (acquirer.getPartnerBankSettings() == null) {
            throw new RuntimeException("Оплата по платежным реквизитам с идентификатором '" + transactions.getPaymentUuid() +
                    "' невозможна. Для данного ППС с идентификатором '" +
                    acquirer.getPartnersKey() + "' не заданы реквизиты банка плательщика в таблице PARTNER_BANK_SETTINGS.");
        }

        // The sender key decides in getPaymentDescription whether the client text or the converted
        // description is used.
        String senderId = transactions.getHeaders().getPartnersBySenderId().getPartnersKey();
        String description = getPaymentDescription(transactions, senderId);

        //----Цепляем заявку от ЕПШ
        SimplePaymentIds simplePaymentIdBean = new SimplePaymentIds();

        simplePaymentIdBean.setGuid(UUID.randomUUID().toString());
        simplePaymentIdBean.setPartners(acquirer);

        // The same short id goes on the bean, on the transaction and into the ORDER field, and
        // confirmPayment finds the transaction by this id and the acquirer key.
        String simplePaymentId = PaymentUUIDUtil.generateRandomAcquirerPaymentId();
        simplePaymentIdBean.setSimplePaymentId(simplePaymentId);
        transactions.setSimplePaymentId(simplePaymentId);

        simplePaymentIdBean.setTransactions(transactions);
        // Saved before the redirect is built so the callback can resolve ORDER; if a later step
        // throws, this record and the bank hand-off have already happened.
        simplePaymentIdsDao.save(simplePaymentIdBean);
        //----Цепляем заявку от ЕПШ

        //----Отправка оплаты транзакции в банк
        sendTransactionToBank(transactions, acquirer);
        //----Отправка оплаты транзакции в банк

        //----Получение ключей от банка по хэшу
        String md5 = EncryptionUtils.encryptString(transactions.getClientPreMd5Value());
        // Merchant keys, terminal and client data are found by the key that
        // EncryptionUtils.encryptString derives from the client pre-hash value; with no match the
        // redirect cannot be signed.
        ExternalProtocolSettings settings = externalProtocolSettingsDao.getById(md5);
        if (settings == null) {
            throw new RuntimeException("Протакол нереализуем по платежным реквизитам. paymentUUID=" + transactions.getPaymentUuid());
        }
        //----Получение ключей от банка по хэшу

        String ecomGatewayUrl = acquirer.getServiceEndpointUrl();
        String macSecretKey = settings.getBmMacKey();
        String clientTerminal = settings.getBmClientTerminal();
        String clientId = settings.getBmClientId();
        String clientName = settings.getBmClientName();

        Calendar calendar = Calendar.getInstance(new Locale(PaymentConstants.Languages.RU_LANGUAGE));
        DecimalFormatSymbols currencySymbols = new DecimalFormatSymbols();
        currencySymbols.setDecimalSeparator('.');
        // Amount is stored in minor units: 12345 becomes 123.45 and then "123.45", always with two
        // decimals and a dot whatever the default locale.
        DecimalFormat currencyFormatter = new DecimalFormat("0.00", currencySymbols);
        String formattedAmount = currencyFormatter.format((transactions.getAmount() / 100.0));
        // TIMESTAMP is written in UTC, and confirmPayment parses the bank TIMESTAMP in UTC as
        // well.
        String timestamp = DateUtils.format(calendar.getTime(), MM_BANK_DATE_FORMAT, TimeZone.getTimeZone("UTC"));

//       Поля, передаваемые на страницу оплаты; из добавленных ниже до P_SIGN составляется MAC
        Map fields = new LinkedHashMap();
        fields.put("AMOUNT", formattedAmount);
        fields.put("CURRENCY", PaymentConstants.Currencies.RUR_CURRENCY);
        fields.put("ORDER", simplePaymentId);
        fields.put("DESC", Transliter.toTranslit(descriptionConverter.convertTo(transactions)));
        fields.put("MERCH_NAME", Transliter.toTranslit(clientName));
        fields.put("MERCH_URL", getSiteUrl(request));
        fields.put("MERCHANT", clientId);
        fields.put("TERMINAL", clientTerminal);
        fields.put("EMAIL", "");
        fields.put("TRTYPE", "6");
        fields.put("COUNTRY", PaymentConstants.Countries.RU_COUNTRY);
        // Raw zone offset of the default time zone in whole hours, without daylight saving:
        // 10800000 ms gives "3"; integer division drops half-hour parts.
        fields.put("MERCH_GMT", String.valueOf(calendar.get(Calendar.ZONE_OFFSET) / 3600000));
        fields.put("TIMESTAMP", timestamp);
        // A random UUID without dashes, giving 32 hex characters, so each request is signed over a
        // different value.
        fields.put("NONCE", UUID.randomUUID().toString().replaceAll("-", ""));
        fields.put("BACKREF", getPaymentStatusUrl(acquirer, transactions, request));

//----
        String payment = transactions.getAdditionalDataValueByName("PAYMENT");
        // Missing additional data becomes an empty string so the MAC loop writes "-" for it
        // instead of failing on null.
        fields.put("PAYMENT", payment == null ? "" : payment);
        String paymentTo = transactions.getAdditionalDataValueByName("PAYMENT_TO");
        fields.put("PAYMENT_TO", paymentTo == null ? "" : paymentTo);
        fields.put("PAYMENT_DATE", "");
//----

//  Строка для MAC: длина и значение каждого поля, "-" для пустого
        StringBuilder preMACValue = new StringBuilder();
        // Each value adds its length then the value, and empty ones add "-": AMOUNT "123.45" gives
        // "6123.45", EMAIL "" gives "-", CURRENCY with a three-character code gives "3" plus the
        // code.
        for (Object key : fields.keySet()) {
            String value = (String) fields.get(key);
            if (StringUtils.isEmpty(value)) {
                preMACValue.append("-");
            } else {
                preMACValue.append(value.length());
                preMACValue.append(value);
            }
        }
        // Signs the joined string with the merchant MAC key from the settings using HmacSHA1.
        String mac = MBankMacCryptor.maskValue(preMACValue.toString(), macSecretKey, "HmacSHA1");
        // P_SIGN is added only after the MAC is built, so it is not part of the signed string.
        fields.put("P_SIGN", mac);


        // Added after P_SIGN, so PAYMENT_TEXT is sent but not covered by the MAC and may change
        // without breaking the signature.
        fields.put("PAYMENT_TEXT", description);


        //Переходим на страницу оплаты
        RedirectView redirectView = new RedirectView(ecomGatewayUrl);
        // RedirectView sends these attributes as query parameters of the gateway URL.
        redirectView.setAttributesMap(fields);
        return redirectView;
    }


    /**
     * Payments from any sender other than SP_EPP use the client description text, SP_EPP ones use
     * the converter output; both are transliterated first.
     */
    private String getPaymentDescription(Transactions transactions, String senderId) {
        String description = "";
        if (!Partners.SP_EPP.equals(senderId)) {
            description = Transliter.toTranslit(transactions.getClientDescriptionText());
        } else {
            description = Transliter.toTranslit(descriptionConverter.convertTo(transactions));
        }
        // Cut after transliteration, as that can make the text longer; a 130-character result
        // keeps its first 100 characters.
        if (description.length() > MAX_LENGTH) {
            description = description.substring(0, MAX_LENGTH);
        }
        return description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String confirmPayment(Partners acquirer, Transactions transactions, HttpServletRequest request) {
        // Returns JSON on success or for a duplicate, and null on every failed check or exception,
        // so callers must treat null as not processed.
        Gson gson = new Gson();
        Map result = new HashMap();

        try {
            //----Проверки
            if (acquirer.isDefaultProtocol()) {
                logger.error("Данный способ боработки подтверждения платежа не доступен для клиента {}",
                        acquirer.getPartnersKey());
                throw new RuntimeException("Illegal usage of the component");
            }

            PartnerBankSettings partnerBankSettings = acquirer.getPartnerBankSettings();
            if (partnerBankSettings == null || StringUtils.isBlank(partnerBankSettings.getBik())) {
                logger.error("Для банка Москвы БИК банка не заполнен. Для обработки запроса необходимо заполнить БИК (PARTNER_BANK_SETTINGS.BIK).");
                return null;
            }

            // ORDER carries back the short payment id set in registerPayment.
            String paymentUUID = request.getParameter("ORDER");
            logger.debug("Обработка ответа о статусе платежа {} полученного от {}", paymentUUID, acquirer.getPartnersKey());
            if (paymentUUID == null) {
                logger.error("Не передан упрощенный идентификатор начисления");
                return null;
            }

            // The transactions argument is replaced by the record found by short id and acquirer,
            // so whatever the caller passed is not used further.
            transactions = transactionsDao.getTransactionBySimplePaymentIdAndAcquirerId(paymentUUID, acquirer.getPartnersKey());
            if (transactions == null) {
                logger.error("Начисление не может быть найдено по упрощенному идентификатору '{}' для партнера с идентификатором '{}'",
                        paymentUUID, acquirer.getPartnersKey());
                return null;
            }
            //----Проверки

            //----Дергаем нужные параметры по банку для дальнейшней обработки
            String rrn = request.getParameter("RRN");      // Берем индентификатор транзакции в системе банка
            logger.debug("Получен идентификатор платежа во внешней системе RRN = '{}'", rrn);
            // Blank values and anything other than exactly twelve digits are rejected before the
            // RRN goes into the external id.
            if (StringUtils.isBlank(rrn) || !rrn.matches(EXTERNAL_PAYMENT_ID_REGEX)) {
                logger.error("Передан неверный идентификатор факта оплаты. '{}'", rrn);
                return null;
            }

            String timestamp = request.getParameter("TIMESTAMP");          // Дата и время обработки транзакции
            if (StringUtils.isBlank(timestamp)) {
                logger.error("Не переданы дата и время платежа");
                return null;
            }

            SimpleDateFormat timestampFormatter = new SimpleDateFormat(MM_BANK_DATE_FORMAT);
            timestampFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));   // время банка - в UTC, как TIMESTAMP запроса
            // A malformed TIMESTAMP throws ParseException, which the outer catch turns into a null
            // result.
            Date timestampDate = timestampFormatter.parse(timestamp);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Day is taken in UTC so it matches the UTC timestamp and does not shift with the
            // server zone.
            String acquirerOrderId = generateExternalPaymentId(rrn, dateFormatter.format(timestampDate), acquirer);
            transactions.setAcquirerOrderId(acquirerOrderId);

            TxConfirmations txConfirmDuplicate =
                    txConfirmationsDao.getPaymentConfirmByAcquirerAndRrn(acquirer.getPartnersKey(), acquirerOrderId);
            if (txConfirmDuplicate != null) {
                logger.error("Найден дубликат факта оплаты systemIdentifier='{}' для Банка Москвы.", acquirerOrderId);
                // A duplicate still gets errorcode "0" but operationstatus "2", and no request
                // goes to the SPG service.
                result.put("errorcode", "0");
                result.put("operationstatus", "2");
                return gson.toJson(result);
            }
            //----Дергаем нужные параметры по банку для дальнейшней обработки


            //----Настраиваем линк и таймаут к сервесу ЕПШ
            logger.debug("Устанавливаем адрес  сервиса ЕПШ = {}", spgMerchant.getServiceEndpointUrl());
            Map<String, Object> requestContext =
                    ((BindingProvider) merchantService).getRequestContext();
            // The endpoint is set on the shared merchantService proxy on each call, from the
            // merchant record loaded in init.
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                    spgMerchant.getServiceEndpointUrl());

            Client client = ClientProxy.getClient(merchantService);
            HTTPConduit http = (HTTPConduit) client.getConduit();


            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();

            // CXF takes the receive timeout in milliseconds, so the SPG call waits up to 60
            // seconds for a reply.
            httpClientPolicy.setReceiveTimeout(60000L);

            http.setClient(httpClientPolicy);
            //----Настраиваем линк и таймаут к сервесу ЕПШ

            //----Получаем данные для определения действия
            String responseCodeValue = request.getParameter("RC");      // Код ответа
            String action = request.getParameter("ACTION");             // Статус платежа
            logger.debug("Статус платежа в банке москва - код ответа :{}, статус платежа :{}", responseCodeValue, action);

            ConfirmPaymentRequestType confirm = new ConfirmPaymentRequestType();

            HeaderRequestType requestHeader = new HeaderRequestType();
            requestHeader.setVersion(VersionPOCode.V_1_16_2);
            requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
            requestHeader.setRequestUUID(UUID.randomUUID().toString());
            requestHeader.setRecipient(spgRecipient);

            SystemType acquirerSender = new SystemType();
            acquirerSender.setId(acquirer.getPartnersKey());
            requestHeader.setSender(acquirerSender);
            confirm.setRequestHeader(requestHeader);

            //----Направляем на нужный метод в заивисимости от кода ответа и статуса платежа
            ConfirmPaymentResponseType response = null;
            // Only ACTION "0" leads to a confirm; any other value, null included, sends a decline
            // with the RC code.
            if (!"0".equals(action)) {
                logger.debug("Отправка запроса на отмену платежа в ЕПШ на адрес '{}'",
                        spgMerchant.getServiceEndpointUrl());
                response = sendDeclinePayment(transactions, responseCodeValue, confirm);
            } else {
                logger.debug("Отправка запроса на подтверждение платежа в ЕПШ на адрес '{}'",
                        spgMerchant.getServiceEndpointUrl());
                response = sendConfirmPayment(transactions, confirm, acquirer, timestampDate);
            }
            //----Направляем на нужный метод в заивисимости от кода ответа и статуса платежа

            String resultCode = response.getResponseResult().getResultCode();
            logger.debug("confirmPayment operation resultCode = '{}'.", resultCode);

            // Any non-zero result code from SPG leaves the transaction untouched and returns null.
            if (!"0".equals(resultCode)) {
                return null;
            }

            //----Обновляем состояние транзакции согласно подтверждения от ЕПШ
            logger.debug("Обновляем состояние транзакции");
            // Reloads the transaction so the log and update see the status SPG has just set.
            transactionsDao.refresh(transactions);

            logger.debug("Текущий статус транзакции guid='{}' status='{}'",
                    transactions.getPaymentUuid(),
                    transactions.getTxStatuses().getCode());
            // The external id is set again after the refresh so the value saved by update is the
            // one built from RRN, date and BIK.
            transactions.setAcquirerOrderId(acquirerOrderId);
            transactionsDao.update(transactions);
            //----Обновляем состояние транзакции согласно подтверждения от ЕПШ

            result.put("errorcode", "0");
            // Success is errorcode "0" with operationstatus "1", serialized by Gson from the map.
            result.put("operationstatus", "1");
            return gson.toJson(result);
        } catch (Exception ex) {
            // All failures end here, including the ParseException and service faults, and are
            // reported only by a null return.
            logger.error("Ошибка при обработке подтверждения платежа от Банка Москвы: ", ex);
            return null;
        }
    }

    @Override
    public boolean isApplicable(Partners acquirer) {
        // Calling equals on the constant means an acquirer with a null protocol simply gives
        // false.
        return Partners.PROTOCOL_BANK_MOSCOW.equals(acquirer.getProtocol());
    }

    /**
     * Генерирует уникальный идентификатор начисление в ЕПГУ, идентифицирующий транзакцию в ПД.
     *
     * @param rrn       идентификатор транзакции в системе банка
     * @param day       дата проведения транзакции (ddMMyyyy)
     * @param partners  партнер по приему платежей
     * @return идентификатор начисления в ЕПГУ для платежа в ЕПГУ с идентификатором, переданным с сайта банка
     */
    private String generateExternalPaymentId(String rrn, String day, Partners partners) {
        PartnerBankSettings partnerBankSettings = partners.getPartnerBankSettings();
        // Built as '1', the BIK, "00", the first four RRN digits, the eight-character day and the
        // last eight RRN digits; with RRN "123456789012" the parts are "1234" and "56789012".
        // confirmPayment calls this only after checking that bank settings and BIK are present.
        return '1'
                + partnerBankSettings.getBik()
                + "00"
                + StringUtils.substring(rrn, 0, 4)
                + day
                + StringUtils.substring(rrn, 4);
    }
}
