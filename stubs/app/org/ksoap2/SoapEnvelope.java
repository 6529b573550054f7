/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served by Maven Central): a SOAP 1.1
 * envelope with header elements and one body object, written out as XML by toXml().
 */
package org.ksoap2;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;

import java.io.IOException;
import java.io.StringWriter;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    /** Writes the body object; subclasses know how to serialise it. */
    protected void writeBody(KXmlSerializer xml) throws IOException {
    }

    public String toXml() throws IOException {
        StringWriter out = new StringWriter();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out);
        xml.startDocument("utf-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xml.startTag(ENV, "Header");
            for (Element header : headerOut) {
                header.write(xml);
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        writeBody(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return out.toString();
    }
}
