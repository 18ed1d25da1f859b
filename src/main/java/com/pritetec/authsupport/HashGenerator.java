/*
 * Computes SHA-256 digests, using the Bouncy Castle provider on API levels below O.
 */
package com.pritetec.authsupport;

import android.os.Build;

import java.security.MessageDigest;

public class HashGenerator {



    /**
     * Returns a 32-byte digest, or null after printing the stack trace if the lookup or digest
     * fails, so callers must check for null. A null data argument also ends up in that null path.
     */
    public byte[] generateSha256Hash(byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest sha256;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sha256 = MessageDigest.getInstance("SHA-256");
            } else {
                sha256 = MessageDigest
                        .getInstance("SHA-256", "BC");
            }
            // A fresh instance is fetched on every call, so reset only clears state that has not
            // been used.
            sha256.reset();
            digest = sha256.digest(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }
}
