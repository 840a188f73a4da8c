/*
 * On a successful login, clears the user's failed-attempt counter through UsersService, then hands
 * off to the saved-request handler for the redirect.
 */
package ru.mirono.spg.admin.ui.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

import ru.mirono.spg.admin.ui.service.UsersService;

public class SuccessLoginHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    @Autowired
    private UsersService usersService;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response, Authentication authentication)
            throws ServletException, IOException {
        if (authentication != null) {
            // The cast assumes the principal is a SecurityUser, as UserService builds it; any
            // other principal type throws ClassCastException.
            usersService.resetLoginAttempts(((SecurityUser) authentication.getPrincipal()).getUsername());
        }
        // Reached also when authentication is null; only the reset is skipped.
        super.onAuthenticationSuccess(request, response, authentication);
    }
}
