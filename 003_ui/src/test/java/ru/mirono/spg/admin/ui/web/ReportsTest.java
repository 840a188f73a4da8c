/*
 * Tests the report pages against a SOAP report service running in the same JVM. A Jetty server
 * with the CXF servlet listens on the port of REPORT_SERVICE_URL and publishes StubReportService
 * for the whole class. Each test chooses a report through chooseReport and posts the form to
 * getReport. It then checks the view, the flash attributes or the message, and the request the
 * service kept in its static field. That field is overwritten by every call, so assertions read it
 * right after the request they concern.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.TreeSet;

import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ru.mirono.schemas.report.service.types.v1.ReportParameterType;
import ru.mirono.spg.admin.ui.AdminTestBase;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParam;

public class ReportsTest extends AdminTestBase {

    /**
     * A single server is shared by all tests of the class; it is started before them and stopped
     * after them.
     */
    private static Server server;

    @BeforeClass
    public static void startReportService() throws Exception {
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        ServletHolder holder = new ServletHolder(servlet);
        // Init order 0 makes Jetty initialise the servlet when the server starts rather than on
        // the first request.
        holder.setInitOrder(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(holder, "/services/*");
        // Binds only to the loopback address, on the port of the URL the application calls.
        server = new Server(new InetSocketAddress("127.0.0.1", new URL(REPORT_SERVICE_URL).getPort()));
        server.setHandler(context);
        server.start();
        // The endpoint is published under the servlet mapping, at /services/ReportService.
        new EndpointImpl(servlet.getBus(), new StubReportService()).publish("/ReportService");
    }

    @AfterClass
    public static void stopReportService() throws Exception {
        server.stop();
    }

    @Test
    public void reportIsChosenConfiguredAndOrdered() throws Exception {
        mvc.perform(get("/userReports.html").session(admin)).andExpect(view().name("userReports"))
                .andExpect(model().attributeExists("userReports", "userReport"));
        UiReport report = choose("test-report");
        assertEquals(2, report.getReportParams().size());

        // The flashed URL must match the one the service built from the UUID in the request
        // header, which the test reads back from lastRequest.
        MvcResult result = mvc.perform(order(report, "ABC")).andExpect(redirectedUrl("/userReports.html"))
                .andExpect(flash().attribute("reportURL", "http://127.0.0.1/reports/"
                        + StubReportService.lastRequest.getRequestHeader().getHeaderUUID() + ".xlsx"))
                .andReturn();
        assertEquals(msg("userReport.get.success"), message(result));
        // The request header names SPG as sender.
        assertEquals("SPG", StubReportService.lastRequest.getRequestHeader().getSender().getId());
        List<ReportParameterType> sent = StubReportService.lastRequest.getReportParameters().getParameter();
        assertEquals(2, sent.size());
        for (ReportParameterType parameter : sent) {
            // The period parameter carries an interval from the prefilled dates, and every other
            // parameter carries the code ABC.
            assertTrue("period".equals(parameter.getName()) ? parameter.getValue().getIntervalDateValue() != null
                    : "ABC".equals(parameter.getValue().getStringValue()));
        }
    }

    @Test
    public void serviceRefusalAndBadValuesAreShown() throws Exception {
        UiReport report = choose("test-report");
        // The lowercase code gives exactly one error on the report model, and the form is shown
        // again.
        mvc.perform(order(report, "abc")).andExpect(view().name("configureReport"))
                .andExpect(model().attributeErrorCount("report", 1));

        report = choose("test-report-unknown");
        MvcResult result = mvc.perform(order(report, "")).andExpect(view().name("configureReport")).andReturn();
        // The service answers an unknown GUID with an error text, and the page shows that text as
        // its message.
        assertEquals("Unknown report test-report-unknown", message(result));
    }

    @Test
    public void unfilledOptionalNumberListIsLeftOut() throws Exception {
        UiReport report = choose("test-report-numbers");
        UiReportParam param = report.getReportParams().get(0);
        // A single parameter whose number list has one empty entry.
        MvcResult result = mvc.perform(post("/getReport.html").param("guid", report.getGuid()).param("format", "XLSX")
                .param("reportParams[0].guid", param.getGuid()).param("reportParams[0].name", param.getName())
                .param("reportParams[0].reportParamType", param.getReportParamType())
                .param("reportParams[0].value.numbersArray[0]", "").session(admin))
                .andExpect(view().name("configureReport")).andExpect(model().attributeErrorCount("report", 0)).andReturn();
        // the request reached the service, which knows no such report
        assertEquals("Unknown report test-report-numbers", message(result));
        // The empty entry leaves the request with no parameter list at all.
        assertEquals(null, StubReportService.lastRequest.getReportParameters());
    }

    @Test
    public void customReportOffersTheAddDataNamesOfTheSeed() throws Exception {
        // The GUID of a custom report from the seed data, which opens the custom configuration
        // view.
        UiReport report = (UiReport) mvc.perform(post("/chooseReport.html")
                .param("reportGuid", "5bc8e8c5-2144-4411-bc1f-154edd25565a").session(admin))
                .andExpect(view().name("configureCustomUserReport")).andReturn().getModelAndView().getModel().get("report");
        String offered = null;
        for (UiReportParam param : report.getReportParams()) {
            if ("addDatas".equals(param.getName())) {
                // A TreeSet sorts the keys so the string compared below does not depend on map
                // order; the empty key sorts first.
                offered = new TreeSet<>(param.getUiAddParams().keySet()).toString();
            }
        }
        assertEquals("[, AccountId, PAYMENT, PAYMENT_TO]", offered);
    }

    private UiReport choose(String guid) throws Exception {
        // Posts the GUID and returns the report model, after checking that the format and partner
        // options are present.
        return (UiReport) mvc.perform(post("/chooseReport.html").param("reportGuid", guid).session(admin))
                .andExpect(view().name("configureReport"))
                .andExpect(model().attributeExists("reportFormats", "reportPartners"))
                .andReturn().getModelAndView().getModel().get("report");
    }

    /** The form as configureReport.jsp posts it, the period prefilled by chooseReport */
    private MockHttpServletRequestBuilder order(UiReport report, String code) {
        // The indexed names reportParams[i].field let data binding fill the list. Every parameter
        // gets the same string value, and missing dates are sent as empty strings.
        MockHttpServletRequestBuilder request = post("/getReport.html").param("guid", report.getGuid())
                .param("format", "XLSX").session(admin);
        for (int i = 0; i < report.getReportParams().size(); i++) {
            UiReportParam param = report.getReportParams().get(i);
            String prefix = "reportParams[" + i + "].";
            request.param(prefix + "guid", param.getGuid()).param(prefix + "name", param.getName())
                    .param(prefix + "reportParamType", param.getReportParamType())
                    .param(prefix + "value.stringValue", code)
                    .param(prefix + "value.dateFrom", param.getValue().getDateFrom() == null ? "" : param.getValue().getDateFrom())
                    .param(prefix + "value.dateTo", param.getValue().getDateTo() == null ? "" : param.getValue().getDateTo());
        }
        return request;
    }
}
