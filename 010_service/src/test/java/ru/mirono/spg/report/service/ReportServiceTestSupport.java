/*
 * Base class of the report service tests. startProgram builds the Spring root context and a
 * CXFServlet only while context is still null, so later test classes reuse them. Before the
 * context is created, it starts a Jetty-hosted signing stub and sets its WSDL address as a system
 * property. The helpers build SOAP envelopes from string pieces, post them to the servlet as mock
 * requests, pull the code out of the reply and poll RP_PROCESSINGS for report jobs.
 * setSystemProperty changes settings in the database, and beans that read those settings see the
 * change only after their init runs again.
 */
package ru.mirono.spg.report.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

import com.miderel.sufd.cryptowebservice.CheckResultResponse;
import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

import ru.mirono.spg.report.service.util.ReportUtil;

/**
 * Starts the program as web.xml does (root context from its Spring XML on in-memory H2, CXFServlet
 * at /services) and sends SOAP messages through the servlet. The signing service is a CXF
 * endpoint on 127.0.0.1 with the small {@link TestSignService}.
 */
public abstract class ReportServiceTestSupport {

    /**
     * Report UUIDs the tests send in reportUUID. The tests insert no RP_REPORTS row for these, so
     * the rows must already exist once the context has started.
     */
    protected static final String CUSTOM_REPORT = "5bc8e8c5-2144-4411-bc1f-154edd25565a";
    protected static final String PARTNER_REPORT = "a3f0c2d4-7e51-4b8a-9d36-1c2e4f5a6b70";
    /**
     * A fixed XML-DSig block. TestSignService adds it when signing and reports VALID for any
     * document that contains its SignatureValue text.
     */
    protected static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignedInfo>"
            + "<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
            + "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/>"
            + "<ds:Reference URI=\"\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
            + "<ds:DigestValue>AA==</ds:DigestValue></ds:Reference></ds:SignedInfo>"
            + "<ds:SignatureValue>c2lnbmVk</ds:SignatureValue></ds:Signature>";

    /**
     * The root context; it stays null until startProgram finishes, and startProgram uses that to
     * return at once when called again.
     */
    protected static WebApplicationContext context;
    protected static JdbcTemplate jdbc;
    /**
     * Temporary folder that receives the report files; report.directory.prefix points at it.
     */
    protected static File reportDir;
    /**
     * Kept so that every mock request uses the same servlet context the CXFServlet was initialised
     * with.
     */
    private static MockServletContext servletContext;
    private static CXFServlet servlet;

    @BeforeClass
    public static synchronized void startProgram() throws Exception {
        if (context != null) {
            return;
        }
        // The signing endpoint is started and its address set before the context is built, so the
        // beans in the context can see the address.
        System.setProperty("crypto.service.wsdl.url", startSignService() + "?wsdl");
        servletContext = new MockServletContext();
        // The same two Spring XML files that web.xml names, separated by a space in the
        // contextConfigLocation parameter.
        servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM,
                "classpath:spring/report-service.xml classpath:spring/report-cxf.xml");
        context = new ContextLoader().initWebApplicationContext(servletContext);
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        // report files go to a temporary folder instead of ~/spg-data/reports
        reportDir = Files.createTempDirectory("reports").toFile();
        // The prefix lives in SYSTEM_PROPERTIES, so it can only be written once the context
        // provides a DataSource. The trailing slash lets file names be appended directly.
        setSystemProperty("report.directory.prefix", reportDir.getAbsolutePath() + "/");
        // ReportUtil.init runs again so that it reads the prefix just written.
        context.getBean(ReportUtil.class).init();
        servlet = new CXFServlet();
        // CXFServlet finds the root context through this same MockServletContext, so it serves the
        // endpoints that context defines.
        servlet.init(new MockServletConfig(servletContext, "CXFServlet"));
    }

    /**
     * The connector is given a host but no port, so a free port is chosen and read back with
     * getLocalPort once the server has started.
     */
    private static String startSignService() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        CXFNonSpringServlet signServlet = new CXFNonSpringServlet();
        ServletHolder holder = new ServletHolder(signServlet);
        // Init order 1 makes Jetty initialise the servlet on start, so its Bus exists before the
        // endpoint is published on that Bus.
        holder.setInitOrder(1);
        handler.addServlet(holder, "/services/*");
        server.setHandler(handler);
        server.start();
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setBus(signServlet.getBus());
        factory.setServiceClass(SignWebServicePortType.class);
        factory.setServiceBean(new TestSignService());
        factory.setAddress("/SignService");
        factory.create();
        return "http://127.0.0.1:" + connector.getLocalPort() + "/services/SignService";
    }

    protected static void setSystemProperty(String code, String value) {
        // Only updates an existing row. An unknown code matches no row, so nothing changes and no
        // error is raised.
        jdbc.update("UPDATE SYSTEM_PROPERTIES SET VALUE = ? WHERE CODE = ?", value, code);
    }

    /** Sends a SOAP message to /services/ReportService and returns the answer. */
    protected static String call(String soapAction, String envelope) throws Exception {
        // The path is split into servlet path and path info the way a container would for the
        // /services mapping, so CXF routes the request by /ReportService.
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/services/ReportService");
        request.setServletPath("/services");
        request.setPathInfo("/ReportService");
        request.setContentType("text/xml; charset=UTF-8");
        request.addHeader("SOAPAction", "\"" + soapAction + "\"");
        request.setContent(envelope.getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The servlet handles the request synchronously, so the response body is complete when
        // service returns.
        servlet.service(request, response);
        return response.getContentAsString();
    }

    protected static String envelope(String body) {
        // The msg prefix is declared on the Envelope, so bodies can use msg: without declaring it
        // themselves.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:msg=\"http://schemas.mirono.ru/report/service/messages/v1\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
    }

    protected static String header(String uuid, String sender) {
        // Only the header UUID and the sender id vary; the rest of the header is fixed.
        return "<requestHeader headerUUID=\"" + uuid + "\"><createDateTime>2024-01-01T12:00:00+03:00</createDateTime>"
                + "<sender><id>" + sender + "</id></sender></requestHeader>";
    }

    protected static String getReportList(String uuid, int blockNumber, String signature) {
        return envelope("<msg:getReportListRequest>" + header(uuid, "SPG") + "<blockNumber>" + blockNumber
                + "</blockNumber>" + signature + "</msg:getReportListRequest>");
    }

    protected static String getReport(String uuid, String sender, String reportUUID, String params, String format) {
        // A null params or a null format leaves that element out entirely; the schema test relies
        // on this.
        return envelope("<msg:getReportRequest>" + header(uuid, sender) + "<reportUUID>" + reportUUID + "</reportUUID>"
                + (params == null ? "" : "<reportParameters>" + params + "</reportParameters>")
                + (format == null ? "" : "<format>" + format + "</format>") + "</msg:getReportRequest>");
    }

    protected static String param(String name, String value) {
        // value must already be a complete typed value element, such as stringValue or
        // arrayStringValue.
        return "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>";
    }

    protected static String strings(String... values) {
        // Values are inserted without escaping, so they must not contain markup. With no values
        // the result is an empty arrayStringValue element.
        StringBuilder xml = new StringBuilder("<arrayStringValue>");
        for (String value : values) {
            xml.append("<string>").append(value).append("</string>");
        }
        return xml.append("</arrayStringValue>").toString();
    }

    protected static String period() {
        // A fixed interval wide enough to include the transaction dates the tests insert.
        return "<intervalDateValue><dateFrom>2020-01-01T00:00:00+03:00</dateFrom>"
                + "<dateTo>2030-12-31T23:59:59+03:00</dateTo></intervalDateValue>";
    }

    protected static String uuid() {
        return UUID.randomUUID().toString();
    }

    /** The result code of a response, or the error code of a SOAP fault. */
    protected static String code(String response) {
        // Takes the first code or errorCode element that holds digits; for example, a reply
        // containing <code>0</code> gives "0". If there is no such element the test fails, so
        // callers always get a code back.
        Matcher matcher = Pattern.compile("<(?:code|errorCode)>(\\d+)</").matcher(response);
        assertTrue(response, matcher.find());
        return matcher.group(1);
    }

    /** Waits until the job of the report at this URL leaves status 80001 and returns its status. */
    protected static int awaitJob(String url) throws InterruptedException {
        // Polls up to 300 times with a 100 ms sleep between tries, about 30 seconds in all. An
        // empty list means the job row has not been written yet, so polling goes on.
        for (int i = 0; i < 300; i++) {
            List<Integer> status = jdbc.queryForList(
                    "SELECT STATUS_CODE FROM RP_PROCESSINGS WHERE REPORT_URL = ?", Integer.class, url);
            if (!status.isEmpty() && status.get(0) != 80001) {
                return status.get(0);
            }
            Thread.sleep(100);
        }
        fail("report job not finished: " + url);
        // Not reached, because fail throws; Java still needs a return statement here.
        return 0;
    }

    /** Test double of the signing service: signs by adding a Signature, accepts what has one. */
    public static class TestSignService implements SignWebServicePortType {

        @Override
        public CheckResultResponse checkSignXml(byte[] xml) {
            CheckResultResponse result = new CheckResultResponse();
            // Any input containing the text c2lnbmVk counts as VALID, so a request without
            // SIGNATURE is INVALID and one carrying SIGNATURE passes.
            result.setResultCode(new String(xml, StandardCharsets.UTF_8).contains("c2lnbmVk") ? "VALID" : "INVALID");
            return result;
        }

        @Override
        public byte[] signXml(byte[] xml) {
            String text = new String(xml, StandardCharsets.UTF_8);
            // The last "</" starts the root's closing tag, so SIGNATURE becomes the root's last
            // child. Input with no "</" gives -1, and substring then throws.
            int end = text.lastIndexOf("</");
            return (text.substring(0, end) + SIGNATURE + text.substring(end)).getBytes(StandardCharsets.UTF_8);
        }
    }
}
