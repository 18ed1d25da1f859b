/*
 * Carries one encrypted authentication payload, built in a single constructor call and then read
 * through getters. Fields are final, but the getters hand back the same array references that were
 * passed in, so callers can still change the bytes.
 */
package com.pritetec.authsupport;

public class AuthDataFromDeviceToAUA {
    private final byte[] encryptedPid;
    private final byte[] encryptedHmac;
    private final String certificateIdentifier;
    private final DataType dataType;
    private final byte[] encryptedSessionKey;
    private final SessionKeyDetails sessionKeyDetails;

    /**
     * The first parameter is sessionKeyDetails, which is not the order the fields are declared in,
     * so check the argument order when adding or moving parameters.
     */
    public AuthDataFromDeviceToAUA(SessionKeyDetails sessionKeyDetails, byte[] encryptedPid,
                                   byte[] encryptedHmac, String certificateIdentifier,
                                   DataType dataType, byte[] encryptedSessionKey) {
        this.encryptedPid = encryptedPid;
        this.encryptedHmac = encryptedHmac;
        this.certificateIdentifier = certificateIdentifier;
        this.dataType = dataType;
        this.encryptedSessionKey = encryptedSessionKey;
        this.sessionKeyDetails = sessionKeyDetails;
    }

    public byte[] getEncryptedPid() {
        return encryptedPid;
    }

    public byte[] getEncryptedHmac() {
        return encryptedHmac;
    }

    public String getCertificateIdentifier() {
        return certificateIdentifier;
    }

    public DataType getDataType() {
        return dataType;
    }

    public SessionKeyDetails getSessionKeyDetails() {
        return sessionKeyDetails;
    }

    public byte[] getEncryptedSessionKey() {
        return encryptedSessionKey;
    }
}
