/*
 * Serves the admin pages that list system properties and edit a single one. A GET on the list page
 * loads every property from SystemPropertiesService into the "configProperties" view. A GET on the
 * edit page loads one property by its code into "editConfigProperty". A POST from that form runs
 * UiSystemPropertyValidator and shows the form again on errors; otherwise it updates the property
 * and redirects to the list with a success message.
 */
package ru.mirono.spg.admin.ui.web.controller.config;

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

import ru.mirono.spg.admin.ui.service.SystemPropertiesService;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.admin.ui.web.controller.config.validator.UiSystemPropertyValidator;
import ru.mirono.spg.dbaccess.model.SystemProperties;

/**
 * Контроллер для редактирования свойств системы
 */
@Controller
public class SystemPropertiesController {

    /**
     * Supplies the reads (getAll, getByCode) and the update that runs only after validation
     * passes.
     */
    @Autowired
    private SystemPropertiesService systemPropertiesService;

    /**
     * Takes RedirectAttributes, so the success message is attached to the redirect rather than to
     * the current request.
     */
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @Autowired
    private UiSystemPropertyValidator systemPropertyValidator;

    /**
     * Выводит список свойств системы
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "systemProperties.html", method = RequestMethod.GET)
    public ModelAndView listSystemProperties(HttpServletRequest request) {
        ModelAndView result = new ModelAndView("configProperties");
        result.addObject("systemProperties",systemPropertiesService.getAll());
        return result;
    }

    /**
     * Переходит к странице редактирования свойств
     *
     * @param code
     * @param request
     * @return
     */
    @RequestMapping(value = "editSystemProperty.html", method = RequestMethod.GET)
    public ModelAndView editSystemProperty(@RequestParam(value = "code") String code,
                                           HttpServletRequest request) {
        // A missing-text code, e.g. "" or "  ", sends the user back to the list without asking the
        // service for a property.
        if (!StringUtils.hasText(code)) {
            return new ModelAndView("redirect:/systemProperties.html");
        }

        ModelAndView result = new ModelAndView("editConfigProperty");
        result.addObject("systemProperty", systemPropertiesService.getByCode(code));
        return result;
    }

    /**
     * Сохраняет введенные на форме свойства
     *
     * @param systemProperty
     * @param bindingResult
     * @param redirectAttributes
     * @param request
     * @return
     */
    @RequestMapping(value = "editSystemProperty.html", method = RequestMethod.POST)
    public ModelAndView editSystemProperty(@ModelAttribute("systemProperty") SystemProperties systemProperty,
                                           BindingResult bindingResult,
                                           RedirectAttributes redirectAttributes,
                                           HttpServletRequest request) {
        systemPropertyValidator.validate(systemProperty, bindingResult);
        // The bound object and its errors stay in the model, so the form is shown again with the
        // entered values and field messages; nothing is saved.
        if (bindingResult.hasErrors()) {
            return new ModelAndView("editConfigProperty");
        }

        systemPropertiesService.update(systemProperty);
        redirectAwareMessageInfo.addMessage(redirectAttributes, "success.editSystemProperty.generic", MessageInfo.TYPE_INFO);
        // Redirecting after the POST means reloading the list page does not submit the form again.
        return new ModelAndView("redirect:/systemProperties.html");

    }
}
