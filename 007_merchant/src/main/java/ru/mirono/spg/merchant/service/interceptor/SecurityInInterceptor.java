/*
 * Checks incoming SOAP requests to the merchant service before CXF hands them on, choosing the
 * checks by the SOAP action. For each known operation, handleMessage finds the request root
 * element in the body and validates it against the XSD when validation is enabled. It stores the
 * serialized request on the CXF message under "requestString" and, when signature checking is on,
 * verifies one or more signed blocks through the crypto web service, retrying on errors. init must
 * run first: it reads both flags from system properties, builds the schema and validator, and
 * loads the three fault responses that every rejection path throws.
 */
package ru.mirono.spg.merchant.service.interceptor;

import com.miderel.sufd.cryptowebservice.CheckResultResponse;
import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

import java.io.StringWriter;

import javax.annotation.PostConstruct;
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

import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.spg.dbaccess.dao.MessagesDao;
import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;
import ru.mirono.spg.dbaccess.model.Messages;
import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.merchant.util.MessagesUtil;

/**
 * Перехватчик, обрабатывающий входящие запросы
 * по операциям веб-сервиса МР.
 * <p/>
 * Осуществляет проверку ЭЦП входящего XML-запроса и самого запроса
 * на соответствие XSD-схеме.
 */
public class SecurityInInterceptor extends AbstractSoapInterceptor {
    /**
     * Журналирование.
     */
    private Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
     * The XSD is loaded from the classpath and compiled with the W3C XML Schema language; a
     * missing or broken file makes init fail.
     */
    public static final String WSDL_XSD_MERCHANT_SPG_MERCHANT_SERVICE_MESSAGES_V1_XSD = "wsdl/xsd/merchant/spg-merchant-service-messages-v1.xsd";
    public static final String HTTP_WWW_W3_ORG_2001_XMLSCHEMA = "http://www.w3.org/2001/XMLSchema";

    // Операции СВ МР для обработки в перехватчике.
    private static final String OPERATION_REGISTER_COMMISSION = "registerCommission";
    /**
     * Operation names are compared by exact string equality with the SOAP action of each message;
     * any other action is rejected with the validation fault.
     */
    private static final String OPERATION_CHECK_PAYMENT_STATUS = "checkPaymentStatus";
    private static final String OPERATION_REGISTER_PAYMENT = "registerPayment";
    private static final String OPERATION_CONFIRM_PAYMENT = "confirmPayment";
    private static final String OPERATION_GET_DEAD_PAYMENTS = "getDeadPayments";

    /**
     * Each operation's root element is looked up by this local name in
     * SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE; every Signature name is looked up in the XML
     * Signature namespace below.
     */
    private static final String OPERATION_REGISTER_COMMISSION_ROOT_ELEMENT = "registerCommissionRequest";
    private static final String OPERATION_REGISTER_COMMISSION_SIGNATURE_ELEMENT = "Signature";

    private static final String OPERATION_CHECK_PAYMENT_STATUS_ROOT_ELEMENT = "checkPaymentStatusRequest";
    private static final String OPERATION_CHECK_PAYMENT_STATUS_SIGNATURE_ELEMENT = "Signature";

    private static final String OPERATION_GET_DEAD_PAYMENTS_ROOT_ELEMENT = "getDeadPaymentsRequest";
    private static final String OPERATION_GET_DEAD_PAYMENTS_SIGNATURE_ELEMENT = "Signature";

    private static final String OPERATION_REGISTER_PAYMENT_ROOT_ELEMENT = "registerPaymentRequest";
    /**
     * paymentDetails is the inner block of registerPayment whose signature is checked on its own,
     * before the whole request.
     */
    private static final String OPERATION_REGISTER_PAYMENT_CHECK_SIGNATURE_ELEMENT = "paymentDetails";
    private static final String OPERATION_REGISTER_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS = "http://schemas.mirono.ru/spg/service/payment/details/v1";
    private static final String OPERATION_REGISTER_PAYMENT_SIGNATURE_ELEMENT = "Signature";

    private static final String OPERATION_CONFIRM_PAYMENT_ROOT_ELEMENT = "confirmPaymentRequest";
    private static final String OPERATION_CONFIRM_PAYMENT_SIGNATURE_ELEMENT = "Signature";
    /**
     * FinalPayment and Income use the same namespace; whichever is present is checked as a
     * separately signed block in confirmPayment.
     */
    private static final String OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_1 = "FinalPayment";
    private static final String OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_2 = "Income";
    private static final String OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS_1 = "http://mirono.ru/xsd/spg/PaymentInfo";
    private static final String OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS_2 = "http://mirono.ru/xsd/spg/PaymentInfo";

    public static final String SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE = "http://schemas.mirono.ru/spg/merchant/service/messages/v1";
    /**
     * Standard XML Signature namespace; a Signature element in any other namespace is not counted
     * by the lookups in handleMessage.
     */
    public static final String SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

    // Экземпляры сообщений об ошибках(фолтов)
    private FaultResponse FAULT_VALIDATION_EXCEPTION;
    /**
     * Built once in init, and the same instances are thrown for every rejected request;
     * handleMessage wraps them in a CXF Fault.
     */
    private FaultResponse FAULT_SYSTEM_EXCEPTION;
    private FaultResponse FAULT_SIGNATURE_EXCEPTION;

    /**
     * Context class loader captured in init and used only to locate the XSD resource.
     */
    private ClassLoader classLoader;
    private Schema merchantServiceSchema;
    /**
     * One Validator is shared by all requests; validateRequest is synchronized because
     * javax.xml.validation.Validator instances are not thread-safe.
     */
    private Validator schemaValidator;
    @Autowired
    private SignWebServicePortType securityService;
    @Autowired
    private SystemPropertiesDao systemPropertiesDao;
    @Autowired
    protected MessagesUtil messagesUtil;
    @Autowired
    protected MessagesDao messagesDao;

    private boolean checkSignature;     // Флаг контроля ЭЦП
    private boolean isValidate; // Флаг контроля XSD-схемы
    /**
     * Both stay zero unless the setters are called; with csReqQuantity at zero,
     * checkMessageSignature returns true without calling the crypto service.
     */
    private int csReqQuantity;      // Количество попыток вызова крипто-службы.
    private long csReqDelay;        // Пауза между запросами к крипто-службе (мс).

    /**
     * Runs once after injection, so the DAOs and MessagesUtil are available; Boolean.valueOf
     * yields true only for the text "true" in any letter case, so any other stored value turns the
     * check off.
     */
    @PostConstruct
    @Transactional
    public void init() {
        // Флаг проверки ЭЦП
        this.checkSignature = Boolean.valueOf(systemPropertiesDao.getById(SystemPropertiesDao.SPG_MERCHANT_SERVICE_CHECK_SIGNATURE_ON_CODE).getValue());

        // Must be set before initValidationSchema, which resolves the XSD through it; the
        // validator can be created only after the schema exists.
        classLoader = Thread.currentThread().getContextClassLoader();

        initValidationSchema();
        schemaValidator = merchantServiceSchema.newValidator();

        // Fault bodies come from message records 90001, 90002 and 90003, used for the system,
        // validation and signature faults respectively.
        FAULT_SYSTEM_EXCEPTION = messagesUtil.createFault(getMessage(90001));
        FAULT_VALIDATION_EXCEPTION = messagesUtil.createFault(getMessage(90002));
        FAULT_SIGNATURE_EXCEPTION = messagesUtil.createFault(getMessage(90003));

        // Определяем, производить ли валидацию сообщений.
        isValidate = Boolean.valueOf(systemPropertiesDao.getById(SystemProperties.MERCHANT_SERVICE_VALIDATION).getValue());
    }

    /**
     * The phase given to the superclass places handleMessage in CXF's inbound chain; the code
     * relies on SAAJ SOAPMessage content already being present and otherwise does nothing.
     */
    public SecurityInInterceptor() {
        super(Phase.UNMARSHAL);
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {

        try {
            // The SOAP action alone selects the branch, so a request whose action differs from the
            // body content is checked as the operation named by the action.
            String operationName = SoapActionInInterceptor.getSoapAction(message);

            logger.debug("Operation name is {}", operationName);

            SOAPMessage soapMessage = message.getContent(SOAPMessage.class);
            // Without SAAJ content the request passes with no validation, no "requestString" and
            // no signature check.
            if (soapMessage != null) {
                SOAPBody soapBody = soapMessage.getSOAPBody();

                // Результат проверки подписи сообщения (true - ЭЦП верна).
                boolean signatureIsValid = true;

                // item(0) gives null when the root element is absent; validateRequest rejects that
                // only when validation is enabled.
                if (OPERATION_REGISTER_COMMISSION.equals(operationName)) {
                    Node requestNode = soapBody.getElementsByTagNameNS(SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE,
                            OPERATION_REGISTER_COMMISSION_ROOT_ELEMENT).item(0);

                    // Проверка запроса на соответствие XSD-схеме.
                    validateRequest(requestNode);

                    // The serialized request is stored after schema validation, so a request that
                    // fails validation never gets it; it is stored whether or not signatures are
                    // checked.
                    message.put("requestString", nodeToString(requestNode));
                    // The signature is optional here: the whole request is checked only if the
                    // body holds at least one Signature element, otherwise signatureIsValid stays
                    // true.
                    if (checkSignature) {
                        // Проверяю факт наличия в запросе блока "Signature".
                        NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_REGISTER_COMMISSION_SIGNATURE_ELEMENT);
                        // В операции registerCommission наличие блока Signature не обязательно.
                        if (signatureNodeList != null && signatureNodeList.getLength() > 0) {
                            // Проверка ЭЦП самого сообщения.
                            signatureIsValid = checkMessageSignature(requestNode);
                        }
                    }
                } else if (OPERATION_CHECK_PAYMENT_STATUS.equals(operationName)) {
                    // Same steps as registerCommission: validate, store "requestString", and check
                    // the whole request only if a Signature exists in the body.
                    Node requestNode = soapBody.getElementsByTagNameNS(SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE,
                            OPERATION_CHECK_PAYMENT_STATUS_ROOT_ELEMENT).item(0);

                    // Проверка запроса на соответствие XSD-схеме.
                    validateRequest(requestNode);

                    message.put("requestString", nodeToString(requestNode));
                    if (checkSignature) {
                        // Проверяю факт наличия в запросе блока "Signature".
                        NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_CHECK_PAYMENT_STATUS_SIGNATURE_ELEMENT);

                        // В операции checkPaymentStatus наличие блока Signature не обязательно.
                        if (signatureNodeList != null && signatureNodeList.getLength() > 0) {
                            // Проверка ЭЦП самого сообщения.
                            signatureIsValid = checkMessageSignature(requestNode);
                        }
                    }
                } else if (OPERATION_GET_DEAD_PAYMENTS.equals(operationName)) {
                    // Same steps again for getDeadPayments, with the Signature block optional.
                    Node requestNode = soapBody.getElementsByTagNameNS(SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE,
                            OPERATION_GET_DEAD_PAYMENTS_ROOT_ELEMENT).item(0);

                    // Проверка запроса на соответствие XSD-схеме.
                    validateRequest(requestNode);

                    message.put("requestString", nodeToString(requestNode));
                    if (checkSignature) {
                        // Проверяю факт наличия в запросе блока "Signature".
                        NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE,
                                OPERATION_GET_DEAD_PAYMENTS_SIGNATURE_ELEMENT);
                        // В операции getDeadPayments наличие блока Signature не обязательно.
                        if (signatureNodeList != null && signatureNodeList.getLength() > 0) {
                            // Проверка ЭЦП самого сообщения.
                            signatureIsValid = checkMessageSignature(requestNode);
                        }
                    }
                } else if (OPERATION_CONFIRM_PAYMENT.equals(operationName)) {
                    Node requestNode = soapBody.getElementsByTagNameNS(SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE,
                            OPERATION_CONFIRM_PAYMENT_ROOT_ELEMENT).item(0);

                    // Проверка запроса на соответствие XSD-схеме.
                    validateRequest(requestNode);

                    message.put("requestString", nodeToString(requestNode));
                    // Outcomes: FinalPayment found means it is checked, then the whole request too
                    // if the body has exactly two Signatures; Income with a Signature anywhere
                    // means Income is checked, then the whole request on the same two-Signature
                    // rule; Income with no Signature anywhere means nothing is checked; neither
                    // block means the whole request is checked only when exactly one Signature
                    // exists.
                    if (checkSignature) {
                        boolean isConfirmationBlock = false;    // Присутствует ли блок подтверждения оплаты в запросе
                        // FinalPayment takes precedence; Income is searched only when FinalPayment
                        // is absent.
                        Node paymentConfirmNode = soapBody.getElementsByTagNameNS(
                                OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS_1, OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_1).item(0);
                        boolean isIncomeSignature = false; // Содержит ли блок Income ЭЦП
                        // Проверяю факт наличия в запросе блоков "FinalPayment" и "Income".
                        if (paymentConfirmNode != null) {
                            isConfirmationBlock = true;
                            // Проверка ЭЦП блока "FinalPayment".
                            signatureIsValid = checkMessageSignature(paymentConfirmNode);
                        } else {
                            // Если блока "FinalPayment" нет, то возможны варианты:
                            // -- запрос содержит блок "Income" не подписанный ЭЦП;
                            // -- запрос содержит блок "Income" с ЭЦП СР;
                            // -- запрос не содержит блок "Income".
                            Node paymentIncomeNode = soapBody.getElementsByTagNameNS(
                                    OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS_2, OPERATION_CONFIRM_PAYMENT_CHECK_SIGNATURE_ELEMENT_2).item(0);
                            if (paymentIncomeNode != null) {
                                isConfirmationBlock = true;
                                // Проверяю ЭЦП СР.
                                // Получаю родительский документ, в котором можно найти ЭЦП.
                                Node paymentIncomeSignatureNode = paymentIncomeNode.getOwnerDocument().getElementsByTagNameNS(
                                        SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_CONFIRM_PAYMENT_SIGNATURE_ELEMENT).item(0);
                                if (paymentIncomeSignatureNode != null) {
                                    isIncomeSignature = true;
                                    signatureIsValid = checkMessageSignature(paymentIncomeNode);
                                }
                            }
                        }
                        // The whole request is checked only after the inner block passed, so a
                        // failed inner check keeps signatureIsValid false and skips the second
                        // call.
                        if (isConfirmationBlock) {
                            if (signatureIsValid) {
                                NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                        SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_CONFIRM_PAYMENT_SIGNATURE_ELEMENT);
                                // Example: FinalPayment present and three Signature elements in
                                // the body means only FinalPayment is checked; with exactly two,
                                // the root confirmPaymentRequest is checked as well.
                                if (signatureNodeList != null && ((signatureNodeList.getLength() == 2) && (paymentConfirmNode != null)
                                        ||
                                        (signatureNodeList.getLength() == 2) && (isIncomeSignature))
                                        ) {
                                    // Проверяю ЭЦП всего запроса целиком только если
                                    // в запросе две подписи и подписанный блок уже прошёл проверку.
                                    signatureIsValid = checkMessageSignature(requestNode);
                                }
                            }
                        } else {
                            // Проверяю факт наличия единственной подписи в запросе, которой должна быть ЭЦП ТП в блоке "confirmPaymentRequest".
                            NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                    SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_CONFIRM_PAYMENT_SIGNATURE_ELEMENT);

                            // With zero, or two or more, Signature elements and neither block
                            // present, no check runs and signatureIsValid stays true.
                            if (signatureNodeList != null && (signatureNodeList.getLength() == 1)) {
                                // Проверка ЭЦП всего запроса целиком.
                                signatureIsValid = checkMessageSignature(requestNode);
                            }
                        }
                    }
                } else if (OPERATION_REGISTER_PAYMENT.equals(operationName)) {
                    Node requestNode = soapBody.getElementsByTagNameNS(SPG_MERCHANT_SERVICE_MESSAGES_V1_NAMESPACE,
                            OPERATION_REGISTER_PAYMENT_ROOT_ELEMENT).item(0);

                    // Проверка запроса на соответствие XSD-схеме.
                    validateRequest(requestNode);

                    message.put("requestString", nodeToString(requestNode));
                    if (checkSignature) {
                        // Unlike the other operations, paymentDetails is checked whenever the flag
                        // is on, even if no Signature element is present.
                        Node paymentDetailNode = soapBody.getElementsByTagNameNS(
                                OPERATION_REGISTER_PAYMENT_CHECK_SIGNATURE_ELEMENT_NS, OPERATION_REGISTER_PAYMENT_CHECK_SIGNATURE_ELEMENT).item(0);
                        // Проверка ЭЦП блока "paymentDetails".
                        signatureIsValid = checkMessageSignature(paymentDetailNode);

                        if (signatureIsValid) {
                            NodeList signatureNodeList = soapBody.getElementsByTagNameNS(
                                    SPG_MERCHANT_SERVICE_SIGNATURE_NAMESPACE, OPERATION_REGISTER_PAYMENT_SIGNATURE_ELEMENT);
                            // A second check of the whole request happens only with exactly two
                            // Signature elements in the body; one or three leaves the result of
                            // the paymentDetails check.
                            if (signatureNodeList != null && (signatureNodeList.getLength() == 2)) {
                                // Проверяю ЭЦП всего запроса целиком только если
                                // вместе с запросом прошла и проверка подписи блока "paymentDetails".
                                signatureIsValid = checkMessageSignature(requestNode);
                            }
                        }
                    }
                } else {
                    // Unknown actions are rejected with the validation fault before any signature
                    // work; the catch below rethrows it unchanged.
                    logger.error("Нереализованная операция.");
                    throw FAULT_VALIDATION_EXCEPTION;
                }

                // This is the one place a failed signature becomes a fault, after every branch has
                // set signatureIsValid.
                if (!signatureIsValid) {
                    logger.error("Неверная ЭЦП");
                    throw FAULT_SIGNATURE_EXCEPTION;
                }
            }
        } catch (Exception se) {
            // Faults thrown on purpose keep their own FaultResponse; any other error, including a
            // crypto-service exception after its last retry, is logged and reported as the system
            // fault.
            if (se instanceof FaultResponse) {
                throw new Fault(se);    // сами пробросили - проброшенное пробрасываем
            } else {
                logger.error(se.getMessage(), se);
                throw new Fault(FAULT_SYSTEM_EXCEPTION);
            }
        }
    }

    /**
     * Валидация входящего запроса по XSD-схеме.
     *
     * @param requestNode Node Входящий запрос к СВ МР.
     */
    private synchronized void validateRequest(Node requestNode) throws FaultResponse {
        // Validation is skipped entirely when isValidate is false, so a missing root element then
        // reaches nodeToString and the signature checks.
        try {
            if (isValidate) {
                if (requestNode == null) {
                    // Thrown only so the catch below turns a missing element into the same
                    // validation fault as a schema error.
                    throw new RuntimeException("[spg] Element not Found.");
                }
                // Validates just the request subtree, not the SOAP envelope; any schema violation
                // is logged and mapped to FAULT_VALIDATION_EXCEPTION.
                schemaValidator.validate(new DOMSource(requestNode));
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw FAULT_VALIDATION_EXCEPTION;
        }
    }

    /**
     * Проверяет ЭЦП XML-документа с повторными попытками при ошибках крипто-сервиса.
     *
     * @param requestNode проверяемый узел
     * @return true - ЭЦП верна
     * @throws Exception ошибка крипто-сервиса на последней попытке
     */
    public boolean checkMessageSignature(Node requestNode) throws Exception {
        // Only exceptions are retried; a definite answer returns at once. Example: csReqQuantity 3
        // and csReqDelay 2000 means errors on attempts 1 and 2 each wait 2000 ms, and an error on
        // attempt 3 is rethrown.
        for (int i = 0; i < csReqQuantity; i++) {
            try {
                logger.debug("Выполнение вызова метода checkSignXml крипто-сервиса. Попытка '{}'.", i + 1);
                // The node is re-serialized on every attempt and sent as UTF-8 bytes.
                CheckResultResponse checkResult = securityService.checkSignXml(nodeToString(requestNode).getBytes("UTF-8"));

                // Any result code other than "VALID", compared ignoring case, counts as an invalid
                // signature and is not retried.
                if ("VALID".equalsIgnoreCase(checkResult.getResultCode())) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                logger.error("Во время выполнения метода checkSignXml крипто-сервиса на попытке '{}' возникла ошибка.", i + 1);
                logger.error(ex.getMessage(), ex);
                // The log line reports the delay in whole seconds by integer division, so 1500 ms
                // shows as 1.
                if ((i + 1) != csReqQuantity) {
                    logger.debug("Выполнение задержки в '{}' секунд, перед повторным вызовом крипто-сервиса.", csReqDelay / 1000);
                    Thread.sleep(csReqDelay);
                } else {
                    throw ex;
                }
            }
        }

        // Reached only when the loop never runs, that is when csReqQuantity is zero or negative.
        return true;
    }

    /**
     * A new TransformerFactory is created on each call; the transformer is not shared between
     * threads.
     */
    private String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The XML declaration is omitted so the output is just the element subtree, as stored
            // in "requestString" and sent for signature checks.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException e) {
            // On a transform error the method still returns the text written so far, possibly
            // empty, instead of throwing.
            logger.error("nodeToString Transformer Exception");
        }
        return sw.toString();
    }

    /**
     * A SAXException while compiling the XSD is rethrown unchecked, so init fails and the
     * interceptor is never ready for use.
     */
    private void initValidationSchema() {
        try {
            merchantServiceSchema = SchemaFactory.newInstance(HTTP_WWW_W3_ORG_2001_XMLSCHEMA)
                    .newSchema(classLoader.getResource(WSDL_XSD_MERCHANT_SPG_MERCHANT_SERVICE_MESSAGES_V1_XSD));
        } catch (SAXException ex) {
            logger.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Looks up a stored message by its numeric code; init uses it to build the three fault
     * responses.
     */
    protected Messages getMessage(Integer messageCode) {
        return messagesDao.getById(messageCode);
    }

    // Setter's.
    public void setCsReqQuantity(int csReqQuantity) {
        // Number of crypto-service attempts per signature check; it must be at least one for the
        // service to be called.
        this.csReqQuantity = csReqQuantity;
    }

    /**
     * Pause in milliseconds between failed crypto-service attempts; it is not applied after the
     * last attempt.
     */
    public void setCsReqDelay(long csReqDelay) {
        this.csReqDelay = csReqDelay;
    }
}
