/*
 * Spring bean named "exceptionHandler" that logs every throwable it receives and then picks a
 * response. A RequestMethodException with a view attaches the resolved error text to the request
 * as an error message through MessageInfo and returns that view. Every other case is wrapped in a
 * RuntimeException and thrown on.
 */
package ru.mirono.spg.user.exception;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.ui.util.MessageInfo;

@Component(value = "exceptionHandler")
public class SpgExceptionHandler implements ExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpgExceptionHandler.class);

    @Resource
    private MessageInfo messageInfo;

    @Resource
    protected MessageSource messageSource;

    @Override
    public ModelAndView handle(Throwable t, HttpServletRequest request) {

        LOGGER.error(t.getMessage(), t);

        try {
            // Rethrowing the throwable lets the catch clauses below choose by type; the specific
            // RequestMethodException clause must stay before the broader ones to be reached.
            throw t;
        } catch (RequestMethodException se) {

            if (se.getModelAndView() != null) {

                // The message is added before the view is returned, so the page renders with the
                // error already attached to the request.
                messageInfo.addMessageText(request, getMessageText(se.getMessageKey()), MessageInfo.TYPE_ERROR);

                return se.getModelAndView();
            } else {
                throw new RuntimeException(t);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private String getMessageText(String key) {
        try {
            return messageSource.getMessage(key, null, null);
        } catch (NoSuchMessageException e) {
            // A missing translation falls back to the raw key, so the user sees the key text
            // instead of the call failing.
            return key;
        }
    }
}
