/*
 * Builds the whole request body in memory. The constructor opens the connection and fixes the
 * boundary, each added field or file appends one part to the buffer, and finish() closes the body,
 * sends it in one write and reads the reply. Nothing reaches the network until finish(), so every
 * added file is held in memory at once, and each instance serves one request.
 */
package mv.rapidrecharge.rapidrecharge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends form fields and files as one multipart/form-data POST, and reads the reply's lines.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    /**
     * Based on the current time, so the boundary differs per instance; it must not occur inside
     * any part's content.
     */
    private final String boundary = "----RapidRecharge" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection httpConn;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * Must be called before finish(), because request headers can no longer be set once the
     * connection has been opened.
     */
    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the extension, for example "photo.png" gives image/png; unknown names fall
        // back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_FEED + LINE_FEED);
        InputStream in = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int read;
        // File bytes go straight into the buffer in chunks of up to 4096 bytes, with no charset
        // conversion.
        while ((read = in.read(buffer)) != -1)
            body.write(buffer, 0, read);
        in.close();
        write(LINE_FEED);
    }

    public List<String> finish() throws IOException {
        // The closing delimiter is the boundary followed by two dashes, and without it the server
        // cannot tell where the last part ends.
        write("--" + boundary + "--" + LINE_FEED);
        OutputStream out = httpConn.getOutputStream();
        body.writeTo(out);
        out.close();

        int status = httpConn.getResponseCode();
        // Any status other than 200 throws before the reply is read, so callers get either all the
        // lines or an exception.
        if (status != HttpURLConnection.HTTP_OK)
            throw new IOException("Server returned non-OK status: " + status);

        List<String> response = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null)
            response.add(line);
        reader.close();
        httpConn.disconnect();
        return response;
    }

    private void write(String text) throws IOException {
        // All part headers and text values are encoded in the charset given to the constructor,
        // the same charset used to decode the reply.
        body.write(text.getBytes(charset));
    }
}
