/*
 * Offers the partners of type "SRPR" as report filter choices under "reportPartners". Each is
 * keyed by its partner key and labelled with its short name followed by the key in brackets, such
 * as "Shop [123]". An extra entry with an empty key stands for all partners.
 */
package ru.mirono.spg.admin.ui.web.interceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.model.Partners;

public class ReportPartnersPopulator extends HandlerInterceptorAdapter {

    @Autowired
    private PartnersDao partnersDao;

    @Transactional(readOnly = true)
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

        List<Partners> partners = partnersDao.findByType("SRPR");
        Map<String, String> result = new HashMap<String,String>();
        // The empty-string key is the "all partners" choice. Its label is fixed Russian text that
        // is not looked up through any locale.
        result.put("", "Все");
        for(Partners partner : partners) {
            result.put(partner.getPartnersKey(), partner.getShortName() + " [" + partner.getPartnersKey() + "]");
        }

        modelAndView.addObject("reportPartners", result);
    }
}
