// Stand-in for the NanoHTTPD 3 request session: one parsed HTTP request as seen by serve().
package org.nanohttpd.protocols.http;

import java.io.InputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;

/**
 * Has no parseBody, parameters or cookies, unlike NanoHTTPD.
 */
public interface IHTTPSession {
    Method getMethod();

    /** Request path without the query string. */
    String getUri();

    /** Header names are lower-cased. */
    Map<String, String> getHeaders();

    /** The request body, already read in full; available() gives the bytes not yet read. */
    InputStream getInputStream();
}
