/*
 * Calls getReportList for page 1 and checks that it succeeds with code 0, lists both known reports
 * with their parameter definitions, and stores the exchange in RP_REQUESTS; page 2 must succeed
 * with no reports.
 */
package ru.mirono.spg.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * getReportList: the active reports with their parameters, page by page, and the request stored.
 */
public class GetReportListTest extends ReportServiceTestSupport {

    @Test
    public void listsActiveReportsWithParametersByPage() throws Exception {
        // A fresh GUID lets the stored RP_REQUESTS row be looked up by that key afterwards.
        String uuid = uuid();
        String response = call("getReportList", getReportList(uuid, 1, ""));

        assertEquals(response, "0", code(response));
        assertTrue(response, response.contains("<reportUUID>" + CUSTOM_REPORT + "</reportUUID>"));
        assertTrue(response, response.contains("<reportUUID>" + PARTNER_REPORT + "</reportUUID>"));
        assertTrue(response, response.contains("<name>partnerIds</name>"));
        // Matched as one adjacent run, so the pattern, required flag and String type are shown to
        // belong to the same parameter.
        assertTrue(response, response.contains("<pattern>[01]</pattern><isRequired>true</isRequired><type><code>String</code>"));
        assertTrue(response, response.contains("<type><code>IntervalDate</code>"));

        Map<String, Object> stored = jdbc.queryForMap(
                "SELECT REQUEST_TYPE, RESPONSE_CODE, REQUEST, RESPONSE FROM RP_REQUESTS WHERE GUID = ?", uuid);
        assertEquals("GRPL", stored.get("REQUEST_TYPE"));
        assertEquals(0, ((Number) stored.get("RESPONSE_CODE")).intValue());
        assertTrue(((String) stored.get("REQUEST")).contains(uuid));
        assertTrue(((String) stored.get("RESPONSE")).contains(PARTNER_REPORT));

        // Page 2 must carry no reports element at all, so every active report has to fit on page
        // 1.
        String secondPage = call("getReportList", getReportList(uuid(), 2, ""));
        assertEquals(secondPage, "0", code(secondPage));
        assertFalse(secondPage, secondPage.contains("<reports>"));
    }
}
