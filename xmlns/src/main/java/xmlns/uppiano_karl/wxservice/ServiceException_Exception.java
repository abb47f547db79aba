package xmlns.uppiano_karl.wxservice;

import javax.xml.ws.WebFault;

/**
 * The fault that every operation of {@link WxService} declares; its detail is the
 * {@link ServiceException} bean.
 */
@WebFault(name = "ServiceException", targetNamespace = "urn:xmlns:sample-owner:wxservice")
public class ServiceException_Exception
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ServiceException faultInfo;

    /**
     * 
     * @param faultInfo
     * @param message
     */
    public ServiceException_Exception(String message, ServiceException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param faultInfo
     * @param cause
     * @param message
     */
    public ServiceException_Exception(String message, ServiceException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: xmlns.uppiano_karl.wxservice.ServiceException
     */
    public ServiceException getFaultInfo() {
        return faultInfo;
    }

}
