/*
 * Unchecked exception that carries a ModelAndView and a message key instead of a message text;
 * PartnersService throws it with the editPartner view when a logo or certificate upload fails.
 */
package ru.mirono.spg.admin.ui.exception;

import org.springframework.web.servlet.ModelAndView;

public class RequestMethodException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ModelAndView modelAndView;
    private String messageKey;

    /**
     * No message is passed to the superclass, so getMessage() returns null and the error text is
     * identified only by messageKey.
     */
    public RequestMethodException(ModelAndView modelAndView, String messageKey) {
        this.modelAndView = modelAndView;
        this.messageKey = messageKey;
    }

    /**
     * @return the modelAndView
     */
    public ModelAndView getModelAndView() {
        return modelAndView;
    }

    /**
     * @param modelAndView the modelAndView to set
     */
    public void setModelAndView(ModelAndView modelAndView) {
        this.modelAndView = modelAndView;
    }

    /**
     * @return the messageKey
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * @param messageKey the messageKey to set
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
