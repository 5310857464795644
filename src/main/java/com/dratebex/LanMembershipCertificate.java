/*
 * Checks a certificate envelope whose payload is base64 JSON signed with ECDSA over SHA-256 by an
 * authority public key, returning the parsed payload only if the signature holds and every field
 * is in range. sameGroup() then compares two such payloads by location, group and e-mail.
 */
package com.dratebex;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.json.JSONObject;

/** Shared, bounded verification for signed LAN membership certificates. */
final class LanMembershipCertificate {
    static final String AUTHORITY_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEhAUJij+7DOHeuzcPO18iXEktHDvX"
            + "vDF09E3FfnSluIzedX1TDw+fZt7JTbr0oQv4b/NLjf31Wc95G3+rgwz2KA==";
    static JSONObject verify(JSONObject envelope, String authorityKey, long now) {
        if (envelope == null) return null;
        try {
            String payloadText = envelope.getString("payload"), signatureText = envelope.getString("signature");
            // Length limits stop oversized input before any decoding or signature work.
            if (payloadText.length() > 4096 || signatureText.length() > 200) return null;
            byte[] payload = Base64.getDecoder().decode(payloadText);
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(authorityKey))));
            verifier.update(payload);
            if (!verifier.verify(Base64.getDecoder().decode(signatureText))) return null;
            JSONObject value = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            // Requires version 1, a positive location, group 1 to 9999, non-empty device, e-mail
            // and public key, and now between five minutes before issued_at_ms and valid_until_ms.
            if (value.optInt("version") != 1 || value.optInt("location_id") <= 0
                    || value.optInt("group") <= 0 || value.optInt("group") > 9999
                    || value.optString("device_id").isEmpty() || value.optString("email").isEmpty()
                    || value.optString("public_key").isEmpty()
                    || now < value.optLong("issued_at_ms") - 300_000L
                    || now > value.optLong("valid_until_ms")) return null;
            // Parses the embedded key only to reject one that is not a usable P-256 key; the
            // exception falls into the catch and yields null.
            LanLocalPairing.decode(value.getString("public_key"));
            return value;
        } catch (Exception ignored) { return null; }
    }
    static boolean sameGroup(JSONObject left, JSONObject right) {
        // E-mail compares case-insensitively, and a null on either side is never the same group.
        return left != null && right != null && left.optInt("location_id") == right.optInt("location_id")
                && left.optInt("group") == right.optInt("group")
                && left.optString("email").equalsIgnoreCase(right.optString("email"));
    }
}
