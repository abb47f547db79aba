package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in this package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every QName here uses the namespace given in package-info and WxService. If that namespace
     * changes, all of them must change together, or incoming elements no longer map to these
     * classes.
     */
    private final static QName _GetFileNamesResponse_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getFileNamesResponse");
    private final static QName _GetFileNames_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getFileNames");
    private final static QName _GetSensorDataResponse_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getSensorDataResponse");
    private final static QName _SetConfiguration_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "setConfiguration");
    private final static QName _GetConfigurationResponse_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getConfigurationResponse");
    private final static QName _GetSensorData_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getSensorData");
    /**
     * Unlike the operation wrappers, this local part starts with a capital letter. It must match
     * the element name exactly, not the lowerCamel pattern of the others.
     */
    private final static QName _ServiceException_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "ServiceException");
    private final static QName _GetFileData_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getFileData");
    private final static QName _GetConfiguration_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getConfiguration");
    private final static QName _GetFileDataResponse_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "getFileDataResponse");
    private final static QName _SetConfigurationResponse_QNAME = new QName("urn:xmlns:sample-owner:wxservice", "setConfigurationResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SetConfiguration }
     * 
     */
    public SetConfiguration createSetConfiguration() {
        // The no-argument factories return bare beans with no element name. To marshal a bean as a
        // root element, wrap it with the matching one-argument overload below.
        return new SetConfiguration();
    }

    /**
     * Create an instance of {@link GetSensorDataResponse }
     * 
     */
    public GetSensorDataResponse createGetSensorDataResponse() {
        return new GetSensorDataResponse();
    }

    /**
     * Create an instance of {@link GetFileNames }
     * 
     */
    public GetFileNames createGetFileNames() {
        return new GetFileNames();
    }

    /**
     * Create an instance of {@link GetFileNamesResponse }
     * 
     */
    public GetFileNamesResponse createGetFileNamesResponse() {
        return new GetFileNamesResponse();
    }

    /**
     * Create an instance of {@link SetConfigurationResponse }
     * 
     */
    public SetConfigurationResponse createSetConfigurationResponse() {
        return new SetConfigurationResponse();
    }

    /**
     * Create an instance of {@link GetFileDataResponse }
     * 
     */
    public GetFileDataResponse createGetFileDataResponse() {
        return new GetFileDataResponse();
    }

    /**
     * Create an instance of {@link GetConfiguration }
     * 
     */
    public GetConfiguration createGetConfiguration() {
        return new GetConfiguration();
    }

    /**
     * Create an instance of {@link GetFileData }
     * 
     */
    public GetFileData createGetFileData() {
        return new GetFileData();
    }

    /**
     * Create an instance of {@link GetSensorData }
     * 
     */
    public GetSensorData createGetSensorData() {
        return new GetSensorData();
    }

    /**
     * Create an instance of {@link GetConfigurationResponse }
     * 
     */
    public GetConfigurationResponse createGetConfigurationResponse() {
        return new GetConfigurationResponse();
    }

    /**
     * Create an instance of {@link ServiceException }
     * 
     */
    public ServiceException createServiceException() {
        return new ServiceException();
    }

    /**
     * Create an instance of {@link WebSensorData }
     * 
     */
    public WebSensorData createWebSensorData() {
        // WebSensorData and WebConfigData appear only as list items inside the wrappers. They have
        // no element declaration, so they have no JAXBElement overload.
        return new WebSensorData();
    }

    /**
     * Create an instance of {@link WebConfigData }
     * 
     */
    public WebConfigData createWebConfigData() {
        return new WebConfigData();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFileNamesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getFileNamesResponse")
    public JAXBElement<GetFileNamesResponse> createGetFileNamesResponse(GetFileNamesResponse value) {
        // The null scope makes this a global element. The QName and the class must agree with the
        // XmlElementDecl above, because JAXB uses that annotation to map the element back to this
        // method.
        return new JAXBElement<GetFileNamesResponse>(_GetFileNamesResponse_QNAME, GetFileNamesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFileNames }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getFileNames")
    public JAXBElement<GetFileNames> createGetFileNames(GetFileNames value) {
        return new JAXBElement<GetFileNames>(_GetFileNames_QNAME, GetFileNames.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSensorDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getSensorDataResponse")
    public JAXBElement<GetSensorDataResponse> createGetSensorDataResponse(GetSensorDataResponse value) {
        return new JAXBElement<GetSensorDataResponse>(_GetSensorDataResponse_QNAME, GetSensorDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetConfiguration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "setConfiguration")
    public JAXBElement<SetConfiguration> createSetConfiguration(SetConfiguration value) {
        return new JAXBElement<SetConfiguration>(_SetConfiguration_QNAME, SetConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigurationResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getConfigurationResponse")
    public JAXBElement<GetConfigurationResponse> createGetConfigurationResponse(GetConfigurationResponse value) {
        return new JAXBElement<GetConfigurationResponse>(_GetConfigurationResponse_QNAME, GetConfigurationResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSensorData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getSensorData")
    public JAXBElement<GetSensorData> createGetSensorData(GetSensorData value) {
        return new JAXBElement<GetSensorData>(_GetSensorData_QNAME, GetSensorData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ServiceException }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "ServiceException")
    public JAXBElement<ServiceException> createServiceException(ServiceException value) {
        // This is the fault detail element, declared here like the operation wrappers so that JAXB
        // can bind it when a fault is read.
        return new JAXBElement<ServiceException>(_ServiceException_QNAME, ServiceException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFileData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getFileData")
    public JAXBElement<GetFileData> createGetFileData(GetFileData value) {
        return new JAXBElement<GetFileData>(_GetFileData_QNAME, GetFileData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfiguration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getConfiguration")
    public JAXBElement<GetConfiguration> createGetConfiguration(GetConfiguration value) {
        return new JAXBElement<GetConfiguration>(_GetConfiguration_QNAME, GetConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFileDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "getFileDataResponse")
    public JAXBElement<GetFileDataResponse> createGetFileDataResponse(GetFileDataResponse value) {
        return new JAXBElement<GetFileDataResponse>(_GetFileDataResponse_QNAME, GetFileDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetConfigurationResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:xmlns:sample-owner:wxservice", name = "setConfigurationResponse")
    public JAXBElement<SetConfigurationResponse> createSetConfigurationResponse(SetConfigurationResponse value) {
        return new JAXBElement<SetConfigurationResponse>(_SetConfigurationResponse_QNAME, SetConfigurationResponse.class, null, value);
    }

}
