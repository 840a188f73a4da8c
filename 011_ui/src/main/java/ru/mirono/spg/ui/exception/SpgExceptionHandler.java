package ru.mirono.spg.ui.exception;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.user.exception.RequestMethodException;

/**
 * Обработчик исключений методов контроллеров: {@link RequestMethodException} с представлением
 * показывает это представление с сообщением об ошибке, остальные исключения пробрасываются дальше.
 */
@Component(value = "exceptionHandler")
public class SpgExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpgExceptionHandler.class);

    @Resource
    private MessageInfo messageInfo;

    @Resource
    protected MessageSource messageSource;

    public ModelAndView handle(Throwable t, HttpServletRequest request) {
        LOGGER.error(t.getMessage(), t);
        if (t instanceof RequestMethodException && ((RequestMethodException) t).getModelAndView() != null) {
            RequestMethodException se = (RequestMethodException) t;
            messageInfo.addMessageText(request, getMessageText(se.getMessageKey()), MessageInfo.TYPE_ERROR);
            return se.getModelAndView();
        }
        throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    private String getMessageText(String key) {
        try {
            return messageSource.getMessage(key, null, null);
        } catch (NoSuchMessageException e) {
            return key;
        }
    }
}
