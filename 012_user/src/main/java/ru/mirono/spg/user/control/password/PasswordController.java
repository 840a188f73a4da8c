/*
 * Lets the signed-in user change their own password through a form bound to a UiPasswordChange
 * bean. The GET handler puts an empty bean into the model for the changePassword view. The POST
 * handler validates the bean, checks the old password against the stored hash, refuses a new
 * password equal to the old one and then hands the change to UsersService. Field errors send the
 * user back to the form, while success and caught failures both end on the index view with a
 * message added through MessageInfo.
 */
package ru.mirono.spg.user.control.password;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.dbaccess.model.UserActions;
import ru.mirono.spg.user.model.ui.UiPasswordChange;
import ru.mirono.spg.user.model.ui.UiUser;
import ru.mirono.spg.user.security.User;
import ru.mirono.spg.user.service.UsersService;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.user.validators.PasswordValidator;
import ru.mirono.spg.user.validators.UiPasswordChangeValidator;

/**
 * Контроллер, отвечающий за операции с паролем текущего пользователя.
 * т.е. за операцию изменение пароля
 */
@Controller
public class PasswordController {

    private static final Logger log = LoggerFactory.getLogger(PasswordController.class);

    @Autowired
    private MessageInfo messageInfo;
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private UsersService usersService;
    @Autowired
    private UiPasswordChangeValidator passwordChangeValidator;
    @Autowired
    private PasswordValidator passwordValidator;

    /**
     * Построение страницы смены пароля.
    */
    @RequestMapping(value = "changePassword.html", method = RequestMethod.GET)
    @ru.mirono.spg.user.aspect.RequestMethod(actionCode = UserActions.CHANGE_PASS, siteAction = true)
    public ModelAndView changePassword(HttpServletRequest request) {
        ModelAndView result = new ModelAndView("changePassword");

        // The model name passwordChange must match the @ModelAttribute name of the POST handler so
        // the submitted form binds to the same bean.
        UiPasswordChange passwordChange = new UiPasswordChange();
        result.addObject("passwordChange", passwordChange);

        return result;

    }

    /**
     * Обработчик события смены пароля.
     */
    @RequestMapping(value = "changePassword.html", method = RequestMethod.POST)
    @ru.mirono.spg.user.aspect.RequestMethod(actionCode = UserActions.EDIT_USER)
    public ModelAndView changePassword(@ModelAttribute("passwordChange")
    UiPasswordChange passwordChange, BindingResult bindingResult, HttpServletRequest request) {
        // On validation errors the form view is returned, and Spring keeps the bound bean and its
        // BindingResult in the model so the form can show the field errors.
        passwordChangeValidator.validate(passwordChange, bindingResult);
        if (bindingResult.hasErrors()) {
            return new ModelAndView("changePassword");
        }
        try {
            // The principal from the security context is cast to the application's User, and its
            // guid loads the stored record that holds the current password hash.
            User currentUser = (User) SecurityContextHolder.getContext().getAuthentication()
                    .getPrincipal();

            // проверка старого пароля
            UiUser currentUiUser = usersService.getUserByGuid(currentUser.getGuid());
            // The typed old password is encoded with no salt, so the check only matches if the
            // stored password was encoded the same way; otherwise every old password is rejected.
            String oldPassHash = passwordEncoder.encodePassword(passwordChange.getOldPassword(),
                    null);
            if (!oldPassHash.equals(currentUiUser.getPassword())) {
                bindingResult.rejectValue("oldPassword",
                        "passwordChange.validation.oldPassword.incorrect");
                return new ModelAndView("changePassword");
            }

            // Compares the plain-text values, and attaches the error to both fields so each is
            // marked on the form.
            if(passwordChange.getNewPassword().equals(passwordChange.getOldPassword())){
		        bindingResult.rejectValue("oldPassword", "passwordChange.validation.newPassword.asOld");
                bindingResult.rejectValue("newPassword", "passwordChange.validation.newPassword.asOld");
		        return new ModelAndView("changePassword");
            }

            usersService.changePassword(currentUser, passwordChange);

            messageInfo
                    .addMessage(request, "success.changePassword.generic", MessageInfo.TYPE_INFO);
        } catch (Exception e) {
            log.error("Exception during changing password.", e);
            messageInfo.addMessage(request, "error.changePassword.generic", MessageInfo.TYPE_ERROR);
        }

	    // Success and caught failures both end on the index view; only validation failures return
	    // earlier to the form.
	    return new ModelAndView("index");
    }
}
