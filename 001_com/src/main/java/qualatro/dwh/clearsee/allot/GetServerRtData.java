package qualatro.dwh.clearsee.allot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for get_server_rt_data complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="get_server_rt_data">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}debug" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "get_server_rt_data",
         namespace = "allot.clearsee.dwh.qualatro",
         propOrder = {"debug"})
public class GetServerRtData {

    // This is the only request field. Leaving it null sends an empty get_server_rt_data element.
    @XmlElementRef(name = "debug", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<String> debug;

    /**
     * Gets the value of the debug property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getDebug() {
        return debug;
    }

    /**
     * Sets the value of the debug property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setDebug(JAXBElement<String> value) {
        // The value needs the QName debug in this namespace, as made by
        // ObjectFactory.createGetServerRtDataDebug.
        this.debug = value;
    }

}
