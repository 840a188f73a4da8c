/*
 * Exposes "reportFormats" to the view: a map from a ReportFormat constant name to a localized
 * label read from "spg.report.format." keys, with toString as the fallback. The loop visits every
 * constant, but only XLSX passes the filter. The map therefore holds just that one entry, whatever
 * other formats the enum defines.
 */
package ru.mirono.spg.admin.ui.web.interceptor;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;

import ru.mirono.spg.admin.ui.web.controller.reports.model.ReportFormat;

public class ReportFormatPopuator extends HandlerInterceptorAdapter {

    @Autowired
    private MessageSource messageSource;

    @Override
    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        Locale locale = RequestContextUtils.getLocale(request);

        // LinkedHashMap keeps the entries in enum declaration order.
        Map<String, String> result = new LinkedHashMap<String, String>();
        for(ReportFormat format : ReportFormat.values()){
            if (ReportFormat.XLSX.equals(format)) {
                result.put(format.name(), messageSource.getMessage("spg.report.format." + format.name(), null, format.toString(), locale));
            }
        }

        modelAndView.addObject("reportFormats", result);
    }
}
