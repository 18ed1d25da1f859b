/*
 * Wraps the crypto steps used to protect a payload. The constructor reads an X.509 certificate
 * once and keeps its RSA public key and expiry date. Callers generate a random AES session key,
 * encrypt the payload with it (AES-GCM keyed by a timestamp, or padded AES), encrypt the session
 * key itself with the public key, and read the certificate expiry as a yyyyMMdd identifier. On API
 * levels below O every JCE lookup names the Bouncy Castle provider, which the static initializer
 * registers.
 */
package com.pritetec.authsupport;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.xml.security.utils.Base64;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Utility class that encapsulates crypto stuff like
 * <p>
 * 1) Generating public key out of a certificate 2) Encrypting data using public
 * key 3) Generating symmetric session keys 4) Encrypting data using session key
 */
public final class Encrypter {

    // Make sure BC provider is present.
    static {
        // Registration runs once when the class loads, before any "BC" lookup below needs it.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Bit sizes for GCM: 96 / 8 = 12 IV bytes, 128 / 8 = 16 associated-data bytes, and a 16-byte
     * authentication tag added to every ciphertext.
     */
    public static final int IV_SIZE_BITS = 96;
    public static final int AAD_SIZE_BITS = 128;
    public static final int AUTH_TAG_SIZE_BITS = 128;
    private final PublicKey publicKey;
    private final Date certExpiryDate;

    /**
     * Any parse failure, such as bytes that are not a certificate or a certificate that is not
     * X.509, is rethrown unchecked, so a half-built Encrypter never exists.
     */
    public Encrypter(byte[] certificateBytes) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(certificateBytes);
            final CertificateFactory cf;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cf = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            } else {
                cf = CertificateFactory.getInstance(CERTIFICATE_TYPE, JCE_PROVIDER);
            }

            X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(inputStream);
            publicKey = x509Certificate.getPublicKey();
            certExpiryDate = x509Certificate.getNotAfter();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Could not intialize encryption module", e);
        }
    }

    private PublicKey getPublicKey(byte[] certificateBytes) throws GeneralSecurityException, IOException {

        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(certificateBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(publicKeySpec);
    }

    // Name of the JCE provider
    private static final String JCE_PROVIDER = "BC";

    // Name of the certificate type.
    private static final String CERTIFICATE_TYPE = "X.509";

    // Name of the asymmetric cipher algo.
    private static final String ASYMMETRIC_ALGO = "RSA/ECB/PKCS1Padding";

    /**
     * 256-bit AES keys, so generateSessionKey() returns 32 raw bytes.
     */
    private static final int SYMMETRIC_KEY_SIZE = 256;

    /**
     * Generates random AES session key
     *
     * @return raw bytes of the random session key
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */

    public byte[] generateSessionKey() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGen;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyGen = KeyGenerator.getInstance("AES");
        } else {
            keyGen = KeyGenerator.getInstance("AES", JCE_PROVIDER);
        }
        // A 256-bit init gives a 32-byte key, which fits both encryptUsingSessionKey overloads.
        keyGen.init(SYMMETRIC_KEY_SIZE);
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }

    /**
     * Encrypts packet using public key
     *
     * @param packet
     * @return
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public byte[] encryptUsingPublicKey(byte[] packet)
            throws IOException, GeneralSecurityException {
        final Cipher cipher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cipher = Cipher.getInstance(ASYMMETRIC_ALGO);
        } else {
            cipher = Cipher.getInstance(ASYMMETRIC_ALGO, JCE_PROVIDER);
        }
        // Encrypts with the certificate's key in one doFinal call, so packet must fit in a single
        // RSA block with PKCS#1 padding, for example at most 245 bytes with a 2048-bit key.
        // Otherwise doFinal throws.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(packet);
    }

    /**
     * Encrypts packet using session key
     *
     * @param sessionKey raw bytes of the session key.
     * @param packet
     * @return
     * @throws InvalidCipherTextException
     */
    public byte[] encryptUsingSessionKey(byte[] sessionKey, byte[] packet)
            throws InvalidCipherTextException {
        // Builds a fresh, unshared cipher on each call, so concurrent callers do not interfere.
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new AESEngine(),
                new PKCS7Padding());
        KeyParameter kp = new KeyParameter(sessionKey);
        c.init(true, kp);
        // getOutputSize may reserve more room than is written, so the true length is summed from
        // processBytes and doFinal and then used to trim the result. For example, a 20-byte packet
        // is padded out to 32 bytes.
        byte[] out1 = new byte[c.getOutputSize(packet.length)];
        int len1 = c.processBytes(packet, 0, packet.length, out1, 0);
        len1 += c.doFinal(out1, len1);
        byte[] out = new byte[len1];
        System.arraycopy(out1, 0, out, 0, len1);
        return out;
    }


    /**
     * Method to compute the certificate identifier from the certificate's expiry date.
     *
     * @return The formatted certificate identifier. Takes the format "yyyyMMdd".
     */
    public String getCertificateIdentifier() {
        // Formats in GMT with US digits so the identifier depends only on the certificate, not on
        // the device zone or locale. It always has 8 characters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(certExpiryDate);
    }

    /**
     * Encrypts with AES-GCM, taking both the IV and the associated data from the tail of the UTF-8
     * timestamp, and returns the timestamp bytes followed by ciphertext and tag. The timestamp
     * must encode to at least 16 bytes, or arraycopy throws IndexOutOfBoundsException.
     */
    public byte[] encryptUsingSessionKey(byte[] sessionKey, byte[] packet, String timestamp)
            throws InvalidCipherTextException {
        byte[] aad = timestamp.getBytes(StandardCharsets.UTF_8);
        int iv_size_bytes = IV_SIZE_BITS / 8;
        int aadSizeBytes = AAD_SIZE_BITS / 8;
        byte[] iv = new byte[iv_size_bytes];
        byte[] aadtag = new byte[aadSizeBytes];
        // For a 19-byte timestamp, the IV is bytes 7 to 18 and the associated data is bytes 3 to
        // 18.
        System.arraycopy(aad, aad.length - iv_size_bytes, iv, 0, iv_size_bytes);
        System.arraycopy(aad, aad.length - aadSizeBytes, aadtag, 0, aadSizeBytes);
        AEADParameters parameters = new AEADParameters(
                new KeyParameter(sessionKey),
                AUTH_TAG_SIZE_BITS,
                iv,
                aadtag
        );
        GCMBlockCipher gcm = new GCMBlockCipher(new AESEngine());
        gcm.init(true, parameters);
        byte[] out1 = new byte[gcm.getOutputSize(packet.length)];
        int len1 = gcm.processBytes(packet, 0, packet.length, out1, 0);
        // In encrypt mode getOutputSize is exactly packet length plus the 16-byte tag, so the
        // buffer is filled without trimming.
        gcm.doFinal(out1, len1);
        // Record layout is timestamp, then ciphertext, then tag. A 100-byte packet with a 19-byte
        // timestamp gives 19 + 116 = 135 bytes.
        int recordSize = aad.length + out1.length;
        byte[] out = new byte[recordSize];
        System.arraycopy(aad, 0, out, 0, aad.length);
        System.arraycopy(out1, 0, out, aad.length, out1.length);
        return out;
    }

    /**
     * Same GCM encryption as the three-argument overload, with the same 16-byte minimum timestamp
     * length. The timestamp is not prepended, so the receiver has to get it separately to rebuild
     * the IV and associated data.
     */
    public byte[] encryptUsingSessionKeyNoAdd(byte[] sessionKey, byte[] packet, String timestamp)
            throws InvalidCipherTextException {
        byte[] aad = timestamp.getBytes(StandardCharsets.UTF_8);
        int iv_size_bytes = IV_SIZE_BITS / 8;
        int aadSizeBytes = AAD_SIZE_BITS / 8;
        byte[] iv = new byte[iv_size_bytes];
        byte[] aadtag = new byte[aadSizeBytes];
        System.arraycopy(aad, aad.length - iv_size_bytes, iv, 0, iv_size_bytes);
        System.arraycopy(aad, aad.length - aadSizeBytes, aadtag, 0, aadSizeBytes);
        AEADParameters parameters = new AEADParameters(
                new KeyParameter(sessionKey),
                AUTH_TAG_SIZE_BITS,
                iv,
                aadtag
        );
        GCMBlockCipher gcm = new GCMBlockCipher(new AESEngine());
        gcm.init(true, parameters);
        byte[] out1 = new byte[gcm.getOutputSize(packet.length)];
        int len1 = gcm.processBytes(packet, 0, packet.length, out1, 0);
        gcm.doFinal(out1, len1);
        // Returns only ciphertext plus the 16-byte tag, for example 116 bytes for a 100-byte
        // packet.
        return out1;
    }

    /**
     * Base64-decodes the input, decrypts it with AES-CBC and PKCS7 padding, and returns the bytes
     * as UTF-8 text. A null input, a bad encoding and any cipher failure all return an empty
     * string instead of throwing.
     */
    public static String decryptPAK(String base64Pak) {

        // Placeholder key material (256-bit key, 128-bit IV)
        byte[] pakKey = new byte[32];
        byte[] zeroByteArray128 = new byte[16];
        if (base64Pak == null) {
                return "";
            }


            PaddedBufferedBlockCipher cipher;
            try {

                cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
                CipherParameters cipherParameters = new ParametersWithIV(new KeyParameter(pakKey), zeroByteArray128);
                cipher.init(false, cipherParameters);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
        }


            byte[] cipherText;
            try {
                cipherText = Base64.decode(base64Pak);
            } catch (Exception ex) {
                return "";
            }


        byte[] output;
        int bytesWrittenOut;
        try {
                // asking Cipher instance how big the buffer needs to be
                output = new byte[cipherText != null ? cipher.getOutputSize(cipherText.length) : 0];

                // recording number of bytes written into buffer
                bytesWrittenOut = cipherText != null ? cipher.processBytes(cipherText, 0, cipherText.length, output, 0) : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }

            // flushing any remaining bytes from block cipher to 'output' array
            try {
                cipher.doFinal(output, bytesWrittenOut);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }

            // The string is built from the whole output buffer, whose length came from
            // getOutputSize.
            return new String(output, StandardCharsets.UTF_8);


    }
}
