package qualatro.dwh.clearsee.allot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for get_server_rt_by_enforcer complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="get_server_rt_by_enforcer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}period_end_key" minOccurs="0"/>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}sg_list" minOccurs="0"/>
 *         &lt;element ref="{allot.clearsee.dwh.qualatro}netunit_list" minOccurs="0"/>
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
@XmlType(name = "get_server_rt_by_enforcer",
         namespace = "allot.clearsee.dwh.qualatro",
         propOrder = {"periodEndKey", "sgList", "netunitList", "debug"})
public class GetServerRtByEnforcer {

    // Each field is wrapped in a JAXBElement because the schema marks the element optional
    // (minOccurs 0). A null field means the element is left out of the XML, while a JAXBElement
    // holding a null value can still be written as an element.
    @XmlElementRef(name = "period_end_key", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<XMLGregorianCalendar> periodEndKey;
    // The JAXBElement's QName has to match sg_list in this namespace, and the ObjectFactory's
    // createGetServerRtByEnforcerSgList builds one with that name.
    @XmlElementRef(name = "sg_list", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<SgList> sgList;
    // A netunit_list value should be built through
    // ObjectFactory.createGetServerRtByEnforcerNetunitList so that its name and scope match this
    // reference.
    @XmlElementRef(name = "netunit_list", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<NetunitList> netunitList;
    // The debug element is declared once per scope in ObjectFactory, and this field takes the
    // variant scoped to GetServerRtByEnforcer.
    @XmlElementRef(name = "debug", namespace = "allot.clearsee.dwh.qualatro",
                   type = JAXBElement.class, required = false)
    protected JAXBElement<String> debug;

    /**
     * Gets the value of the periodEndKey property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     *
     */
    public JAXBElement<XMLGregorianCalendar> getPeriodEndKey() {
        return periodEndKey;
    }

    /**
     * Sets the value of the periodEndKey property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     *
     */
    public void setPeriodEndKey(JAXBElement<XMLGregorianCalendar> value) {
        // The value is stored by reference with no check, so passing null drops period_end_key
        // from the request.
        this.periodEndKey = value;
    }

    /**
     * Gets the value of the sgList property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link SgList }{@code >}
     *
     */
    public JAXBElement<SgList> getSgList() {
        return sgList;
    }

    /**
     * Sets the value of the sgList property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link SgList }{@code >}
     *
     */
    public void setSgList(JAXBElement<SgList> value) {
        this.sgList = value;
    }

    /**
     * Gets the value of the netunitList property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link NetunitList }{@code >}
     *
     */
    public JAXBElement<NetunitList> getNetunitList() {
        return netunitList;
    }

    /**
     * Sets the value of the netunitList property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link NetunitList }{@code >}
     *
     */
    public void setNetunitList(JAXBElement<NetunitList> value) {
        this.netunitList = value;
    }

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
        this.debug = value;
    }

}
