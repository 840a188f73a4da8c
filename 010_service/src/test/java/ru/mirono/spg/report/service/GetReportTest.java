/*
 * Drives getReport end to end on the shared context from ReportServiceTestSupport. The first test
 * seeds one organisation, one budget index, one header and two transactions, one APRP with an
 * AccountId extra-data row and one REGS. It then requests the custom and partner reports in every
 * format. For each request it checks the returned URL, the finished job, the stored request type
 * and the file's leading bytes. The second test sends requests the service refuses and checks the
 * code each one gets.
 */
package ru.mirono.spg.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * getReport: each report in each format is written by its job, and the requests the service
 * refuses get their codes.
 */
public class GetReportTest extends ReportServiceTestSupport {

    /**
     * Each row holds the format name sent in the request, the extension the URL's file name must
     * end with, and the prefix the file must start with when read as ISO-8859-1. XLSX and WORD
     * share the same prefix, so only the extension tells them apart.
     */
    private static final String[][] FORMATS = {
            {"HTML", ".html", "<html"}, {"PDF", ".pdf", "%PDF"}, {"EXCEL", ".xls", "\u00d0\u00cf\u0011\u00e0"},
            {"XLSX", ".xlsx", "PK"}, {"WORD", ".docx", "PK"}};

    /**
     * Parameters for CUSTOM_REPORT: partner PORTAL, results APRP and DECL, the wide period, and
     * AccountId as extra data with isAddDatas true. The refusal test rewrites the exact text of
     * the DECL entry, so that text must stay as it is.
     */
    private static String customParams() {
        return param("partnerIds", strings("PORTAL")) + param("generateMode", "<stringValue>1</stringValue>")
                + param("transactionResults", strings("APRP", "DECL")) + param("period", period())
                + param("addDatas", strings("AccountId")) + param("isAddDatas", "<stringValue>true</stringValue>");
    }

    /**
     * Parameters for PARTNER_REPORT: a single partner id, the period and a minimum amount of 100.
     * The refusal test rewrites the >PORTAL< text inside this string.
     */
    private static String partnerParams() {
        return param("partnerId", "<stringValue>PORTAL</stringValue>") + param("period", period())
                + param("minAmount", "<numberValue>100</numberValue>");
    }

    @Test
    public void writesEachReportInEachFormat() throws Exception {
        String paid = uuid();
        String registered = uuid();
        // The transactions below point at these rows through the GUIDs 'org', 'index' and
        // 'header'.
        jdbc.update("INSERT INTO TX_SUPPLIER_ORG_INFOS (GUID, NAME, INN, KPP) VALUES ('org', 'org', '7700000000', '770001001')");
        jdbc.update("INSERT INTO BUDGET_INDEXES (GUID) VALUES ('index')");
        // registered by the portal PORTAL; SYSTEM_ID holds another partner, as after an acquirer's confirmPayment
        jdbc.update("INSERT INTO HEADERS (GUID, INSERT_DATE, SENDER_ID) VALUES ('header', CURRENT_TIMESTAMP, 'PORTAL')");
        // Both transactions share the header. The APRP one is expected in both reports. The REGS
        // one is expected only in the partner report, since the custom report asks for APRP and
        // DECL only. Both amounts are above the minAmount of 100.
        for (Object[] tx : new Object[][] {{paid, "APRP", 150000}, {registered, "REGS", 5000}}) {
            // The bind values fill the placeholders in order: payment UUID, status code, then
            // amount.
            jdbc.update("INSERT INTO TRANSACTIONS (PAYMENT_UUID, VERSION, SYSTEM_ID, SUPPLIER_ORG_INFO_GUID, STATUS_CODE, "
                    + "BUDGET_INDEX_GUID, HEADER_GUID, STATUS_DATE, AMOUNT, KBK, INSERT_DATE) VALUES (?, '1', 'SPG', 'org', ?, "
                    + "'index', 'header', TIMESTAMP '2024-05-01 10:00:00', ?, '1', TIMESTAMP '2024-05-01 09:00:00')", tx);
        }
        // Only the paid transaction gets an AccountId value, which the custom HTML must show as
        // AccountId=40817810.
        jdbc.update("INSERT INTO TX_ADD_DATA (GUID, NAME, VALUE, TX_GUID) VALUES (?, 'AccountId', '40817810', ?)", uuid(), paid);

        // Both reports are requested in every format. Content is searched only for HTML; the other
        // formats are checked only by their leading bytes in assertReportWritten.
        for (String[] format : FORMATS) {
            String custom = assertReportWritten(CUSTOM_REPORT, customParams(), format);
            String partner = assertReportWritten(PARTNER_REPORT, partnerParams(), format);
            if ("HTML".equals(format[0])) {
                // The custom report must show the portal, the paid UUID and its extra data, and
                // must leave out the REGS transaction. The Russian texts are matched exactly as
                // written.
                assertTrue(custom, custom.contains("Транзакции порталов") && custom.contains(paid)
                        && custom.contains("Портал [PORTAL]") && custom.contains("AccountId=40817810") && !custom.contains(registered));
                // The partner report must list both transactions whatever their status.
                assertTrue(partner, partner.contains("Платежи портала") && partner.contains(paid) && partner.contains(registered));
            }
        }
    }

    /**
     * Sends one getReport with a fresh header UUID and expects code 0 and a URL whose file name is
     * a 36-character UUID plus the format's extension. It then waits for the job behind that URL
     * and reads the file of that name from reportDir. The content is returned decoded as UTF-8 so
     * the caller can search the HTML text.
     */
    private String assertReportWritten(String report, String params, String[] format) throws Exception {
        String uuid = uuid();
        String response = call("getReport", getReport(uuid, "SPG", report, params, format[0]));
        assertEquals(response, "0", code(response));
        // Group 1 is the whole URL, used to find the job row in RP_PROCESSINGS. Group 2 is the
        // bare file name, used both for the extension check and to open the file.
        Matcher url = Pattern.compile("<URL>(http://localhost:8082/reports/([-0-9a-f]{36}\\.\\w+))</URL>").matcher(response);
        assertTrue(response, url.find());
        assertTrue(url.group(2), url.group(2).endsWith(format[1]));

        // The job must end in status 80000; awaitJob fails the test if the job is still at 80001
        // when its polling runs out.
        assertEquals(80000, awaitJob(url.group(1)));
        // The request itself is stored under the header UUID with type GRPR.
        assertEquals("GRPR", jdbc.queryForObject("SELECT REQUEST_TYPE FROM RP_REQUESTS WHERE GUID = ?", String.class, uuid));
        byte[] content = Files.readAllBytes(new File(reportDir, url.group(2)).toPath());
        // ISO-8859-1 maps each byte to exactly one char, so startsWith compares the raw leading
        // bytes with the expected prefix.
        assertTrue(format[0], new String(content, StandardCharsets.ISO_8859_1).startsWith(format[2]));
        return new String(content, StandardCharsets.UTF_8);
    }

    @Test
    public void refusesWhatTheServiceChecks() throws Exception {
        String uuid = uuid();
        // The first call with this header UUID is accepted; the same request sent again with the
        // same UUID must get 20005.
        assertEquals("0", code(call("getReport", getReport(uuid, "SPG", PARTNER_REPORT, partnerParams(), "PDF"))));
        assertEquals("20005", code(call("getReport", getReport(uuid, "SPG", PARTNER_REPORT, partnerParams(), "PDF"))));
        // The same request from sender PORTAL instead of SPG gets 20006.
        assertEquals("20006", code(call("getReport", getReport(uuid(), "PORTAL", PARTNER_REPORT, partnerParams(), "PDF"))));
        // An unknown report UUID, sent without parameters, gets 20101.
        assertEquals("20101", code(call("getReport", getReport(uuid(), "SPG", uuid(), null, "PDF"))));

        String missing = uuid();
        // A custom report sent with only the period gets 20202.
        assertEquals("20202", code(call("getReport", getReport(missing, "SPG", CUSTOM_REPORT,
                param("period", period()), "XLSX"))));
        // No processing row may exist for the request that got 20202.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM RP_PROCESSINGS WHERE REQUEST_GUID = ?", Integer.class, missing).intValue());
        // Replacing DECL with REGS in the result list gets 20204.
        assertEquals("20204", code(call("getReport", getReport(uuid(), "SPG", CUSTOM_REPORT,
                customParams().replace("<string>DECL</string>", "<string>REGS</string>"), "XLSX"))));
        // A partner id that differs from PORTAL also gets 20204.
        assertEquals("20204", code(call("getReport", getReport(uuid(), "SPG", PARTNER_REPORT,
                partnerParams().replace(">PORTAL<", ">P O R T A L<"), "XLSX"))));

        String noParams = uuid();
        // Only an RP_REPORTS row is inserted for this report and nothing else, and a parameter
        // sent for it gets 20201.
        jdbc.update("INSERT INTO RP_REPORTS (GUID, NAME, IS_ACTIVE, PATH, INSERT_DATE) VALUES (?, 'no parameters', TRUE, "
                + "'reports/partner-payments.jasper', CURRENT_TIMESTAMP)", noParams);
        assertEquals("20201", code(call("getReport", getReport(uuid(), "SPG", noParams,
                param("partnerId", "<stringValue>SPG</stringValue>"), "PDF"))));
    }
}
