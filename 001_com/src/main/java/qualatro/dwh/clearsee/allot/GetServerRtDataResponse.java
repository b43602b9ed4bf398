package qualatro.dwh.clearsee.allot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for get_server_rt_dataResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="get_server_rt_dataResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}get_server_rt_dataResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "get_server_rt_dataResponse",
         namespace = "allot.clearsee.dwh.qualatro",
         propOrder = {"getServerRtDataResult"})
public class GetServerRtDataResponse {

    // A missing get_server_rt_dataResult element leaves this field null rather than holding an
    // empty string.
    @XmlElementRef(name = "get_server_rt_dataResult",
                   namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<String> getServerRtDataResult;

    /**
     * Gets the value of the getServerRtDataResult property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getGetServerRtDataResult() {
        // Callers have to guard against a null JAXBElement as well as a null value inside it.
        return getServerRtDataResult;
    }

    /**
     * Sets the value of the getServerRtDataResult property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setGetServerRtDataResult(JAXBElement<String> value) {
        // The value should come from createGetServerRtDataResponseGetServerRtDataResult so its
        // QName and scope match the reference.
        this.getServerRtDataResult = value;
    }

}
