/*
 * Starts PartnerStandIns once for the class and, before each test, points partner SPG's endpoint
 * at its merchant service. Each test registers a bank and sets the bank's endpoint to the acquirer
 * service. It then runs phases through /run.html using the guid of the bank's result row. Checks
 * are made on PARTNER_TEST_RESULTS columns and on the requests the services recorded. Phases that
 * need earlier ones are unlocked by writing COMPLETED rows directly with complete. The services
 * are static, so their recorded lists grow across tests, and lookups go by paymentUUID or take the
 * last entry.
 */
package ru.mirono.spg.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.phases.PartnerTestResults;
import ru.mirono.spg.user.service.phases.CommissionPhaseTestRun;

/**
 * The test phases the portal runs against the bank's service and the gateway's merchant service
 * (stand-ins on 127.0.0.1), and the results pages. The phases that the bank's own calls complete
 * in the gateway (01, 0302, 0303, 0402, 0403) are set here as the merchant service sets them.
 */
public class TestPhasesTest extends PortalTestBase {

    /**
     * Static, so every test in the class shares one server, started in startStandIns and stopped
     * in stopStandIns.
     */
    private static final PartnerStandIns standIns = new PartnerStandIns();
    private static String services;

    @Autowired
    private CommissionPhaseTestRun commissionPhase;

    @BeforeClass
    public static void startStandIns() throws Exception {
        services = standIns.start();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        standIns.stop();
    }

    /**
     * The phases read the gateway's address from partner SPG when the program starts.
     */
    @Before
    public void pointTheGatewayAtTheStandIn() {
        // The port changes every time the server starts, so the address is written before each
        // test.
        jdbc.update("UPDATE PARTNERS SET SERVICE_ENDPOINT_URL = ? WHERE ID = 'SPG'", services + "/MerchantService");
        // Calling init again after the update makes the commission phase use this address.
        commissionPhase.init();
    }

    private MockHttpSession bankUnderTest(String login) throws Exception {
        MockHttpSession session = register(login);
        // The response is not checked here. Storing the endpoint is verified in PortalJobsTest.
        mvc.perform(post("/updateServiceEndpoint.html").session(session).param("serviceUrl", services + "/AcquirerService"));
        return session;
    }

    private String guid(String login, String phase) {
        return jdbc.queryForObject("SELECT GUID FROM PARTNER_TEST_RESULTS WHERE PARTNER_ID = ? AND TEST_PHASE_CODE = ?",
                String.class, login, phase);
    }

    private String column(String column, String login, String phase) {
        // Every value is returned as a String, whatever the column's type. The column name is
        // concatenated into the SQL, so only literal names from this class are passed in.
        return jdbc.queryForObject("SELECT " + column + " FROM PARTNER_TEST_RESULTS WHERE PARTNER_ID = ? "
                + "AND TEST_PHASE_CODE = ?", String.class, login, phase);
    }

    /**
     * The handler redirects to the bank's results page whether the run is allowed or refused. The
     * outcome is carried only in the message and the row.
     */
    private MvcResult run(MockHttpSession session, String login, String phase) throws Exception {
        return mvc.perform(post("/run.html").session(session).param("guid", guid(login, phase)))
                .andExpect(redirectedUrl("/viewTestResults.html?id=" + login)).andReturn();
    }

    /** As the merchant service records a phase that the bank's own call passed. */
    private void complete(String login, String phase, String resourceId) {
        // RESOURCE_ID carries the payment UUID that later phases read, so 0302/0303 get the
        // approved payment and 0402/0403 the declined one.
        jdbc.update("UPDATE PARTNER_TEST_RESULTS SET STATUS_CODE = 'COMPLETED', RESOURCE_ID = ? WHERE PARTNER_ID = ? "
                + "AND TEST_PHASE_CODE = ?", resourceId, login, phase);
    }

    private static void assertHeader(HeaderRequestType header, String sender, String recipient) {
        assertEquals(sender, header.getSender().getId());
        assertEquals(recipient, header.getRecipient().getId());
    }

    /**
     * A linear search. A missing payment fails the test with an AssertionError that names the
     * UUID.
     */
    private static RegisterPaymentRequestType payment(List<RegisterPaymentRequestType> payments, String uuid) {
        for (RegisterPaymentRequestType payment : payments) {
            if (uuid.equals(payment.getPaymentDetails().getPaymentUUID())) {
                return payment;
            }
        }
        throw new AssertionError("payment " + uuid + " not received");
    }

    @Test
    public void phasesRunByThePortalComplete() throws Exception {
        String login = newBank();
        MockHttpSession session = bankUnderTest(login);

        // Phase 02 is refused until phase 01 is completed.
        assertEquals(text("test.testResults.run.not.allowed"), message(run(session, login, "02")));
        complete(login, "01", null);
        assertEquals(text("test.testResults.run"), message(run(session, login, "02")));
        assertEquals("COMPLETED", column("STATUS_CODE", login, "02"));
        // The last recorded commission request belongs to this run. SPG is the sender and the
        // bank's login is the recipient.
        assertHeader(standIns.acquirer.commissionRequests.get(standIns.acquirer.commissionRequests.size() - 1)
                .getRequestHeader(), "SPG", login);

        // Phases 0301 and 0401 each register a payment in two legs: the portal sends it to the
        // merchant service (PORTAL to SPG), then it goes to the bank (SPG to the login). Both legs
        // carry the UUID the phase stores in RESOURCE_ID.
        for (String phase : Arrays.asList("0301", "0401")) {
            run(session, login, phase);
            assertEquals("COMPLETED", column("STATUS_CODE", login, phase));
            String paymentUUID = column("RESOURCE_ID", login, phase);
            assertHeader(payment(standIns.merchant.payments, paymentUUID).getRequestHeader(), "PORTAL", "SPG");
            assertHeader(payment(standIns.acquirer.payments, paymentUUID).getRequestHeader(), "SPG", login);
        }

        String approved = column("RESOURCE_ID", login, "0301");
        String declined = column("RESOURCE_ID", login, "0401");
        complete(login, "0302", approved);
        complete(login, "0303", approved);
        complete(login, "0402", declined);
        complete(login, "0403", declined);
        // These statuses answer the checkPaymentStatus calls made by phases 05 and 06. Phase 06's
        // request text must name the declined payment.
        standIns.acquirer.statuses.put(approved, PaymentAcquirerStatusCode.APRP);
        standIns.acquirer.statuses.put(declined, PaymentAcquirerStatusCode.DECL);
        run(session, login, "05");
        run(session, login, "06");
        assertEquals("COMPLETED", column("STATUS_CODE", login, "05"));
        assertEquals("COMPLETED", column("STATUS_CODE", login, "06"));
        assertTrue(column("REQUEST_TEXT", login, "06").contains(declined));
    }

    @Test
    public void runIsRefusedOrFailsWhenThePartnerIsNotReady() throws Exception {
        String login = newBank();
        MockHttpSession session = register(login);
        // Without a service endpoint the run is refused and the phase stays NOT_STARTED.
        assertEquals(text("test.testResults.no.service.endpoint"), message(run(session, login, "0301")));
        assertEquals("NOT_STARTED", column("STATUS_CODE", login, "0301"));
        // A guid that matches no result row gives the not-found message.
        assertEquals(text("test.testResults.notFound"), message(mvc.perform(post("/run.html").session(session)
                .param("guid", "unknown")).andReturn()));

        mvc.perform(post("/updateServiceEndpoint.html").session(session).param("serviceUrl", services + "/AcquirerService"));
        complete(login, "0301", "declined-payment");
        complete(login, "0302", "declined-payment");
        complete(login, "0303", "declined-payment");
        // The payment behind 0301–0303 is declined here, so phase 05 ends in ERROR even though the
        // bank answered with result code 0. In the previous test, with APRP, the same phase
        // completes.
        standIns.acquirer.statuses.put("declined-payment", PaymentAcquirerStatusCode.DECL);
        run(session, login, "05");
        assertEquals("ERROR", column("STATUS_CODE", login, "05"));
        assertEquals("0", column("RESULT_CODE", login, "05"));
    }

    @Test
    public void resultsAreViewedRefreshedAndCancelled() throws Exception {
        String login = newBank();
        MockHttpSession session = bankUnderTest(login);
        run(session, login, "0301");
        String result = guid(login, "0301");

        // The generic results URL redirects to the logged-in user's own partner.
        mvc.perform(get("/viewPartnerTestResults.html").session(session))
                .andExpect(redirectedUrl("/viewTestResults.html?id=" + login));
        Partners partner = (Partners) mvc.perform(get("/viewTestResults.html").param("id", login).session(session))
                .andExpect(view().name("testResults")).andReturn().getModelAndView().getModel().get("partner");
        List<String> phases = new ArrayList<>();
        for (PartnerTestResults results : partner.getPartnerTestResultses()) {
            phases.add(results.getTestPhases().getCode());
        }
        // The twelve phases come back in code order, with each group's sub-phases right after it.
        assertEquals(Arrays.asList("01", "02", "03", "0301", "0302", "0303", "04", "0401", "0402", "0403", "05", "06"),
                phases);
        List<?> partners = (List<?>) mvc.perform(get("/report.html").session(session)).andExpect(view().name("report"))
                .andReturn().getModelAndView().getModel().get("partners");
        // contains relies on Partners.equals matching a Partners built from the login alone.
        assertTrue(partners.contains(new Partners(login)));

        // refreshStatus returns the display label of the row's current status as plain text.
        mvc.perform(get("/ajax/refreshStatus.json").param("guid", result).session(session))
                .andExpect(content().string("Пройден"));
        // Cancelling resets the row to NOT_STARTED and clears RESOURCE_ID, so the status label
        // changes back.
        assertEquals(text("test.testResults.cancelled"), message(mvc.perform(post("/cancelResult.html")
                .param("guid", result).session(session)).andExpect(redirectedUrl("/viewTestResults.html?id=" + login))
                .andReturn()));
        assertEquals("NOT_STARTED", column("STATUS_CODE", login, "0301"));
        assertNull(column("RESOURCE_ID", login, "0301"));
        mvc.perform(get("/ajax/refreshStatus.json").param("guid", result).session(session))
                .andExpect(content().string("Не выполнялся"));
    }

    @Test
    public void resultsAreExportedToXlsx() throws Exception {
        String login = newBank();
        MockHttpSession session = bankUnderTest(login);
        run(session, login, "0301");

        MvcResult all = mvc.perform(post("/getReport.html").session(session))
                .andExpect(content().contentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                .andReturn();
        XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(all.getResponse().getContentAsByteArray()));
        // getLastRowNum is zero-based, so 12 means 13 rows: a header plus one per phase. Row 4 is
        // the fourth phase, 0301 (after 01, 02 and 03), and cell 1 holds its code.
        assertEquals(12, workbook.getSheetAt(0).getLastRowNum());
        assertEquals("0301", workbook.getSheetAt(0).getRow(4).getCell(1).getStringCellValue());

        MvcResult one = mvc.perform(post("/getReport.html").param("guid", guid(login, "0301")).session(session)).andReturn();
        workbook = new XSSFWorkbook(new ByteArrayInputStream(one.getResponse().getContentAsByteArray()));
        // Exporting one guid gives the header plus a single row, whose cell 8 holds the phase's
        // request text.
        assertEquals(1, workbook.getSheetAt(0).getLastRowNum());
        assertEquals(column("REQUEST_TEXT", login, "0301"), workbook.getSheetAt(0).getRow(1).getCell(8).getStringCellValue());

        // An unknown guid produces no file. The handler redirects to the results view with the
        // not-found message.
        assertEquals(text("test.testResults.notFound"), message(mvc.perform(post("/getReport.html")
                .param("guid", "unknown").session(session)).andExpect(redirectedUrl("/viewPartnerTestResults.html"))
                .andReturn()));
    }
}
