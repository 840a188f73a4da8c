/*
 * After a handler runs, adds a "roleOptions" map to the model that pairs each Roles constant name
 * with a label for the request's locale, for use as select options in the view. The label comes
 * from the message key "spg.role." plus the constant, and falls back to the constant's toString
 * when no message is defined.
 */
package ru.mirono.spg.admin.ui.web.interceptor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;

import ru.mirono.spg.admin.ui.security.Roles;

public class AdminRestrictedRoleOptionsPopulator extends HandlerInterceptorAdapter {

    @Autowired
    private MessageSource messageSource;

    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        Locale locale = RequestContextUtils.getLocale(request);
        // HashMap keeps no fixed order, so the options can reach the view in any order.
        Map<String, String> roleOptions = new HashMap<String, String>();
        for (Roles role : Roles.values()) {
                roleOptions.put(
                        role.name(),
                        messageSource.getMessage("spg.role." + role, null, role.toString(), locale));
        }
        modelAndView.addObject("roleOptions", roleOptions);
    }
}
