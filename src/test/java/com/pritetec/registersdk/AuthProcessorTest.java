/*
 * Checks prepareAuaData by undoing its encryption with the matching private test key. prepare
 * builds one left-index FMR biometric and passes fixed ts, dih, otp and wadh values. The open
 * methods RSA-decrypt the session key, AES-GCM-decrypt the PID and check the encrypted SHA-256
 * hash; CaptureTest reuses them on live answers. Each test then looks for the collected values in
 * the XML or protobuf PID.
 */
package com.pritetec.registersdk;

import static org.junit.Assert.*;

import com.pritetec.authsupport.*;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthProcessorTest {
    static final String TS = "2026-12-16T10:00:00";
    static final byte[] BS = {1, 2, 3}, FMR = "finger-minutiae".getBytes();

    /**
     * sync picks the kind of session key and xml picks the PID encoding; the certificate is read
     * from the main assets.
     */
    AuthDataFromDeviceToAUA prepare(boolean sync, boolean xml, Demo demo) throws Exception {
        DeviceCollectedAuthData d = new DeviceCollectedAuthData();
        d.setBiometrics(List.of(new DeviceCollectedAuthData.BiometricData(
                BiometricPosition.LEFT_INDEX, BioMetricType.FMR, BS, FMR)));
        byte[] cert = Files.readAllBytes(Paths.get("src/main/assets/uidai_auth_prod.cer"));
        return new AuthProcessor().prepareAuaData(d, cert, sync, TS, "", demo, "DIH", 1, "123456", "WADH", xml, "M");
    }

    /** Decrypts the session key, then the PID; checks the hash; returns the PID bytes. */
    static byte[] open(AuthDataFromDeviceToAUA a) throws Exception {
        // The returned session key must be byte for byte the one in the key details.
        assertArrayEquals(a.getEncryptedSessionKey(), a.getSessionKeyDetails().getSkeyValue());
        // The encrypted PID starts with the ts in plain text.
        assertEquals(TS, new String(a.getEncryptedPid(), 0, TS.length()));
        return open(a.getEncryptedSessionKey(), a.getEncryptedPid(), a.getEncryptedHmac());
    }

    /** The same for a PidData's Skey, Data and Hmac: the record starts with its ts. */
    static byte[] open(byte[] encryptedSkey, byte[] record, byte[] hmac) throws Exception {
        PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Files.readAllBytes(Paths.get("src/test/resources/uidai_auth_encrypt.key.der"))));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pk);
        byte[] skey = rsa.doFinal(encryptedSkey);
        // Assumes the record's ts has the length of TS, 19 characters; the rest is GCM ciphertext
        // with its tag.
        byte[] ts = Arrays.copyOf(record, TS.length());
        byte[] pid = gcm(skey, ts, Arrays.copyOfRange(record, ts.length, record.length));
        // The Hmac decrypts with the same key and ts to the SHA-256 of the plain PID.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(pid), gcm(skey, ts, hmac));
        return pid;
    }

    /**
     * The IV is the last 12 bytes of ts and the AAD the last 16, with a 128-bit tag; for a 19-byte
     * ts these are bytes 7–18 and 3–18.
     */
    static byte[] gcm(byte[] key, byte[] ts, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(ts, ts.length - 12, ts.length)));
        c.updateAAD(Arrays.copyOfRange(ts, ts.length - 16, ts.length));
        return c.doFinal(data);
    }

    @Test
    public void xmlPidDecryptsToCollectedData() throws Exception {
        AuthDataFromDeviceToAUA a = prepare(false, true, null);
        // Without sync, the key kind is NORMAL.
        assertEquals(SessionKeyDetails.Kind.NORMAL, a.getSessionKeyDetails().getKind());
        String pid = new String(open(a));
        Base64.Encoder b64 = Base64.getEncoder();
        assertTrue(pid, pid.contains("ts=\"" + TS + "\""));
        assertTrue(pid, pid.contains("<Bios dih=\"DIH\"><Bio bs=\"" + b64.encodeToString(BS)
                + "\" posh=\"LEFT_INDEX\" type=\"FMR\">" + b64.encodeToString(FMR) + "</Bio></Bios>"));
        assertTrue(pid, pid.contains("<Pv otp=\"123456\"/>"));
    }

    @Test
    public void protoPidDecryptsToCollectedData() throws Exception {
        Pi pi = new Pi();
        pi.setName("Asha");
        pi.setGender(Gender.F);
        Demo demo = new Demo();
        demo.setPi(pi);
        PidProto.Pid p = PidProto.Pid.parseFrom(open(prepare(false, false, demo)));
        // ver 2.0 is not among prepare's arguments, so it comes from the processor itself.
        assertEquals(TS + "|2.0|WADH|123456|DIH", String.join("|", p.getTs(), p.getVer(), p.getWadh(), p.getOtp(), p.getBios().getDih()));
        PidProto.Bio bio = p.getBios().getBio(0);
        assertEquals("FMR LEFT_INDEX", bio.getType() + " " + bio.getPosh());
        assertArrayEquals(BS, bio.getBs().toByteArray());
        assertArrayEquals(FMR, bio.getContent().toByteArray());
        assertEquals("Asha F", p.getDemo().getPi().getName() + " " + p.getDemo().getPi().getGender());
    }

    @Test
    public void synchronizedKeyIsInitialised() throws Exception {
        AuthDataFromDeviceToAUA a = prepare(true, true, null);
        SessionKeyDetails s = a.getSessionKeyDetails();
        assertEquals(SessionKeyDetails.Kind.INIT_SYNCHRONIZED, s.getKind());
        // fromString throws on a malformed identifier, which fails the test.
        UUID.fromString(s.getKeyIdentifier());
        assertTrue(new String(open(a)).contains(Base64.getEncoder().encodeToString(FMR)));
    }
}
