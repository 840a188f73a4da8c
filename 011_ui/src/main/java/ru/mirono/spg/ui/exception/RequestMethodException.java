package ru.mirono.spg.ui.exception;

import org.springframework.web.servlet.ModelAndView;

/**
 * Ошибка обработки запроса: представление, которое нужно показать, и код сообщения для него.
 */
public class RequestMethodException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ModelAndView modelAndView;

    private String messageKey;

    public RequestMethodException(ModelAndView modelAndView, String messageKey) {
        this.modelAndView = modelAndView;
        this.messageKey = messageKey;
    }

    public ModelAndView getModelAndView() {
        return modelAndView;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
