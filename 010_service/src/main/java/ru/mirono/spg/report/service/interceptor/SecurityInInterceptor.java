package ru.mirono.spg.report.service.interceptor;

import com.miderel.sufd.cryptowebservice.CheckResultResponse;
import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

import java.io.StringWriter;

import javax.annotation.PostConstruct;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.binding.soap.interceptor.SoapActionInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.dao.report.RpRepErrorsDao;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Common;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Request;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Signature;
import ru.mirono.spg.report.service.util.RpRepErrorsUtil;

/**
 * Перехватчик проверки значимости "ЭЦП" отправителя.
 */
public class SecurityInInterceptor extends AbstractSoapInterceptor {

    /**
     * Регистратор событий.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName());

    /**
     * Местоположение XSD-схемы сообщений сервиса взаимодействия.
     */
    public static final String WSDL_XSD_REPORT_SERVICE_MESSAGES_V1_XSD =
            "wsdl/xsd/report-messages-v1.xsd";

    /**
     * Наименование пространства имён структуры схемы XML-сообщений.
     */
    public static final String HTTP_WWW_W3_ORG_2001_XMLSCHEMA =
            "http://www.w3.org/2001/XMLSchema";
    /**
     * Наименование метода получения списка отчетов.
     */
    private static final String OPERATION_GET_REPORT_LIST = "getReportList";
    /**
     * Наименование метода получения отчета.
     */
    private static final String OPERATION_GET_REPORT = "getReport";
    /**
     * Корневой элемент схемы обмена данных при получении списка отчетов.
     */
    private static final String OPERATION_GET_REPORT_LIST_ROOT_ELEMENT =
            "getReportListRequest";
    /**
     * Корневой элемент цифровой подписи при получении списка отчетов.
     */
    private static final String OPERATION_GET_REPORT_LIST_SIGNATURE_ELEMENT =
            "Signature";
    /**
     * Корневой элемент схемы обмена данных при получении отчета.
     */
    private static final String OPERATION_GET_REPORT_ROOT_ELEMENT = "getReportRequest";
    /**
     * Корневой элемент схемы цифровой подписи при получении отчета.
     */
    private static final String OPERATION_GET_REPORT_SIGNATURE_ELEMENT = "Signature";
    /**
     * Пространством имён сообщений сервиса взаимодействия в версии v1.
     */
    public static final String REPORT_SERVICE_MESSAGES_V1_NAMESPACE =
            "http://schemas.mirono.ru/report/service/messages/v1";
    /**
     * Пространство имён схемы цифровой подписи.
     */
    public static final String REPORT_SERVICE_SIGNATURE_NAMESPACE =
            "http://www.w3.org/2000/09/xmldsig#";
    /**
     * Сообщение об ошибке, соответствующее нарушению структуры входящего сообщения.
     */
    private FaultResponse FAULT_VALIDATION_EXCEPTION;
    /**
     * Сообщение об ошибке, соответствующее ошибке, возникшей в результате выполнения сервеной
     * операции.
     */
    private FaultResponse FAULT_SYSTEM_EXCEPTION;
    /**
     * Сообщение об ошибке, соответствующее ошибкам цифровой сигнатуры.
     */
    private FaultResponse FAULT_SIGNATURE_EXCEPTION;
    /**
     * Загрузчик классов.
     */
    private ClassLoader classLoader;
    /**
     * Структура схемы обмена данных.
     */
    private Schema reportServiceSchema;
    /**
     * XSD-валидатор XML-сообщений входящих в сервис.
     */
    private Validator schemaValidator;
    /**
     * XML-парсер.
     */
    private DocumentBuilderFactory dbfDoc;
    /**
     * Прокси-класс доступа к WEB-сервису УНЦЭП.
     */
    @Autowired
    private SignWebServicePortType securityService;

    /**
     * DAO системного свойства spg.report.service.check.signature.on.
     */
    @Autowired
    private SystemPropertiesDao systemPropertiesDao;

    /**
     * Builds the fault objects from the error rows in init, together with rpRepErrorsDao.
     */
    @Autowired
    protected RpRepErrorsUtil rpRepErrorsUtil;
    @Autowired
    protected RpRepErrorsDao rpRepErrorsDao;

    /**
     * Признак проверки подписи сообщения.
     */
    private boolean checkSignature;

    /**
     * Количество попыток проверки в криптосервисе.
     */
    private int csReqQuantity;

    /**
     * Задержка перед повторным запросом к криптосервису, мсек.
     */
    private long csReqDelay;

    /**
     * Конструктор.
     */
    public SecurityInInterceptor() {
        // Действие перехвата - входящее сообщение
        super(Phase.UNMARSHAL);
    }

    /**
     * Функция инициализации класса после инициации его класса-наследника.
     */
    @PostConstruct
    @Transactional
    public void init() {

        // Инициализация свойства "Признак проверки подписи сообщения"
        this.checkSignature =
                Boolean.valueOf(
                        this.systemPropertiesDao.getById(SystemPropertiesDao.SPG_REPORT_SERVICE_CHECK_SIGNATURE_ON_CODE)
                                .getValue());
        // Получаем загрузчик классов
        this.classLoader = Thread.currentThread().getContextClassLoader();
        // Инициализируем описатель формы обмена данных
        initValidationSchema();
        // Инициализируем XSD-валидатор XML-сообщений
        this.schemaValidator = this.reportServiceSchema.newValidator();
        // Инициализируем конструктор XML-парсера
        this.dbfDoc = DocumentBuilderFactory.newInstance();
        // This factory is set up here but is not read anywhere in this class.
        this.dbfDoc.setNamespaceAware(true);

        // Faults 90001, 90003 and 90002 are built once and shared by all requests. Every rejection
        // of one kind throws the same instance.
        this.FAULT_SYSTEM_EXCEPTION =
                this.rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_SYSTEM_EXCEPTION));
        this.FAULT_SIGNATURE_EXCEPTION =
                this.rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_SIGNATURE_EXCEPTION));
        this.FAULT_VALIDATION_EXCEPTION =
                this.rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_VALIDATION_EXCEPTION));
    }

    /**
     * Метод обработки входящего сообщения. Проверка значимости "ЭЦП" отправителя.
     *
     * @param message Объект SOAP-сообщения.
     * @throws Fault Исключительная ситуация.
     */
    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        // Runs in the UNMARSHAL phase. The operation is taken from the SOAPAction. A missing or
        // unknown action matches neither branch and ends as fault 90002.
        try {
            // Получаем операцию, для которой создано сообщение
            String operationName = SoapActionInInterceptor.getSoapAction(message);
            // Выводим отладочную информацию по заголовочной части SOAP-сообщения
            this.logger.debug("Operation name is {}", operationName);
            // Получаем содержимое сообщения
            SOAPMessage soapMessage = message.getContent(SOAPMessage.class);
            // With no SOAPMessage content, nothing below runs and the message is neither validated
            // nor signature-checked. checkSignature is true only when the property value is
            // "true", ignoring case; any other value turns signature checks off.
            if (soapMessage != null) {
                // Из сообщение получаем тело
                SOAPBody soapBody = soapMessage.getSOAPBody();
                // Признак "Сообщение подписано цифровой подписью значимой для СУФД"
                boolean signatureIsValid = true;
                // В зависимости от типа операции...
                if (OPERATION_GET_REPORT_LIST.equals(operationName)) {
                    // Получаем корневой элемент схемы аутентификационной части
                    // SOAP-сообщения
                    Node requestNode =
                            soapBody.getElementsByTagNameNS(REPORT_SERVICE_MESSAGES_V1_NAMESPACE,
                                            OPERATION_GET_REPORT_LIST_ROOT_ELEMENT)
                                    .item(0);
                    // Проверка сообщения на соответствие требованиям XSD схемы.
                    validateRequest(requestNode);
                    // Связываем сообщение с интерцепторами, раскрывающими файлы
                    // данных сообщения
                    message.put(Request.REQUEST_MESSAGE_CONTEXT_PARAM_NAME, nodeToString(requestNode));
                    // Если выключена проверка подписей сообщения, то считаем,
                    // что сообщение подписано цифровой подписью значимой для СУФД
                    if (this.checkSignature) {
                        // Раскрываем тело SOAP-сообщения в поисках цифровой
                        // подписи данных
                        NodeList signatureNodeList = soapBody
                                .getElementsByTagNameNS(REPORT_SERVICE_SIGNATURE_NAMESPACE,
                                        OPERATION_GET_REPORT_LIST_SIGNATURE_ELEMENT);
                        // Проверяем подпись
                        if ((signatureNodeList != null)
                                && (signatureNodeList.getLength() > 0)) {
                            // The Signature element is looked for in the whole body, but only the
                            // serialized request element is sent to the crypto service.
                            signatureIsValid = checkMessageSignature(requestNode);
                        } else {
                            // A request without a Signature element is rejected as a bad signature
                            // (90003), not as a structure error.
                            signatureIsValid = false;
                        }
                    }
                } else if (OPERATION_GET_REPORT.equals(operationName)) {
                    // Получаем корневой элемент схемы аутентификационной части
                    // SOAP-сообщения
                    Node requestNode =
                            soapBody.getElementsByTagNameNS(REPORT_SERVICE_MESSAGES_V1_NAMESPACE,
                                            OPERATION_GET_REPORT_ROOT_ELEMENT)
                                    .item(0);
                    // Проверка сообщения на соответствие требованиям XSD схемы.
                    validateRequest(requestNode);
                    // Связываем сообщение с интерцепторами, раскрывающими файлы данных
                    // сообщения
                    message.put(Request.REQUEST_MESSAGE_CONTEXT_PARAM_NAME, nodeToString(requestNode));
                    // Если выключена проверка подписей сообщения, то считаем, что сообщение
                    // подписано цифровой подписью значимой для СУФД
                    if (this.checkSignature) {
                        // Раскрываем тело SOAP-сообщения в поисках цифровой подписи данных
                        NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                REPORT_SERVICE_SIGNATURE_NAMESPACE,
                                OPERATION_GET_REPORT_SIGNATURE_ELEMENT);
                        // Проверяем подпись
                        if ((signatureNodeList != null) && (signatureNodeList.getLength() > 0)) {
                            signatureIsValid = checkMessageSignature(requestNode);
                        } else {
                            signatureIsValid = false;
                        }
                    }
                } else {
                    // Only getReportList and getReport are accepted.
                    this.logger.error("Нереализованная операция.");
                    // Если не один, ни другой тип операции, то сообщение об
                    // ошибке в структуре запроса.
                    throw this.FAULT_VALIDATION_EXCEPTION;
                }
                // Генерация исключительной ситуации, если сигнатура неверна
                if (!signatureIsValid) {
                    // Reached only after schema validation has passed, so a bad signature is
                    // reported as 90003 and never as 90002.
                    this.logger.error("Неверная ЭЦП");
                    throw this.FAULT_SIGNATURE_EXCEPTION;
                }
            }
        } catch (Exception se) {
            // A FaultResponse passes through unchanged. Any other exception, including a crypto
            // service failure after the last attempt or an interrupted retry wait, becomes the
            // system fault 90001.
            if (se instanceof FaultResponse) {
                throw new Fault(se);
            } else {
                this.logger.error(se.getMessage(), se);
                throw new Fault(this.FAULT_SYSTEM_EXCEPTION);
            }
        }
    }

    /**
     * Синхронизированный метод проверки соответствия входящего сообщения структуре формата.
     *
     * @param requestNode Корневой элемент входящего сообщения.
     * @throws FaultResponse сообщение об ошибке.
     */
    private synchronized void validateRequest(Node requestNode) throws FaultResponse {
        // Validator objects are not thread-safe, and one instance is shared by all requests. Every
        // validation therefore runs one at a time under this lock.
        try {
            // Проверяем данный XML-документ на соответствие правилам схемы
            this.schemaValidator.validate(new DOMSource(requestNode));
        } catch (Exception ex) {
            this.logger.error(ex.getMessage(), ex);
            // Any validation problem, whatever its cause, is reported as fault 90002.
            throw FAULT_VALIDATION_EXCEPTION;
        }
    }

    /**
     * Метод вызова сервиса проверки подлинности электронной цифровой подписи.
     *
     * @param requestNode XML-представление данных запроса, подписанных
     *                    цифровой подписью
     */
    public boolean checkMessageSignature(Node requestNode) throws Exception {
        boolean result = true;
        for (int i = 0; i < this.csReqQuantity; i++ ) {
            try {
                this.logger.debug(
                        "Выполнение вызова метода checkSignXml крипто-сервиса. Попытка '{}'.",
                        i + 1);
                // The request element is sent as UTF-8 bytes. Any result code other than "VALID"
                // (ignoring case), null included, marks the signature invalid.
                CheckResultResponse checkResult =
                        this.securityService
                                .checkSignXml(nodeToString(requestNode).getBytes("UTF-8"));
                // An answer from the service, valid or not, ends the loop. Only exceptions lead to
                // another attempt.
                if (!Signature.SIGNATURE_RESPONSE_SUCCESS.equalsIgnoreCase(checkResult.getResultCode())) {
                    // Результат проверки не валиден
                    result = false;
                }
                // Дальнейшие повторные вызовы не нужны
                break;
            } catch (Exception ex) {
                this.logger.error(
                        "Во время выполнения метода checkSignXml крипто-сервиса на попытке '{}' возникла ошибка.",
                        i + 1);
                this.logger.error(ex.getMessage(), ex);
                // Если достигнуто максимальное количество попыток вызова
                if (i + 1 == this.csReqQuantity) {
                    // On the last attempt the original exception is rethrown. Example: with 3
                    // attempts and a 2000 ms delay, there are at most 3 calls and 2 waits, 4 s in
                    // total.
                    throw ex;
                }
                // Выполняем задержку на указанное число миллисекунд
                this.logger.debug(
                        "Выполнение задержки в '{}' секунд, перед повторным вызовом крипто-сервиса.",
                        this.csReqDelay / 1000);
                // The log line shows csReqDelay / 1000 with integer division, so a 1500 ms delay
                // is logged as 1 second. An interrupt during the wait ends the retries with an
                // exception.
                Thread.sleep(this.csReqDelay);
            }
        }
        return result;
    }

    /**
     * Метод преобразования XML-элемента в его строковое представление.
     *
     * @param node Корневой элемент входящего сообщения.
     * @return Строка с данными XML-элемента.
     */
    private String nodeToString(Node node) {
        // A new TransformerFactory is made on every call. The output has no XML declaration, so
        // the string holds just the element.
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            // On a transform error only a log line is written, and the partial or empty text is
            // still returned. That text is what goes to the crypto service and into
            // "requestString".
            this.logger.error("nodeToString Transformer Exception");
        }
        return sw.toString();
    }

    /**
     * Метод инициализации XSD-схемы проверки входящих запросов.
     */
    private void initValidationSchema() {
        // Uses classLoader, so init must set it before calling this method. A schema that cannot
        // be loaded throws RuntimeException and stops bean creation.
        try {
            // Описываем XML-представление структуры данных сообщения и получим
            // XSD-валидатор XML-сообщений в соответствии с заданной структурой
            SchemaFactory schemaFactory = SchemaFactory.newInstance(HTTP_WWW_W3_ORG_2001_XMLSCHEMA);
            this.reportServiceSchema =
                    schemaFactory
                            .newSchema(this.classLoader
                                    .getResource(WSDL_XSD_REPORT_SERVICE_MESSAGES_V1_XSD));
        } catch (SAXException ex) {
            this.logger.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    protected RpRepErrors getRpRepError(int repErrorCode) {
        return rpRepErrorsDao.getById(repErrorCode);
    }

    /**
     * Метод установки количества попыток проверки в криптосервисе.
     *
     * @param csReqQuantity Количество попыток проверки в криптосервисе.
     */
    public void setCsReqQuantity(int csReqQuantity) {
        // Set from configuration. Each request makes up to this many calls to the crypto service.
        this.csReqQuantity = csReqQuantity;
    }

    /**
     * Метод установки задержки перед повторным запросом к криптосервису, мсек.
     *
     * @param csReqDelay Задержка перед повторным запросом к криптосервису, мсек.
     */
    public void setCsReqDelay(long csReqDelay) {
        // The value is in milliseconds and is passed straight to Thread.sleep.
        this.csReqDelay = csReqDelay;
    }
}
