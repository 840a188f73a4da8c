/*
 * Loads the active payment methods from PaymentMethodsDao after each handler and exposes them to
 * the view as "paymentMethodsOptions", a map from each method's guid to its name. A LinkedHashMap
 * keeps the order in which the DAO returned the rows, so the view lists the options in query
 * order.
 */
package ru.mirono.spg.admin.ui.web.interceptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import ru.mirono.spg.dbaccess.dao.PaymentMethodsDao;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

public class PaymentMethodsOptionsPopulator extends HandlerInterceptorAdapter {

    @Autowired
    private PaymentMethodsDao paymentMethodsDao;

    @Transactional
    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        List<PaymentMethods> paymentMethods = paymentMethodsDao.getAllActive();
        Map<String, String> paymentMethodsOptions = new LinkedHashMap<String, String>();
        for (PaymentMethods paymentMethod : paymentMethods) {
            // Two methods sharing a guid collapse into one entry, with the later name replacing
            // the earlier one.
            paymentMethodsOptions.put(paymentMethod.getGuid(), paymentMethod.getName());
        }
        modelAndView.addObject("paymentMethodsOptions", paymentMethodsOptions);
    }
}
