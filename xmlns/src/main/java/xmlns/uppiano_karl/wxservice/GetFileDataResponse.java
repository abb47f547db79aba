package xmlns.uppiano_karl.wxservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFileDataResponse", propOrder = {
    "fileData"
})
public class GetFileDataResponse {

    // JAXB writes this field directly under field access, so it stays null until a fileData
    // element is read or the getter runs.
    protected List<String> fileData;

    /**
     * Gets the value of the fileData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fileData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFileData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getFileData() {
        // Created on first use, so callers always get a list and never null, even when the
        // response carried no fileData elements.
        if (fileData == null) {
            fileData = new ArrayList<String>();
        }
        return this.fileData;
    }

}
