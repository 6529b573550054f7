/*
 * Stand-in for ksoap2's AndroidHttpTransport (ksoap2-android is not served by Maven Central):
 * POSTs the envelope as SOAP 1.1 to the URL and keeps the response text in responseDump.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {
    /**
     * Ignored here: this stub fills responseDump on every call, whereas ksoap2 fills it only when
     * debug is true.
     */
    public boolean debug;
    public String responseDump;
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(request);
        }
        int status = connection.getResponseCode();
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (is != null) {
            try (InputStream in = is) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
        }
        // Unlike ksoap2, the answer is kept only as text and is not parsed into the envelope.
        responseDump = body.toString("UTF-8");
        connection.disconnect();
        if (status >= 400) {
            throw new IOException("HTTP " + status + ": " + responseDump);
        }
    }
}
