/*
 * Four-valued strategy code with name-based text conversion.
 */
package com.pritetec.authsupport;

public enum MatchingStrategy {
    E,
    P,
    F,
    S;

    public String value() {
        return name();
    }

    public static MatchingStrategy fromValue(String v) {
        return valueOf(v);
    }
}
