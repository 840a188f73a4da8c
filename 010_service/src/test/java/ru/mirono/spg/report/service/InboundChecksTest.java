/*
 * Posts getReportList and getReport envelopes through the servlet and checks the fault codes
 * raised by the inbound checks and the signature in responses. The two signature tests turn a
 * SYSTEM_PROPERTIES switch on through switchOn and turn it off again in finally. This matters
 * because the static context and its interceptors serve every later test in the same JVM.
 */
package ru.mirono.spg.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.mirono.spg.report.service.interceptor.SecurityInInterceptor;
import ru.mirono.spg.report.service.interceptor.SecurityOutInterceptor;

/**
 * The interceptors: one SOAP envelope, the XSD, the request signature when its check is on, and
 * the response signature when signing is on.
 */
public class InboundChecksTest extends ReportServiceTestSupport {

    @Test
    public void refusesWhatIsNotOneSoapEnvelope() throws Exception {
        // A bare request element that is not inside an Envelope must come back as a fault with
        // 90004.
        String response = call("getReportList", "<msg:getReportListRequest xmlns:msg=\"http://schemas.mirono.ru/report/service/messages/v1\"/>");
        assertTrue(response, response.contains("Fault"));
        assertEquals(response, "90004", code(response));
    }

    @Test
    public void refusesRequestBreakingTheSchema() throws Exception {
        // Leaving out both reportParameters and format breaks the schema, which gives a fault with
        // 90002.
        String response = call("getReport", getReport(uuid(), "SPG", PARTNER_REPORT, null, null));
        assertTrue(response, response.contains("Fault"));
        assertEquals(response, "90002", code(response));
    }

    @Test
    public void checksRequestSignatureWhenSwitchedOn() throws Exception {
        switchOn("spg.report.service.check.signature.on", "true");
        try {
            // Without a Signature element the request gets 90003. With SIGNATURE, which
            // TestSignService reports as VALID, the request gets 0.
            assertEquals("90003", code(call("getReportList", getReportList(uuid(), 1, ""))));
            String signed = call("getReportList", getReportList(uuid(), 1, SIGNATURE));
            assertEquals(signed, "0", code(signed));
        } finally {
            switchOn("spg.report.service.check.signature.on", "false");
        }
    }

    @Test
    public void signsResponsesWhenSwitchedOn() throws Exception {
        switchOn("spg.report.service.signature.out.on", "true");
        try {
            String response = call("getReportList", getReportList(uuid(), 1, ""));
            assertEquals(response, "0", code(response));
            // TestSignService puts SIGNATURE before the last closing tag it is given, so a signed
            // response has that signature as the final child of getReportListResponse.
            assertTrue(response, response.matches("(?s).*c2lnbmVk</ds:SignatureValue></ds:Signature></\\w+:getReportListResponse>.*"));
        } finally {
            switchOn("spg.report.service.signature.out.on", "false");
        }
        // Once the switch is off again and the interceptors are re-initialised, responses carry no
        // signature.
        assertFalse(call("getReportList", getReportList(uuid(), 1, "")).contains("SignatureValue"));
    }

    /** The interceptors read their switch at start, so they are started again after the change. */
    private static void switchOn(String code, String value) {
        setSystemProperty(code, value);
        context.getBean(SecurityInInterceptor.class).init();
        context.getBean(SecurityOutInterceptor.class).init();
    }
}
