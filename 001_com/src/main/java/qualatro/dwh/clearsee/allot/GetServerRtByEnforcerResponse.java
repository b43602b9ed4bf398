package qualatro.dwh.clearsee.allot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for get_server_rt_by_enforcerResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="get_server_rt_by_enforcerResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}get_server_rt_by_enforcerResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "get_server_rt_by_enforcerResponse", namespace = "allot.clearsee.dwh.qualatro",
         propOrder = {"getServerRtByEnforcerResult"})
public class GetServerRtByEnforcerResponse {

    // The operation result comes back as a plain String wrapped in a JAXBElement, and when the
    // response omits the element, this field stays null.
    @XmlElementRef(name = "get_server_rt_by_enforcerResult", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<String> getServerRtByEnforcerResult;

    /**
     * Gets the value of the getServerRtByEnforcerResult property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getGetServerRtByEnforcerResult() {
        // Callers should check for null both here and on getValue() before they read the result.
        return getServerRtByEnforcerResult;
    }

    /**
     * Sets the value of the getServerRtByEnforcerResult property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setGetServerRtByEnforcerResult(JAXBElement<String> value) {
        this.getServerRtByEnforcerResult = value;
    }

}
