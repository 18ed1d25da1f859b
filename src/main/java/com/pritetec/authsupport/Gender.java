/*
 * Three-valued gender code with name-based text conversion.
 */
package com.pritetec.authsupport;

public enum Gender {

    M,
    F,
    T;

    public String value() {
        return name();
    }

    public static Gender fromValue(String v) {
        return valueOf(v);
    }
}
