/*
 * Computes SHA-256 digests of byte arrays, or of strings taken as UTF-8, and returns the 32-byte
 * hash or null.
 */
package com.pritetec.registersdk;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static byte[] hash(String input) {
        // A null or empty string gives null rather than the digest of zero bytes, while an empty
        // byte array passed to the other overload is still hashed.
        return !TextUtils.isEmpty(input) ? hash(input.getBytes(StandardCharsets.UTF_8)) : null;
    }

    public static byte[] hash(byte[] input) {
        if(input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(input, 0, input.length);
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
