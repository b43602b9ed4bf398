/*
 * Builds the JAX-WS client service for the allot.clearsee.dwh.qualatro namespace and hands out
 * MyApplication proxies. A static block resolves the default WSDL URL once, when the class loads.
 * Constructors either use that default or a caller-supplied URL, and pass an optional service
 * QName and features straight to Service. getMyApplication asks Service.getPort for the port named
 * by the MyApplication QName, typed to the MyApplication interface.
 */
package qualatro.dwh.clearsee.allot;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "QualaTro",
                  wsdlLocation = "file:/C://Tasks//ClearSee.wsdl",
                  targetNamespace = "allot.clearsee.dwh.qualatro")
public class QualaTro extends Service {

    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("allot.clearsee.dwh.qualatro", "QualaTro");
    /**
     * The field and the interface share the name MyApplication; in getPort the bare name means
     * this QName and MyApplication.class means the interface.
     */
    public final static QName MyApplication = new QName("allot.clearsee.dwh.qualatro", "MyApplication");
    static {
        // If the URL cannot be parsed, the exception is only logged and WSDL_LOCATION stays null,
        // which the constructors without a URL then hand to Service.
        URL url = null;
        try {
            url = new URL("file:/C://Tasks//ClearSee.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(QualaTro.class.getName())
                  .log(Level.INFO,
                       "Can not initialize the default wsdl from {0}", "file:/C://Tasks//ClearSee.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public QualaTro(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public QualaTro(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public QualaTro() {
        super(WSDL_LOCATION, SERVICE);
    }

    public QualaTro(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public QualaTro(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public QualaTro(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns MyApplication
     */
    @WebEndpoint(name = "MyApplication")
    public MyApplication getMyApplication() {
        return super.getPort(MyApplication, MyApplication.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns MyApplication
     */
    @WebEndpoint(name = "MyApplication")
    public MyApplication getMyApplication(WebServiceFeature ... features) {
        return super.getPort(MyApplication, MyApplication.class, features);
    }

}
