/*
 * Client-side JAX-WS service that yields WxService proxies for the WxServicePort endpoint. The
 * static initializer parses the built-in WSDL location once. A parse failure is stored rather than
 * thrown, and is rethrown only when a constructor without a URL argument asks for that location.
 * Constructors taking a URL bypass it entirely.
 */
package xmlns.uppiano_karl.wxservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "WxWebService", targetNamespace = "urn:xmlns:sample-owner:wxservice", wsdlLocation = "http://wxhost.example:8080/wxservice?wsdl")
public class WxWebService
    extends Service
{

    private final static URL WXWEBSERVICE_WSDL_LOCATION;
    private final static WebServiceException WXWEBSERVICE_EXCEPTION;
    private final static QName WXWEBSERVICE_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "WxWebService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://wxhost.example:8080/wxservice?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        WXWEBSERVICE_WSDL_LOCATION = url;
        WXWEBSERVICE_EXCEPTION = e;
    }

    /**
     * Uses the built-in WSDL location and default service name, and throws the deferred
     * WebServiceException if that location did not parse.
     */
    public WxWebService() {
        super(__getWsdlLocation(), WXWEBSERVICE_QNAME);
    }

    public WxWebService(WebServiceFeature... features) {
        super(__getWsdlLocation(), WXWEBSERVICE_QNAME, features);
    }

    /**
     * Supplying a WSDL URL skips the built-in location, so this constructor never triggers the
     * deferred exception.
     */
    public WxWebService(URL wsdlLocation) {
        super(wsdlLocation, WXWEBSERVICE_QNAME);
    }

    public WxWebService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, WXWEBSERVICE_QNAME, features);
    }

    public WxWebService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public WxWebService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns WxService
     */
    @WebEndpoint(name = "WxServicePort")
    public WxService getWxServicePort() {
        // Asks the runtime for a dynamic proxy implementing WxService for this service's
        // WxServicePort port.
        return super.getPort(new QName("urn:xmlns:sample-owner:wxservice", "WxServicePort"), WxService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns WxService
     */
    @WebEndpoint(name = "WxServicePort")
    public WxService getWxServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:xmlns:sample-owner:wxservice", "WxServicePort"), WxService.class, features);
    }

    private static URL __getWsdlLocation() {
        if (WXWEBSERVICE_EXCEPTION!= null) {
            throw WXWEBSERVICE_EXCEPTION;
        }
        return WXWEBSERVICE_WSDL_LOCATION;
    }

}
