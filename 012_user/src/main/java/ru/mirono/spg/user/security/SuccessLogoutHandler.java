/*
 * Runs after logout. When an authentication is present it records a LOGOUT action under the user's
 * guid, then delegates to the parent handler for the redirect.
 */
package ru.mirono.spg.user.security;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

import ru.mirono.spg.dbaccess.hibernate.LogActionWriter;
import ru.mirono.spg.dbaccess.model.UserActions;

public class SuccessLogoutHandler extends SimpleUrlLogoutSuccessHandler {

    @Resource
    private LogActionWriter logActionWriter;

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        // Logout may arrive without an authenticated user; in that case nothing is logged, but the
        // redirect still happens.
        if (authentication != null) {
            logActionWriter.logSimpleOperation(((User) authentication.getPrincipal()).getGuid(), UserActions.LOGOUT);
        }
        super.onLogoutSuccess(request, response, authentication);
    }
}
