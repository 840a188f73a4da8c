/*
 * Drives the partner testing screens. The report lists partners targeted for testing, and
 * viewTestResults shows one partner's results ordered by test phase. Actions on a single result,
 * run and cancel, are identified by guid. They turn any service failure into a message key, attach
 * it to the redirect, and send the user back to viewTestResults for the partner id that
 * ControllerUtils supplies. refreshStatus returns just the status name of one result as the JSON
 * response body.
 */
package ru.mirono.spg.user.control.tests;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanComparator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.user.service.PartnerService;
import ru.mirono.spg.user.service.PartnerTestResultsService;
import ru.mirono.spg.user.service.exception.NoTestsResultsException;
import ru.mirono.spg.user.service.exception.PartnerIsNotReadyToTestException;
import ru.mirono.spg.user.service.exception.PartnerNotFoundException;
import ru.mirono.spg.user.service.exception.PartnerTestResultNotFoundException;
import ru.mirono.spg.user.service.exception.RunIsNotAllowedException;
import ru.mirono.spg.user.service.exception.TestRunException;
import ru.mirono.spg.user.util.ControllerUtils;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;

@Controller
public class TestPhasesController {
    @Autowired
    private PartnerService partnerService;
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;
    @Autowired
    private PartnerTestResultsService partnerTestResultsService;


    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "report.html", method = RequestMethod.GET)
    public ModelAndView report(HttpServletRequest request) {
        // Lists the partners from findTargetTestingPartners under the model key partners.
        return new ModelAndView("report", "partners", partnerService.findTargetTestingPartners());
    }


    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "/ajax/refreshStatus.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String refreshStatus(@RequestParam("guid") String guid, HttpServletRequest request, HttpServletResponse response) {
        // Only the name of the result's current status is returned, not the whole result.
        return partnerTestResultsService.getByGuid(guid).getTestResultStatuses().getName();
    }

    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "cancelResult.html", method = RequestMethod.POST)
    public ModelAndView cancelResult(@RequestParam("guid") String guid, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // Starts from the success message; each catch block below replaces both the type and the
        // key.
        String messageType = MessageInfo.TYPE_INFO;
        String message = "test.testResults.cancelled";
        try {
            partnerTestResultsService.cancelResult(guid);
        } catch (PartnerTestResultNotFoundException e) {
            messageType = MessageInfo.TYPE_ERROR;
            message = "test.testResults.notFound";
        }
        // The message travels with the redirect attributes, so the page reached after the redirect
        // can show it.
        redirectAwareMessageInfo.addMessage(redirectAttributes, message, messageType);
        // The id model attribute becomes the id request parameter that viewTestResults requires,
        // for the partner ControllerUtils reports.
        return new ModelAndView("redirect:/viewTestResults.html", "id", ControllerUtils.getPartnerId());
    }

    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "run.html", method = RequestMethod.POST)
    public ModelAndView run(@RequestParam("guid") String guid, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        String messageType = MessageInfo.TYPE_INFO;
        String message = "test.testResults.run";
        try {
            partnerTestResultsService.runTest(guid);
        } catch (PartnerTestResultNotFoundException e) {
            messageType = MessageInfo.TYPE_ERROR;
            message = "test.testResults.notFound";
        } catch (RunIsNotAllowedException e) {
            messageType = MessageInfo.TYPE_ERROR;
            message = "test.testResults.run.not.allowed";
        } catch (PartnerIsNotReadyToTestException e) {
            messageType = MessageInfo.TYPE_ERROR;
            message = e.getMessageCode();
        } catch (TestRunException e) {
            messageType = MessageInfo.TYPE_ERROR;
            message = "test.testResults.failure";
        }
        redirectAwareMessageInfo.addMessage(redirectAttributes, message, messageType);
        return new ModelAndView("redirect:/viewTestResults.html", "id", ControllerUtils.getPartnerId());
    }

    @RequestMapping("viewPartnerTestResults.html")
    public ModelAndView viewPartnerTestResults() {
        return new ModelAndView("redirect:/viewTestResults.html", "id", ControllerUtils.getPartnerId());
    }

    @Transactional(readOnly = true)
    @RequestMapping(value = "viewTestResults.html", method = RequestMethod.GET)
    public ModelAndView viewTestResults(@RequestParam(required = true) String id, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        ModelAndView modelAndView;
        try {
            Partners partner = partnerService.getTestingPartner(id);
            //sort TestResults
            Set set = new TreeSet<>(new BeanComparator("testPhases.orderNumber"));
            set.addAll(partner.getPartnerTestResultses());
            // The sorted set replaces the partner's collection, so the testResults view iterates
            // the results in phase order.
            partner.setPartnerTestResultses(set);
            modelAndView = new ModelAndView("testResults", "partner", partner);
        } catch (PartnerNotFoundException e) {
            redirectAwareMessageInfo.addMessage(redirectAttributes, "partner.not.found", MessageInfo.TYPE_ERROR);
            modelAndView = new ModelAndView("redirect:/report.html");
        } catch (NoTestsResultsException e) {
            redirectAwareMessageInfo.addMessage(redirectAttributes, "partner.does.not.have.test.result", MessageInfo.TYPE_ERROR);
            modelAndView = new ModelAndView("redirect:/report.html");
        }

        return modelAndView;
    }

}
