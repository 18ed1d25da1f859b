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
 * SharedPreferences. All of them are keyed by the serial number set through FileStoreCreator.
 */
class   AcplFileStore {
    private String X509_certi;
    private final String filepath;
    private String deviceSerialNo = "";
    private byte[] devGuidBytes = null;
    private final SharedPreferences sharedPrefscheck;
    private String SupprotUpto = "";


    AcplFileStore(SharedPreferences sharedPrsfs, String FILEPATH) {
        sharedPrefscheck = sharedPrsfs;
        filepath = FILEPATH;
    }

    /**
     * Call this before createFileStore or readFromFileSystem. Otherwise the serial stays "" and
     * file names and keys carry no serial.
     */
    void FileStoreCreator(String Sr_no) {
        try {
            this.deviceSerialNo = Sr_no;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void createFileStore(String x509_certi, byte[] devguid, String sCertificateIdentifier, String _SupportUpto) {

        try {
            // Only the first character of the identifier goes into the file name: "P1" with serial
            // "123" gives "P123.pcrt". A null identifier throws, and the exception is caught.
            if (sCertificateIdentifier.length() > 1)
                sCertificateIdentifier = sCertificateIdentifier.substring(0, 1);


            // The certificate arrives in base64 and is stored decoded. readFromFileSystem
            // re-encodes it without line wraps.
            byte[] byteserqbd = Base64.decode(x509_certi, Base64.DEFAULT);
            String fileName = sCertificateIdentifier + this.deviceSerialNo
            + ".pcrt";
            File eqbdkycFile = new File(this.filepath + File.separator
                                                + fileName);

            // An existing file is overwritten. If the file cannot be created, nothing is stored,
            // including the preferences.
            if (!eqbdkycFile.exists() && !eqbdkycFile.createNewFile()) {
                return;
            }
            OutputStream osstatedegreerq_bd = new BufferedOutputStream(
                    new FileOutputStream(eqbdkycFile));
            osstatedegreerq_bd.write(byteserqbd);
            osstatedegreerq_bd.close();
            // The GUID is stored as an ASCII string and read back with getBytes, so only ASCII
            // bytes round-trip.
            String stogre_devid_ascii = new String(devguid, StandardCharsets.US_ASCII);
            SharedPreferences.Editor editor = this.sharedPrefscheck.edit();
            editor.putString("DevID" + this.deviceSerialNo,
                    stogre_devid_ascii);
            if (_SupportUpto == null) {
                _SupportUpto = "";
            }
            editor.putString("SupportUpto" + this.deviceSerialNo,
                    _SupportUpto);

            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the certificate file exists, the read returns at least one byte, and
     * a non-empty GUID is stored for this serial.
     */
    boolean readFromFileSystem(String sCertificateIdentifier) {
        try {
            if (sCertificateIdentifier.length() > 1)
                sCertificateIdentifier = sCertificateIdentifier.substring(0, 1);
            // Replaced with 36 zero bytes first, so after this call getDeviceGuid is non-null even
            // when the method returns false.
            this.devGuidBytes = new byte[36];
            String check_file_name = sCertificateIdentifier + this.deviceSerialNo + ".pcrt";
            File kycfile_c = new File(this.filepath + File.separator + check_file_name);
            if (kycfile_c.exists()) {
                InputStream isDegrRqBd_c = new BufferedInputStream(
                        new FileInputStream(kycfile_c));
                byte[] byteReceiveRqBD_c = new byte[isDegrRqBd_c.available()];
                int readreqbdstatedegr = isDegrRqBd_c.read(byteReceiveRqBD_c);
                isDegrRqBd_c.close();

                // A zero-length file gives a zero-length buffer, which makes read return 0.
                if (readreqbdstatedegr == 0)
                    return false;
                String x509_certi_local_store = Base64.encodeToString(
                        byteReceiveRqBD_c, Base64.NO_WRAP);
                if (x509_certi_local_store != null) {
                    this.X509_certi = x509_certi_local_store;
                }


                String stogre_devid_ascii = this.sharedPrefscheck.getString("DevID"
                        + this.deviceSerialNo, "");

                if (stogre_devid_ascii.length() == 0) {
                    return false;
                } else {
                    this.devGuidBytes = stogre_devid_ascii
                            .getBytes(StandardCharsets.US_ASCII);
                }

                stogre_devid_ascii = this.sharedPrefscheck.getString(
                        "SupportUpto" + this.deviceSerialNo, "");

                // A missing support value is kept as "", never null.
                if (stogre_devid_ascii.length() == 0) {
                    this.SupprotUpto = "";
                } else {
                    this.SupprotUpto = stogre_devid_ascii;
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

    String getSupprotUpto() {
        return this.SupprotUpto;
    }
}
