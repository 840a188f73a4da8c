/*
 * Shows the registration form and, on submit, validates it, creates the account and logs the new
 * user straight in. The POST handler runs the validator first. If that passes, it registers the
 * form through RegistrationService, reloads the user by login through UserService, and checks a
 * token built from that user and the form's password with the authentication manager. It then
 * stores the resulting security context both in the holder and in the session. Because of
 * rollbackFor = Exception.class, an authentication failure after registering also rolls the
 * registration back.
 */
package ru.mirono.spg.user.control.registration;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.user.model.ui.registration.RegistrationForm;
import ru.mirono.spg.user.security.UserService;
import ru.mirono.spg.user.service.registration.RegistrationService;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.user.validators.RegistrationFormValidator;

@Controller
public class RegistrationController {

    @Autowired
    private RegistrationFormValidator registrationFormValidator;

    @Autowired
    private RegistrationService registrationService;

    @Autowired
    private UserService userService;

    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @Resource(name = "org.springframework.security.authenticationManager")
    private ProviderManager authenticationManager;

    @RequestMapping(value = "/register.html", method = RequestMethod.GET)
    public ModelAndView register() {
        // An empty form under "regForm", the same key the POST handler binds with @ModelAttribute.
        return new ModelAndView("register", "regForm", new RegistrationForm());
    }

    @RequestMapping(value = "/register.html", method = RequestMethod.POST)
    @Transactional(rollbackFor = Exception.class)
    public ModelAndView register(@ModelAttribute("regForm") RegistrationForm regForm, BindingResult bindingResult, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // The validator only fills bindingResult. Nothing in the else branch runs if it recorded any
        // error.
        registrationFormValidator.validate(regForm, bindingResult);

        ModelAndView modelAndView;
        if (bindingResult.hasErrors()) {
            // Renders the form again without a redirect, so regForm and the errors in
            // bindingResult stay in the model for the view.
            modelAndView = new ModelAndView("register");
        } else {
            registrationService.register(regForm);
            // Reloaded by login, so the token carries the username and authorities as UserService
            // returns them, not raw form values.
            UserDetails userDetails = userService.loadUserByUsername(regForm.getLogin());
            // аутентификация
            UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(
                    userDetails.getUsername(), regForm.getPassword(), userDetails.getAuthorities());
            auth.setDetails(new WebAuthenticationDetails(request));
            // The manager checks the password against the account just registered; a failure
            // throws, which aborts the transaction before the session is touched.
            Authentication result = authenticationManager.authenticate(auth);
            SecurityContextHolder.getContext().setAuthentication(result);
            // Stored under the key Spring Security's session repository reads, so later requests
            // in this session find the user logged in.
            request.getSession().setAttribute(
                    HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY,
                    SecurityContextHolder.getContext());
            // A new session id for the logged-in session, so an id known before the login is no
            // use after it (as form login does).
            request.changeSessionId();

            redirectAwareMessageInfo.addMessage(redirectAttributes, "registration.success", MessageInfo.TYPE_INFO);
            // Redirect after the POST; the message travels in redirectAttributes so it survives
            // the redirect.
            modelAndView = new ModelAndView("redirect:/userStart.html");
        }
        return modelAndView;
    }
}
