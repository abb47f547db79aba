package xmlns.uppiano_karl.wxservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setConfiguration", propOrder = {
    "config"
})
public class SetConfiguration {

    // JAXB writes this field directly under field access, so it stays null until a config element
    // is read or the getter runs.
    protected List<WebConfigData> config;

    /**
     * Gets the value of the config property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the config property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConfig().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WebConfigData }
     * 
     * 
     */
    public List<WebConfigData> getConfig() {
        // Created on first use, so callers can add items to a new request without checking for
        // null. An empty list sends no config elements.
        if (config == null) {
            config = new ArrayList<WebConfigData>();
        }
        return this.config;
    }

}
