/*
 * Names biometric record types; value() returns the constant name, and fromValue() parses it.
 */
package com.pritetec.authsupport;

public enum  BioMetricType {

    FMR,
    FIR,
    IIR,
    FID;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, throws IllegalArgumentException on an unknown name and
     * NullPointerException on null.
     */
    public static BioMetricType fromValue(String v) {
        return valueOf(v);
    }
}
