/*
 * Adds "statusOptions" to the model, which maps a Boolean to a localized status label read from
 * "spg.admin.status." keys, with toString as the fallback. The key is true for the ACTV status and
 * false for any other status.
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

import ru.mirono.spg.admin.ui.security.Statuses;

public class StatusOptionsPopulator extends HandlerInterceptorAdapter {

    @Autowired
    private MessageSource messageSource;

    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        Locale locale = RequestContextUtils.getLocale(request);
        Map<Boolean, String> statusOptions = new HashMap<Boolean, String>();
        for (Statuses status : Statuses.values()) {
            // Every non-ACTV status shares the key false, so only the label of the last such
            // status iterated stays in the map.
            statusOptions.put(status.equals(Statuses.ACTV),
                    messageSource.getMessage("spg.admin.status." + status, null, status.toString(), locale));
        }
        modelAndView.addObject("statusOptions", statusOptions);
    }
}
