/*
 * Unchecked exception that carries the view to show and a message key for the error text;
 * SpgExceptionHandler reads both to send the user back to a page instead of failing the request.
 */
package ru.mirono.spg.user.exception;

import org.springframework.web.servlet.ModelAndView;

public class RequestMethodException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ModelAndView modelAndView;

    private String messageKey;

    /**
     * Either argument may be null; a null view makes SpgExceptionHandler rethrow instead of
     * rendering.
     */
    public RequestMethodException(ModelAndView modelAndView, String messageKey) {
        this.modelAndView = modelAndView;
        this.messageKey = messageKey;
    }

    public ModelAndView getModelAndView() {
        return modelAndView;
    }

    public void setModelAndView(ModelAndView modelAndView) {
        this.modelAndView = modelAndView;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
