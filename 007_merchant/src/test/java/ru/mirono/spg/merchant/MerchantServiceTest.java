/*
 * End-to-end tests of the merchant SOAP service. A static block sets system properties before the
 * Spring context loads. The first @Before publishes four stub endpoints on the context's CXF bus
 * and serves the bus through a CXF servlet on an embedded Jetty bound to a free local port. It
 * also inserts the test partners and creates a JAX-WS client for /MerchantService. Later tests
 * reuse the static server, client and stubs; the stubs record requests that the tests poll with
 * await, because confirmations reach them only some time after the call returns. Switches, partner
 * flags and the stub's reply code that a test changes are put back in finally blocks, since all
 * tests share one database and one set of stubs.
 */
package ru.mirono.spg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.miderel.sufd.cryptowebservice.CheckResultResponse;
import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.DeadPaymentsParametersType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsRequestType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationRequestType;
import ru.mirono.schemas.spg.notification.service.send.v1.SendNotificationResponseType;
import ru.mirono.schemas.spg.notification.service.v1.NotificationServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.AdditionalDataType;
import ru.mirono.schemas.spg.service.common.v1.BankType;
import ru.mirono.schemas.spg.service.common.v1.BudgetIndexType;
import ru.mirono.schemas.spg.service.common.v1.CommissionMinMaxType;
import ru.mirono.schemas.spg.service.common.v1.CommissionType;
import ru.mirono.schemas.spg.service.common.v1.ContactCode;
import ru.mirono.schemas.spg.service.common.v1.ContactListType;
import ru.mirono.schemas.spg.service.common.v1.ContactType;
import ru.mirono.schemas.spg.service.common.v1.DeadPaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.NotificationInfoType;
import ru.mirono.schemas.spg.service.common.v1.PayerContactInfoType;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmationType;
import ru.mirono.schemas.spg.service.payment.details.v1.AccountType;
import ru.mirono.schemas.spg.service.payment.details.v1.PaymentDetailsType;
import ru.mirono.schemas.spg.service.payment.details.v1.SupplierOrgInfoType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.util.DateUtils;
import ru.mirono.spg.merchant.service.interceptor.SecurityInInterceptor;
import ru.mirono.spg.quartz.UndeliveredRequestsScheduler;
import ru.mirono.xsd.spg.paymentinfo.PaymentType;

/**
 * Jobs of the merchant service through its own Spring XML (in-memory H2): the SOAP endpoint is
 * served by CXF's servlet on an embedded Jetty at 127.0.0.1, next to small endpoints of the
 * acquirer, the portal's service-provider service, the notification system and the signing
 * service that record what the gateway sends them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:merchant-context.xml")
public class MerchantServiceTest {

    /**
     * One port serves both Jetty and the stub endpoint URLs that are written into properties and
     * partner rows.
     */
    private static final int PORT = freePort();
    private static final String BASE = "http://127.0.0.1:" + PORT + "/services";

    static {
        // Set in a static initializer so the values are present before the runner builds the
        // context. The in-memory H2 database lives until the JVM exits (DB_CLOSE_DELAY=-1), the
        // signing WSDL points at this test's server, and the scheduler does not start on its own,
        // so tests drive it.
        System.setProperty("spg.db.url", "jdbc:h2:mem:merchant-test;DB_CLOSE_DELAY=-1");
        System.setProperty("crypto.service.wsdl.url", BASE + "/Sign?wsdl");
        System.setProperty("merchant.scheduler.autostart", "false");
    }

    /**
     * Static because JUnit makes a new instance for each test, while the server, client and stubs
     * must live for the whole class.
     */
    private static Server server;
    private static MerchantServiceInterface merchant;
    /**
     * Shared by all tests; their request lists grow across tests, so lookups go by payment UUID.
     */
    private static final Acquirer ACQUIRER = new Acquirer();
    private static final Portal PORTAL = new Portal();
    private static final Notification NOTIFICATION = new Notification();

    @Resource
    private Bus bus;
    @Resource
    private DataSource dataSource;
    @Resource
    private SecurityInInterceptor securityInInterceptor;
    @Resource
    private UndeliveredRequestsScheduler undeliveredRequestsScheduler;

    private JdbcTemplate jdbc;

    @Before
    public void start() throws Exception {
        jdbc = new JdbcTemplate(dataSource);
        // Only the first call sets things up; later calls just rebind jdbc to this instance's
        // DataSource. Setting up again would insert the partner rows a second time.
        if (server != null) {
            return;
        }
        // Publishing on the injected bus lets the servlet below serve the stubs under /services,
        // next to the merchant endpoint on the same bus.
        publish(AcquirerServiceInterface.class, ACQUIRER, "/Acquirer");
        publish(ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface.class, PORTAL, "/Portal");
        publish(NotificationServiceInterface.class, NOTIFICATION, "/Notification");
        publish(SignWebServicePortType.class, new Sign(), "/Sign");
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        servlet.setBus(bus);
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", PORT));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/services/*");
        server.setHandler(context);
        server.start();

        // The two portals point at the portal stub; BLOCKED is inactive; ACQ and NOTIFY point at
        // the acquirer and notification stubs.
        partner("TESTPORTAL", "SRPR", true, BASE + "/Portal");
        partner("PORTAL2", "SRPR", true, BASE + "/Portal");
        partner("BLOCKED", "SRPR", false, null);
        partner("BROKER", "PMBR", true, null);
        partner("ACQ", "ACQR", true, BASE + "/Acquirer");
        partner("NOTIFY", "ISRU", true, BASE + "/Notification");

        JaxWsProxyFactoryBean client = new JaxWsProxyFactoryBean();
        client.setServiceClass(MerchantServiceInterface.class);
        client.setAddress(BASE + "/MerchantService");
        merchant = (MerchantServiceInterface) client.create();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Only Jetty is stopped; the Spring context and the H2 database are left to the test
        // framework and the JVM.
        server.stop();
    }

    /** A portal registers a payment: stored in REGS, the form URL is the payment-start page. */
    @Test
    public void registerPaymentByPortal() throws Exception {
        String uuid = UUID.randomUUID().toString();
        RegisterPaymentMerchantResponseType response = merchant.registerPayment(registerRequest("TESTPORTAL", "SPG", uuid));

        assertEquals("0", response.getResponseResult().getResult().getResultCode());
        assertEquals("http://localhost:8085/payment-start.html?paymentUUID=" + uuid,
                response.getResponseResult().getFormURL());
        assertEquals("REGS", txStatus(uuid));
        // The 150000 amount from registerRequest is stored unchanged.
        assertEquals(150000L, jdbc.queryForObject("SELECT AMOUNT FROM TRANSACTIONS WHERE PAYMENT_UUID = ?", Long.class, uuid).longValue());
        // One main supplier bill id and one payer contact are stored with the transaction.
        assertEquals(1, count("SELECT COUNT(*) FROM MAIN_SUPPLIER_BILL_ID_LIST M JOIN TRANSACTIONS T ON M.TX_GUID = T.PAYMENT_UUID WHERE T.PAYMENT_UUID = ?", uuid));
        assertEquals(1, count("SELECT COUNT(*) FROM PAYER_CONTACTS C JOIN PAYER_INFOS I ON C.PAYER_INFO_GUID = I.GUID WHERE I.TX_GUID = ?", uuid));
    }

    /** Checks of the header and the payment that refuse a registration. */
    @Test
    public void registerPaymentRefusals() throws Exception {
        RegisterPaymentRequestType request = registerRequest("TESTPORTAL", "SPG", UUID.randomUUID().toString());
        // The first send stores the request UUID, so sending the identical request again is
        // refused with 20005.
        assertEquals("0", merchant.registerPayment(request).getResponseResult().getResult().getResultCode());
        // the same requestUUID again
        assertEquals("20005", merchant.registerPayment(request).getResponseResult().getResult().getResultCode());
        // the same payment in a new request still answers the payment-start page
        request.setRequestHeader(header("TESTPORTAL", "SPG"));
        // A fresh header passes the request UUID check, but the payment UUID is already stored, so
        // the reply is 20017 and still carries a form URL for that payment.
        RegisterPaymentMerchantResponseType duplicate = merchant.registerPayment(request);
        assertEquals("20017", duplicate.getResponseResult().getResult().getResultCode());
        assertTrue(duplicate.getResponseResult().getFormURL().endsWith(request.getPaymentDetails().getPaymentUUID()));
        // wrong sender role, blocked sender, unknown sender
        assertEquals("20007", code(merchant.registerPayment(registerRequest("ACQ", "SPG", UUID.randomUUID().toString()))));
        // Sender checks: ACQ gets 20007, the inactive partner 20010 and an unknown id 20006.
        assertEquals("20010", code(merchant.registerPayment(registerRequest("BLOCKED", "SPG", UUID.randomUUID().toString()))));
        assertEquals("20006", code(merchant.registerPayment(registerRequest("NOBODY", "SPG", UUID.randomUUID().toString()))));
        // a portal may only address the gateway, a broker only an acquirer
        assertEquals("20008", code(merchant.registerPayment(registerRequest("TESTPORTAL", "ACQ", UUID.randomUUID().toString()))));
        assertEquals("20016", code(merchant.registerPayment(registerRequest("BROKER", "TESTPORTAL", UUID.randomUUID().toString()))));
    }

    /** A payment broker's registration is forwarded to the acquirer, whose form URL is returned. */
    @Test
    public void registerPaymentByBroker() throws Exception {
        // Broker-to-acquirer registration: the gateway calls the acquirer stub and returns the
        // form URL from its answer.
        String uuid = UUID.randomUUID().toString();
        RegisterPaymentMerchantResponseType response = merchant.registerPayment(registerRequest("BROKER", "ACQ", uuid));

        assertEquals("0", code(response));
        assertEquals("http://acquirer.test/pay/" + uuid, response.getResponseResult().getFormURL());
        // The latest request the acquirer stub received; the gateway sends it as SPG and keeps the
        // payment UUID.
        RegisterPaymentRequestType forwarded = ACQUIRER.requests.get(ACQUIRER.requests.size() - 1);
        assertEquals("SPG", forwarded.getRequestHeader().getSender().getId());
        assertEquals(uuid, forwarded.getPaymentDetails().getPaymentUUID());
        // Stored in REGS, like a portal's registration.
        assertEquals("REGS", txStatus(uuid));
    }

    /**
     * The acquirer moves a payment through PROC, APRP and DECL; the confirmation goes on to the
     * portal and the notification system, and a DECL after APRP stores a cancellation.
     */
    @Test
    public void confirmPaymentStatusMachine() throws Exception {
        String uuid = UUID.randomUUID().toString();
        merchant.registerPayment(registerRequest("TESTPORTAL", "SPG", uuid));

        // REGS to PROC is accepted.
        assertEquals("0", confirm(uuid, PaymentStatusCode.PROC, null));
        assertEquals("PROC", txStatus(uuid));
        // Going back to REGS gives 40017; APRP without a final payment gives 40016, while the same
        // status with one is accepted below; an unknown payment gives 40014.
        assertEquals("40017", confirm(uuid, PaymentStatusCode.REGS, null));
        assertEquals("40016", confirm(uuid, PaymentStatusCode.APRP, null));
        assertEquals("40014", confirm("unknown-payment", PaymentStatusCode.PROC, null));

        assertEquals("0", confirm(uuid, PaymentStatusCode.APRP, finalPayment("SYS-" + uuid)));
        assertEquals("APRP", txStatus(uuid));
        // Once the payment is in APRP, PROC is refused with 40018.
        assertEquals("40018", confirm(uuid, PaymentStatusCode.PROC, null));
        // Delivery to the portal happens after the call returns, so the test waits until the APRP
        // confirmation's SP send status exists and has left NEW; the portal stub answered 0, so
        // the status ends as PSOK.
        await(() -> sendStatusSp(uuid, "APRP") != null && !"NEW".equals(sendStatusSp(uuid, "APRP")));
        assertEquals("PSOK", sendStatusSp(uuid, "APRP"));
        ConfirmPaymentRequestType toPortal = PORTAL.last(uuid);
        assertEquals("TESTPORTAL", toPortal.getRequestHeader().getRecipient().getId());
        // The status form URL carries the payment UUID and the acquirer id ACQ.
        assertEquals("http://localhost:8085/payment-status.html?paymentUUID=" + uuid + "&acquirerId=ACQ",
                toPortal.getPaymentInfo().getPaymentStatusFormURL());
        // The notification also arrives later and carries the spID set at registration.
        await(() -> NOTIFICATION.last(uuid) != null);
        assertEquals("APRP", NOTIFICATION.last(uuid).getNotificationInfo().getPaymentStatus().getStatus().value());
        assertEquals("sp-" + uuid, NOTIFICATION.last(uuid).getNotificationInfo().getSpID());

        // DECL after APRP is accepted, and the payment confirm stored for it has change status 2,
        // although the final payment sent had 1.
        assertEquals("0", confirm(uuid, PaymentStatusCode.DECL, finalPayment("SYS-" + uuid)));
        assertEquals("DECL", txStatus(uuid));
        assertEquals("2", jdbc.queryForObject("SELECT P.CHANGE_STATUS FROM PAYMENT_CONFIRMS P JOIN TX_CONFIRMATIONS C"
                + " ON C.PAYMENT_CONFIRM_GUID = P.GUID WHERE C.TX_GUID = ? AND C.STATUS_CODE = 'DECL'", String.class, uuid));
        // The portal receives the DECL with a final payment amount of 0, although 150000 was sent.
        await(() -> PORTAL.last(uuid).getPaymentInfo().getPaymentStatus().getStatus() == PaymentStatusCode.DECL);
        assertEquals(BigInteger.ZERO, PORTAL.last(uuid).getPaymentInfo().getConfirmation().getFinalPayment().getAmount());

        // After DECL, PROC is refused with 40018, as after APRP.
        assertEquals("40018", confirm(uuid, PaymentStatusCode.PROC, null));
    }

    /** A portal asks for the current status and its history. */
    @Test
    public void checkPaymentStatus() throws Exception {
        String uuid = UUID.randomUUID().toString();
        merchant.registerPayment(registerRequest("TESTPORTAL", "SPG", uuid));
        confirm(uuid, PaymentStatusCode.PROC, null);

        CheckPaymentStatusRequestType request = new CheckPaymentStatusRequestType();
        request.setRequestHeader(header("TESTPORTAL", "SPG"));
        request.setPaymentUUID(uuid);
        // With history on, statuses come newest first: PROC, then REGS.
        request.setIsHistory(true);
        CheckPaymentStatusResponseType response = merchant.checkPaymentStatus(request);

        assertEquals("0", response.getPaymentStatusResult().getResult().getResultCode());
        List<PaymentStatusType> statuses = response.getPaymentStatusResult().getPaymentStatuses().getPaymentStatus();
        assertEquals(2, statuses.size());
        assertEquals(PaymentStatusCode.PROC, statuses.get(0).getStatus());
        assertEquals(PaymentStatusCode.REGS, statuses.get(1).getStatus());

        // A new header is needed because a reused request UUID would be refused; an unknown
        // payment then gives 30012.
        request.setRequestHeader(header("TESTPORTAL", "SPG"));
        request.setPaymentUUID("unknown-payment");
        assertEquals("30012", merchant.checkPaymentStatus(request).getPaymentStatusResult().getResult().getResultCode());
    }

    /**
     * A portal that missed two confirmations asks for them again; the scheduler then re-sends
     * them, one block of one confirmation at a time, and finishes the request.
     */
    @Test
    public void getDeadPaymentsResentByScheduler() throws Exception {
        String uuid = UUID.randomUUID().toString();
        String uuid2 = UUID.randomUUID().toString();
        merchant.registerPayment(registerRequest("PORTAL2", "SPG", uuid));
        merchant.registerPayment(registerRequest("PORTAL2", "SPG", uuid2));
        // The portal stub answers 1, so both APRP deliveries end as POST; reset in finally so
        // later tests get successful deliveries again.
        PORTAL.resultCode = "1";
        try {
            confirm(uuid, PaymentStatusCode.APRP, finalPayment("SYS-" + uuid));
            confirm(uuid2, PaymentStatusCode.APRP, finalPayment("SYS-" + uuid2));
            await(() -> "POST".equals(sendStatusSp(uuid, "APRP")) && "POST".equals(sendStatusSp(uuid2, "APRP")));
        } finally {
            PORTAL.resultCode = "0";
        }

        // The first request is accepted and stored in UNDELIVERED_REQUESTS as NEW; a second one
        // from the same portal gives 50012, and ACQ, which is not a portal, gets 50007.
        assertEquals("0", deadPayments("PORTAL2").getResultCode());
        assertEquals("NEW", undeliveredStatus("PORTAL2"));
        assertEquals("50012", deadPayments("PORTAL2").getResultCode());
        assertEquals("50007", deadPayments("ACQ").getResultCode());

        // Taken before the scheduler runs, so exactly the re-sent requests can be counted.
        int sent = PORTAL.requests.size();
        // A block size of 1 puts the two confirmations in separate blocks. doSchedule runs one
        // pass on this thread, since autostart is off, so the assertions after it need no await.
        undeliveredRequestsScheduler.setTransactionBlock(1);
        try {
            undeliveredRequestsScheduler.doSchedule();
        } finally {
            undeliveredRequestsScheduler.setTransactionBlock(50); // merchant.scheduler.transaction.block
        }

        // One pass resends both confirmations, marks both PSOK with exactly two more portal calls,
        // and finishes the request; the re-sent APRP carries the stored system identifier.
        assertEquals("FINISHED", undeliveredStatus("PORTAL2"));
        assertEquals("PSOK", sendStatusSp(uuid, "APRP"));
        assertEquals("PSOK", sendStatusSp(uuid2, "APRP"));
        assertEquals(sent + 2, PORTAL.requests.size());
        assertEquals(PaymentStatusCode.APRP, PORTAL.last(uuid).getPaymentInfo().getPaymentStatus().getStatus());
        assertEquals("SYS-" + uuid, PORTAL.last(uuid).getPaymentInfo().getConfirmation().getFinalPayment()
                .getPaymentIdentificationData().getSystemIdentifier());
    }

    /** The gateway partner SPG blocked while the service runs: requests get "SPG not active". */
    @Test
    public void spgBlockedWhileRunning() throws Exception {
        // The gateway partner is deactivated in the database with no restart, and each operation
        // must see it. The confirmation uses an unknown payment yet gets 40011 and not 40014, so
        // the SPG check comes before the payment lookup. SPG is reactivated in finally because
        // every other test needs it.
        jdbc.update("UPDATE PARTNERS SET ACTIVE = FALSE WHERE ID = 'SPG'");
        try {
            CommissionType commission = new CommissionType();
            commission.setFixedAmount(new BigDecimal("30"));
            assertEquals("10011", registerCommission("ACQ", commission));
            assertEquals("20011", code(merchant.registerPayment(registerRequest("TESTPORTAL", "SPG", UUID.randomUUID().toString()))));
            assertEquals("40011", confirm(UUID.randomUUID().toString(), PaymentStatusCode.PROC, null));
        } finally {
            jdbc.update("UPDATE PARTNERS SET ACTIVE = TRUE WHERE ID = 'SPG'");
        }
    }

    /** An acquirer registers its commission; a new one replaces it and keeps the old in history. */
    @Test
    public void registerCommission() throws Exception {
        // A min/max commission is stored with type CMMM and percent 1.5; compareTo ignores scale,
        // so 1.5 and 1.50 match.
        CommissionMinMaxType minMax = new CommissionMinMaxType();
        minMax.setMinAmount(new BigDecimal("10"));
        minMax.setMaxAmount(new BigDecimal("500"));
        minMax.setPercent(new BigDecimal("1.5"));
        CommissionType commission = new CommissionType();
        commission.setCommissionMinMax(minMax);
        assertEquals("0", registerCommission("ACQ", commission));
        assertEquals("CMMM", jdbc.queryForObject("SELECT TYPE FROM COMMISSIONS WHERE ID = 'ACQ'", String.class));
        assertEquals(0, new BigDecimal("1.5").compareTo(jdbc.queryForObject("SELECT PERCENT FROM COMMISSIONS WHERE ID = 'ACQ'", BigDecimal.class)));

        // A fixed amount replaces it with type FXAM and amount 30, and the earlier CMMM row is
        // kept in COMMISSIONS_HISTORY; queryForObject there needs exactly one history row for ACQ.
        commission = new CommissionType();
        commission.setFixedAmount(new BigDecimal("30"));
        assertEquals("0", registerCommission("ACQ", commission));
        assertEquals("FXAM", jdbc.queryForObject("SELECT TYPE FROM COMMISSIONS WHERE ID = 'ACQ'", String.class));
        assertEquals(0, new BigDecimal("30").compareTo(jdbc.queryForObject("SELECT AMOUNT FROM COMMISSIONS WHERE ID = 'ACQ'", BigDecimal.class)));
        assertEquals("CMMM", jdbc.queryForObject("SELECT TYPE FROM COMMISSIONS_HISTORY WHERE COMMISSION_ID = 'ACQ'", String.class));

        // A portal may not register a commission and gets 10007.
        assertEquals("10007", registerCommission("TESTPORTAL", commission));
    }

    /** With the switches on, a malformed request is a validation fault and an unsigned one a signature fault. */
    @Test
    public void inboundChecks() throws Exception {
        // The example envelope is read relative to the working directory of the test run.
        String valid = new String(Files.readAllBytes(Paths.get("examples/registerPayment.xml")), StandardCharsets.UTF_8);
        try {
            // Removing the kbk element makes the request invalid; with validation on, the reply
            // carries error code 90002.
            switchOn("spg.merchant.service.validation.on", "true");
            String malformed = post("registerPayment", valid.replace("<kbk>18210803010011000110</kbk>", ""));
            assertTrue(malformed, malformed.contains("<errorCode>90002</errorCode>"));

            // With signature checking on as well, a valid but unsigned request gets 90003;
            // newRequestUUID keeps it from being refused as a repeat.
            switchOn("spg.merchant.service.check.signature.on", "true");
            String unsigned = post("registerPayment", newRequestUUID(valid));
            assertTrue(unsigned, unsigned.contains("<errorCode>90003</errorCode>"));
            // Placing SIGNATURE after budgetIndex gives the signing stub a block with the VALID
            // marker, so the request passes both checks.
            String signed = post("registerPayment", newRequestUUID(valid)
                    .replace("</budgetIndex>", "</budgetIndex>" + SIGNATURE));
            assertTrue(signed, signed.contains("<resultCode>0</resultCode>"));
        } finally {
            // Both switches are turned off and the interceptor is reloaded, so later tests skip
            // these checks.
            switchOn("spg.merchant.service.validation.on", "false");
            switchOn("spg.merchant.service.check.signature.on", "false");
        }
    }

    /**
     * An XML-DSig Signature element whose SignatureValue text is VALID, the only thing the Sign
     * stub looks for.
     */
    private static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignedInfo>"
            + "<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
            + "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/>"
            + "<ds:Reference URI=\"\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
            + "<ds:DigestValue>AAAA</ds:DigestValue></ds:Reference></ds:SignedInfo>"
            + "<ds:SignatureValue>VALID</ds:SignatureValue></ds:Signature>";

    // --- requests ---

    private static HeaderRequestType header(String sender, String recipient) {
        HeaderRequestType header = new HeaderRequestType();
        // Every call gets a new request UUID, because the service refuses one it has already seen.
        header.setRequestUUID(UUID.randomUUID().toString());
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        header.setSender(system(sender));
        header.setRecipient(system(recipient));
        header.setVersion(VersionPOCode.V_1_16_2);
        return header;
    }

    private static SystemType system(String id) {
        SystemType system = new SystemType();
        system.setId(id);
        return system;
    }

    private static BankType bank() {
        BankType bank = new BankType();
        bank.setName("Bank");
        bank.setBik("044583001");
        return bank;
    }

    private static BudgetIndexType budgetIndex() {
        BudgetIndexType index = new BudgetIndexType();
        index.setStatus("01");
        index.setPaytReason("0");
        index.setTaxPeriod("0");
        index.setTaxDocNumber("0");
        index.setTaxDocDate("0");
        return index;
    }

    /**
     * Builds a registration for 150000 with one main supplier bill id, one additional data item,
     * supplier account and budget index. Its notification info names NOTIFY and an email contact
     * with spID 'sp-' + paymentUUID, which Notification.last searches by.
     */
    private static RegisterPaymentRequestType registerRequest(String sender, String recipient, String paymentUUID) {
        PaymentDetailsType details = new PaymentDetailsType();
        details.setPaymentUUID(paymentUUID);
        details.setVersion(VersionPOCode.V_1_16_2);
        details.setAmount(150000);
        details.setKbk("18210803010011000110");
        details.setSupplierBillId("18810177000000000001");
        details.getMainSupplierBillId().add("18810177000000000000");
        AdditionalDataType data = new AdditionalDataType();
        data.setName("period");
        data.setValue("2024-01");
        details.getAdditionalData().add(data);
        SupplierOrgInfoType supplier = new SupplierOrgInfoType();
        supplier.setName("UFK");
        supplier.setInn("7727406020");
        supplier.setKpp("770801001");
        AccountType account = new AccountType();
        account.setAccountNumber("40101810800000010041");
        account.setBank(bank());
        supplier.setAccount(account);
        details.setSupplierOrgInfo(supplier);
        details.setBudgetIndex(budgetIndex());

        ContactType contact = new ContactType();
        contact.setKind(ContactCode.EMAIL);
        contact.setContactValue("payer@example.org");
        PayerContactInfoType payer = new PayerContactInfoType();
        payer.setSpID("sp-" + paymentUUID);
        payer.setContacts(new ContactListType());
        payer.getContacts().getContact().add(contact);
        NotificationInfoType notification = new NotificationInfoType();
        notification.setNotificationSystem(system("NOTIFY"));
        notification.setPayerContactInfo(payer);

        RegisterPaymentRequestType request = new RegisterPaymentRequestType();
        request.setRequestHeader(header(sender, recipient));
        request.setPaymentDetails(details);
        request.setReturnURL("http://portal.test/back");
        request.setNotificationInfo(notification);
        return request;
    }

    /**
     * Builds the final payment block for APRP and DECL confirmations: the same amount and kbk as
     * the registration, change status meaning 1 and the given system identifier.
     */
    private static PaymentType finalPayment(String systemIdentifier) {
        PaymentType payment = new PaymentType();
        payment.setVersion(VersionPOCode.V_1_16_2);
        payment.setAmount(BigInteger.valueOf(150000));
        payment.setPaymentDate(DateUtils.toXMLCalendar(new Date()));
        payment.setPaymentIdentificationData(new PaymentType.PaymentIdentificationData());
        payment.getPaymentIdentificationData().setSystemIdentifier(systemIdentifier);
        payment.setChangeStatus(new PaymentType.ChangeStatus());
        payment.getChangeStatus().setMeaning("1");
        payment.setPayerBank(bank());
        payment.setPayeeBank(bank());
        payment.setPayeeInn("7727406020");
        payment.setPayeeKpp("770801001");
        payment.setKbk("18210803010011000110");
        payment.setOkato("45000000");
        payment.setBudgetIndex(budgetIndex());
        return payment;
    }

    /**
     * Sends a confirmation from ACQ to SPG with the given status dated now and returns the result
     * code; the confirmation element is added only when a final payment is given.
     */
    private String confirm(String paymentUUID, PaymentStatusCode status, PaymentType finalPayment) throws Exception {
        ConfirmPaymentInformationType info = new ConfirmPaymentInformationType();
        info.setPaymentUUID(paymentUUID);
        info.setPaymentStatus(new PaymentStatusType());
        info.getPaymentStatus().setStatus(status);
        info.getPaymentStatus().setDate(DateUtils.toXMLCalendar(new Date()));
        if (finalPayment != null) {
            info.setConfirmation(new ConfirmationType());
            info.getConfirmation().setFinalPayment(finalPayment);
        }
        ConfirmPaymentRequestType request = new ConfirmPaymentRequestType();
        request.setRequestHeader(header("ACQ", "SPG"));
        request.setPaymentInfo(info);
        return merchant.confirmPayment(request).getResponseResult().getResultCode();
    }

    /**
     * Asks for dead payments in status APRP from the given sender and returns the result part of
     * the reply.
     */
    private ResultResponseType deadPayments(String sender) throws Exception {
        GetDeadPaymentsRequestType request = new GetDeadPaymentsRequestType();
        request.setRequestHeader(header(sender, "SPG"));
        request.setDeadPaymentsParameters(new DeadPaymentsParametersType());
        request.getDeadPaymentsParameters().setStatuses(DeadPaymentStatusCode.APRP);
        return merchant.getDeadPayments(request).getResult();
    }

    private String registerCommission(String sender, CommissionType commission) throws Exception {
        RegisterCommissionRequestType request = new RegisterCommissionRequestType();
        request.setRequestHeader(header(sender, "SPG"));
        request.setCommission(commission);
        return merchant.registerCommission(request).getResponseResult().getResultCode();
    }

    private static String code(RegisterPaymentMerchantResponseType response) {
        return response.getResponseResult().getResult().getResultCode();
    }

    private static String newRequestUUID(String envelope) {
        // Replaces only the first requestUUID element's text, so a reused raw envelope is not
        // refused as a repeat.
        return envelope.replaceFirst("<requestUUID>[^<]*</requestUUID>", "<requestUUID>" + UUID.randomUUID() + "</requestUUID>");
    }

    /** Posts a raw SOAP body with the given action and returns the answer, fault or not. */
    private static String post(String action, String envelope) throws Exception {
        // Plain HttpURLConnection returns SOAP faults as text. For status 400 and above
        // getInputStream throws, so the error stream is read instead. The SOAPAction value is sent
        // in quotes.
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/MerchantService").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }

    // --- database ---

    private void partner(String id, String type, boolean active, String url) {
        // Short name equals the id, both flags are false, weight is 0 and the protocol is DEFAULT;
        // start runs this only once per class.
        jdbc.update("INSERT INTO PARTNERS (ID, TYPE, SHORT_NAME, ACTIVE, IS_CLARIFY_COMMISSION, IS_NOT_SEND_TO_AGGR,"
                + " SERVICE_ENDPOINT_URL, WEIGHT, INSERT_DATE, PROTOCOL) VALUES (?, ?, ?, ?, FALSE, FALSE, ?, 0, CURRENT_TIMESTAMP, 'DEFAULT')",
                id, type, id, active, url);
    }

    /** Sets a switch of SYSTEM_PROPERTIES and lets the interceptor read it again, as at start. */
    private void switchOn(String code, String value) {
        jdbc.update("UPDATE SYSTEM_PROPERTIES SET VALUE = ? WHERE CODE = ?", value, code);
        // Without init the interceptor would keep the switch values it read before.
        securityInInterceptor.init();
    }

    private int count(String sql, Object... args) {
        // queryForObject fails unless the query returns exactly one row.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    private String txStatus(String paymentUUID) {
        return jdbc.queryForObject("SELECT STATUS_CODE FROM TRANSACTIONS WHERE PAYMENT_UUID = ?", String.class, paymentUUID);
    }

    private String sendStatusSp(String paymentUUID, String status) {
        // Returns null while no confirmation with that status exists yet, which the await
        // conditions rely on; if there are several rows, the first is returned.
        List<String> list = jdbc.queryForList("SELECT SEND_STATUS_SP FROM TX_CONFIRMATIONS WHERE TX_GUID = ? AND STATUS_CODE = ?",
                String.class, paymentUUID, status);
        return list.isEmpty() ? null : list.get(0);
    }

    private String undeliveredStatus(String partner) {
        // Fails unless the partner has exactly one undelivered request row.
        return jdbc.queryForObject("SELECT STATUS_CODE FROM UNDELIVERED_REQUESTS WHERE PARTNER_GUID = ?", String.class, partner);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), then checks once more, so a late
        // success still passes and a timeout fails with a message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not met in time", condition.call());
    }

    private void publish(Class<?> sei, Object implementation, String address) {
        // Creates and starts a JAX-WS endpoint at a relative address on the shared bus; the
        // servlet serves it under /services.
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setBus(bus);
        factory.setServiceClass(sei);
        factory.setServiceBean(implementation);
        factory.setAddress(address);
        factory.create();
    }

    private static int freePort() {
        // Binding port 0 lets the OS pick a free port; the socket is closed on return, so Jetty
        // can bind the port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- outside systems: record what the gateway sends and answer it ---

    /** Acquirer: answers a forwarded registration with its own payment page. */
    public static class Acquirer implements AcquirerServiceInterface {
        /**
         * A copy-on-write list because Jetty threads add to it while the test thread reads it.
         */
        final List<RegisterPaymentRequestType> requests = new CopyOnWriteArrayList<>();

        @Override
        public RegisterPaymentAcquirerResponseType registerPayment(RegisterPaymentRequestType request) {
            requests.add(request);
            RegisterPaymentAcquirerResultType result = new RegisterPaymentAcquirerResultType();
            result.setResult(new ResultResponseType());
            result.getResult().setResultCode("0");
            result.setFormURL("http://acquirer.test/pay/" + request.getPaymentDetails().getPaymentUUID());
            RegisterPaymentAcquirerResponseType response = new RegisterPaymentAcquirerResponseType();
            response.setRequestHeader(request.getRequestHeader());
            response.setResponseResult(result);
            return response;
        }

        @Override
        public ClarifyCommissionResponseType clarifyCommission(ClarifyCommissionRequestType request) {
            // Not used by these tests; a call would come back to the gateway as a fault.
            throw new UnsupportedOperationException();
        }

        @Override
        public ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResponseType checkPaymentStatus(
                ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusRequestType request) {
            throw new UnsupportedOperationException();
        }
    }

    /** Portal's service-provider service: takes confirmations, answering with resultCode. */
    public static class Portal implements ru.mirono.schemas.spg.sp.service.v1.ServiceProviderServiceInterface {
        final List<ConfirmPaymentRequestType> requests = new CopyOnWriteArrayList<>();
        /**
         * volatile so a change made by the test thread is seen by the Jetty thread answering the
         * next call; the dead payments test shows that a reply other than 0 leaves the delivery in
         * POST.
         */
        volatile String resultCode = "0";

        @Override
        public ConfirmPaymentResponseType confirmPayment(ConfirmPaymentRequestType request) {
            requests.add(request);
            ConfirmPaymentResponseType response = new ConfirmPaymentResponseType();
            response.setRequestHeader(request.getRequestHeader());
            response.setResponseResult(new ResultResponseType());
            response.getResponseResult().setResultCode(resultCode);
            return response;
        }

        /**
         * Scans the whole list so later entries win, returning the latest request for the payment,
         * or null if there is none.
         */
        ConfirmPaymentRequestType last(String paymentUUID) {
            ConfirmPaymentRequestType last = null;
            for (ConfirmPaymentRequestType request : requests) {
                if (paymentUUID.equals(request.getPaymentInfo().getPaymentUUID())) {
                    last = request;
                }
            }
            return last;
        }
    }

    /** Notification system: takes notifications. */
    public static class Notification implements NotificationServiceInterface {
        final List<SendNotificationRequestType> requests = new CopyOnWriteArrayList<>();

        @Override
        public SendNotificationResponseType sendNotification(SendNotificationRequestType request) {
            requests.add(request);
            SendNotificationResponseType response = new SendNotificationResponseType();
            response.setResponseResult(new ResultResponseType());
            response.getResponseResult().setResultCode("0");
            return response;
        }

        /**
         * Returns the first notification whose spID matches, unlike Portal.last, which returns the
         * latest.
         */
        SendNotificationRequestType last(String paymentUUID) {
            for (SendNotificationRequestType request : requests) {
                if (("sp-" + paymentUUID).equals(request.getNotificationInfo().getSpID())) {
                    return request;
                }
            }
            return null;
        }
    }

    /** Signing service: a block counts as signed when it carries the signature value VALID. */
    public static class Sign implements SignWebServicePortType {
        @Override
        public CheckResultResponse checkSignXml(byte[] xml) {
            CheckResultResponse response = new CheckResultResponse();
            // Decodes the bytes as UTF-8 and answers VALID only when the text contains a
            // SignatureValue element, with or without a prefix, whose content is exactly VALID.
            response.setResultCode(new String(xml, StandardCharsets.UTF_8).contains("SignatureValue>VALID<") ? "VALID" : "INVALID");
            return response;
        }

        @Override
        public byte[] signXml(byte[] xml) {
            throw new UnsupportedOperationException();
        }
    }
}
