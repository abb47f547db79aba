package xmlns.uppiano_karl.wxservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFileNamesResponse", propOrder = {
    "fileName"
})
public class GetFileNamesResponse {

    // JAXB writes this field directly under field access, so it stays null until a fileName
    // element is read or the getter runs.
    protected List<String> fileName;

    /**
     * Gets the value of the fileName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fileName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFileName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getFileName() {
        // Created on first use, so callers always get a list and never null, even when the
        // response listed no file names.
        if (fileName == null) {
            fileName = new ArrayList<String>();
        }
        return this.fileName;
    }

}
