/*
 * Builds the keys, authenticated-data strings and AES-GCM operations for the LAN sync channel. One
 * 32-byte group key is expanded with HKDF-SHA256 into separate transport and presence keys. Both
 * are salted with a hash of site, till group and key id. Transport messages are sealed with
 * AES-256-GCM over an LF-joined route string, and presence data is signed with HMAC-SHA256 over
 * its own LF-joined string. Inputs are checked for length and line breaks before use, and the
 * checks throw GeneralSecurityException.
 */
package com.dratebex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** HKDF-SHA256 + AES-256-GCM primitives for the LAN sync channel. */
public final class LanSyncCrypto {

    public static final int GROUP_KEY_BYTES = 32;
    /**
     * The 12-byte nonce and 16-byte tag are the usual GCM sizes, and encrypt and decrypt reject
     * any other length.
     */
    public static final int NONCE_BYTES = 12;
    public static final int TAG_BYTES = 16;

    private static final byte[] INFO =
        "megal-lan-attendance-http-v1".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    private static final byte[] PRESENCE_INFO =
        "megal-lan-presence-v1".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    private LanSyncCrypto() {}

    /**
     * Holds one GCM result split into nonce, ciphertext and tag. The constructor copies each
     * array, so later changes to the caller's buffers do not alter it.
     */
    public static final class Sealed {
        public final byte[] nonce;
        public final byte[] ciphertext;
        public final byte[] tag;

        Sealed(byte[] nonce, byte[] ciphertext, byte[] tag) {
            this.nonce = Arrays.copyOf(nonce, nonce.length);
            this.ciphertext = Arrays.copyOf(ciphertext, ciphertext.length);
            this.tag = Arrays.copyOf(tag, tag.length);
        }
    }

    /** Derives the transport key bound to the site, till group and key id. */
    public static byte[] deriveTransportKey(byte[] groupKey, String siteId,
        int tillGroupNumber, String keyId) throws GeneralSecurityException {
        requireLength(groupKey, GROUP_KEY_BYTES, "group key");
        if (siteId == null || siteId.isEmpty() || keyId == null || keyId.isEmpty()
            || tillGroupNumber < 1 || tillGroupNumber > 9999) {
            throw new GeneralSecurityException("Invalid LAN sync key context.");
        }
        byte[] salt = contextSalt(siteId, tillGroupNumber, keyId);
        // Transport and presence keys share the same salt but use different info strings, so HKDF
        // yields unrelated keys from one group key.
        return hkdfSha256(groupKey, salt, INFO, GROUP_KEY_BYTES);
    }

    /** Independent key for presence authentication; it differs from the transport key. */
    public static byte[] derivePresenceKey(byte[] groupKey, String siteId,
        int tillGroupNumber, String keyId) throws GeneralSecurityException {
        // The context is validated inside contextSalt, which throws on an empty or null site or
        // key id, or a group outside 1 to 9999.
        requireLength(groupKey, GROUP_KEY_BYTES, "group key");
        return hkdfSha256(groupKey, contextSalt(siteId, tillGroupNumber, keyId),
            PRESENCE_INFO, GROUP_KEY_BYTES);
    }

    /** Builds the canonical LF-delimited representation covered by presence HMAC. */
    public static byte[] buildPresenceAuthenticatedData(String siteId, int tillGroupNumber,
        String deviceId, String instanceId, String bootNonce, String eventGeneration,
        int syncPort, String keyId, long sentAtUnixMs) throws GeneralSecurityException {
        // Each field must be non-empty and free of CR and LF, because the fields are joined with
        // LF and a break inside one would shift the boundaries. The port must also equal the
        // protocol's sync port.
        if (invalidText(siteId) || tillGroupNumber < 1 || tillGroupNumber > 9999
            || invalidText(deviceId) || invalidText(instanceId) || invalidText(bootNonce)
            || invalidText(eventGeneration) || syncPort != LanSyncProtocol.SYNC_PORT
            || invalidText(keyId) || sentAtUnixMs <= 0) {
            throw new GeneralSecurityException("Invalid LAN presence identity.");
        }
        // The order and the version prefix are fixed, so any change to either changes every HMAC
        // computed over this data.
        String value = String.join("\n",
            "MEGAL-PRESENCE/1", siteId,
            Integer.toString(tillGroupNumber), deviceId, instanceId, bootNonce,
            eventGeneration, Integer.toString(syncPort), keyId, Long.toString(sentAtUnixMs));
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] hmacSha256(byte[] key, byte[] message) throws GeneralSecurityException {
        requireLength(key, GROUP_KEY_BYTES, "presence key");
        if (message == null) throw new GeneralSecurityException("Missing presence data.");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message);
    }

    public static boolean constantTimeEquals(byte[] expected, byte[] received) {
        // MessageDigest.isEqual does not stop early at the first differing byte, and a null on
        // either side gives false instead of an exception.
        return expected != null && received != null && MessageDigest.isEqual(expected, received);
    }

    /**
     * The salt is the SHA-256 of a pipe-joined context string, so a different site, group or key
     * id derives different keys from the same group key.
     */
    private static byte[] contextSalt(String siteId, int tillGroupNumber, String keyId)
        throws GeneralSecurityException {
        if (siteId == null || siteId.isEmpty() || keyId == null || keyId.isEmpty()
            || tillGroupNumber < 1 || tillGroupNumber > 9999) {
            throw new GeneralSecurityException("Invalid LAN sync key context.");
        }
        String salt = "megal-lan-sync|site=" + siteId
            + "|group=" + tillGroupNumber + "|key=" + keyId;
        return MessageDigest.getInstance("SHA-256")
            .digest(salt.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static byte[] buildAad(String method, String path, String siteId,
        int tillGroupNumber, String senderDeviceId, String senderInstanceId,
        String senderBootNonce, String senderGeneration, String receiverDeviceId,
        String receiverBootNonce, long requestSequence, String keyId)
        throws GeneralSecurityException {
        // Only POST and RESPONSE are accepted as the method. Path and site only need to be
        // non-empty and free of line breaks, every identity field goes through invalidText, and
        // the sequence must be positive.
        if ((!"POST".equals(method) && !"RESPONSE".equals(method))
            || path == null || path.isEmpty() || containsLineBreak(path)
            || siteId == null || siteId.isEmpty() || containsLineBreak(siteId)
            || tillGroupNumber < 1 || tillGroupNumber > 9999
            || invalidText(senderDeviceId) || invalidText(senderInstanceId)
            || invalidText(senderBootNonce) || invalidText(senderGeneration)
            || invalidText(receiverDeviceId) || invalidText(receiverBootNonce)
            || requestSequence <= 0 || invalidText(keyId)) {
            throw new GeneralSecurityException("Invalid LAN sync authenticated route.");
        }
        // This LF-joined string is the GCM additional data, so changing any field or its position
        // makes decryption on the other end fail.
        String value = String.join("\n",
            "MEGAL-LAN/1", method, path, siteId, Integer.toString(tillGroupNumber),
            senderDeviceId, senderInstanceId, senderBootNonce, senderGeneration,
            receiverDeviceId, receiverBootNonce, Long.toString(requestSequence), keyId);
        return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static Sealed encrypt(byte[] key, byte[] nonce, byte[] aad, byte[] plaintext)
        throws GeneralSecurityException {
        requireLength(key, GROUP_KEY_BYTES, "transport key");
        requireLength(nonce, NONCE_BYTES, "nonce");
        if (aad == null || plaintext == null) throw new GeneralSecurityException("Missing LAN sync authenticated data.");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(aad);
        // Java's GCM returns the ciphertext with the 16-byte tag appended. For example, a 10-byte
        // plaintext gives 26 bytes, split into ciphertext 0..9 and tag 10..25.
        byte[] combined = cipher.doFinal(plaintext);
        int ciphertextLen = combined.length - TAG_BYTES;
        if (ciphertextLen < 0) throw new GeneralSecurityException("Invalid AES-GCM output.");
        return new Sealed(nonce,
            Arrays.copyOf(combined, ciphertextLen),
            Arrays.copyOfRange(combined, ciphertextLen, combined.length));
    }

    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] aad,
        byte[] ciphertext, byte[] tag) throws GeneralSecurityException {
        requireLength(key, GROUP_KEY_BYTES, "transport key");
        requireLength(nonce, NONCE_BYTES, "nonce");
        requireLength(tag, TAG_BYTES, "authentication tag");
        if (aad == null || ciphertext == null) {
            throw new GeneralSecurityException("Missing LAN sync encrypted data.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(aad);
        // Rejoins ciphertext and tag into the single buffer the cipher expects, and a tag mismatch
        // makes doFinal throw AEADBadTagException.
        return cipher.doFinal(ByteBuffer.allocate(ciphertext.length + tag.length)
            .put(ciphertext).put(tag).array());
    }


    /**
     * The extract step computes PRK = HMAC(salt, key material). The expand step computes each
     * block as HMAC(PRK, previous block, info, counter byte), with the counter starting at 1. The
     * 255*32 cap keeps the counter within one byte, and a 32-byte request runs the loop once.
     */
    static byte[] hkdfSha256(byte[] inputKeyMaterial, byte[] salt, byte[] info, int length)
        throws GeneralSecurityException {
        if (inputKeyMaterial == null || inputKeyMaterial.length == 0 || salt == null
            || info == null || length < 1 || length > 255 * 32) {
            throw new GeneralSecurityException("Invalid HKDF input.");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(inputKeyMaterial);

        byte[] output = new byte[length];
        byte[] previous = new byte[0];
        int written = 0;
        int counter = 1;
        while (written < length) {
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            mac.update(previous);
            mac.update(info);
            // The cast keeps only the low byte, and the length cap keeps the counter at 255 or
            // below.
            mac.update((byte) counter);
            previous = mac.doFinal();
            // The last block is cut to fill exactly length bytes; for example, a length of 40
            // copies 32 bytes and then 8.
            int copy = Math.min(previous.length, length - written);
            System.arraycopy(previous, 0, output, written, copy);
            written += copy;
            counter++;
        }
        Arrays.fill(prk, (byte) 0);
        return output;
    }

    private static boolean invalidText(String value) {
        return value == null || value.isEmpty() || containsLineBreak(value);
    }

    private static boolean containsLineBreak(String value) {
        return value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
    }

    /**
     * Throws on null as well as on a wrong length, so callers need no separate null check.
     */
    private static void requireLength(byte[] value, int expected, String name)
        throws GeneralSecurityException {
        if (value == null || value.length != expected) {
            throw new GeneralSecurityException("Invalid " + name + " length.");
        }
    }
}
