/*
 * Adds "reportParamTypes" to the model, a map from each parameter type code to its name as read
 * from RpRprTypesDao. It relies on the handler having placed a UiReportParam under "reportParam"
 * in the model, because that object's report guid decides whether the "AddParams" type is offered.
 * That type appears only when the guid equals REPORT_GUID. When the model lacks the param, the
 * type is hidden and every other type is still listed.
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

import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParam;
import ru.mirono.spg.dbaccess.dao.report.RpRprTypesDao;
import ru.mirono.spg.dbaccess.model.report.RpRprTypes;

public class ReportParamTypesPopulator extends HandlerInterceptorAdapter {

    public static final String REPORT_GUID = "5bc8e8c5-2144-4411-bc1f-154edd25565a";

    @Autowired
    private RpRprTypesDao rpRprTypesDao;

    @Transactional
    @Override
    public void postHandle(
            HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) throws Exception {

        // The cast assumes that anything stored under "reportParam" is a UiReportParam; a value of
        // another type would throw ClassCastException.
        UiReportParam uiReportParam = (UiReportParam) modelAndView.getModel().get("reportParam");
        boolean isSpecificReport = uiReportParam != null && REPORT_GUID.equals(uiReportParam.getReportGuid());

        List<RpRprTypes> paramTypes = rpRprTypesDao.getAll();
        Map<String, String> result = new HashMap<String,String>();
        for(RpRprTypes paramType : paramTypes) {

            // "AddParams" is offered only for the report with REPORT_GUID
            if ("AddParams".equals(paramType.getCode())) {
                if (!isSpecificReport) {
                    continue;
                }
            }

            result.put(paramType.getCode(), paramType.getName());
        }

        modelAndView.addObject("reportParamTypes", result);
    }
}
