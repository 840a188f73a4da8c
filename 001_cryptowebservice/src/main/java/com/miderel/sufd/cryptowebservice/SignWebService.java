/*
 * Builds typed client proxies for a signing web service on top of the JAX-WS Service class. A
 * static initializer parses the default WSDL location once and, if parsing fails, keeps the error
 * instead of failing class loading. The no-argument constructor rethrows that error when it asks
 * for the location, while the two-argument constructor bypasses it entirely.
 */
package com.miderel.sufd.cryptowebservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Service client
 * 
 */
@WebServiceClient(name = "signWebService", targetNamespace = "http://www.miderel.com/sufd/cryptoWebService", wsdlLocation = "file:/var/lib/jenkins/jobs/SPG_GISGMP-release-minor/workspace/sources/target/checkout/sources/spg-project/spg-security-xmldsig-ws-client-jar/src/main/resources/wsdl/signWebService.wsdl")
public class SignWebService
    extends Service
{

    /**
     * Exactly one of these two fields is non-null after static initialization: the parsed URL or
     * the wrapped parse error.
     */
    private final static URL SIGNWEBSERVICE_WSDL_LOCATION;
    private final static WebServiceException SIGNWEBSERVICE_EXCEPTION;
    private final static QName SIGNWEBSERVICE_QNAME = new QName("http://www.miderel.com/sufd/cryptoWebService", "signWebService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/var/lib/jenkins/jobs/SPG_GISGMP-release-minor/workspace/sources/target/checkout/sources/spg-project/spg-security-xmldsig-ws-client-jar/src/main/resources/wsdl/signWebService.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping in the unchecked WebServiceException lets the failure be rethrown later
            // from a constructor without a throws clause.
            e = new WebServiceException(ex);
        }
        SIGNWEBSERVICE_WSDL_LOCATION = url;
        SIGNWEBSERVICE_EXCEPTION = e;
    }

    public SignWebService() {
        // The static helper runs before the superclass constructor, so a bad default location
        // fails here before any service setup.
        super(__getWsdlLocation(), SIGNWEBSERVICE_QNAME);
    }

    /**
     * Callers with their own WSDL URL and service name avoid any stored parse failure.
     */
    public SignWebService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns SignWebServicePortType
     */
    @WebEndpoint(name = "signWebServicePort")
    public SignWebServicePortType getSignWebServicePort() {
        return super.getPort(new QName("http://www.miderel.com/sufd/cryptoWebService", "signWebServicePort"), SignWebServicePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SignWebServicePortType
     */
    @WebEndpoint(name = "signWebServicePort")
    public SignWebServicePortType getSignWebServicePort(WebServiceFeature... features) {
        // Requests the same port name as the no-argument variant; features the caller does not
        // pass keep their defaults.
        return super.getPort(new QName("http://www.miderel.com/sufd/cryptoWebService", "signWebServicePort"), SignWebServicePortType.class, features);
    }

    private static URL __getWsdlLocation() {
        if (SIGNWEBSERVICE_EXCEPTION!= null) {
            // The same exception instance is thrown on every call, since the failure is recorded
            // only once.
            throw SIGNWEBSERVICE_EXCEPTION;
        }
        return SIGNWEBSERVICE_WSDL_LOCATION;
    }

}
