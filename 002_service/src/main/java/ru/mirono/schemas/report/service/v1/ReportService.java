/*
 * JAX-WS client that builds a ReportServiceInterface proxy for the ReportServicePort endpoint. The
 * static block parses a fixed WSDL location once. A parse failure is stored instead of thrown, so
 * loading the class still succeeds. The no-argument constructor rethrows that stored failure
 * through __getWsdlLocation. The two-argument constructor skips it by taking a caller's WSDL and
 * service name. Construct first, then call getReportServicePort to get the proxy.
 */
package ru.mirono.schemas.report.service.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ReportService", targetNamespace = "http://schemas.mirono.ru/report/service/v1", wsdlLocation = "file:/var/lib/jenkins/jobs/SPG_GISGMP-release-minor/workspace/sources/target/checkout/sources/spg-project/spg-report-service-client-jar/src/main/resources/wsdl/report-service-v1.wsdl")
public class ReportService
    extends Service
{

    private final static URL REPORTSERVICE_WSDL_LOCATION;
    private final static WebServiceException REPORTSERVICE_EXCEPTION;
    /**
     * The base Service looks up this qualified name in the WSDL when the default constructor is
     * used.
     */
    private final static QName REPORTSERVICE_QNAME = new QName("http://schemas.mirono.ru/report/service/v1", "ReportService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/var/lib/jenkins/jobs/SPG_GISGMP-release-minor/workspace/sources/target/checkout/sources/spg-project/spg-report-service-client-jar/src/main/resources/wsdl/report-service-v1.wsdl");
        } catch (MalformedURLException ex) {
            // MalformedURLException is checked, so it is wrapped in an unchecked
            // WebServiceException and kept until the default constructor needs the URL.
            e = new WebServiceException(ex);
        }
        REPORTSERVICE_WSDL_LOCATION = url;
        REPORTSERVICE_EXCEPTION = e;
    }

    public ReportService() {
        super(__getWsdlLocation(), REPORTSERVICE_QNAME);
    }

    /**
     * Uses the given WSDL and service name, so neither the stored location nor any stored parse
     * error is involved.
     */
    public ReportService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns ReportServiceInterface
     */
    @WebEndpoint(name = "ReportServicePort")
    public ReportServiceInterface getReportServicePort() {
        return super.getPort(new QName("http://schemas.mirono.ru/report/service/v1", "ReportServicePort"), ReportServiceInterface.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ReportServiceInterface
     */
    @WebEndpoint(name = "ReportServicePort")
    public ReportServiceInterface getReportServicePort(WebServiceFeature... features) {
        // Same port lookup as above, but the given features configure the proxy, and unlisted
        // supported features keep their defaults.
        return super.getPort(new QName("http://schemas.mirono.ru/report/service/v1", "ReportServicePort"), ReportServiceInterface.class, features);
    }

    private static URL __getWsdlLocation() {
        // Throws the same stored exception instance on every call, so each default construction
        // after a bad URL fails with the original parse error.
        if (REPORTSERVICE_EXCEPTION!= null) {
            throw REPORTSERVICE_EXCEPTION;
        }
        return REPORTSERVICE_WSDL_LOCATION;
    }

}
