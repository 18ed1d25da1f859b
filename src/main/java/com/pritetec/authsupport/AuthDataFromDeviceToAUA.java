package com.pritetec.authsupport;

public class AuthDataFromDeviceToAUA {
    private final byte[] encryptedPid;
    private final byte[] encrytpedHmac;
    private final String certificateIdentifier;
    private final DataType dataType;
    private final byte[] encrytoedsessionki;
    private final SessionKeyDetails sessionKeyDetails;

    public AuthDataFromDeviceToAUA(SessionKeyDetails sessionKeyDetails, byte[] encryptedPid,
                                   byte[] encrytpedHmac, String certificateIdentifier,
                                   DataType dataType, byte[] encrytoedsessionki) {
        this.encryptedPid = encryptedPid;
        this.encrytpedHmac = encrytpedHmac;
        this.certificateIdentifier = certificateIdentifier;
        this.dataType = dataType;
        this.encrytoedsessionki = encrytoedsessionki;
        this.sessionKeyDetails = sessionKeyDetails;
    }

    public byte[] getEncryptedPid() {
        return encryptedPid;
    }

    public byte[] getEncrytpedHmac() {
        return encrytpedHmac;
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

    public byte[] getEncrytoedsessionki() {
        return encrytoedsessionki;
    }
}
