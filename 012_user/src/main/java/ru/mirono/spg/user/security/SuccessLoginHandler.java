/*
 * Runs after a successful Spring Security login. It clears the user's failed-login counter,
 * records a LOGIN action under the user's guid and then lets the parent redirect. Both steps
 * require the principal to be this package's User type.
 */
package ru.mirono.spg.user.security;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

import ru.mirono.spg.dbaccess.hibernate.LogActionWriter;
import ru.mirono.spg.dbaccess.model.UserActions;
import ru.mirono.spg.user.service.UsersService;

public class SuccessLoginHandler extends SimpleUrlAuthenticationSuccessHandler {

    @Resource
    private LogActionWriter logActionWriter;
    @Autowired
    private UsersService usersService;

    public SuccessLoginHandler() {
        // Every successful login lands on "/userStart.html"; with always-use-default set, a saved
        // request from before login is ignored.
        super("/userStart.html");
        setAlwaysUseDefaultTargetUrl(true);
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws ServletException, IOException {
        if (authentication != null) {
            // The username from the principal is used to reset the counter, but the action log is
            // keyed by the guid.
            usersService.resetLoginAttempts(((User) authentication.getPrincipal()).getUsername());
            logActionWriter.logSimpleOperation(((User) authentication.getPrincipal()).getGuid(), UserActions.LOGIN);
        }
        // The redirect comes last, so the reset and the log entry are written before the response
        // is sent.
        super.onAuthenticationSuccess(request, response, authentication);
    }

}
