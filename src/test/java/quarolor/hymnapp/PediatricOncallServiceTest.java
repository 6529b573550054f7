package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class PediatricOncallServiceTest {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    @Test
    public void insertExpPostsSoapEnvelopeAndReturnsResponseText() throws Exception {
        String[] received = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-services/postexp.asmx", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("SOAPAction");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "<InsertExpResult>True</InsertExpResult>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        try {
            GlobalData.URLDomain = "http://127.0.0.1:" + server.getAddress().getPort();
            String response = new PediatricOncallService().InserExp("InsertExp", "Asha", "Teacher",
                    "asha@example.com", "Grace", "A kind word", "en");

            assertEquals("<InsertExpResult>True</InsertExpResult>", response);
            assertEquals("\"https://www.songbook.example/app-services/InsertExp\"", received[0]);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(received[1].getBytes(StandardCharsets.UTF_8)));
            String ns = "https://www.songbook.example/app-services/";
            Element header = (Element) envelope.getElementsByTagNameNS(SOAP, "Header").item(0);
            Element auth = (Element) header.getElementsByTagNameNS(ns, "AuthHeader").item(0);
            assertEquals("YOUR_USERNAME", auth.getElementsByTagNameNS(ns, "UserName").item(0).getTextContent());
            assertEquals("YOUR_PASSWORD", auth.getElementsByTagNameNS(ns, "Password").item(0).getTextContent());
            Element body = (Element) envelope.getElementsByTagNameNS(SOAP, "Body").item(0);
            Element call = (Element) body.getElementsByTagNameNS(ns, "InsertExp").item(0);
            String[][] properties = {{"name", "Asha"}, {"email", "asha@example.com"}, {"comments", "A kind word"},
                    {"title", "Grace"}, {"quali", "Teacher"}, {"language", "en"}, {"frmapp", "android"}};
            for (String[] property : properties) {
                assertEquals(property[1], call.getElementsByTagNameNS(ns, property[0]).item(0).getTextContent());
            }
        } finally {
            server.stop(0);
        }
    }
}
