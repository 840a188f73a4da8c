/*
 * Applies WS-Security to outgoing SOAP messages using a configuration template whose placeholders
 * are filled on each call with credentials held by the current thread. For each message,
 * handleMessage builds a fresh XWSS processor from the filled configuration. Outbound messages are
 * secured and swapped into the context, while inbound ones are only logged. Callers must store a
 * holder through SecurityHandlerUtils on the same thread before calling the service, or no
 * credential entries are supplied for substitution.
 */
package ru.mirono.spg.ws.security;

import com.sun.xml.wss.ProcessingContext;
import com.sun.xml.wss.XWSSProcessor;
import com.sun.xml.wss.XWSSProcessorFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.mirono.spg.common.spring.SubstitutableClassPathResource;
import ru.mirono.spg.ws.handler.BaseHandler;
import ru.mirono.spg.ws.security.util.SecurityHandlerHolder;
import ru.mirono.spg.ws.security.util.SecurityHandlerUtils;

public class UserTokenSecurityHandler extends BaseHandler {

    private final static Logger LOGGER = LoggerFactory.getLogger(UserTokenSecurityHandler.class);

    /**
     * Template for the XWSS security configuration; its substitution values are supplied per
     * message, not at construction.
     */
    private SubstitutableClassPathResource wssConfig;

    public UserTokenSecurityHandler(SubstitutableClassPathResource wssConfig) {
        this.wssConfig = wssConfig;
    }

    /**
     * Защита исходящего сообщения согласно конфигурации WSS
     *
     * @see javax.xml.ws.handler.soap.SOAPHandler#handleMessage(javax.xml.ws.handler.MessageContext)
     */
    @Override
    public boolean handleMessage(final SOAPMessageContext messageContext) {
        final Boolean outMessageIndicator =
                (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        final SOAPMessage message = messageContext.getMessage();
        try {
            final XWSSProcessorFactory factory = XWSSProcessorFactory.newInstance();
            // The processor is rebuilt for every message, inbound ones included, because the
            // configuration text depends on the credentials of the calling thread.
            final XWSSProcessor cprocessor =
                    factory.createProcessorForSecurityConfiguration(
                            wssConfig.getSubstitutedInputStream(getParamsMap()), null);
            if (outMessageIndicator) {
                LOGGER.debug("Outbound SOAP:");
                try {
                    final ProcessingContext context = cprocessor.createProcessingContext(message);
                    context.setSOAPMessage(message);
                    final SOAPMessage secureMsg = cprocessor.secureOutboundMessage(context);
                    logSoapMessage(secureMsg);
                    // Replacing the context message passes the secured version, with its Security
                    // header, on to later handlers and the transport.
                    messageContext.setMessage(secureMsg);
                } catch (Exception e) {
                    LOGGER.error("Exception on message handling", e);
                    // Returning false stops handler processing for this message after securing
                    // fails.
                    return false;
                }
            } else {
                LOGGER.debug("Inbound SOAP:");
                logSoapMessage(message);
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("Exception on instantiating security handler ", e);
            // Failures creating the factory or the processor are rethrown unchecked and abort the
            // exchange.
            throw new RuntimeException(e);
        }
    }


    /**
     * @see javax.xml.ws.handler.soap.SOAPHandler#getHeaders()
     */
    @Override
    public Set<QName> getHeaders() {
        // Declaring the wsse Security header tells the runtime that this handler understands it,
        // so mustUnderstand checks on that header pass.
        final QName securityHeader = new QName(
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
                "Security", "wsse");
        final Set<QName> headers = new HashSet<QName>();
        headers.add(securityHeader);
        return headers;
    }

    private Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<String, String>(2);
        SecurityHandlerHolder currentHolder = SecurityHandlerUtils.getCurrentHolder();
        if (currentHolder != null) {
            // These keys name placeholders in the configuration template; their values come from
            // the holder set for this thread.
            map.put("alfa.user.name", currentHolder.getLogin());
            map.put("alfa.user.password", currentHolder.getPassword());
        } else {
            LOGGER.warn("Не переданы данные для альфа банка");
        }
        return map;
    }

}
