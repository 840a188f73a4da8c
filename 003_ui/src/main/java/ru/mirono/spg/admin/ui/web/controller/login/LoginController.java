package ru.mirono.spg.admin.ui.web.controller.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.WebAttributes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.admin.ui.exception.ProviderMissedException;
import ru.mirono.spg.admin.ui.service.UsersService;
import ru.mirono.spg.ui.util.MessageInfo;

/**
 * Контроллер входа в систему
 */
@Controller
@RequestMapping("login.html")
public class LoginController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    private UsersService usersService;

    @Autowired
    private MessageInfo messageInfo;

    /**
     * Failed password attempts allowed before the user is blocked. If it is unset, zero or
     * negative, nothing is ever blocked.
     */
    @Value("${login.retries}")
    private Integer loginRetries;

    /**
     *  Переход на страницу входа
     *
     * @return объект ModelAndView
     */
    @RequestMapping("")
    public ModelAndView login() {
        return new ModelAndView("login");
    }

    /**
     * обработчик для попыток неудачного входа
     *
     * @param request запрос
     * @return объект ModelAndView
     */
    @RequestMapping(value = "", params = {"login_fail"})
    public ModelAndView loginFail(HttpServletRequest request, HttpSession session) {
        ModelAndView result = new ModelAndView("login");

        // Spring Security stores the last authentication failure in the session under this
        // attribute. If none is stored, only the generic message is shown. It is removed once
        // read, so reloading this page does not count the same failure again.
        Object exception = request.getSession().getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
        request.getSession().removeAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);

        String message = "error.login.fail.generic";
        if (exception != null) {
            log.warn("Login exception.", (Throwable) exception);
            // With blocking disabled, bad credentials fall through and get only the generic
            // message.
            if (exception instanceof BadCredentialsException) {
                // если параметр файла свойств login.retries не больше 0 или не задан, бокировка пользователя не производится
                if (loginRetries != null && loginRetries > 0) {
                    // The principal is the login exactly as typed on the form.
                    String login = (String) ((AuthenticationException) exception).getAuthentication().getPrincipal();
                    byte retryCount = usersService.getLoginAttempts(login);
                    // Example with login.retries = 3: stored counts 0 and 1 become 1 and 2,
                    // showing 2 and then 1 attempts left. At count 2 the third failure in a row
                    // blocks the user and resets the counter to 0.
                    if (retryCount >= loginRetries - 1){
                        usersService.block((String) ((AuthenticationException) exception).getAuthentication().getPrincipal());
                        usersService.setLoginAttempts(login, (byte)0); // если сбрасывать счетчик времени сессии, то счетчик инкрементировать не нужно
                        message = "error.login.fail.maxRetiestExceed";
                        messageInfo.addMessage(request, message, MessageInfo.TYPE_ERROR);
                     }
                    else {
                        usersService.setLoginAttempts(login, (byte)(retryCount+1));
                        message = "error.login.fail.badCredencials";
                        Object[] messageParams = new Object[1];
                        messageParams[0] = loginRetries - (retryCount + 1);

                        messageInfo.addMessage(request, message,messageParams, MessageInfo.TYPE_ERROR);
                    }

                    // The message is already added, so returning here avoids adding the generic
                    // one as well.
                    return result;
                }
            } else if (exception instanceof AccountStatusException) {
                message = "error.login.fail.userDisabled";
            } else if (exception instanceof UsernameNotFoundException) {
                message = "error.login.fail.userNotFound";
            } else if (((AuthenticationException) exception).getCause() instanceof ProviderMissedException) {
                // A failure caused by ProviderMissedException blocks the user at once, whatever
                // login.retries says, and is reported as user not found.
                message = "error.login.fail.userNotFound";
                // блочим пользователя, которого нет в провайдерах
                String login = (String) ((AuthenticationException) exception).getAuthentication().getPrincipal();
                usersService.block(login);
                usersService.setLoginAttempts(login, (byte)0);
            }
        }

        messageInfo.addMessage(request, message, MessageInfo.TYPE_ERROR);

        return result;
    }

}
