package qualatro.dwh.clearsee.allot;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for netunit_list complex type: a list of string elements.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netunit_list",
         namespace = "allot.clearsee.dwh.qualatro",
         propOrder = {"string"})
public class NetunitList {

    // nillable lets an element carry xsi:nil, which is read as a null entry in the list.
    @XmlElement(namespace = "allot.clearsee.dwh.qualatro", nillable = true)
    protected List<String> string;

    /**
     * Gets the value of the string property, a live list: add to it to change this object.
     *
     */
    public List<String> getString() {
        // The list is created on first use, so the getter never returns null. Being live, it
        // changes this object when modified.
        if (string == null) {
            string = new ArrayList<String>();
        }
        return this.string;
    }

}
