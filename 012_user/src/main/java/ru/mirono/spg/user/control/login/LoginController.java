/*
 * Serves the login page and turns the last Spring Security authentication failure into an error
 * message for the user. loginFail handles requests that carry login_fail. It reads and clears the
 * failure stored in the session under SPRING_SECURITY_LAST_EXCEPTION, then picks a message key by
 * exception type. For bad credentials it keeps a failed-attempt counter per login through
 * UsersService and blocks the account once the configured retry limit is reached. Messages go to
 * MessageInfo, and the login view is shown again.
 */
package ru.mirono.spg.user.control.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.user.service.UsersService;
import ru.mirono.spg.ui.util.MessageInfo;

/**
 * Контроллер для работы с страницей логина.
 */
@Controller
@RequestMapping(value = "login.html")
public class LoginController {

    private final static Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    private MessageInfo messageInfo;
    @Autowired
    private UsersService usersService;

    /**
     * Number of failed logins allowed before the account is blocked.
     */
    @Value("${login.retries}")
    private Integer loginRetries;

    /**
     * Страница логина.
     */
    @RequestMapping("")
    public ModelAndView login() {
        return new ModelAndView("login");
    }

    /**
     * Обработчик ошибки логина.
     */
    @RequestMapping(value = "", params = "login_fail")
    public ModelAndView loginFail(HttpServletRequest request, HttpSession session) {
        ModelAndView result = new ModelAndView("login");

        Object exception = request.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION");
        // прочитанная ошибка удаляется, чтобы повторный показ страницы не считался новой попыткой входа
        request.getSession().removeAttribute("SPRING_SECURITY_LAST_EXCEPTION");
        String messageKey = "error.login.fail.generic";

        if (exception != null) {

            log.warn("Login exception.", (Throwable) exception);

            // Only bad credentials count as an attempt. When loginRetries is null or not positive,
            // counting is off, and a BadCredentialsException matches none of the later branches,
            // so it gets the generic message.
            if (exception instanceof BadCredentialsException && loginRetries != null && loginRetries > 0) {

                // The principal of the failed authentication is cast to String and used as the key
                // for the attempt counter and for blocking.
                String login = (String) ((AuthenticationException) exception).getAuthentication().getPrincipal();

                byte retryCount = usersService.getLoginAttempts(login);

                // The current failure is attempt retryCount+1, so the limit is reached when the
                // stored count is already loginRetries-1. With loginRetries=3, a stored 2 blocks
                // the account and resets the counter to 0, while a stored 0 becomes 1 and the
                // message reports 2 attempts left.
                if (retryCount >= loginRetries - 1) {
                    usersService.block((String) ((AuthenticationException) exception).getAuthentication().getPrincipal());
                    usersService.setLoginAttempts(login, (byte) 0);
                    messageInfo.addMessage(request, "error.login.fail.maxRetiestExceed", MessageInfo.TYPE_ERROR);
                } else {
                    usersService.setLoginAttempts(login, (byte) (retryCount + 1));
                    messageInfo.addMessage(request, "error.login.fail.badCredencials", new Object[]{
                            Integer.valueOf(loginRetries - (retryCount + 1))}, MessageInfo.TYPE_ERROR);
                }
                // Returns early so the generic message at the end is not added on top of the
                // specific one.
                return result;
            } else if (exception instanceof AccountStatusException) {
                messageKey = "error.login.fail.userDisabled";
            } else if (exception instanceof UsernameNotFoundException) {
                messageKey = "error.login.fail.userNotFound";
            } else if (exception instanceof AuthenticationServiceException) {
                messageKey = "error.login.fail.forbidden";
            }
        }
        messageInfo.addMessage(request, messageKey, MessageInfo.TYPE_ERROR);
        return result;
    }

}
