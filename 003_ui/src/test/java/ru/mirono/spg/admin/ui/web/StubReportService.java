/*
 * Answers getReport for the report tests. It stores each request in a static field, then returns a
 * success result with a URL for one GUID and an error result with a text for any other GUID. The
 * response header repeats the request's sender and carries the current time. getReportList is
 * refused.
 */
package ru.mirono.spg.admin.ui.web;

import java.util.Date;

import javax.jws.WebService;

import ru.mirono.schemas.report.service.common.v1.HeaderType;
import ru.mirono.schemas.report.service.types.v1.GetReportListRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportListResponseType;
import ru.mirono.schemas.report.service.types.v1.GetReportRequestType;
import ru.mirono.schemas.report.service.types.v1.GetReportResponseType;
import ru.mirono.schemas.report.service.types.v1.ReportResponseResultType;
import ru.mirono.schemas.report.service.types.v1.ResultType;
import ru.mirono.schemas.report.service.v1.ReportServiceInterface;
import ru.mirono.spg.common.util.DateUtils;

/**
 * Stand-in of the report service for the tests: it knows one report and refuses the others; the
 * last request is kept for the checks.
 */
@WebService(endpointInterface = "ru.mirono.schemas.report.service.v1.ReportServiceInterface",
        serviceName = "ReportService", targetNamespace = "http://schemas.mirono.ru/report/service/v1")
public class StubReportService implements ReportServiceInterface {

    /**
     * The GUID that ReportsTest chooses for its successful order.
     */
    static final String KNOWN_REPORT = "test-report";

    /**
     * volatile because the call runs on a Jetty thread while the test thread reads the field.
     */
    static volatile GetReportRequestType lastRequest;

    @Override
    public GetReportResponseType getReport(GetReportRequestType request) {
        lastRequest = request;
        ResultType result = new ResultType();
        ReportResponseResultType responseResult = new ReportResponseResultType();
        responseResult.setResult(result);
        // Calling equals on the constant sends a null UUID to the error branch instead of
        // throwing.
        if (KNOWN_REPORT.equals(request.getReportUUID())) {
            result.setCode("0");
            // The URL is built from the header UUID so the test can predict it.
            responseResult.setURL("http://127.0.0.1/reports/" + request.getRequestHeader().getHeaderUUID() + ".xlsx");
        } else {
            result.setCode("3");
            // The tests expect exactly this text, with the requested UUID appended, as the page
            // message.
            result.setText("Unknown report " + request.getReportUUID());
        }
        HeaderType header = new HeaderType();
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        // Repeats the caller's sender in the response header.
        header.setSender(request.getRequestHeader().getSender());
        GetReportResponseType response = new GetReportResponseType();
        response.setResponseHeader(header);
        response.setResponseResult(responseResult);
        return response;
    }

    @Override
    public GetReportListResponseType getReportList(GetReportListRequestType request) {
        // Any call of this operation fails.
        throw new UnsupportedOperationException();
    }
}
