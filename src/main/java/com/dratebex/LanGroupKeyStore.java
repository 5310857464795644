/*
 * Keeps a till group's LAN key ring encrypted on the device and returns it as protocol key
 * material. applyProvisioning validates a provisioning object and rebuilds it as canonical JSON
 * that holds only the checked fields. It writes that JSON only when it differs from the stored
 * copy. load and storedSiteId decrypt the same JSON, and load re-checks it against the caller's
 * site and group. Every read and write of the preference file runs under one static lock. All
 * stored ciphertext goes through an AES-GCM key in the Android Keystore, which is created on first
 * use.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the LAN group-key ring in app-private preferences. Ciphertext is
 * authenticated-encrypted by an AndroidKeyStore AES-GCM wrapping key and includes a fixed
 * app/storage context.
 */
public final class LanGroupKeyStore {

    private static final String PREFS = "megal_lan_keyring_v1";
    private static final String PREF_NONCE = "nonce";
    private static final String PREF_CIPHERTEXT = "ciphertext";
    private static final String WRAP_ALIAS = "megal_lan_keyring_wrap_v1";
    /**
     * Used as additional authenticated data on both encrypt and decrypt, so stored ciphertext
     * opens only when this same constant is supplied.
     */
    private static final byte[] WRAP_AAD =
        "Megal EPOS Android LAN key ring v1".getBytes(StandardCharsets.UTF_8);
    /**
     * Static so that separate instances, which all open the same preference file, still serialise
     * their reads and writes.
     */
    private static final Object LOCK = new Object();

    private final Context context;

    public LanGroupKeyStore(Context context) {
        // Holding the application context means a long-lived store does not keep a shorter-lived
        // context alive.
        this.context = context.getApplicationContext();
    }

    /** Applies a provisioning object, or clears local key material for {"available": false}. */
    public boolean applyProvisioning(JSONObject provisioning, int expectedTillGroup)
        throws JSONException, GeneralSecurityException {
        if (provisioning == null) return false;
        synchronized (LOCK) {
            // A missing or false flag wipes the file, and the result then says whether there was
            // anything to wipe.
            if (!provisioning.optBoolean("available", false)) return clearLocked();
            if (provisioning.getInt("protocol_version") != 1) {
                throw new JSONException("Unsupported LAN sync provisioning version.");
            }
            int group = provisioning.getInt("till_group_number");
            // The group must match the caller's and lie in 1 to 9999, the same range the crypto
            // key context accepts.
            if (group != expectedTillGroup || group < 1 || group > 9999) {
                throw new JSONException("LAN sync provisioning belongs to another till group.");
            }
            // strictText trims its input, so the canonical copy holds the trimmed id and the
            // length limits apply after trimming.
            String siteId = strictText(provisioning, "site_id", 16, 100);
            JSONArray keys = provisioning.getJSONArray("keys");
            // One or two entries are allowed: one CURRENT key, optionally with one PREVIOUS key.
            // The role checks below reject other mixes, such as two PREVIOUS keys.
            if (keys.length() < 1 || keys.length() > 2) {
                throw new JSONException("LAN sync provisioning must contain a current key.");
            }
            JSONObject canonical = new JSONObject();
            canonical.put("protocol_version", 1);
            canonical.put("site_id", siteId);
            canonical.put("till_group_number", group);
            JSONArray canonicalKeys = new JSONArray();
            boolean hasCurrent = false;
            boolean hasPrevious = false;
            for (int i = 0; i < keys.length(); i++) {
                JSONObject source = keys.getJSONObject(i);
                String keyId = strictText(source, "key_id", 1, 100);
                // Lengths 7 to 8 fit the two role words, and any other word of that length still
                // reaches the unknown-role branch.
                String role = strictText(source, "role", 7, 8);
                if ("CURRENT".equals(role)) {
                    if (hasCurrent) {
                        throw new JSONException("LAN sync provisioning has two current keys.");
                    }
                    hasCurrent = true;
                } else if ("PREVIOUS".equals(role)) {
                    if (hasPrevious) {
                        throw new JSONException("LAN sync provisioning has two previous keys.");
                    }
                    hasPrevious = true;
                } else {
                    throw new JSONException("Unknown LAN sync key role.");
                }
                byte[] key;
                try {
                    key = Base64.getDecoder().decode(source.getString("key_base64"));
                } catch (IllegalArgumentException error) {
                    throw new JSONException("Invalid LAN group key encoding.");
                }
                // Only 32-byte keys pass, and a rejected buffer is zeroed before throwing so it
                // does not linger.
                if (key.length != LanSyncCrypto.GROUP_KEY_BYTES) {
                    Arrays.fill(key, (byte) 0);
                    throw new JSONException("Invalid LAN group key length.");
                }
                JSONObject cleanKey = new JSONObject();
                cleanKey.put("key_id", keyId);
                cleanKey.put("role", role);
                // Re-encoding the decoded bytes normalises the Base64 text, so a given key is
                // stored as one fixed string.
                cleanKey.put("key_base64", Base64.getEncoder().encodeToString(key));
                // An explicit JSON null is kept as null, while an absent field becomes an empty
                // string, which load treats as never expiring.
                cleanKey.put("expires_at", source.isNull("expires_at")
                    ? JSONObject.NULL : source.optString("expires_at", ""));
                canonicalKeys.put(cleanKey);
                Arrays.fill(key, (byte) 0);
            }
            if (!hasCurrent) throw new JSONException("LAN sync provisioning has no current key.");
            canonical.put("keys", canonicalKeys);
            String replacement = canonical.toString();
            String current = decryptStoredJsonLocked();
            // The replacement is built field by field in a fixed order, so re-applying an
            // unchanged object matches the stored text and skips the write. False then means
            // nothing changed.
            if (replacement.equals(current)) return false;
            encryptAndStoreLocked(replacement);
            return true;
        }
    }

    /**
     * Returns null instead of throwing in every failure case: nothing stored, a decrypt or parse
     * error, a protocol, group or site mismatch, or no CURRENT key.
     */
    public LanSyncProtocol.KeyRing load(String expectedSiteId, int expectedTillGroup) {
        synchronized (LOCK) {
            try {
                String json = decryptStoredJsonLocked();
                if (json.isEmpty()) return null;
                JSONObject root = new JSONObject(json);
                // Site and group are compared again because the stored ring is bound to one site
                // and group, and a caller asking for another must get nothing.
                if (root.getInt("protocol_version") != 1
                    || root.getInt("till_group_number") != expectedTillGroup
                    || !strictText(root, "site_id", 16, 100).equals(expectedSiteId)) return null;
                LanSyncProtocol.KeyMaterial current = null;
                LanSyncProtocol.KeyMaterial previous = null;
                JSONArray keys = root.getJSONArray("keys");
                for (int index = 0; index < keys.length(); index++) {
                    JSONObject source = keys.getJSONObject(index);
                    String role = source.getString("role");
                    // Do not accept an expired previous key as usable material.
                    if ("PREVIOUS".equals(role) && isExpired(source.optString("expires_at", "")))
                        continue;
                    // The decoded bytes are wiped in the finally block right after the KeyMaterial
                    // constructor returns or throws.
                    byte[] key = Base64.getDecoder().decode(source.getString("key_base64"));
                    try {
                        LanSyncProtocol.KeyMaterial material = new LanSyncProtocol.KeyMaterial(
                            source.getString("key_id"), key);
                        if ("CURRENT".equals(role)) current = material;
                        else if ("PREVIOUS".equals(role)) previous = material;
                    } finally {
                        Arrays.fill(key, (byte) 0);
                    }
                }
                // An expired PREVIOUS key is just dropped, but a missing CURRENT key makes the
                // whole ring unusable.
                if (current == null) return null;
                return new LanSyncProtocol.KeyRing(expectedSiteId, expectedTillGroup, current, previous);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Takes the site from the stored ring itself, so in practice the group argument is what
     * decides whether a ring comes back.
     */
    public LanSyncProtocol.KeyRing loadForGroup(int expectedTillGroup) {
        String siteId = storedSiteId();
        return siteId.isEmpty() ? null : load(siteId, expectedTillGroup);
    }

    /** Returns the canonical site bound by the locally protected provisioning object. */
    public String storedSiteId() {
        synchronized (LOCK) {
            try {
                String json = decryptStoredJsonLocked();
                // An empty string stands for both "nothing stored" and any failure, including a
                // ciphertext that fails authentication.
                return json.isEmpty() ? "" : new JSONObject(json).optString("site_id", "");
            } catch (Exception error) {
                return "";
            }
        }
    }

    private boolean clearLocked() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Checked before clearing so the caller learns whether any key data was actually removed.
        boolean hadKeyData = prefs.contains(PREF_NONCE) || prefs.contains(PREF_CIPHERTEXT);
        prefs.edit().clear().apply();
        return hadKeyData;
    }

    private String decryptStoredJsonLocked() throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String nonceText = prefs.getString(PREF_NONCE, "");
        String ciphertextText = prefs.getString(PREF_CIPHERTEXT, "");
        if (nonceText == null || nonceText.isEmpty() || ciphertextText == null || ciphertextText.isEmpty()) {
            return "";
        }
        byte[] nonce;
        byte[] ciphertext;
        try {
            nonce = Base64.getDecoder().decode(nonceText);
            ciphertext = Base64.getDecoder().decode(ciphertextText);
        } catch (IllegalArgumentException error) {
            throw new GeneralSecurityException("Invalid protected LAN key ring.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The stored nonce becomes the GCM IV with a 128-bit tag. doFinal throws
        // AEADBadTagException if the ciphertext, nonce or AAD constant differ from what was
        // encrypted.
        cipher.init(Cipher.DECRYPT_MODE, wrappingKey(), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(WRAP_AAD);
        byte[] plain = cipher.doFinal(ciphertext);
        try {
            return new String(plain, StandardCharsets.UTF_8);
        } finally {
            // The plaintext bytes are wiped once the String is built, though the String itself
            // cannot be wiped.
            Arrays.fill(plain, (byte) 0);
        }
    }

    private void encryptAndStoreLocked(String json) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed because the key requires randomized encryption. The keystore picks a
        // fresh nonce, which is read back and stored beside the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, wrappingKey());
        byte[] nonce = cipher.getIV();
        cipher.updateAAD(WRAP_AAD);
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext;
        try {
            ciphertext = cipher.doFinal(plain);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
        // Nonce and ciphertext go in one edit so they are replaced together, and commit() writes
        // synchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(PREF_NONCE, Base64.getEncoder().encodeToString(nonce))
            .putString(PREF_CIPHERTEXT, Base64.getEncoder().encodeToString(ciphertext))
            .commit();
    }

    private SecretKey wrappingKey() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            keyStore.load(null);
        } catch (Exception error) {
            throw new GeneralSecurityException("Android Keystore is unavailable.", error);
        }
        // Reuses the key under the alias when it exists; otherwise it generates a new 256-bit GCM
        // key. Ciphertext written under an earlier, now-absent key then fails to decrypt.
        Key existing = keyStore.getKey(WRAP_ALIAS, null);
        if (existing instanceof SecretKey) return (SecretKey) existing;
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
            WRAP_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(true)
            .build());
        return generator.generateKey();
    }

    /**
     * A null or blank expiry means no expiry. The comparison is strict, so an expiry equal to the
     * current instant already counts as expired. Text that Instant.parse rejects, such as a date
     * with no time part, also counts as expired.
     */
    private static boolean isExpired(String expires) {
        if (expires == null || expires.trim().isEmpty()) return false;
        try {
            return !Instant.parse(expires.trim()).isAfter(Instant.now());
        } catch (DateTimeParseException ignored) {
            // Fail closed if expiry metadata cannot be trusted.
            return true;
        }
    }

    /**
     * Requires a JSON string (a missing key, a number or null throws), trims it, checks the
     * trimmed length against min..max inclusive and rejects CR or LF. For example, "  CURRENT "
     * trims to 7 characters and passes the role check.
     */
    private static String strictText(JSONObject object, String key, int min, int max)
        throws JSONException {
        Object value = object.get(key);
        if (!(value instanceof String)) throw new JSONException(key + " must be text.");
        String text = ((String) value).trim();
        if (text.length() < min || text.length() > max
            || text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0) {
            throw new JSONException("Invalid " + key + ".");
        }
        return text;
    }
}
