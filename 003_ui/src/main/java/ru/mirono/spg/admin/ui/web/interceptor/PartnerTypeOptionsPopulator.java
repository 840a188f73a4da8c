/*
 * Adds a "partnerTypeOptions" model entry that maps UiPartnerType constant names to localized
 * labels. The labels come from "spg.partnerType." keys, with the constant's toString as the
 * fallback. The MRCH type is left out unless exposeSpg has been set to true, so each configured
 * instance decides whether that option appears.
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

import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartnerType;

public class PartnerTypeOptionsPopulator extends HandlerInterceptorAdapter {

    @Autowired
    private MessageSource messageSource;

    /**
     * Off by default, which hides MRCH; the setter is the only way to change it.
     */
    private boolean exposeSpg = false;

    public void setExposeSpg(boolean exposeSpg) {
        this.exposeSpg = exposeSpg;
    }

    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        Locale locale = RequestContextUtils.getLocale(request);
        // HashMap keeps no fixed order, so the view may list the types in any order.
        Map<String, String> partnerTypeOptions = new HashMap<String, String>();
        for (UiPartnerType partnerType : UiPartnerType.values()) {
            // MRCH is offered only when exposeSpg is enabled
            if (partnerType != UiPartnerType.MRCH || (partnerType == UiPartnerType.MRCH && exposeSpg)) {
                partnerTypeOptions.put(
                        partnerType.name(),
                        messageSource.getMessage("spg.partnerType." + partnerType, null, partnerType.toString(), locale));
            }
        }
        modelAndView.addObject("partnerTypeOptions", partnerTypeOptions);
    }
}
