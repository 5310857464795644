/*
 * Keeps this device's persistent EC key pair, the last roster response and per-device peer
 * membership certificates in private shared preferences, and decides which public key to trust for
 * a peer in a group. pairing() creates or reloads the key pair, accept() stores a roster, and
 * acceptPeerCertificate() checks a peer's certificate against this device's own before saving it
 * under the peer's device ID. peerKey() answers only when the licence, identity, group, approval
 * flag and time window match the stored roster and this device is itself a live member. A fresher
 * verified peer certificate in the same group then overrides the roster's key, and verified
 * certificates are memoised in a bounded map.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LanApprovalStore {
    public static final String CAPABILITY = "LAN_APPROVAL_V1";
    /**
     * Static, so two store instances in one process cannot both find no saved key and each
     * generate and save a different pair; the synchronized method alone locks only one instance.
     */
    private static final Object KEY_LOCK = new Object();
    private final Context context;
    private final SharedPreferences prefs;
    private final String authorityKey;
    /**
     * Maps a certificate's JSON text to its verified payload, so repeated checks skip the ECDSA
     * signature step; only successful verifications are cached.
     */
    private final Map<String, JSONObject> verifiedCertificates = new ConcurrentHashMap<>();
    LanApprovalStore(Context context, String authorityKey) {
        this.context = context.getApplicationContext();
        this.authorityKey = authorityKey;
        prefs = this.context.getSharedPreferences("lan_approval_v1", Context.MODE_PRIVATE);
    }
    public LanApprovalStore(Context context) { this(context, LanMembershipCertificate.AUTHORITY_KEY); }
    public synchronized LanLocalPairing pairing() throws GeneralSecurityException {
        synchronized (KEY_LOCK) {
            String privateKey = prefs.getString("private_key", "");
            if (!privateKey.isEmpty()) return new LanLocalPairing(privateKey, prefs.getString("public_key", ""));
            LanLocalPairing value = new LanLocalPairing();
            // commit() is synchronous and its result is checked, so a key pair is returned only
            // once it is persisted; otherwise the next call would generate another identity.
            if (!prefs.edit().putString("private_key", value.privateKey()).putString("public_key", value.publicKey()).commit())
                throw new GeneralSecurityException("Cannot save this till's sync identity");
            return value;
        }
    }
    public synchronized void accept(JSONObject response) {
        if (response == null) return;
        // Stored without checks; peerKey() validates the roster each time it reads it.
        prefs.edit().putString("roster", response.toString()).commit();
    }
    public String peerKey(String deviceId, int group) {
        try {
            if (!LicenseManager.lanLicenceAllowed(context)) return "";
            LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
            JSONObject roster = new JSONObject(prefs.getString("roster", "{}"));
            long now = System.currentTimeMillis();
            // Rejects rosters for another device, e-mail (case-insensitive) or group, unapproved
            // ones, and ones issued more than 300000 ms (five minutes) in the future, allowing for
            // clock skew.
            if (!identity.machineHash.equals(roster.optString("device_id")) || !identity.email.equalsIgnoreCase(roster.optString("email"))
                    || group != roster.optInt("group") || !roster.optBoolean("approved") || now < roster.optLong("issued_at_ms") - 300_000L) return "";
            JSONArray members = roster.optJSONArray("members");
            // This device must itself have an unexpired roster entry, otherwise no peer is
            // trusted.
            if (members == null || memberKey(members, identity.machineHash, now).isEmpty()) return "";
            String rosterKey = memberKey(members, deviceId, now);
            JSONObject stored = new JSONObject(prefs.getString("peer_certificate:" + deviceId, "{}"));
            JSONObject certificate = verified(stored, now);
            JSONObject self = verified(roster.optJSONObject("membership_certificate"), now);
            // A stored peer certificate wins only if it verifies, shares location, group and
            // e-mail with this device's certificate, names this device ID and is no older than the
            // roster; e.g. a roster issued at 1000 and a certificate at 900 means the roster key,
            // possibly empty, is used. A null certificate fails sameGroup, so optString is not
            // reached on null.
            return LanMembershipCertificate.sameGroup(self, certificate) && deviceId.equals(certificate.optString("device_id"))
                    && certificate.optLong("issued_at_ms") >= roster.optLong("issued_at_ms")
                    ? certificate.optString("public_key") : rosterKey;
        } catch (Exception ignored) { return ""; }
    }
    public JSONObject ownCertificate() {
        try { return new JSONObject(prefs.getString("roster", "{}")).optJSONObject("membership_certificate"); }
        catch (Exception ignored) { return null; }
    }
    public synchronized boolean acceptPeerCertificate(String deviceId, int group, String publicKey, JSONObject certificate) {
        try {
            LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
            // This device must already be approved with its own current key before it accepts any
            // peer.
            if (!selfApproved(identity.machineHash, group, pairing().publicKey())) return false;
            long now = System.currentTimeMillis();
            JSONObject self = verified(ownCertificate(), now), peer = verified(certificate, now);
            if (!LanMembershipCertificate.sameGroup(self, peer) || group != peer.optInt("group")
                    || !deviceId.equals(peer.optString("device_id")) || !publicKey.equals(peer.optString("public_key"))) return false;
            String key = "peer_certificate:" + deviceId, encoded = certificate.toString();
            JSONObject stored = verified(new JSONObject(prefs.getString(key, "{}")), now);
            // Refuses to replace a stored valid certificate with an older one, so a stale
            // certificate cannot roll back a peer's key.
            if (stored != null && stored.optLong("issued_at_ms") > peer.optLong("issued_at_ms")) return false;
            // Writes only on change; apply() updates the in-memory preferences at once, so the
            // peerKey() call below already sees the new certificate.
            if (!encoded.equals(prefs.getString(key, ""))) prefs.edit().putString(key, encoded).apply();
            // Success means the offered key is now what peerKey() resolves for this device, which
            // also rechecks the roster.
            return publicKey.equals(peerKey(deviceId, group));
        } catch (Exception ignored) { return false; }
    }
    private JSONObject verified(JSONObject certificate, long now) {
        if (certificate == null || !certificate.has("payload")) return null;
        String encoded = certificate.toString();
        JSONObject result = verifiedCertificates.get(encoded);
        if (result == null) {
            result = LanMembershipCertificate.verify(certificate, authorityKey, now);
            if (result != null) {
                // Bounds memory by dropping the whole cache once it holds more than 512 entries.
                if (verifiedCertificates.size() > 512) verifiedCertificates.clear();
                verifiedCertificates.put(encoded, result);
            }
        }
        // Time bounds are rechecked on every call because a cached result was verified at an
        // earlier time.
        return result == null || now < result.optLong("issued_at_ms") - 300_000L || now > result.optLong("valid_until_ms")
                ? null : result;
    }
    /**
     * Returns the public key of the first entry with this device ID whose valid_until_ms is at
     * least now; entries lacking that field default to 0 and so never match; empty if none does.
     */
    static String memberKey(JSONArray members, String deviceId, long now) {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member != null && deviceId.equals(member.optString("device_id")) && now <= member.optLong("valid_until_ms", 0))
                return member.optString("public_key", "");
        }
        return "";
    }
    public boolean selfApproved(String deviceId, int group, String publicKey) {
        return !publicKey.isEmpty() && publicKey.equals(peerKey(deviceId, group));
    }
}
