package xmlns.uppiano_karl.wxservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSensorData", propOrder = {
    "time"
})
public class GetSensorData {

    // This is a primitive long, so a missing time element leaves zero rather than null, and the
    // two cases cannot be told apart.
    protected long time;

    /**
     * Gets the value of the time property.
     * 
     */
    public long getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     */
    public void setTime(long value) {
        this.time = value;
    }

}
