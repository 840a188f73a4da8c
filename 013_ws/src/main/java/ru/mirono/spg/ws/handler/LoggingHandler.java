/*
 * Logs each SOAP message in both directions, labelling it inbound or outbound before handing the
 * dump to the shared debug logging of the base class.
 */
package ru.mirono.spg.ws.handler;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingHandler extends BaseHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingHandler.class);

    /**
     * Логгирование запросов и ответов
     *
     * @see javax.xml.ws.handler.soap.SOAPHandler#handleMessage(javax.xml.ws.handler.MessageContext)
     */
    @Override
    public boolean handleMessage(final SOAPMessageContext messageContext) {
        final Boolean outMessageIndicator =
                (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        final SOAPMessage message = messageContext.getMessage();
        // The JAX-WS outbound property is true for messages this side sends and false for those it
        // receives.
        if (outMessageIndicator) {
            LOGGER.debug("Outbound SOAP:");
        } else {
            LOGGER.debug("Inbound SOAP:");
        }
        logSoapMessage(message);
        // The message is never altered, and returning true keeps processing going.
        return true;
    }
}
