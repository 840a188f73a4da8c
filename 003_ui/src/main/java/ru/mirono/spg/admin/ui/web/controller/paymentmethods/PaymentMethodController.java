/*
 * Serves the admin pages for payment methods: a list page, an edit form, and GET actions that
 * raise, lower or toggle a method by its guid. Each action hands the change to
 * PaymentMethodService, adds an info message through RedirectAwareMessageInfo using the request's
 * RedirectAttributes, and redirects back to paymentMethods.html so the list is reloaded. Edits
 * pass through UiPaymentMethodValidator before the service sees them.
 */
package ru.mirono.spg.admin.ui.web.controller.paymentmethods;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.view.RedirectView;

import ru.mirono.spg.admin.ui.service.PaymentMethodService;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.admin.ui.web.controller.paymentmethods.validator.UiPaymentMethodValidator;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

@Controller
public class PaymentMethodController {

    @Autowired
    private PaymentMethodService paymentMethodService;

    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @Autowired
    private UiPaymentMethodValidator paymentMethodValidator;

    @RequestMapping(value = "paymentMethods.html", method = RequestMethod.GET)
    public ModelAndView listPaymentMethods(HttpServletRequest request) {
        // Renders the paymentMethods view with the service's full list stored under the
        // paymentMethods key.
        ModelAndView result = new ModelAndView("paymentMethods");
        result.addObject("paymentMethods", paymentMethodService.retrieveAll());
        return result;
    }

    @RequestMapping(value = "upPaymentMethod.html", method = RequestMethod.GET)
    public ModelAndView upPaymentMethods(@RequestParam("guid") String guid,
                                         RedirectAttributes redirectAttributes,
                                         HttpServletRequest request) {
        // guid is a required parameter, so Spring rejects a request without it before this method
        // runs; what raising a method means is left to the service.
        paymentMethodService.upgrade(guid);
        redirectAwareMessageInfo.addMessage(redirectAttributes, "spg.page.paymentMethods.message.up", MessageInfo.TYPE_INFO);
        return new ModelAndView(new RedirectView("paymentMethods.html"));
    }

    @RequestMapping(value = "downPaymentMethod.html", method = RequestMethod.GET)
    public ModelAndView downPaymentMethods(@RequestParam("guid") String guid,
                                           RedirectAttributes redirectAttributes,
                                           HttpServletRequest request) {
        paymentMethodService.downgrade(guid);
        redirectAwareMessageInfo.addMessage(redirectAttributes, "spg.page.paymentMethods.message.down", MessageInfo.TYPE_INFO);
        return new ModelAndView(new RedirectView("paymentMethods.html"));
    }

    @RequestMapping(value = "editPaymentMethod.html", method = RequestMethod.GET)
    public ModelAndView editPaymentMethods(@RequestParam("guid") String guid,
                                           HttpServletRequest request) {
        // A guid that is present but blank, such as guid=, returns to the list instead of loading
        // a method.
        if (!StringUtils.hasText(guid)) {
            return new ModelAndView(new RedirectView("paymentMethods.html"));
        }
        ModelAndView result = new ModelAndView("editPaymentMethod");
        result.addObject("paymentMethod", paymentMethodService.getById(guid));
        return result;
    }

    @RequestMapping(value = "editPaymentMethod.html", method = RequestMethod.POST)
    public ModelAndView editPaymentMethods(@ModelAttribute("paymentMethod") PaymentMethods paymentMethod,
                                           BindingResult result,
                                           RedirectAttributes redirectAttributes,
                                           HttpServletRequest request) {
        // Validation is called directly rather than through @Valid, and its errors go into the
        // same BindingResult that already holds any binding errors.
        paymentMethodValidator.validate(paymentMethod, result);
        if (result.hasErrors()) {
            // On errors the form view is rendered directly instead of redirecting, so the bound
            // paymentMethod and its field errors stay in the model for redisplay.
            return new ModelAndView("editPaymentMethod");
        }

        // The update runs only when no binding or validation error was recorded, and the success
        // message is attached to the redirect attributes before redirecting.
        paymentMethodService.update(paymentMethod);
        redirectAwareMessageInfo.addMessage(redirectAttributes,
                "success.editPaymentMethod.generic", MessageInfo.TYPE_INFO);
        return new ModelAndView(new RedirectView("paymentMethods.html"));
    }

    @RequestMapping(value = "activatePaymentMethod.html", method = RequestMethod.GET)
    public ModelAndView activatePaymentMethods(@RequestParam("guid") String guid,
                                               @RequestParam("active") Boolean active,
                                               RedirectAttributes redirectAttributes,
                                               HttpServletRequest request) {
        // Boolean.TRUE.equals maps a null active value to false, so only an explicit true
        // activates the method.
        paymentMethodService.activate(guid, Boolean.TRUE.equals(active));
        redirectAwareMessageInfo.addMessage(redirectAttributes, "spg.page.paymentMethods.message.trigger", MessageInfo.TYPE_INFO);
        return new ModelAndView(new RedirectView("paymentMethods.html"));
    }

}
