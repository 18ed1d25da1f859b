// Stand-in for the NanoHTTPD 3 server base: a small HTTP/1.1 server on 127.0.0.1, one thread per
// connection, one request and response per connection; unknown methods get 400 without serve().
package org.nanohttpd.protocols.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

public abstract class NanoHTTPD {
    private final int port;
    private volatile ServerSocket serverSocket;

    public NanoHTTPD(int port) {
        this.port = port;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = ss;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    // Accepted sockets get no read timeout in this stub, unlike NanoHTTPD, which
                    // applies a five-second one by default.
                    Thread t = new Thread(() -> handle(s), "httpd-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // socket closed by stop(), or a failed accept
                }
            }
        }, "httpd-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                // Only the listening socket is closed here; NanoHTTPD's stop() also closes open
                // connections and waits for its listener thread.
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = String.valueOf(readLine(in)).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) {
                    headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
                }
            }
            Method method = requestLine.length >= 2 ? Method.lookup(requestLine[0]) : null;
            Response r;
            if (method == null) {
                r = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Bad Request");
            } else {
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                int length = 0;
                try {
                    length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                } catch (NumberFormatException ignored) {
                }
                // The body is read in full before serve() runs, and its size comes from
                // Content-Length; a missing, negative or unparsable value gives an empty body;
                // NanoHTTPD reads the body only when the handler asks for it.
                InputStream body = new ByteArrayInputStream(in.readNBytes(Math.max(length, 0)));
                String path = requestLine[1];
                String uri = path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path;
                try {
                    r = serve(new Session(method, uri, headers, body));
                } catch (Exception e) {
                    r = null;
                }
                if (r == null) {
                    r = Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
                }
            }
            r.send(socket.getOutputStream());
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** One line in ISO-8859-1 without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static final class Session implements IHTTPSession {
        private final Method method;
        private final String uri;
        private final Map<String, String> headers;
        private final InputStream body;

        Session(Method method, String uri, Map<String, String> headers, InputStream body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        @Override public Method getMethod() { return method; }
        @Override public String getUri() { return uri; }
        @Override public Map<String, String> getHeaders() { return headers; }
        @Override public InputStream getInputStream() { return body; }
    }
}
