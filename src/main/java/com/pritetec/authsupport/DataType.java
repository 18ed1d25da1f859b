/*
 * Two-valued type tag with name-based text conversion.
 */
package com.pritetec.authsupport;

public enum DataType {
    X,
    P;

    public String value() {
        return name();
    }

    public static DataType fromValue(String v) {
        return valueOf(v);
    }
}
