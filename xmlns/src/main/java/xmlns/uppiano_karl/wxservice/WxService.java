/*
 * Declares the JAX-WS endpoint interface for five operations that clients call through proxies.
 * Each method is a wrapped document operation. The runtime copies the arguments into the request
 * wrapper class named in RequestWrapper and marshals it with JAXB. It then unpacks the field named
 * by WebResult from the ResponseWrapper class as the return value, such as sensorData from
 * GetSensorDataResponse. Every operation declares ServiceException_Exception for faults.
 * Parameters and results use an empty target namespace, so they travel as unqualified child
 * elements inside the wrapper element.
 */
package xmlns.uppiano_karl.wxservice;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The wrapper annotations, ObjectFactory and package-info all name this same namespace, and the
 * wrapper elements are matched by namespace plus local name. Changing it here alone would leave
 * the interface and the bound classes disagreeing on element names.
 */
@WebService(name = "WxService", targetNamespace = "urn:xmlns:sample-owner:wxservice")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context. That registers the wrapper and data classes and
    // their element declarations, even though the method annotations name the wrappers only as
    // class-name strings.
    ObjectFactory.class
})
public interface WxService {


    /**
     * 
     * @param time
     * @return
     *     returns java.util.List<WebSensorData>
     * @throws ServiceException_Exception
     */
    @WebMethod
    @WebResult(name = "sensorData", targetNamespace = "")
    @RequestWrapper(localName = "getSensorData", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetSensorData")
    @ResponseWrapper(localName = "getSensorDataResponse", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetSensorDataResponse")
    public List<WebSensorData> getSensorData(
        @WebParam(name = "time", targetNamespace = "")
        long time)
        throws ServiceException_Exception
    ;

    /**
     * 
     * @param config
     * @throws ServiceException_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "setConfiguration", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.SetConfiguration")
    @ResponseWrapper(localName = "setConfigurationResponse", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.SetConfigurationResponse")
    public void setConfiguration(
        @WebParam(name = "config", targetNamespace = "")
        List<WebConfigData> config)
        throws ServiceException_Exception
    ;

    /**
     * 
     * @return
     *     returns java.util.List<WebConfigData>
     * @throws ServiceException_Exception
     */
    @WebMethod
    @WebResult(name = "config", targetNamespace = "")
    @RequestWrapper(localName = "getConfiguration", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetConfiguration")
    @ResponseWrapper(localName = "getConfigurationResponse", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetConfigurationResponse")
    public List<WebConfigData> getConfiguration()
        throws ServiceException_Exception
    ;

    /**
     * 
     * @return
     *     returns java.util.List<java.lang.String>
     * @throws ServiceException_Exception
     */
    @WebMethod
    @WebResult(name = "fileName", targetNamespace = "")
    @RequestWrapper(localName = "getFileNames", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetFileNames")
    @ResponseWrapper(localName = "getFileNamesResponse", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetFileNamesResponse")
    public List<String> getFileNames()
        throws ServiceException_Exception
    ;

    /**
     * 
     * @param fileName
     * @return
     *     returns java.util.List<java.lang.String>
     * @throws ServiceException_Exception
     */
    @WebMethod
    @WebResult(name = "fileData", targetNamespace = "")
    @RequestWrapper(localName = "getFileData", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetFileData")
    @ResponseWrapper(localName = "getFileDataResponse", targetNamespace = "urn:xmlns:sample-owner:wxservice", className = "xmlns.uppiano_karl.wxservice.GetFileDataResponse")
    public List<String> getFileData(
        @WebParam(name = "fileName", targetNamespace = "")
        String fileName)
        throws ServiceException_Exception
    ;

}
