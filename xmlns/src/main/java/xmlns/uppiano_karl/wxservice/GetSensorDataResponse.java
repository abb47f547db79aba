package xmlns.uppiano_karl.wxservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSensorDataResponse", propOrder = {
    "sensorData"
})
public class GetSensorDataResponse {

    // JAXB writes this field directly under field access, so it stays null until a sensorData
    // element is read or the getter runs.
    protected List<WebSensorData> sensorData;

    /**
     * Gets the value of the sensorData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sensorData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSensorData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WebSensorData }
     * 
     * 
     */
    public List<WebSensorData> getSensorData() {
        // Created on first use, so callers always get a list and never null, even when the
        // response held no sensorData elements.
        if (sensorData == null) {
            sensorData = new ArrayList<WebSensorData>();
        }
        return this.sensorData;
    }

}
