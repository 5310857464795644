/*
 * Holds one P-256 EC key pair, either freshly generated or rebuilt from base64 PKCS#8 and X.509
 * encodings, and signs and verifies UTF-8 text with ECDSA over SHA-256. ring() runs ECDH against a
 * peer's public key and hashes the shared secret with site, group and key ID into a 32-byte group
 * key, zeroing the intermediate arrays afterwards. Static helpers build the text a beacon signs,
 * parse and size-check public keys, and compare two addresses under a prefix length.
 */
package com.dratebex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.KeyAgreement;

/** Local-network pairing using Java's built-in ECDSA/ECDH cryptography. */
public final class LanLocalPairing {
    public static final String SITE = "megal-local-network-v2";
    public static final String KEY_ID = "local-ecdh-v2";
    public static final String CAPABILITY = "local_network_group_v2";
    private final KeyPair keys;

    public LanLocalPairing() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keys = generator.generateKeyPair();
    }

    public LanLocalPairing(String privateBase64, String publicBase64) throws GeneralSecurityException {
        try {
            keys = new KeyPair(decode(publicBase64), KeyFactory.getInstance("EC").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateBase64))));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Invalid saved LAN key", e);
        }
        // A sign-and-verify round trip proves the saved private and public keys form one pair, so
        // a mismatch fails here rather than during later key agreement.
        if (!verify(publicBase64, "key-check", sign("key-check")))
            throw new GeneralSecurityException("Key mismatch");
    }
    public String privateKey() { return Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()); }
    public String publicKey() { return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()); }
    public String sign(String data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }
    public static boolean verify(String publicBase64, String data, String signatureBase64) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(decode(publicBase64));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signatureBase64));
        } catch (GeneralSecurityException | IllegalArgumentException e) { return false; }
    }
    public static String beaconProof(String deviceId, int group, String instance, String boot,
            String generation, long sent, String version) {
        // Joins the fields with newlines after a fixed first line, so the same values give the
        // same text to sign.
        return String.join("\n", "MEGAL-APPROVED-LAN-1", deviceId, Integer.toString(group), instance,
                boot, generation, Long.toString(sent), version);
    }
    public static PublicKey decode(String publicBase64) throws GeneralSecurityException {
        // Refuses oversized input before any decoding; a base64 X.509 P-256 key is 124 characters.
        if (publicBase64 == null || publicBase64.length() > 200)
            throw new GeneralSecurityException("Invalid LAN public key");
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(publicBase64)));
            // Only EC keys over a 256-bit field are accepted.
            if (!(key instanceof ECPublicKey) || ((ECPublicKey) key).getParams().getCurve()
                    .getField().getFieldSize() != 256)
                throw new GeneralSecurityException("Unsupported LAN curve");
            return key;
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Invalid LAN public key", e);
        }
    }
    public LanSyncProtocol.KeyRing ring(String remoteBase64, int group) throws GeneralSecurityException {
        // The group must be 1 to 9999, the same range membership certificates accept.
        if (group < 1 || group > 9999) throw new GeneralSecurityException("Invalid till group");
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(keys.getPrivate());
        agreement.doPhase(decode(remoteBase64), true);
        byte[] secret = agreement.generateSecret();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The key is SHA-256 over the text SITE:group:KEY_ID followed by the raw secret, so
            // the same two devices get a different key per group; e.g. group 7 first hashes
            // megal-local-network-v2:7:local-ecdh-v2.
            digest.update((SITE + ":" + group + ":" + KEY_ID).getBytes(StandardCharsets.UTF_8));
            digest.update(secret);
            byte[] key = digest.digest();
            // The finally blocks wipe these local key and secret arrays once the key ring has been
            // built.
            try {
                return new LanSyncProtocol.KeyRing(SITE, group, new LanSyncProtocol.KeyMaterial(KEY_ID, key), null);
            } finally { Arrays.fill(key, (byte) 0); }
        } finally { Arrays.fill(secret, (byte) 0); }
    }
    public static boolean sameSubnet(byte[] local, byte[] peer, int prefix) {
        // Returns false for null or mismatched arrays and for a prefix outside 1 to the total bit
        // length.
        if (local == null || peer == null || local.length != peer.length
                || prefix < 1 || prefix > local.length * Byte.SIZE) return false;
        // Compares the first prefix bits, high bit of each byte first; e.g. bytes {10,0,1,5} and
        // {10,0,1,9} match with prefix 24, but prefix 30 also compares the top six bits of 5 and 9
        // (000001 vs 000010) and fails.
        for (int i = 0; i < prefix; i++) {
            int bit = 1 << (7 - (i % 8));
            if (((local[i / 8] ^ peer[i / 8]) & bit) != 0) return false;
        }
        return true;
    }
}
