// Stand-in for the NanoHTTPD 3 response status enum: the codes this project answers with.
package org.nanohttpd.protocols.http.response;

public enum Status {
    OK(200, "OK"),
    BAD_REQUEST(400, "Bad Request"),
    /**
     * Holds far fewer codes than NanoHTTPD's Status.
     */
    INTERNAL_ERROR(500, "Internal Server Error");

    final int code;
    final String text;

    Status(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
