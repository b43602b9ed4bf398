package qualatro.dwh.clearsee.allot;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * allot.clearsee.dwh.qualatro package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in
 * this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every QName shares one namespace, and the local names must match the schema element names
     * exactly, because these constants are how JAXB pairs elements with the declarations below.
     */
    private final static QName _NetunitList_QNAME = new QName("allot.clearsee.dwh.qualatro", "netunit_list");
    private final static QName _SgList_QNAME = new QName("allot.clearsee.dwh.qualatro", "sg_list");
    private final static QName _GetServerRtByEnforcerResponse_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_by_enforcerResponse");
    private final static QName _GetServerRtData_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_data");
    private final static QName _GetServerRtDataResponse_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_dataResponse");
    private final static QName _GetServerRtByEnforcer_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_by_enforcer");
    /**
     * The name period_end_key is declared only inside the GetServerRtByEnforcer scope, so there is
     * no global factory for it.
     */
    private final static QName _GetServerRtByEnforcerPeriodEndKey_QNAME = new QName("allot.clearsee.dwh.qualatro", "period_end_key");
    /**
     * This one QName is shared by both debug declarations, the one scoped to GetServerRtByEnforcer
     * and the one scoped to GetServerRtData. Renaming it changes both requests.
     */
    private final static QName _GetServerRtByEnforcerDebug_QNAME = new QName("allot.clearsee.dwh.qualatro", "debug");
    private final static QName _GetServerRtDataResponseGetServerRtDataResult_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_dataResult");
    private final static QName _GetServerRtByEnforcerResponseGetServerRtByEnforcerResult_QNAME = new QName("allot.clearsee.dwh.qualatro", "get_server_rt_by_enforcerResult");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * allot.clearsee.dwh.qualatro
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link NetunitList }
     *
     */
    public NetunitList createNetunitList() {
        return new NetunitList();
    }

    /**
     * Create an instance of {@link SgList }
     *
     */
    public SgList createSgList() {
        return new SgList();
    }

    /**
     * Create an instance of {@link GetServerRtByEnforcerResponse }
     *
     */
    public GetServerRtByEnforcerResponse createGetServerRtByEnforcerResponse() {
        return new GetServerRtByEnforcerResponse();
    }

    /**
     * Create an instance of {@link GetServerRtData }
     *
     */
    public GetServerRtData createGetServerRtData() {
        return new GetServerRtData();
    }

    /**
     * Create an instance of {@link GetServerRtDataResponse }
     *
     */
    public GetServerRtDataResponse createGetServerRtDataResponse() {
        return new GetServerRtDataResponse();
    }

    /**
     * Create an instance of {@link GetServerRtByEnforcer }
     *
     */
    public GetServerRtByEnforcer createGetServerRtByEnforcer() {
        return new GetServerRtByEnforcer();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NetunitList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "netunit_list")
    public JAXBElement<NetunitList> createNetunitList(NetunitList value) {
        // Passing null as the scope makes this the global declaration for netunit_list. The scoped
        // variant further down reuses the same QName.
        return new JAXBElement<NetunitList>(_NetunitList_QNAME, NetunitList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SgList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "sg_list")
    public JAXBElement<SgList> createSgList(SgList value) {
        // This is the global sg_list declaration, and createGetServerRtByEnforcerSgList reuses the
        // same QName with a narrower scope.
        return new JAXBElement<SgList>(_SgList_QNAME, SgList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetServerRtByEnforcerResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_by_enforcerResponse")
    public JAXBElement<GetServerRtByEnforcerResponse> createGetServerRtByEnforcerResponse(GetServerRtByEnforcerResponse value) {
        return new JAXBElement<GetServerRtByEnforcerResponse>(_GetServerRtByEnforcerResponse_QNAME, GetServerRtByEnforcerResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetServerRtData }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_data")
    public JAXBElement<GetServerRtData> createGetServerRtData(GetServerRtData value) {
        return new JAXBElement<GetServerRtData>(_GetServerRtData_QNAME, GetServerRtData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetServerRtDataResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_dataResponse")
    public JAXBElement<GetServerRtDataResponse> createGetServerRtDataResponse(GetServerRtDataResponse value) {
        return new JAXBElement<GetServerRtDataResponse>(_GetServerRtDataResponse_QNAME, GetServerRtDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetServerRtByEnforcer }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_by_enforcer")
    public JAXBElement<GetServerRtByEnforcer> createGetServerRtByEnforcer(GetServerRtByEnforcer value) {
        return new JAXBElement<GetServerRtByEnforcer>(_GetServerRtByEnforcer_QNAME, GetServerRtByEnforcer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "period_end_key", scope = GetServerRtByEnforcer.class)
    public JAXBElement<XMLGregorianCalendar> createGetServerRtByEnforcerPeriodEndKey(XMLGregorianCalendar value) {
        // The third argument scopes this element to GetServerRtByEnforcer, and JAXB prefers this
        // scoped declaration over any global one of the same name when it unmarshals inside that
        // type.
        return new JAXBElement<XMLGregorianCalendar>(_GetServerRtByEnforcerPeriodEndKey_QNAME, XMLGregorianCalendar.class, GetServerRtByEnforcer.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SgList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "sg_list", scope = GetServerRtByEnforcer.class)
    public JAXBElement<SgList> createGetServerRtByEnforcerSgList(SgList value) {
        // It reuses _SgList_QNAME, so the scoped and global sg_list elements differ only in their
        // scope class.
        return new JAXBElement<SgList>(_SgList_QNAME, SgList.class, GetServerRtByEnforcer.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NetunitList }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "netunit_list", scope = GetServerRtByEnforcer.class)
    public JAXBElement<NetunitList> createGetServerRtByEnforcerNetunitList(NetunitList value) {
        return new JAXBElement<NetunitList>(_NetunitList_QNAME, NetunitList.class, GetServerRtByEnforcer.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "debug", scope = GetServerRtByEnforcer.class)
    public JAXBElement<String> createGetServerRtByEnforcerDebug(String value) {
        // The String value is written as the element text, and a null value still keeps the
        // element in the XML.
        return new JAXBElement<String>(_GetServerRtByEnforcerDebug_QNAME, String.class, GetServerRtByEnforcer.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_dataResult", scope = GetServerRtDataResponse.class)
    public JAXBElement<String> createGetServerRtDataResponseGetServerRtDataResult(String value) {
        return new JAXBElement<String>(_GetServerRtDataResponseGetServerRtDataResult_QNAME, String.class, GetServerRtDataResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "debug", scope = GetServerRtData.class)
    public JAXBElement<String> createGetServerRtDataDebug(String value) {
        // It uses the same debug QName as the enforcer variant but with GetServerRtData as the
        // scope, so each request type gets its own declaration.
        return new JAXBElement<String>(_GetServerRtByEnforcerDebug_QNAME, String.class, GetServerRtData.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "allot.clearsee.dwh.qualatro", name = "get_server_rt_by_enforcerResult", scope = GetServerRtByEnforcerResponse.class)
    public JAXBElement<String> createGetServerRtByEnforcerResponseGetServerRtByEnforcerResult(String value) {
        // The result element is declared only within the response type's scope, so a standalone
        // get_server_rt_by_enforcerResult element would not be recognised.
        return new JAXBElement<String>(_GetServerRtByEnforcerResponseGetServerRtByEnforcerResult_QNAME, String.class, GetServerRtByEnforcerResponse.class, value);
    }

}
