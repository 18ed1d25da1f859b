/*
 * Persists and restores one device's registration material on local storage: createFileStore
 * writes the certificate as raw bytes to a file in the given directory and puts the GUID and
 * support-until text into preferences, and readFromFileSystem loads them back into fields that the
 * three getters expose. setDeviceSerialNo has to run before either call, because the serial number
 * is part of the file name and of both preference keys. The getters return whatever the latest
 * read set.
 */
package com.pritetec.registersdk;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the device certificate in a file, and the device GUID and support-until value in
 * SharedPreferences. All of them are keyed by the serial number set through setDeviceSerialNo.
 */
class   AcplFileStore {
    /**
     * Base64 text of the certificate, null until a non-empty certificate file has been read; it is
     * set even when that read then returns false for a missing GUID.
     */
    private String X509_certi;
    private final String filepath;
    /**
     * With the default empty serial, names hold only the identifier letter, such as "A.pcrt" and
     * "DevID".
     */
    private String deviceSerialNo = "";
    private byte[] devGuidBytes = null;
    private final SharedPreferences sharedPrefs;
    private String supportUpto = "";


    AcplFileStore(SharedPreferences prefs, String filesDir) {
        sharedPrefs = prefs;
        filepath = filesDir;
    }

    void setDeviceSerialNo(String serialNo) {
        try {
            this.deviceSerialNo = serialNo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void createFileStore(String x509_certi, byte[] devguid, String sCertificateIdentifier, String _SupportUpto) {

        try {
            // Only the first character of the identifier is used; e.g. identifier "AB" with serial
            // "123" names the file "A123.pcrt". A null identifier throws, is caught below and
            // nothing is stored.
            if (sCertificateIdentifier.length() > 1)
                sCertificateIdentifier = sCertificateIdentifier.substring(0, 1);


            // The certificate arrives as Base64 and is written as decoded binary, overwriting any
            // existing file.
            byte[] certBytes = Base64.decode(x509_certi, Base64.DEFAULT);
            String fileName = sCertificateIdentifier + this.deviceSerialNo
            + ".pcrt";
            File certFile = new File(this.filepath + File.separator
                                                + fileName);

            if (!certFile.exists() && !certFile.createNewFile()) {
                return;
            }
            OutputStream certOut = new BufferedOutputStream(
                    new FileOutputStream(certFile));
            certOut.write(certBytes);
            certOut.close();
            // The GUID bytes are kept as a US-ASCII string that readFromFileSystem turns back into
            // bytes; if devguid is null, the certificate file has already been written but no
            // preference is saved.
            String guidAscii = new String(devguid, StandardCharsets.US_ASCII);
            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            editor.putString("DevID" + this.deviceSerialNo,
                    guidAscii);
            if (_SupportUpto == null) {
                _SupportUpto = "";
            }
            editor.putString("SupportUpto" + this.deviceSerialNo,
                    _SupportUpto);

            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the certificate file exists, is non-empty and a DevID entry exists; a
     * missing SupportUpto entry just leaves supportUpto empty.
     */
    boolean readFromFileSystem(String sCertificateIdentifier) {
        try {
            if (sCertificateIdentifier.length() > 1)
                sCertificateIdentifier = sCertificateIdentifier.substring(0, 1);
            this.devGuidBytes = new byte[36];
            String fileName = sCertificateIdentifier + this.deviceSerialNo + ".pcrt";
            File certFile = new File(this.filepath + File.separator + fileName);
            if (certFile.exists()) {
                InputStream certIn = new BufferedInputStream(
                        new FileInputStream(certFile));
                byte[] certBytes = new byte[certIn.available()];
                int bytesRead = certIn.read(certBytes);
                certIn.close();

                // An empty file reads 0 bytes into a zero-length array, so an empty certificate
                // file counts as not stored.
                if (bytesRead == 0)
                    return false;
                // Re-encoded with NO_WRAP, so getX509_certi returns single-line Base64 even if the
                // original input had line breaks.
                String storedCert = Base64.encodeToString(
                        certBytes, Base64.NO_WRAP);
                if (storedCert != null) {
                    this.X509_certi = storedCert;
                }


                String storedValue = this.sharedPrefs.getString("DevID"
                        + this.deviceSerialNo, "");

                if (storedValue.length() == 0) {
                    return false;
                } else {
                    this.devGuidBytes = storedValue
                            .getBytes(StandardCharsets.US_ASCII);
                }

                storedValue = this.sharedPrefs.getString(
                        "SupportUpto" + this.deviceSerialNo, "");

                if (storedValue.length() == 0) {
                    this.supportUpto = "";
                } else {
                    this.supportUpto = storedValue;
                }
            }
            else{
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    String getX509_certi() {
        return this.X509_certi;
    }

    byte[] getDeviceGuid() {
        return this.devGuidBytes;
    }

    String getSupportUpto() {
        return this.supportUpto;
    }
}
