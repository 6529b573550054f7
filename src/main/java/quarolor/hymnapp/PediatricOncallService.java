/*
 * Sends name, qualification, email, title, comments and language to a SOAP web service and returns
 * the raw response text. InserExp stores the request and SOAP action in fields. It then calls
 * SetEnvelope_Exp, which wraps that request in a SOAP 1.1 envelope with an AuthHeader and creates
 * the HTTP transport, and then InserExp makes the call. Each call rewrites these shared fields, so
 * one instance serves one call at a time.
 */
package quarolor.hymnapp;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class PediatricOncallService
{
    /**
     * Namespace used for the request, the header elements and the prefix of the SOAP action.
     */
    String namespace_bhaj_url="https://www.songbook.example/app-services/";
    String postexp_url=GlobalData.URLDomain + "/app-services/postexp.asmx";
    SoapObject  request = null;
    SoapSerializationEnvelope envelope;
    AndroidHttpTransport androidHttpTransport;
    String SOAP_ACTION ;
    PediatricOncallService(){}

    /**
     * Builds AuthHeader with UserName and Password child elements, each in the service namespace.
     */
    private Element buildAuthHeader()
    {
        Element header = new Element().createElement(namespace_bhaj_url, "AuthHeader");
        Element userName = new Element().createElement(namespace_bhaj_url, "UserName");
        userName.addChild(Node.TEXT, "YOUR_USERNAME");
        header.addChild(Node.ELEMENT, userName);
        Element password = new Element().createElement(namespace_bhaj_url, "Password");
        password.addChild(Node.TEXT, "YOUR_PASSWORD");
        header.addChild(Node.ELEMENT, password);
        return header;
    }
    /**
     * Must run after request is set, because setOutputSoapObject takes the current request; a
     * failure here is only printed, leaving the previous or null envelope and transport for the
     * call.
     */
    protected void SetEnvelope_Exp()
    {
        try
        {
            envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 write the request in the form that .NET web services
            // expect.
            envelope.dotNet = true;
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new AndroidHttpTransport(postexp_url);
            // debug must be on for responseDump to hold the raw reply that InserExp returns.
            androidHttpTransport.debug = true;
        }
        catch (Exception e)
        {
            System.out.println("Soap Exception---->>>"+e.toString());
        }
    }
    /**
     * Returns the raw response XML on success or the exception's text on any failure, so callers
     * can tell them apart only by content, e.g. a response dump versus
     * "java.net.UnknownHostException: ...".
     */
    public String InserExp(String MethodName,String name,String quali,String email,String title,String comments,String language)
    {
        try
        {
            // The SOAP action is the namespace plus the method name, so MethodName must match an
            // operation of postexp.asmx.
            SOAP_ACTION = namespace_bhaj_url + MethodName;
            request = new SoapObject(namespace_bhaj_url, MethodName);
            request.addProperty("name", name);
            request.addProperty("email", email);
            request.addProperty("comments",comments);
            request.addProperty("title",title);
            request.addProperty("quali",quali);
            request.addProperty("language",language);
            // Every request is marked with frmapp "android" in addition to the caller's fields.
            request.addProperty("frmapp","android");
            SetEnvelope_Exp();
            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String responseDump=androidHttpTransport.responseDump;
                Log.d("soap response",responseDump);
                return responseDump;
            } catch (Exception e)
            {
                e.fillInStackTrace();
                return e.toString();
            }
        } catch (Exception e)
        {
            return e.toString();
        }
    }
}
