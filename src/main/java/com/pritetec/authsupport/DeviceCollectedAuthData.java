/*
 * Serializable container for the data a device collects: a list of BiometricData samples, a
 * position and type kept as plain strings, and a DataType tag. The nested BiometricData keeps each
 * sample's position, type and two byte arrays.
 */
package com.pritetec.authsupport;

import java.io.Serializable;
import java.util.List;

public class DeviceCollectedAuthData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable as long as the field layout stays
     * compatible, and it has to change when that layout changes incompatibly.
     */
    private static final long serialVersionUID = -969857695481409943L;
    private List<BiometricData> biometrics;
    private String biometricPosition;
    private String biometricType;

    private DataType pidType;

    public List<BiometricData> getBiometrics() {
        return biometrics;
    }

    public void setBiometrics(List<BiometricData> biometrics) {
        this.biometrics = biometrics;
    }

    /**
     * Package-private, unlike the other getters, so only classes in this package can read the
     * position string.
     */
    String getBiometricPosition() {
        return biometricPosition;
    }

    public void setBiometricPosition(String biometricPosition) {
        this.biometricPosition = biometricPosition;
    }

    public String getBiometricType() {
        return biometricType;
    }

    public void setBiometricType(String biometricType) {
        this.biometricType = biometricType;
    }

    public void setPidType(DataType pidType) {
        this.pidType = pidType;
    }

    public DataType getPidType() {
        return pidType;
    }

    /**
     * Static nested class, so instances do not hold a reference to an outer
     * DeviceCollectedAuthData. It is not declared Serializable, which matters when serializing an
     * outer object that holds a non-empty list.
     */
    public static class BiometricData {

        public BiometricData(BiometricPosition position, BioMetricType type, byte[] bs, byte[] biometricContent) {
            this.position = position;
            this.type = type;
            this.bs = bs;
            this.biometricContent = biometricContent;
        }

        public byte[] getBs() {
            return bs;
        }

        public byte[] getBiometricContent() {
            return biometricContent;
        }

        BiometricPosition position;
        BioMetricType type;

        public BiometricPosition getPosition() {
            return position;
        }

        public BioMetricType getType() {
            return type;
        }

        byte[] bs;
        byte[] biometricContent;

        /**
         * Prints only the position and throws NullPointerException when the sample was built with
         * a null position.
         */
        @Override
        public String toString() {
            return position.toString();
        }


    }


}
