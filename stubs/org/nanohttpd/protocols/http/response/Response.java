// Stand-in for the NanoHTTPD 3 response: status, MIME type, added headers and a body stream,
// written back as an HTTP/1.1 response whose Content-Length counts the bytes actually sent.
package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    private final Status status;
    private String mimeType;
    private InputStream data;
    private final Map<String, String> headers = new LinkedHashMap<>();

    private Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    /** totalBytes is not trusted: the whole stream is sent. */
    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data);
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(status, mimeType,
                txt == null ? null : new ByteArrayInputStream(txt.getBytes(StandardCharsets.UTF_8)));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** length is not trusted: the whole stream is sent. */
    public void setData(InputStream data, long length) {
        this.data = data;
    }

    /** Writes the response; the server closes the connection afterwards. */
    public void send(OutputStream out) throws IOException {
        byte[] body = data == null ? new byte[0] : data.readAllBytes();
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status.code).append(' ').append(status.text).append("\r\n");
        if (mimeType != null) {
            sb.append("Content-Type: ").append(mimeType).append("\r\n");
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            String n = h.getKey();
            // Content-Length, Connection and Content-Type set through addHeader are dropped in
            // this stub, while NanoHTTPD sends added headers in place of its own.
            if (!n.equalsIgnoreCase("Content-Length") && !n.equalsIgnoreCase("Connection")
                    && !n.equalsIgnoreCase("Content-Type")) {
                sb.append(n).append(": ").append(h.getValue()).append("\r\n");
            }
        }
        sb.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
