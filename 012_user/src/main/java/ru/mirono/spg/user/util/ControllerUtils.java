package ru.mirono.spg.user.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.mirono.spg.user.model.ui.UiPartner;
import ru.mirono.spg.user.security.User;

/**
 * Данные текущего пользователя для контроллеров.
 */
public final class ControllerUtils {

    private ControllerUtils() {
    }

    /**
     * @return партнёр вошедшего пользователя (копия, хранимая в сессии вместе с пользователем),
     * или null, если пользователь не вошёл или не связан с партнёром
     */
    public static UiPartner getPartner() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !(authentication.getPrincipal() instanceof User)) {
            return null;
        }
        return ((User) authentication.getPrincipal()).getUiUser().getPartner();
    }

    /**
     * @return ключ партнёра вошедшего пользователя или null
     */
    public static String getPartnerId() {
        UiPartner partner = getPartner();
        return partner != null ? partner.getId() : null;
    }
}
