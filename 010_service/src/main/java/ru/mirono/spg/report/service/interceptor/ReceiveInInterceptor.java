package ru.mirono.spg.report.service.interceptor;

import java.io.InputStream;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMethod;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.spg.dbaccess.dao.report.RpRepErrorsDao;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.report.service.util.ReportServiceMessagesConstants.Common;
import ru.mirono.spg.report.service.util.RpRepErrorsUtil;

/**
 * Перехватчик входных сообщений сервиса.
 */
public class ReceiveInInterceptor extends AbstractSoapInterceptor {

    /**
     * Регистратор событий.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * Фабрика преобразования XML-документов в их DOM-представление.
     */
    private DocumentBuilderFactory dbfDoc;
    /**
     * Сообщение об ошибке при нарушении формата структуры сообщения.
     */
    private FaultResponse FAULT_VALIDATION_EXCEPTION;
    /**
     * Сообщение об ошибке при нарушении целостности SOAP-сообщения.
     */
    private FaultResponse FAULT_SOAP_EXCEPTION;
    @Autowired
    protected RpRepErrorsUtil rpRepErrorsUtil;
    @Autowired
    protected RpRepErrorsDao rpRepErrorsDao;

    /**
     * Конструктор.
     */
    public ReceiveInInterceptor() {
        // Действие перехвата - входящее сообщение
        super(Phase.RECEIVE);
    }

    /**
     * Функция инициализации класса после инициации его класса-наследника.
     */
    @PostConstruct
    @Transactional
    public void init() {
        // Both fault objects are built once at startup from error rows 90002 and 90004. Every
        // rejected request throws the same instance.
        FAULT_VALIDATION_EXCEPTION = rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_VALIDATION_EXCEPTION));
        FAULT_SOAP_EXCEPTION = rpRepErrorsUtil.createFault(getRpRepError(Common.FAULT_SOAP_EXCEPTION));
        dbfDoc = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getElementsByTagNameNS lookup below. Without it,
        // the Envelope search matches nothing and every POST is rejected.
        dbfDoc.setNamespaceAware(true);
        // Запрещаем DTD во входящих документах (защита от внешних сущностей)
        try {
            // If the parser does not support this feature, init fails and the interceptor never
            // starts. Documents that contain a DOCTYPE fail to parse and end as fault 90002.
            dbfDoc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Метод обработки входящего сообщения. Проверка целостности SOAP-сообщения.
     *
     * @param message Объект SOAP-сообщения.
     * @throws Fault Исключительная ситуация.
     */
    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        try {
            // По заголовочной информации определяем тип метода HTTP
            HttpServletRequest request = (HttpServletRequest) message.get("HTTP.REQUEST");
            // Only non-GET requests are checked, so GET requests such as WSDL queries pass through
            // untouched.
            String requestMethod = request.getMethod();
            // Если тип метода HTTP не GET, значит это может быть SOAP-сообщение
            if (!RequestMethod.GET.name().equals(requestMethod)) {
                // Проверяем так ли это. Получаем входящий поток
                InputStream is = message.getContent(InputStream.class);
                // Если поток не пустой
                if (is != null) {
                    // Копируем в буфер
                    CachedOutputStream cos = new CachedOutputStream();
                    // The incoming stream can be read only once. It is buffered so that this check
                    // and the later CXF phases can each read the full body.
                    IOUtils.copy(is, cos);
                    cos.flush();
                    is.close();
                    // И восстанавливаем его в составе SOAP-сообщения
                    message.setContent(InputStream.class, cos.getInputStream());
                    // Пишем его для проверки
                    StringBuilder buf = new StringBuilder(1024);
                    cos.writeCacheTo(buf);
                    cos.close();
                    // Проверяем SOAP-сообщение на соответствие правилам SOAP-протокола.
                    Document requestNodeDoc =
                            dbfDoc.newDocumentBuilder().parse(cos.getInputStream(), "UTF-8");
                    // Counts Envelope elements in the SOAP 1.1 namespace anywhere in the document,
                    // nested ones included. A SOAP 1.2 envelope counts as none.
                    NodeList nodeList = requestNodeDoc.getElementsByTagNameNS(
                            "http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                    if ((nodeList == null) || (nodeList.getLength() == 0) || (nodeList.getLength() > 1)) {
                        // Конверт SOAP-документа отсутствует или их слишком много
                        throw FAULT_SOAP_EXCEPTION;
                    }
                }
            }
        } catch (Exception se) {
            // A FaultResponse passes through as its own fault. Any other failure, such as bad XML
            // or an I/O error, becomes the validation fault 90002.
            if (se instanceof FaultResponse) {
                throw new Fault(se);
            }
            logger.error(se.getMessage(), se);
            throw new Fault(FAULT_VALIDATION_EXCEPTION);
        }
    }

    /**
     * Error codes are database ids of RpRepErrors rows.
     */
    protected RpRepErrors getRpRepError(int repErrorCode) {
        return rpRepErrorsDao.getById(repErrorCode);
    }

}
