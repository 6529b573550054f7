/*
 * Builds a multipart body by hand over HttpURLConnection. The constructor fixes the target, file
 * name and description, and Send_Now streams the parts, then reads the whole reply into a string.
 * Connecting and reading block, so Send_Now has to run off the Android main thread.
 */
package quarolor.hymnapp;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file to the web service as a multipart/form-data POST: a "title" field with the
 * description and the file part "uploadedfile" under the name the server gave it.
 */
public class HttpFileUpload {

    private final String url;
    private final String fileName;
    private final String description;

    public HttpFileUpload(String url, String fileName, String description) {
        this.url = url;
        this.fileName = fileName;
        this.description = description;
    }

    /** Sends the stream; returns the server's answer, or null when the upload failed. */
    public String Send_Now(InputStream file) {
        // The boundary only has to be absent from the body. The time in milliseconds, as in
        // *****123*****, makes a clash with file bytes unlikely.
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Each part opens with -- and the boundary, and its headers end in a blank line (CRLF
            // CRLF) before the data.
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"title\"\r\n\r\n");
            dos.write(description.getBytes("UTF-8"));
            dos.writeBytes("\r\n--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"\r\n");
            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = file.read(buffer)) > 0; ) {
                dos.write(buffer, 0, n);
            }
            // The closing delimiter ends with --, which tells the server no parts follow.
            dos.writeBytes("\r\n--" + boundary + "--\r\n");
            dos.flush();
            dos.close();
            file.close();

            // The body must be fully written and closed before this call, which sends the request
            // and waits. A non-success status throws here, and the method returns null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The same buffer is reused to collect the reply.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HttpFileUpload", "upload failed", e);
            return null;
        }
    }
}
