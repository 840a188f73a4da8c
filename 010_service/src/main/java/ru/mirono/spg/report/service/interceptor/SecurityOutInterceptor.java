/*
 * Signs the SOAP body of outgoing messages through an external signing service, but only when the
 * system property read in init is true. handleMessage serializes the live SOAP body to text and
 * parses it into a standalone namespace-aware DOM. It passes that DOM to signNodeByCriteria, which
 * sends the body's first child for signing, retrying on failure, and returns a document whose root
 * is the signed element. That document then replaces the whole body content. The retry count and
 * delay are set only through the setters.
 */
package ru.mirono.spg.report.service.interceptor;

import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

import java.io.ByteArrayInputStream;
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

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.mirono.spg.dbaccess.dao.SystemPropertiesDao;

/**
 * Перехватчик SOAP сообщений, позволяет добавлять электронную подпись в тэг тела SOAP сообщения
 * <code>&lt;soap:Body&gt;
 * F5H1Z6J4PS8Y09S9FE4IMP9QKCE8FP7I9SOM1AIFP8PYL7O7P8LV...
 * &lt;/soap:Body&gt;</code>
 * Интерсептор выполняется в фазе pre-protocol-ending
 */
public class SecurityOutInterceptor extends AbstractSoapInterceptor {
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName());

    @Autowired
    private SignWebServicePortType securityService;

    @Autowired
    private SystemPropertiesDao systemPropertiesDao;

    /**
     * Shared by both methods. Namespace awareness is switched on once in the constructor; the
     * factory is then only used to create a builder per call.
     */
    DocumentBuilderFactory dbfDoc = DocumentBuilderFactory.newInstance();

    /**
     * Set once by init, so a later change of the system property takes effect only when the bean
     * is created again.
     */
    private boolean signOutXML;
    //Количество попыток запроса к крипто-сервису
    private int csReqQuantity;
    //Задержка в миллисекундах между выполением запросов к крипто-сервису
    private long csReqDelay;


    @PostConstruct
    @Transactional
    public void init() {
        // Boolean.valueOf gives true only for "true" in any letter case; any other value, null
        // included, leaves signing off.
        signOutXML = Boolean.valueOf(systemPropertiesDao.getById(SystemPropertiesDao.SPG_REPORT_SERVICE_SIGNATURE_OUT_ON_CODE).getValue());
    }

    public SecurityOutInterceptor() {
        super("pre-protocol-ending");
        // Without namespace awareness the parsed elements would carry no namespace URIs, and the
        // imported and re-added nodes would lose their qualification.
        dbfDoc.setNamespaceAware(true);
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        try {
            //Системный параметр spg.report.service.signature.out.on указывает, включен ли перехватчик
            if (signOutXML) {
                SOAPMessage soapMess = message.getContent(SOAPMessage.class);
                SOAPBody body = soapMess.getSOAPPart().getEnvelope().getBody();

                // Round-tripping through a string detaches the body from the SAAJ tree, so signing
                // edits a plain DOM and the message is touched only at the final swap.
                Document inputBody = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(nodeToString(body).getBytes("UTF-8")));

                Document docResult = signNodeByCriteria(inputBody);

                // Old content is removed first so the body ends up holding only the signed
                // element; saveChanges then makes SAAJ rebuild the message from the edited parts.
                body.removeContents();
                body.addDocument(docResult);
                soapMess.saveChanges();
            }
        }
        catch (Exception se) {
            // Any failure, including a signing error rethrown after the last retry, is logged and
            // rethrown wrapped in a RuntimeException instead of being swallowed.
            logger.error(se.getMessage(), se);
            throw new RuntimeException("SOAPException was thrown.", se);
        }
    }

    /**
     * Attempts are numbered 1 to csReqQuantity, and each failed attempt except the last sleeps
     * csReqDelay ms before the next try. With a count of 3 and a delay of 2000, two failures cost
     * 4 s and a third failure rethrows. If the count is 0 or negative, no attempt runs and null is
     * returned.
     */
    public Document signNodeByCriteria(Document doc) throws Exception {
        Node newNode;

        int i;
        for (i = 0; i < csReqQuantity; i++) {
            try {
                logger.debug("Выполнение вызова метода signXml крипто-сервиса. Попытка '{}'.", i + 1);

                // The root of doc is the Body element, so its first child is the payload node that
                // is sent for signing.
                Node beforeSignedNode = doc.getFirstChild().getFirstChild();
                byte[] signed = securityService.signXml(nodeToString(beforeSignedNode).getBytes("UTF-8"));
                Document xmlDoc = dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(signed));
                // Only the first top-level node of the reply is imported, deep, because a node
                // owned by another document cannot be inserted into doc directly.
                newNode = doc.importNode(xmlDoc.getChildNodes().item(0), true);
                Node parent = beforeSignedNode.getParentNode();
                parent.replaceChild(newNode, beforeSignedNode);

                // Re-parsing the signed element on its own makes it the root of the returned
                // document, which handleMessage then adds into the body.
                return dbfDoc.newDocumentBuilder().parse(new ByteArrayInputStream(nodeToString(doc.getFirstChild().getFirstChild()).getBytes("UTF-8")));
            } catch (Exception ex) {
                logger.error("Во время выполнения метода signXml крипто-сервиса на попытке '{}' возникла ошибка.", i + 1);
                logger.error(ex.getMessage(), ex);
                if (i + 1 != csReqQuantity) {
                    // Integer division: a delay of 1500 ms is logged as 1 second.
                    logger.debug("Выполнение задержки в '{}' секунд, перед повторным вызовом крипто-сервиса.", csReqDelay / 1000);
                    Thread.sleep(csReqDelay);
                } else {
                    throw ex;
                }
            }
        }

        return null;
    }

    /**
     * Omits the XML declaration so the text can be parsed or signed as a fragment. On a
     * TransformerException the error is only logged, and whatever was written so far is returned.
     */
    private String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            logger.error("nodeToString Transformer Exception");
        }
        return sw.toString();
    }

    /**
     * Until this is called the count is 0.
     */
    public void setCsReqQuantity(int csReqQuantity) {
        this.csReqQuantity = csReqQuantity;
    }

    public void setCsReqDelay(long csReqDelay) {
        this.csReqDelay = csReqDelay;
    }
}
