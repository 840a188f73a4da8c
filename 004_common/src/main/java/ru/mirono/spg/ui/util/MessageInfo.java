package ru.mirono.spg.ui.util;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * Each add method stores a new instance with the text and type in the request; the shared
 * component's own text and type stay unset.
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
        MessageInfo message = new MessageInfo();
        message.setText(messageSource.getMessage(messageKey, args, null));
        message.setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, message);
    }

    public void addMessage(HttpServletRequest request, String messageKey, String messageType) {
        MessageInfo message = new MessageInfo();
        message.setText(messageSource.getMessage(messageKey, null, null));
        message.setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, message);
    }

    /**
     * The text is stored as given, with no message source lookup.
     */
    public void addMessageText(HttpServletRequest request, String messageText, String messageType) {
        MessageInfo message = new MessageInfo();
        message.setText(messageText);
        message.setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME, message);
    }

    /**
     * Stored under the status attribute name rather than the ordinary message attribute.
     */
    public void addMessageTextStatus(HttpServletRequest request, String messageText, String messageType) {
        MessageInfo message = new MessageInfo();
        message.setText(messageText);
        message.setType(messageType);
        request.setAttribute(MESSAGE_REQUEST_ATTRIBUTE_NAME_STATUS, message);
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
