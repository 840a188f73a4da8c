package ru.mirono.spg.ui.util;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * Each add method overwrites this instance's text and type. It then stores the instance itself,
 * not a copy, in the request.
 */
@Component
public class MessageInfo {
    /**
     * Тип сообщения: информационное
     */
    public static final String TYPE_INFO = "info";

    /**
     * Тип сообщения: ошибка
     */
    public static final String TYPE_ERROR = "error";
    /**
     * Views read the message from these request attribute names.
     */
    public static final String MESSAGE_REQUEST_ATTRIBUTE_NAME = "spgMessageInfo";
    public static final String MESSAGE_REQUEST_ATTRIBUTE_NAME_STATUS = "spgMessageInfoStatus";

    /**
     * Текст сообщения
     */
    private String text;

    /**
     * Тип сообщения
     */
    private String type;



    @Resource
    protected MessageSource messageSource;

    /**
     * Добавляет сообщение
     *
     * @param request     запрос, в атрибуты которого помещается сообщение
     * @param messageKey  идентификатор для получения сообщения
     * @param args        параметры сообщения
     * @param messageType тип сообщения
     */
    public void addMessage(HttpServletRequest request, String messageKey, Object[] args, String messageType) {
        // No default message is given, so an unknown key makes getMessage throw
        // NoSuchMessageException.
        setText(messageSource.getMessage(messageKey, args, null));
        setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, this);
    }

    public void addMessage(HttpServletRequest request, String messageKey, String messageType) {
        setText(messageSource.getMessage(messageKey, null, null));
        setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, this);
    }

    /**
     * The text is stored as given, with no message source lookup.
     */
    public void addMessageText(HttpServletRequest request, String messageText, String messageType) {
        setText(messageText);
        setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, this);
    }

    /**
     * Stored under the status attribute name rather than the ordinary message attribute.
     */
    public void addMessageTextStatus(HttpServletRequest request, String messageText, String messageType) {
        setText(messageText);
        setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME_STATUS, this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
