// Stand-in for the NanoHTTPD 3 request method enum, with the RD service's own methods.
package org.nanohttpd.protocols.http.request;

public enum Method {
    /**
     * Has no PUT, DELETE or HEAD, unlike NanoHTTPD.
     */
    OPTIONS, GET, POST, RDSERVICE, DEVICEINFO, CAPTURE;

    /** The method of that exact name, or null when unknown. */
    public static Method lookup(String name) {
        for (Method m : values()) {
            if (m.name().equals(name)) {
                return m;
            }
        }
        return null;
    }
}
