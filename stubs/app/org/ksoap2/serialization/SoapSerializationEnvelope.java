/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served by Maven Central):
 * serialises a SoapObject body; with dotNet its properties take the method's namespace, as
 * .NET services expect.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(KXmlSerializer xml) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        xml.setPrefix("", body.namespace);
        xml.startTag(body.namespace, body.name);
        String propertyNamespace = dotNet ? body.namespace : "";
        for (String[] property : body.properties) {
            xml.startTag(propertyNamespace, property[0]);
            xml.text(property[1]);
            xml.endTag(propertyNamespace, property[0]);
        }
        xml.endTag(body.namespace, body.name);
    }
}
