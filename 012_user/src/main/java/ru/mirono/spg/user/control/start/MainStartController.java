/*
 * Serves the start pages. Two handlers render the full support-documents list under different view
 * names, and the third renders only the root test documents as the phases view. Every handler runs
 * in a read-only transaction and adds docUrlPrefix, read from the TEST_PHASES_URL_PREFIX system
 * property.
 */
package ru.mirono.spg.user.control.start;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.user.service.SupportDocumentsService;
import ru.mirono.spg.user.service.SystemPropertiesService;
import ru.mirono.spg.user.service.TestDocumentsService;

@Controller
public class MainStartController {

    @Autowired
    private SupportDocumentsService supportDocumentsService;
    @Autowired
    SystemPropertiesService systemPropertiesService;
    @Autowired
    private TestDocumentsService testDocumentsService;

    @Transactional(readOnly = true)
    @RequestMapping(value = "start.html", method = RequestMethod.GET)
    public ModelAndView mainStart(HttpServletRequest request) {
        // The list goes into the model under the key documentsList. userStart builds the same
        // model and differs only in its view name.
        ModelAndView modelAndView = new ModelAndView("mainStart", "documentsList", supportDocumentsService.getAll());
        // The property lookup is used without a null check, so the property must exist for this
        // page to render.
        modelAndView.addObject("docUrlPrefix", systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_URL_PREFIX).getValue());
        return modelAndView;
    }

    @Transactional(readOnly = true)
    @RequestMapping(value = "userStart.html", method = RequestMethod.GET)
    public ModelAndView userStart(HttpServletRequest request) {
        ModelAndView modelAndView = new ModelAndView("userStart", "documentsList", supportDocumentsService.getAll());
        modelAndView.addObject("docUrlPrefix", systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_URL_PREFIX).getValue());
        return modelAndView;
    }

    @Transactional(readOnly = true)
    @RequestMapping(value = "testDocs.html", method = RequestMethod.GET)
    public ModelAndView testDocs(HttpServletRequest request) {
        // The view is phases rather than a view named after the URL, and only root documents are
        // listed. The documentsList key matches the start pages.
        ModelAndView modelAndView = new ModelAndView("phases", "documentsList", testDocumentsService.getAllRoot());
        modelAndView.addObject("docUrlPrefix", systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_URL_PREFIX).getValue());
        return modelAndView;
    }

}
