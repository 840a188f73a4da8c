/*
 * Streams an Excel test-result report as a download, or redirects to the results page with an
 * error message. A blank or missing guid selects the full export from ReportService; any other
 * guid selects the export for that guid. The workbook is written straight to the response output
 * stream.
 */
package ru.mirono.spg.user.control.report;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.user.service.exception.PartnerTestResultNotFoundException;
import ru.mirono.spg.user.service.report.ReportService;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;

@Controller
public class ReportController {
    private static final Logger log = LoggerFactory.getLogger(ReportController.class);

    @Autowired
    private ReportService reportService;

    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @RequestMapping(value = "/getReport.html", method = RequestMethod.POST)
    @Transactional(readOnly = true)
    public ModelAndView getReport(@RequestParam(value = "guid", required = false) String guid, RedirectAttributes redirectAttributes, HttpServletResponse response) {
        String message = "";
        Workbook export;
        try {
            // isBlank treats null, "" and whitespace-only values such as "  " all as no guid, so
            // each of them gets the full export.
            if (StringUtils.isBlank(guid)) {
                export = reportService.getFullExport();
            } else {
                export = reportService.getExport(guid);
            }
            // The headers are set before the write, because they cannot change once the body has
            // started going out.
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment; filename=TestResultReport.xlsx");
            export.write(response.getOutputStream());
            // The file is the response; a redirect after it would discard or break it.
            return null;
        } catch (PartnerTestResultNotFoundException ptnf) {
            // A known miss gets its own message key and is not logged, unlike the generic branch
            // below.
            message = "test.testResults.notFound";
        } catch (Exception e) {
            // Any other failure, including an IO error from the write, is logged with its stack
            // trace and falls through to the redirect.
            log.error("Ошибка при формировании протокола. ", e);
            message = "test.testResults.print.error";
        }
        // Both catch branches set a non-blank key and the try returns on success, so a message is
        // queued whenever this point is reached.
        if (StringUtils.isNotBlank(message)) {
            redirectAwareMessageInfo.addMessage(redirectAttributes, message, MessageInfo.TYPE_ERROR);
        }

        // Every error ends in the same redirect.
        return new ModelAndView("redirect:/viewPartnerTestResults.html");
    }
}
