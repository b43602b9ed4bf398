package qualatro.dwh.clearsee.allot;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The namespace and name must match the port type in the WSDL, or the proxy from
 * QualaTro.getMyApplication will not bind.
 */
@WebService(targetNamespace = "allot.clearsee.dwh.qualatro", name = "MyApplication")
@XmlSeeAlso({ ObjectFactory.class})
public interface MyApplication {


    /**
     *
     * @param debug
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "get_server_rt_data", action = "get_server_rt_data")
    @WebResult(name = "get_server_rt_dataResult",
               targetNamespace = "allot.clearsee.dwh.qualatro")
    @RequestWrapper(localName = "get_server_rt_data",
                    targetNamespace = "allot.clearsee.dwh.qualatro",
                    className = "qualatro.dwh.clearsee.allot.GetServerRtData")
    @ResponseWrapper(localName = "get_server_rt_dataResponse",
                     targetNamespace = "allot.clearsee.dwh.qualatro",
                     className = "qualatro.dwh.clearsee.allot.GetServerRtDataResponse")
    String getServerRtData(

        @WebParam(name = "debug", targetNamespace = "allot.clearsee.dwh.qualatro")
        String debug);

    /**
     *
     * @param netunitList
     * @param periodEndKey
     * @param debug
     * @param sgList
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "get_server_rt_by_enforcer", action = "get_server_rt_by_enforcer")
    @WebResult(name = "get_server_rt_by_enforcerResult",
               targetNamespace = "allot.clearsee.dwh.qualatro")
    @RequestWrapper(localName = "get_server_rt_by_enforcer",
                    targetNamespace = "allot.clearsee.dwh.qualatro",
                    className = "qualatro.dwh.clearsee.allot.GetServerRtByEnforcer")
    @ResponseWrapper(localName = "get_server_rt_by_enforcerResponse",
                     targetNamespace = "allot.clearsee.dwh.qualatro",
                     className = "qualatro.dwh.clearsee.allot.GetServerRtByEnforcerResponse")
    String getServerRtByEnforcer(

        @WebParam(name = "period_end_key", targetNamespace = "allot.clearsee.dwh.qualatro")
        XMLGregorianCalendar periodEndKey,

        @WebParam(name = "sg_list", targetNamespace = "allot.clearsee.dwh.qualatro")
        SgList sgList,

        @WebParam(name = "netunit_list", targetNamespace = "allot.clearsee.dwh.qualatro")
        NetunitList netunitList,

        @WebParam(name = "debug", targetNamespace = "allot.clearsee.dwh.qualatro")
        String debug);

}
