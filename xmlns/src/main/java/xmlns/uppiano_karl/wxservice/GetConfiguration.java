/*
 * Field-less JAXB request wrapper for the getConfiguration operation, which takes no arguments.
 */
package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfiguration")
public class GetConfiguration {

}
