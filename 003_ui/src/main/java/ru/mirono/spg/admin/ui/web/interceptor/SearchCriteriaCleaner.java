/*
 * Removes stored search criteria from the HTTP session when the user moves to a page that does not
 * use them. The constructor takes a map from context-relative URL to the session attribute names
 * that the URL keeps. It trims each name in place and collects the union of all names. Before each
 * request, every collected attribute not listed for the requested URL is removed, so criteria live
 * only while the user stays on pages that declared them.
 */
package ru.mirono.spg.admin.ui.web.interceptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SearchCriteriaCleaner extends HandlerInterceptorAdapter {

    private Map<String, List<String>> urlToAttributeUsageMap;
    private Set<String> handledSessionAttributes = new HashSet<String>();

    public SearchCriteriaCleaner(Map<String, List<String>> urlToAttributeUsageMap) {
        for (String key : urlToAttributeUsageMap.keySet()) {
            List<String> valuesList = urlToAttributeUsageMap.get(key);
            List<String> cleansedValuedList = new ArrayList<String>();
            for (String value : valuesList) {
                cleansedValuedList.add(value.trim());
            }
            // The caller's lists are rewritten in place, so the trimmed names are also seen by
            // whoever holds the same map.
            valuesList.clear();
            valuesList.addAll(cleansedValuedList);
        }
        this.urlToAttributeUsageMap = urlToAttributeUsageMap;
        for (String url : urlToAttributeUsageMap.keySet()) {
            for (String handledSessionAttribute : urlToAttributeUsageMap.get(url)) {
                handledSessionAttributes.add(handledSessionAttribute);
            }
        }
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        HttpSession session = request.getSession();
        if (session == null) {
            return true;
        }

        // Strips the context path so that lookups use the application-relative path: with context
        // "/admin" and URI "/admin/users/list", the key is "/users/list".
        String url = request.getRequestURI().substring(request.getContextPath().length());
        Set<String> sessionAttributesToClean = new HashSet<String>(handledSessionAttributes);
        List<String> sessionAttributesToLeave = urlToAttributeUsageMap.get(url);
        // An unmapped URL keeps nothing, so every handled attribute is cleared from the session.
        if (sessionAttributesToLeave == null) {
            sessionAttributesToLeave = new ArrayList<String>();
        }
        sessionAttributesToClean.removeAll(sessionAttributesToLeave);
        for (String sessionAttributeToClean : sessionAttributesToClean) {
            session.removeAttribute(sessionAttributeToClean);
        }
        return super.preHandle(request, response, handler);
    }
}
