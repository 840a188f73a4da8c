/*
 * Provides the shared base for this program's SOAP handlers: subclasses supply handleMessage,
 * while this class logs fault messages, declares no understood headers and does nothing on close.
 * logSoapMessage turns a message into UTF-8 text only when debug logging is on, so runs without
 * debug skip the serialization cost.
 */
package ru.mirono.spg.ws.handler;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseHandler implements SOAPHandler<SOAPMessageContext> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseHandler.class);

    /**
     * Логгирует SOAP запрос или ответ
     *
     * @param message SOAP запрос или ответ
     */
    protected void logSoapMessage(SOAPMessage message) {
        ByteArrayOutputStream outputStream = null;
        try {
            // When debug is off, writeTo never runs and outputStream stays null, which
            // closeQuietly accepts.
            if (LOGGER.isDebugEnabled()) {
                outputStream = new ByteArrayOutputStream();
                message.writeTo(outputStream);
                LOGGER.debug(outputStream.toString("UTF-8"));
            }
        } catch (Exception e) {
            // A failure to serialize is logged and swallowed rather than passed up the handler
            // chain.
            LOGGER.error("Exception on message fault", e);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Обработка сообщений об ошибках
     *
     * @see SOAPHandler#handleFault(MessageContext)
     */
    @Override
    public boolean handleFault(final SOAPMessageContext messageContext) {
        LOGGER.debug("Fault SOAP:");
        final SOAPMessage message = messageContext.getMessage();
        logSoapMessage(message);
        // Returning true lets fault processing continue to the next handler.
        return true;
    }

    /**
     * @see SOAPHandler#close(MessageContext)
     */
    @Override
    public void close(final MessageContext context) {
        // Not implemented
    }

    /**
     * @see SOAPHandler#getHeaders()
     */
    @Override
    public Set<QName> getHeaders() {
        // An empty set means no mustUnderstand headers are claimed; subclasses override this to
        // declare some.
        return new HashSet<QName>();
    }

}
