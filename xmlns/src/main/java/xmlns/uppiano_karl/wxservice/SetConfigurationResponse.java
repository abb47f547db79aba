/*
 * Field-less JAXB response wrapper for setConfiguration; the operation returns void, so no
 * content.
 */
package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setConfigurationResponse")
public class SetConfigurationResponse {

}
