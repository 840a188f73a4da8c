package ru.mirono.spg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResultType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsResponseType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionResponseType;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.PaymentStatusCode;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentInformationType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;
import ru.mirono.spg.common.crypto.MBankMacCryptor;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.ui.util.MessageInfo;

/**
 * Работы страниц оплаты через их собственный контекст Spring (H2 в памяти, данные в payment-test.sql).
 * Сервис эквайера и merchant-сервис ЕПШ - CXF-точки на 127.0.0.1 с минимальными реализациями ниже.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration({"classpath:spring/payment-context.xml", "classpath:payment-test-context.xml"}),
        @ContextConfiguration("classpath:spring/payment-servlet.xml")})
public class PaymentPagesTest {

    static {
        // Runs at class initialization, before startServices; DB_CLOSE_DELAY=-1 tells H2 to keep
        // the in-memory database for the life of the JVM, so rows written by one test remain
        // visible to the next.
        System.setProperty("spg.db.url", "jdbc:h2:mem:payment;DB_CLOSE_DELAY=-1");
    }

    // Created once per class by startServices; stopServices relies on it having been started.
    private static Server server;
    /** Ответ эквайера на registerPayment. */
    private static ResultResponseType acquirerResult;
    // Last registerPayment request seen by Acquirer, written on the server's request thread and
    // read by tests after the page call returns; the concurrency test nulls it before each submit,
    // so a non-null value proves that submit reached the endpoint.
    private static RegisterPaymentRequestType registered;
    // Last confirmPayment request seen by Merchant; the callback tests read its sender, status and
    // identifiers to see what the pages forwarded.
    private static ConfirmPaymentRequestType confirmed;

    @Autowired
    private WebApplicationContext wac;
    @Autowired
    private DataSource dataSource;
    // Rebuilt in setUp for each test from the injected web application context.
    private MockMvc mvc;

    @BeforeClass
    public static void startServices() throws Exception {
        Bus bus = BusFactory.newInstance().createBus();
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        servlet.setBus(bus);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/services/*");
        server = new Server(new InetSocketAddress("127.0.0.1", 18085));
        server.setHandler(context);
        server.start();
        // Published after the server starts; only these two addresses exist, so any other path
        // under /services/ has no endpoint behind it.
        publish(bus, AcquirerServiceInterface.class, new Acquirer(), "/AcquirerService");
        publish(bus, MerchantServiceInterface.class, new Merchant(), "/MerchantService");
    }

    // Creates a JAX-WS endpoint for the given interface and implementation at an address relative
    // to the servlet mapping; create() registers it on the bus, which the running servlet then
    // serves.
    private static void publish(Bus bus, Class<?> sei, Object implementor, String address) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setBus(bus);
        factory.setServiceClass(sei);
        factory.setServiceBean(implementor);
        factory.setAddress(address);
        factory.create();
    }

    @AfterClass
    public static void stopServices() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        // Each test starts with a success answer (code 0, no text) from Acquirer.registerPayment,
        // because the refusal test changes it.
        acquirerResult = result("0", null);
    }

    @Test
    public void startPageListsActiveAcquirersOfTheMethodAndSearchesByName() throws Exception {
        // The start page for T-START, with no method given, resolves PM-CARD and lists its
        // acquirers; keys sorts the partner keys so the check does not depend on list order.
        Map<String, Object> model = perform(get("/payment-start.html").param("paymentUUID", "T-START"))
                .getModelAndView().getModel();
        assertEquals("PM-CARD", ((ru.mirono.spg.dbaccess.model.PaymentMethods) model.get("paymentMethod")).getGuid());
        assertEquals("[ACQ, BANKMOSCOW]", keys(model.get("acquirers")));
        assertEquals(30000L, model.get("SPG_WEB_RECIEVE_COMMISSION_TIME_LIMIT"));

        // searchText narrows the list by partner name: the lowercase fragment leaves only
        // BANKMOSCOW.
        model = perform(get("/payment-start.html").param("paymentUUID", "T-START").param("searchText", "москв"))
                .getModelAndView().getModel();
        assertEquals("[BANKMOSCOW]", keys(model.get("acquirers")));
        // An explicit paymentMethodGuid switches the list to that method's acquirers, here only
        // RURU.
        model = perform(get("/payment-start.html").param("paymentUUID", "T-START").param("paymentMethodGuid", "PM-BANK"))
                .getModelAndView().getModel();
        assertEquals("[RURU]", keys(model.get("acquirers")));
    }

    @Test
    public void clarifyCommissionAsksTheAcquirerAndKeepsTheAmount() throws Exception {
        // The commission comes from Acquirer.clarifyCommission, which always answers 12.50; the
        // page returns it with a currency suffix and stores it.
        Map<?, ?> json = json(post("/clarifyCommission.json").param("paymentUUID", "T-START").param("acquirerGuid", "ACQ"));
        assertEquals("12.50 руб.", json.get("commissionText"));
        // compareTo rather than equals, so a stored 12.5 or 12.500 still matches despite its
        // different scale.
        assertEquals(0, new BigDecimal("12.50").compareTo(jdbc().queryForObject(
                "SELECT AMOUNT FROM TX_COMMISSIONS WHERE TX_GUID = 'T-START' AND PARTNER_GUID = 'ACQ'", BigDecimal.class)));
    }

    @Test
    public void protocolAcquirerRegistersThePaymentAndGetsThePayer() throws Exception {
        // The redirect target is the formURL that Acquirer.registerPayment built from the payment
        // UUID.
        assertEquals("http://127.0.0.1:18085/acquirer/T-ACQ",
                perform(submit("T-ACQ", "PM-CARD", "ACQ")).getResponse().getRedirectedUrl());
        // registered holds what the page sent to the acquirer: the return URL points back at the
        // status page with the payment and acquirer ids.
        assertEquals("http://localhost:8085/payment-status.html?paymentUUID=T-ACQ&acquirerId=ACQ", registered.getReturnURL());
        assertEquals(150000L, registered.getPaymentDetails().getAmount());
        // STATUS_CODE and SYSTEM_ID are joined with a space, so one query checks both: status POST
        // and system ACQ.
        assertEquals("POST ACQ", jdbc().queryForObject(
                "SELECT STATUS_CODE || ' ' || SYSTEM_ID FROM TRANSACTIONS WHERE PAYMENT_UUID = 'T-ACQ'", String.class));
    }

    @Test
    public void bankOfMoscowGetsSignedFieldsAndItsCallbackConfirmsThroughSpg() throws Exception {
        // For BANKMOSCOW the redirect URL itself carries the payment fields as query parameters.
        String url = perform(submit("T-BM", "PM-CARD", "BANKMOSCOW")).getResponse().getRedirectedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18085/bm/pay?"));
        // LinkedHashMap keeps the fields in URL order, which matters because the signature below
        // covers them in that order.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : url.substring(url.indexOf('?') + 1).split("&")) {
            // split with limit 2 keeps any '=' inside a value; each value is then URL-decoded as
            // UTF-8.
            String[] pair = field.split("=", 2);
            fields.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
        }
        assertEquals("1500.00", fields.get("AMOUNT"));
        assertEquals("http://localhost:8085/payment-status.html?paymentUUID=T-BM&acquirerId=BANKMOSCOW", fields.get("BACKREF"));
        // Rebuilds the signed string from every field before P_SIGN: an empty value contributes
        // '-', any other value its length followed by itself, so AMOUNT 1500.00 adds 71500.00.
        StringBuilder mac = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if ("P_SIGN".equals(field.getKey())) {
                break;
            }
            mac.append(field.getValue().isEmpty() ? "-" : field.getValue().length() + field.getValue());
        }
        // The expected P_SIGN is MBankMacCryptor.maskValue over that string with the fixed hex key
        // and HmacSHA1.
        assertEquals(MBankMacCryptor.maskValue(mac.toString(), "00112233445566778899AABBCCDDEEFF", "HmacSHA1"),
                fields.get("P_SIGN"));

        // TIMESTAMP ответа банка - в UTC; сервер - не в UTC
        String order = fields.get("ORDER");
        // The default zone is switched to Europe/Moscow only for the callback, so the date check
        // below shows TIMESTAMP is read as UTC rather than in the server's zone; finally restores
        // the previous zone even if the request throws, so later tests are unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        Map<?, ?> answer;
        try {
            // The callback carries back the ORDER the bank received plus RRN, TIMESTAMP and result
            // fields; this RC and ACTION pair is expected to yield operationstatus 1 and an APRP
            // confirmation.
            answer = json(get("/paymentHandler.html").param("acquirerId", "BANKMOSCOW").param("ORDER", order)
                    .param("RRN", "123456789012").param("TIMESTAMP", "20261201100000").param("RC", "00").param("ACTION", "0"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("1", answer.get("operationstatus"));
        // Expected identifier, concatenated from fixed segments; it must match both the
        // systemIdentifier forwarded to the merchant service and ACQUIRER_ORDER_ID stored for
        // T-BM.
        String uip = "1" + "044525219" + "00" + "1234" + "01122026" + "56789012";
        ConfirmPaymentInformationType info = confirmed.getPaymentInfo();
        // The confirmation reaches Merchant with BANKMOSCOW as sender.
        assertEquals("BANKMOSCOW", confirmed.getRequestHeader().getSender().getId());
        assertEquals(PaymentStatusCode.APRP, info.getPaymentStatus().getStatus());
        assertEquals(uip, info.getConfirmation().getFinalPayment().getPaymentIdentificationData().getSystemIdentifier());
        assertEquals(uip, acquirerOrderId("T-BM"));
        // Compared as an Instant, so the payment date must equal TIMESTAMP read in UTC whatever
        // the JVM zone.
        assertEquals(Instant.parse("2026-12-01T10:00:00Z"),
                info.getConfirmation().getFinalPayment().getPaymentDate().toGregorianCalendar().toInstant());
    }

    @Test
    public void eMoscowGetsThePaymentIdAndItsCallbackDeclinesThroughSpg() throws Exception {
        String url = perform(submit("T-RURU", "PM-BANK", "RURU")).getResponse().getRedirectedUrl();
        // The redirect must match exactly, with the generated numeric payment_id captured as group
        // 1 for the callback and the simplePaymentStatus lookup.
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:18085/emoscow/pay\\?x=1&subscriber=SPG&scenario=payment"
                + "&payment_id=(\\d+)&amount=1500\\.00").matcher(url);
        assertTrue(url, m.matches());

        // result 51 with status 1 is forwarded as DECL with reason 51, and systemIdentifier is
        // stored as the acquirer order id.
        perform(get("/paymentHandler.html").param("acquirerId", "RURU").param("payment_id", m.group(1))
                .param("systemIdentifier", "EXT-1").param("result", "51").param("status", "1"));
        assertEquals("RURU", confirmed.getRequestHeader().getSender().getId());
        assertEquals(PaymentStatusCode.DECL, confirmed.getPaymentInfo().getPaymentStatus().getStatus());
        assertEquals("51", confirmed.getPaymentInfo().getPaymentStatus().getReason());
        assertEquals("EXT-1", acquirerOrderId("T-RURU"));
        // The same numeric id resolves back to the status page of T-RURU for RURU.
        assertEquals("/payment-status.html?paymentUUID=T-RURU&acquirerId=RURU", perform(get("/simplePaymentStatus.html")
                .param("simplePaymentId", m.group(1))).getResponse().getRedirectedUrl());
    }

    @Test
    public void statusPageAndStatusJsonShowThePaidPayment() throws Exception {
        // For T-PAID the status page model carries the status code, the identifier and the bank
        // name.
        Map<String, Object> model = perform(get("/payment-status.html").param("paymentUUID", "T-PAID")
                .param("acquirerId", "ACQ")).getModelAndView().getModel();
        assertEquals("APRP", model.get("statusVal"));
        assertEquals("UIP-1", model.get("statusPmntUIP"));
        assertEquals("Банк-эквайер", model.get("statusPmntBankName"));

        // The JSON endpoint gives the same payment a status text instead of the code.
        Map<?, ?> json = json(post("/checkPaymentStatus.json").param("paymentUUID", "T-PAID").param("acquirerId", "ACQ"));
        assertEquals("Оплачен", json.get("statusText"));
        assertEquals("UIP-1", json.get("statusPmntUIP"));
    }

    @Test
    public void quittanceOfThePaidPayment() throws Exception {
        // quittance is a nested JSON object, so Gson returns it as another Map.
        Map<?, ?> quittance = (Map<?, ?>) json(post("/getQuittance.json").param("paymentUUID", "T-PAID")
                .param("acquirerId", "ACQ")).get("quittance");
        assertEquals("1500.00", quittance.get("amount"));
        assertEquals("Управление", quittance.get("payeeName"));
        assertEquals("UIP-1", quittance.get("systemIdentifier"));
    }

    @Test
    public void quittanceOfAPaymentNotYetPassedToAnAcquirer() throws Exception {
        // Even for T-START the response has no error entry and the quittance carries the amount.
        Map<?, ?> json = json(post("/getQuittance.json").param("paymentUUID", "T-START").param("acquirerId", "ACQ"));
        assertNull(json.get("error"));
        assertEquals("1500.00", ((Map<?, ?>) json.get("quittance")).get("amount"));
    }

    @Test
    public void registrationReachesItsAcquirerWhileAnotherThreadAddressesAnother() throws Exception {
        // The same acquirerServiceClient bean the pages use for registration.
        final BindingProvider client = (BindingProvider) wac.getBean("acquirerServiceClient");
        // Keeps overwriting the shared client's endpoint address with /services/OtherAcquirer,
        // where nothing is published; a submit sent there would not reach Acquirer and registered
        // would stay null.
        Thread other = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {   // как регистрация у другого эквайера в своем потоке
                    client.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                            "http://127.0.0.1:18085/services/OtherAcquirer");
                }
            }
        };
        other.start();
        try {
            // Twenty submits while that thread runs; each one must reach Acquirer, shown by
            // registered being set again after it was nulled.
            for (int i = 0; i < 20; i++) {
                registered = null;
                perform(submit("T-PAID", "PM-CARD", "ACQ"));
                assertNotNull("registration " + i, registered);
            }
        } finally {
            // interrupt ends the loop and join waits for it, so the thread does not outlive the
            // test even when an assert fails.
            other.interrupt();
            other.join();
        }
    }

    @Test
    public void redirectsToStatusAndBackToThePortal() throws Exception {
        String status = "/payment-status.html?paymentUUID=T-PAID&acquirerId=ACQ";
        // confirmPayment.html redirects to the relative status URL of the payment and acquirer
        // given.
        assertEquals(status, perform(get("/confirmPayment.html").param("paymentUUID", "T-PAID").param("acquirerId", "ACQ")
                .param("orderId", "1")).getResponse().getRedirectedUrl());
        // An unknown simplePaymentId such as 77 falls back to /index.html.
        assertEquals("/index.html", perform(get("/simplePaymentStatus.html").param("simplePaymentId", "77"))
                .getResponse().getRedirectedUrl());
        // backToPersonalProfile redirects to whatever spReturnUrl it is given.
        assertEquals("http://127.0.0.1:18085/portal", perform(post("/backToPersonalProfile.html")
                .param("spReturnUrl", "http://127.0.0.1:18085/portal")).getResponse().getRedirectedUrl());
    }

    @Test
    public void refusalsShowTheStartPageWithTheReason() throws Exception {
        // An unknown payment UUID and an empty acquirerGuid are both refused on the start page
        // with a message.
        assertEquals("Платеж не найден.", message(get("/payment-start.html").param("paymentUUID", "NONE")));
        assertEquals("Не выбран поставщик платежных сервисов.", message(submit("T-START", "PM-CARD", "")));

        // Acquirer answers code 5 with a text, and that text is shown as the refusal.
        acquirerResult = result("5", "Платеж отклонен эквайером");
        assertEquals("Платеж отклонен эквайером", message(submit("T-START", "PM-CARD", "ACQ")));
        acquirerResult = result("0", null);
        // T-PAID is refused even with a success answer from the acquirer; only the message prefix
        // is checked.
        assertTrue(message(submit("T-PAID", "PM-CARD", "ACQ")).startsWith("Не удалось передать платеж"));
        // Ordering by PAYMENT_UUID puts T-PAID before T-START, so APRP REGS means T-PAID is APRP
        // and T-START is REGS after these refusals.
        assertEquals("APRP REGS", jdbc().queryForObject("SELECT GROUP_CONCAT(STATUS_CODE ORDER BY PAYMENT_UUID SEPARATOR ' ') "
                + "FROM TRANSACTIONS WHERE PAYMENT_UUID IN ('T-START', 'T-PAID')", String.class));
    }

    // Posts the payment form with payment, method and chosen acquirer; an empty acquirerGuid is
    // passed through as is.
    private RequestBuilder submit(String paymentUUID, String paymentMethodGuid, String acquirerGuid) {
        return post("/paymentSubmit.html").param("paymentUUID", paymentUUID).param("paymentMethodGuid", paymentMethodGuid)
                .param("acquirerGuid", acquirerGuid);
    }

    private MvcResult perform(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn();
    }

    // Parses the response body with Gson into an untyped Map; nested objects become Maps as well.
    private Map<?, ?> json(RequestBuilder request) throws Exception {
        return new Gson().fromJson(perform(request).getResponse().getContentAsString(), Map.class);
    }

    // Fails unless the request ends on the paymentStart view, then returns the text of the
    // MessageInfo left in the request attribute.
    private String message(RequestBuilder request) throws Exception {
        MvcResult result = mvc.perform(request).andExpect(view().name("paymentStart")).andReturn();
        return ((MessageInfo) result.getRequest().getAttribute(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME)).getText();
    }

    // Queries go through the same DataSource the pages use.
    private JdbcTemplate jdbc() {
        return new JdbcTemplate(dataSource);
    }

    private String acquirerOrderId(String paymentUUID) {
        return jdbc().queryForObject("SELECT ACQUIRER_ORDER_ID FROM TRANSACTIONS WHERE PAYMENT_UUID = ?", String.class,
                paymentUUID);
    }

    @SuppressWarnings("unchecked")
    private static String keys(Object partners) {
        List<String> keys = new ArrayList<>();
        for (Partners partner : (List<Partners>) partners) {
            keys.add(partner.getPartnersKey());
        }
        Collections.sort(keys);
        return keys.toString();
    }

    // Builds a result header; code 0 with null text is the success answer used throughout.
    private static ResultResponseType result(String code, String text) {
        ResultResponseType result = new ResultResponseType();
        result.setResultCode(code);
        result.setResultText(text);
        return result;
    }

    /** Эквайер: регистрирует платеж с ответом acquirerResult и называет комиссию 12.50 руб. */
    public static class Acquirer implements AcquirerServiceInterface {
        @Override
        public ClarifyCommissionResponseType clarifyCommission(ClarifyCommissionRequestType request) {
            // Always a success result with amount 12.50, whatever the request.
            ClarifyCommissionResultType commission = new ClarifyCommissionResultType();
            commission.setResult(result("0", null));
            commission.setAmount(new BigDecimal("12.50"));
            ClarifyCommissionResponseType response = new ClarifyCommissionResponseType();
            response.setClarifyCommissionResult(commission);
            return response;
        }

        @Override
        public CheckPaymentStatusResponseType checkPaymentStatus(CheckPaymentStatusRequestType request) {
            return null;
        }

        @Override
        public RegisterPaymentAcquirerResponseType registerPayment(RegisterPaymentRequestType request) {
            // Recorded for the tests before answering; the result is whatever acquirerResult holds
            // at call time.
            registered = request;
            RegisterPaymentAcquirerResultType result = new RegisterPaymentAcquirerResultType();
            result.setResult(acquirerResult);
            result.setFormURL("http://127.0.0.1:18085/acquirer/" + request.getPaymentDetails().getPaymentUUID());
            RegisterPaymentAcquirerResponseType response = new RegisterPaymentAcquirerResponseType();
            response.setResponseResult(result);
            return response;
        }
    }

    /** Merchant-сервис ЕПШ: принимает подтверждение и отвечает кодом 0. */
    public static class Merchant implements MerchantServiceInterface {
        @Override
        public ConfirmPaymentResponseType confirmPayment(ConfirmPaymentRequestType request) {
            // Recorded for the callback tests; the answer is always success.
            confirmed = request;
            ConfirmPaymentResponseType response = new ConfirmPaymentResponseType();
            response.setResponseResult(result("0", null));
            return response;
        }

        @Override
        public ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResponseType checkPaymentStatus(
                ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusRequestType request) {
            return null;
        }

        @Override
        public RegisterCommissionResponseType registerCommission(RegisterCommissionRequestType request) {
            return null;
        }

        @Override
        public GetDeadPaymentsResponseType getDeadPayments(GetDeadPaymentsRequestType request) {
            return null;
        }

        @Override
        public RegisterPaymentMerchantResponseType registerPayment(RegisterPaymentRequestType request) {
            return null;
        }
    }
}
