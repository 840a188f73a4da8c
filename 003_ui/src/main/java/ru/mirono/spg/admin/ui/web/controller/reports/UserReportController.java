/*
 * Serves the user report pages: it lists the signed-in user's reports, opens a configuration form
 * for the chosen one, and sends the filled form to the report service. Each handler reads the
 * principal from the Spring Security context and looks reports up by GUID on that SecurityUser, so
 * a GUID the user does not hold leads to an error message and the index view. On submit, the
 * posted copy is merged with the user's own definition and validated. It is then turned into a
 * request by UserReportService and sent through ReportServiceInterface. A result code of "0"
 * redirects back to the list with the report URL as a flash attribute.
 */
package ru.mirono.spg.admin.ui.web.controller.reports;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;
import ru.mirono.schemas.report.service.types.v1.ReportResponseResultType;
import ru.mirono.schemas.report.service.v1.ReportServiceInterface;
import ru.mirono.spg.admin.ui.security.SecurityUser;
import ru.mirono.spg.admin.ui.service.UserReportService;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParam;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiUserReport;
import ru.mirono.spg.admin.ui.web.controller.reports.validator.UserReportValidator;

@Controller
public class UserReportController {

	/**
	 * Инициализация логера для данного класса
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(UserReportController.class);

	/**
	 * Only the report with this GUID uses the configureCustomUserReport view and
	 * UserReportService.getCustomReport; every other GUID uses configureReport and getReport.
	 */
	private static final String CUSTOM_REPORT_GUID = "5bc8e8c5-2144-4411-bc1f-154edd25565a";

	@Autowired
	private RedirectAwareMessageInfo redirectAwareMessageInfo;

	@Autowired
	private MessageInfo messageInfo;

	@Autowired
	private UserReportService userReportService;

	@Autowired
	private ReportServiceInterface reportServiceClient;

	@Autowired
	private UserReportValidator userReportValidator;

	@RequestMapping(value = "userReports.html", method = RequestMethod.GET)
	public ModelAndView reports(HttpServletRequest request) {
		ModelAndView modelAndView = new ModelAndView("userReports");
		// The principal is cast to SecurityUser; its active reports fill the list, and the empty
		// UiUserReport backs the choose form that posts a GUID.
		SecurityUser currentUser = (SecurityUser) SecurityContextHolder
				.getContext().getAuthentication().getPrincipal();
		modelAndView.addObject("userReports",
				currentUser.getActiveUserReports());
		modelAndView.addObject("userReport", new UiUserReport());
		return modelAndView;
	}

	@RequestMapping(value = "chooseReport.html", method = RequestMethod.POST)
	public ModelAndView chooseReport(
			@ModelAttribute("userReport") UiUserReport userReport,
			BindingResult result, RedirectAttributes redirectAttributes,
			HttpServletRequest request) {
		SecurityUser currentUser = (SecurityUser) SecurityContextHolder
				.getContext().getAuthentication().getPrincipal();
		// The posted GUID is used only if the current user holds a report with it; otherwise
		// nothing further is rendered for it.
		UiReport report = currentUser.getReport(userReport.getReportGuid());
		if (report == null) {
			messageInfo.addMessage(request,
					"spg.page.userReport.wrong.guid", MessageInfo.TYPE_ERROR);
			return new ModelAndView("index");
		} else {
			ModelAndView modelAndView;
			if (CUSTOM_REPORT_GUID.equals(report.getGuid())) {
				modelAndView = new ModelAndView("configureCustomUserReport");
			} else {
				modelAndView = new ModelAndView("configureReport");
			}
			// Initial date interval values are filled in before the definition is put in the model
			// as "report" for the form.
			report.populateInitDateIntervalValue();
			modelAndView.addObject("report", report);
			return modelAndView;
		}
	}

	@RequestMapping(value = "getReport.html", method = RequestMethod.POST)
	public ModelAndView getReport(
			@ModelAttribute("report") UiReport report,
			BindingResult result,
			RedirectAttributes redirectAttributes,
			HttpServletRequest request) {
		SecurityUser currentUser = (SecurityUser) SecurityContextHolder
				.getContext().getAuthentication().getPrincipal();
		// The definition comes from the user's own reports, not from the form, and it supplies the
		// parameter attributes below.
		UiReport definition = currentUser.getReport(report.getGuid());
		if (definition == null) {
			messageInfo.addMessage(request,
					"spg.page.userReport.wrong.guid", MessageInfo.TYPE_ERROR);
			return new ModelAndView("index");
		}
		// This must run before validation: it copies pattern, required flag, type and label from
		// the definition onto the posted params, so the validator checks against definition
		// values.
		applyParamDefinitions(definition, report);
		userReportValidator.validate(report, result);
		// The bound report and its BindingResult are already in the model through @ModelAttribute,
		// so the form re-renders with field errors.
		if (result.hasErrors()) {
			ModelAndView modelAndView;
			if (CUSTOM_REPORT_GUID.equals(report.getGuid())) {
				modelAndView = new ModelAndView("configureCustomUserReport");
			} else {
				modelAndView = new ModelAndView("configureReport");
			}
			return modelAndView;
		} else {
			try {
				GetReportRequestType getReportRequest;
				if (CUSTOM_REPORT_GUID.equals(report.getGuid())) {
					getReportRequest = userReportService
							.getCustomReport(report);
				} else {
					getReportRequest = userReportService.getReport(report);
				}
				GetReportResponseType responseType = reportServiceClient
						.getReport(getReportRequest);
				ReportResponseResultType responseResult = responseType
						.getResponseResult();
				// Only result code "0" counts as success. Any other code shows the service's own
				// text, not a message key, and keeps the user on the form.
				if ("0".equals(responseResult.getResult().getCode())) {
					ModelAndView modelAndView = new ModelAndView(
							"redirect:/userReports.html");
					// Flash attributes survive the single redirect, so the list page can show the
					// success message and the report link.
					redirectAwareMessageInfo.addMessage(redirectAttributes,
							"userReport.get.success", MessageInfo.TYPE_INFO);
					redirectAttributes.addFlashAttribute("reportURL",
							responseResult.getURL());
					return modelAndView;
				} else {
					messageInfo.addMessageText(request,
							responseResult.getResult().getText(), MessageInfo.TYPE_ERROR);
					ModelAndView modelAndView;
					if (CUSTOM_REPORT_GUID.equals(report.getGuid())) {
						modelAndView = new ModelAndView(
								"configureCustomUserReport");
						modelAndView.addObject("report", report);
					} else {
						modelAndView = new ModelAndView("configureReport");
					}
					return modelAndView;
				}
			} catch (Exception e) {
				// Any exception thrown while building the request, calling the service or reading
				// its response is logged and shown as a generic error on the form.
				logger.error("Не удалось получить ответ.", e);
				messageInfo.addMessage(request, "userReport.get.error", MessageInfo.TYPE_ERROR);
				ModelAndView modelAndView;
				if (CUSTOM_REPORT_GUID.equals(report.getGuid())) {
					modelAndView = new ModelAndView("configureCustomUserReport");
					modelAndView.addObject("report", report);
				} else {
					modelAndView = new ModelAndView("configureReport");
				}
				return modelAndView;
			}

		}
	}

	/**
	 * Each posted param is matched to a definition param by GUID with a linear search, and the
	 * first match wins. A null GUID or a null definition list gives no match. An unmatched param
	 * gets its pattern cleared, so no regex check applies to it, and it keeps its other posted
	 * attributes.
	 */
	private void applyParamDefinitions(UiReport definition, UiReport report) {
		for (UiReportParam param : report.getReportParams()) {
			UiReportParam definitionParam = null;
			if (param.getGuid() != null && definition.getReportParams() != null) {
				for (UiReportParam candidate : definition.getReportParams()) {
					if (param.getGuid().equals(candidate.getGuid())) {
						definitionParam = candidate;
						break;
					}
				}
			}
			if (definitionParam != null) {
				param.setPattern(definitionParam.getPattern());
				param.setIsRequired(definitionParam.isIsRequired());
				param.setReportParamType(definitionParam.getReportParamType());
				param.setLabel(definitionParam.getLabel());
			} else {
				param.setPattern(null);
			}
		}
	}
}
