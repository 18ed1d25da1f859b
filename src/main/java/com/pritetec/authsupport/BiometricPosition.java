/*
 * Lists the body positions a biometric sample can come from, including UNKNOWN and FACE, with
 * name-based text conversion in both directions.
 */
package com.pritetec.authsupport;

public enum BiometricPosition {

    LEFT_IRIS, //	Left iris
    RIGHT_IRIS, //	Right iris
    LEFT_INDEX, //	Left index finger
    LEFT_LITTLE, //	Left little finger
    LEFT_MIDDLE, //	Left middle finger
    LEFT_RING, //	Left ring finger
    LEFT_THUMB, //	Left thumb
    RIGHT_INDEX, //	Right index finger
    RIGHT_LITTLE, //	Right little finger
    RIGHT_MIDDLE, //	Right middle finger
    RIGHT_RING, //	Right ring finger
    RIGHT_THUMB, //	Right thumb
    UNKNOWN, //	Position not known
    FACE // Face
    ;

    public String value() {
        return name();
    }

    /**
     * Parsing uses the exact constant name, so "LEFT_IRIS" works but "left_iris" throws
     * IllegalArgumentException.
     */
    public static BiometricPosition fromValue(String v) {
        return valueOf(v);
    }
}
