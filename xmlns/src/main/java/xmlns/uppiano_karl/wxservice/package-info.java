/**
 * Places this package's global elements and types in the service namespace.
 */
@XmlSchema(namespace = "urn:xmlns:sample-owner:wxservice")
package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlSchema;
