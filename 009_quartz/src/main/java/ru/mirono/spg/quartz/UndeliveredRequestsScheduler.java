/*
 * Handles one pending request to redeliver payment confirmations to a partner on each run.
 * doSchedule calls doSendUndeliviredMessages, which loads the next request, gathers its
 * transaction status codes and, for a portal partner, pages through confirmations whose send
 * status is POST or DECL. doSend sends each one with confirmPayment to the partner's endpoint and
 * writes the outcome back onto the confirmation. The request itself ends as FINISHED or ERROR.
 * init must run first, since it builds the sender identity that every request header carries, and
 * transactionBlock must be set to a positive value before paging.
 */
package ru.mirono.spg.quartz;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.ws.BindingProvider;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmationType;
import ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.common.util.JAXBUtil;
import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.TxConfirmationsDao;
import ru.mirono.spg.dbaccess.dao.UndeliveredRequestsDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.PaymentConfirms;
import ru.mirono.spg.dbaccess.model.TxConfirmSendStatuses;
import ru.mirono.spg.dbaccess.model.TxConfirmations;
import ru.mirono.spg.dbaccess.model.UndelRequestTxStatuses;
import ru.mirono.spg.dbaccess.model.UndeliveredRequestStatuses;
import ru.mirono.spg.dbaccess.model.UndeliveredRequests;
import ru.mirono.xsd.spg.paymentinfo.PaymentType;

public class UndeliveredRequestsScheduler {

        private static final Logger logger = LoggerFactory.getLogger(UndeliveredRequestsScheduler.class);

        /**
         * Количество выбираемых записей в рамках одной транзакции.
         */
        private int transactionBlock;
        @Resource
        private Mapper mapper;
        @Resource
        private JAXBUtil jaxbUtil;
        /**
         * Wraps the confirmPayment response in its root element so that jaxbUtil can serialize it
         * into the stored response text.
         */
        private final ru.mirono.schemas.spg.merchant.service.messages.v1.ObjectFactory merchantObjectFactory = new ru.mirono.schemas.spg.merchant.service.messages.v1.ObjectFactory();

        @Autowired
        private UndeliveredRequestsDao undeliveredRequestsDao;

        @Autowired
        private TxConfirmationsDao txConfirmationsDao;

        @Autowired
        private PartnersDao partnersDao;

        @Resource
        private SystemPropertiesDao systemPropertiesDao;

        /**
         * Built once in init from the merchant partner record and then reused as the sender of
         * every outgoing header.
         */
        private SystemType spgSender;

        private Partners spgMerchant;

        @Resource
        private ServiceProviderServiceInterface serviceProviderServiceClient;

        private static final String XSD_ID_PREFIX = "i_";

        @Transactional
        @PostConstruct
        public void init() {
            // The merchant partner is read by its fixed key; its key and short name become the
            // sender id and short name in every request.
            spgMerchant = partnersDao.getById(Partners.SPG_MERCHANT);
            spgSender = new SystemType();
            spgSender.setId(spgMerchant.getPartnersKey());
            spgSender.setShortName(spgMerchant.getShortName());
        }
        /**
         * Запуск процедуры рассылки сообщений
         */
        public void doSchedule() {
            // Any exception is logged and swallowed here, so the caller always sees a normal
            // return.
            try {
                logger.debug("UndeliveredRequestsScheduler job start.");
                this.doSendUndeliviredMessages();

                logger.debug("UndeliveredRequestsScheduler job end success.");
            } catch (final Exception ex) {
                logger.error("UndeliveredRequestsScheduler job end with error.");
                logger.error(ex.getMessage(), ex);
            }
        }

        /**
         * Рассылка сообщений
         */
        @Transactional
        private void doSendUndeliviredMessages()
        {
            UndeliveredRequests undelRequest = null;
            // Only one request is taken per call; any others stay pending until later runs.
            undelRequest = undeliveredRequestsDao.findNext();
            if (undelRequest != null)
            {
                //Транзакция на уровне обращения

                try
                {
                    logger.debug("Обработка обращения с идентификатором '{}.'", undelRequest.getGuid());

                    // The request's status codes become a filter on which confirmations count as
                    // undelivered.
                    Set<UndelRequestTxStatuses> statusesIn = undelRequest.getUndelRequestTxStatuseses();
                    List<String> statuses = new ArrayList<>();
                    for (UndelRequestTxStatuses status: statusesIn)
                    {
                        statuses.add(status.getTxStatuses().getCode());
                    }

                    String partnerId = undelRequest.getPartners().getPartnersKey();
                    // Only confirmations still waiting to be resent (POST) or previously declined
                    // (DECL) are picked up.
                    String[] sendStatuses = {"POST", "DECL"};
                    Partners recipient = partnersDao.getById(partnerId);
                    // A partner that is not a portal reaches the else branch, and its exception is
                    // caught below, so the request is marked ERROR.
                    if (recipient.isPortal())
                    {
                        int itemsCount = txConfirmationsDao.getUndeliveredItemsCount(partnerId, statuses, sendStatuses);
                        logger.debug("Поиск недоставленных платежей для Портала. Найдено '{}'.", itemsCount);

                        //Отправка подтверждений платежей
                        if (itemsCount != 0)
                        {
                            HeaderRequestType requestHeader = new HeaderRequestType();

                            //Версия документа
                            requestHeader.setVersion(VersionPOCode.V_1_16_2);

                            // The recipient block is built from the request's partner key and the
                            // stored short name of that partner.
                            SystemType portal = new SystemType();
                            portal.setId(partnerId);
                            portal.setShortName(recipient.getShortName());

                            requestHeader.setSender(spgSender);

                            requestHeader.setRecipient(portal);
                            // Integer division plus one for any remainder: 25 items with a block
                            // of 10 give 2 + 1 = 3 pages.
                            int pageCount = itemsCount / transactionBlock;
                            pageCount += itemsCount % transactionBlock > 0 ? 1 : 0;
                            // A confirmation delivered (PSOK) leaves the filtered set before the
                            // next page is read, so the offset is moved back by their number.
                            int delivered = 0;
                            // With a block of 10, if all 10 items on page 0 become PSOK, page 1 is
                            // read from offset 1*10 - 10 = 0, which is where the items not yet
                            // seen now start.
                            for (int i = 0; i < pageCount; ++i) {
                                // The count and this query use the same partner, status and
                                // send-status filters, so pages line up with itemsCount.
                                List<TxConfirmations> txConfirms
                                    = txConfirmationsDao.getUndeliveredItems(i * transactionBlock - delivered, transactionBlock, partnerId, statuses, sendStatuses);

                                //Каждое подтверждение отправляется отдельной транзакцией
                                for (TxConfirmations txConfirm : txConfirms) {
                                    // The same header object is shared by all sends; doSend
                                    // overwrites its timestamp and UUID each time.
                                    doSend(recipient, requestHeader, txConfirm);
                                    // doSend has already set the send status on this entity, so
                                    // only successful deliveries shift the next page's offset.
                                    if ("PSOK".equals(txConfirm.getTxConfirmSendStatusesBySendStatusSp().getCode())) {
                                        delivered++;
                                    }
                                }
                            }
                        }

                        // The request is marked FINISHED even when some confirmations ended as
                        // POST or DECL; their state is kept on each confirmation.
                        updateUndelRequest(undelRequest, null, "FINISHED");
                    }
                    else
                    {
                        throw new RuntimeException("Неподдерживаемый тип внешней системы '" + recipient.getPartnerTypes().getName() + "' с идентификатором '" + partnerId + "' для данной операции.");
                    }
                }
                catch (Exception ex)
                {
                    logger.error(ex.getMessage(), ex);
                    // The full stack trace is stored as the request's error text.
                    updateUndelRequest(undelRequest, ExceptionUtils.getStackTrace(ex), "ERROR");
                }

            }
            else
            {
                logger.debug("Нет необработанных обращений.");
            }
        }

        /**
         * Заполняет структуру ConfirmPaymentRequest данными о платеже и
         * отправляет запрос на подтверждение платежа на адрес серсивного интерфейса Портала
         * @param txConfirm Подтверждение платежа
         */
        @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
        private void doSend(Partners recipient,
                HeaderRequestType requestHeader,
                TxConfirmations txConfirm) {
            try {
                // A fresh creation time and request UUID are set on every call, because the header
                // object is shared across sends.
                requestHeader.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));

                requestHeader.setRequestUUID(UUID.randomUUID().toString());

                //Заполняем запрос на подтверждение платежа
                ConfirmPaymentRequestType confirmPaymentRequest = new ConfirmPaymentRequestType();
                //Заполняем заголовок HeaderRequest
                confirmPaymentRequest.setRequestHeader(requestHeader);
                //Заполняем данные о платеже
                ConfirmPaymentInformationType confirmation = new ConfirmPaymentInformationType();

                confirmPaymentRequest.setPaymentInfo(confirmation);

                confirmation.setPaymentUUID(txConfirm.getTransactions().getPaymentUuid());
                // The mapper builds the payment status from the confirmation entity itself.
                confirmation.setPaymentStatus(mapper.map(txConfirm, PaymentStatusType.class));
                ConfirmationType confirmIncomeOrPayment = new ConfirmationType();
                confirmation.setConfirmation(confirmIncomeOrPayment);
                PaymentConfirms payment = txConfirm.getPaymentConfirms();
                // Without payment data the confirmation block is sent empty, with no final
                // payment.
                if (payment != null) {
                    PaymentType paymentJAXB = new PaymentType();
                    mapper.map(payment, paymentJAXB);
                    // Two mappings fill the same JAXB object, first from the payment and then from
                    // its payment infos, so the second can add to or overwrite fields from the
                    // first.
                    mapper.map(payment.getPaymentInfos(), paymentJAXB);
                    confirmIncomeOrPayment.setFinalPayment(paymentJAXB);
                }
                //Отправка данных о платеже на адрес сервиса Сервис-провайдера
                final Map<String, Object> requestContext = ((BindingProvider) serviceProviderServiceClient).getRequestContext();
                // The endpoint is set on the shared client proxy before each call, so every
                // request goes to the current recipient's service URL.
                requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, recipient.getServiceEndpointUrl());
                // Расширить таймаут ожидания получения ответа для CXF-клиента.
                Client client = ClientProxy.getClient(serviceProviderServiceClient);
                HTTPConduit http = (HTTPConduit) client.getConduit();
                HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
                // The receive timeout is 60000 ms, that is 60 seconds per call.
                httpClientPolicy.setReceiveTimeout(60000L);
                http.setClient(httpClientPolicy);
                ConfirmPaymentResponseType response = serviceProviderServiceClient.confirmPayment(confirmPaymentRequest);
                // The whole response is stored as XML text on the confirmation before the result
                // code is examined.
                txConfirm.setResponseSp(jaxbUtil.jaxbObjectToStr(merchantObjectFactory.createConfirmPaymentResponse(response)));
                txConfirm.setUpdateDate(new Date());
                String resultCode = response.getResponseResult().getResultCode();

                // Only result code "0" counts as delivered (PSOK); any other code goes back to
                // POST so that a later run sends it again.
                if ("0".equals(resultCode))
                {
                    txConfirm.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("PSOK"));
                }
                else
                {
                    //Если контрол не прошел, то возвращаемся к статусу "Ожидание повторной отправки"
                    txConfirm.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("POST"));
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);

                //Выявлены неустранимые ошибки
                txConfirm.setResponseSp(ExceptionUtils.getStackTrace(e));
                txConfirm.setUpdateDate(new Date());
                // Any failure, whether in building, sending or reading the response, marks the
                // confirmation DECL and stores the stack trace instead of a response. DECL items
                // are selected again on later runs.
                txConfirm.setTxConfirmSendStatusesBySendStatusSp(new TxConfirmSendStatuses("DECL"));
            }
        }

        /**
        * @param undelRequest           Заявка на получения неполученных системой уведомлений
        * @param errorText              Текст ошибки
        * @param statusCode             Код статуса заявки
        */
        @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
        private void updateUndelRequest(UndeliveredRequests undelRequest, String errorText, String statusCode)
        {
            // A null errorText, as passed on success, clears any earlier error text on the
            // request.
            undelRequest.setErrorText(errorText);
            undelRequest.setUndeliveredRequestStatuses(new UndeliveredRequestStatuses(statusCode));
            undelRequest.setUpdateDate(new Date());
            // The status code, error text and update time are persisted together through the DAO.
            undeliveredRequestsDao.update(undelRequest);
        }

        /**
         * Called during configuration; the value must be positive before doSchedule runs, because
         * it is used as a divisor when pages are counted.
         */
        public void setTransactionBlock(final int transactionBlock) {
            this.transactionBlock = transactionBlock;
        }
}
