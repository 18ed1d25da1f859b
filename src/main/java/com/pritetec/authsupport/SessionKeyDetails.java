/*
 * Immutable record of the session-key form a request carries. It is created only through the three
 * factory methods, which fix the Kind and decide whether a key identifier is present. MainActivity
 * Base64-encodes getSkeyValue into the Skey element.
 */
package com.pritetec.authsupport;

/**
 * What the Skey element of a request carries: the session key encrypted with the certificate's
 * public key, or, for a synchronized key, its identifier and the bytes that seed the session key.
 */
public final class SessionKeyDetails {

    public enum Kind {
        /** A fresh session key, encrypted. */
        NORMAL,
        /** A new synchronized (seed) key, encrypted, with its identifier. */
        INIT_SYNCHRONIZED,
        /** Random bytes that derive the session key from the synchronized key of the identifier. */
        USE_SYNCHRONIZED
    }

    private final Kind kind;
    private final String keyIdentifier;
    /**
     * The array is stored as given, not copied, so the caller and every getSkeyValue reader share
     * the same bytes.
     */
    private final byte[] skeyValue;

    private SessionKeyDetails(Kind kind, String keyIdentifier, byte[] skeyValue) {
        this.kind = kind;
        this.keyIdentifier = keyIdentifier;
        this.skeyValue = skeyValue;
    }

    public static SessionKeyDetails createNormalSkey(byte[] encryptedSkey) {
        // NORMAL is the only kind built with a null identifier.
        return new SessionKeyDetails(Kind.NORMAL, null, encryptedSkey);
    }

    public static SessionKeyDetails createSkeyToInitializeSynchronizedKey(String keyIdentifier, byte[] encryptedSeedSkey) {
        return new SessionKeyDetails(Kind.INIT_SYNCHRONIZED, keyIdentifier, encryptedSeedSkey);
    }

    public static SessionKeyDetails createSkeyToUsePreviouslyGeneratedSynchronizedKey(String keyIdentifier, byte[] randomBytes) {
        return new SessionKeyDetails(Kind.USE_SYNCHRONIZED, keyIdentifier, randomBytes);
    }

    public Kind getKind() {
        return kind;
    }

    /** Null for a NORMAL key. */
    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public byte[] getSkeyValue() {
        return skeyValue;
    }
}
