package ru.mirono.spg.ui.util;

import javax.annotation.Resource;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Сообщение, переживающее один редирект: кладётся во flash-атрибуты под тем же именем, что и
 * {@link MessageInfo}, поэтому страница показывает оба одинаково.
 */
@Component
public class RedirectAwareMessageInfo {

    @Resource
    protected MessageSource messageSource;

    /**
     * Добавляет сообщение
     *
     * @param redirectAttributes атрибуты редиректа, в которые помещается сообщение
     * @param messageKey         идентификатор для получения сообщения
     * @param messageType        тип сообщения
     */
    public void addMessage(RedirectAttributes redirectAttributes, String messageKey, String messageType) {
        MessageInfo message = new MessageInfo();
        message.setText(messageSource.getMessage(messageKey, null, null));
        message.setType(messageType);
        redirectAttributes.addFlashAttribute(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME, message);
    }
}
