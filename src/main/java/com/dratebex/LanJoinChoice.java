/*
 * Persists which source a device chose to join a group from, keyed by a hash of its licence
 * identity and the group number, so each identity and group keeps its own choice. choose()
 * validates and commits the choice with a fresh random request ID, request() returns it, or an
 * empty object if none is saved, and clear() removes it.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONObject;

/** Device-scoped, crash-safe selected source for a joining group. */
public final class LanJoinChoice {
    public static final String CAPABILITY = "LAN_JOIN_CHOICE_V1";
    private final SharedPreferences prefs;
    private final String key;

    public LanJoinChoice(Context context, int group) {
        LicenseManager.SyncIdentity id = LicenseManager.syncIdentity(context);
        key = LanGroupReplicaPolicy.hash(id.email + "|" + id.licenceCode + "|" +
                id.machineHash + "|" + group);
        prefs = context.getSharedPreferences("lan_join_choice", Context.MODE_PRIVATE);
    }

    public JSONObject request() throws Exception {
        return new JSONObject(prefs.getString(key, "{}"));
    }

    public void choose(String membership, String source) throws Exception {
        // The source is either the literal backoffice or a positive decimal number without a
        // leading zero, e.g. 12 but not 012.
        if (!membership.matches("[a-f0-9]{64}") || (!"backoffice".equals(source) &&
                !source.matches("[1-9][0-9]*"))) throw new IllegalArgumentException(
                        "Refresh the joining choices before selecting a source.");
        JSONObject value = new JSONObject().put("membership", membership)
                .put("source", source).put("request_id", UUID.randomUUID().toString());
        if (!prefs.edit().putString(key, value.toString()).commit())
            throw new IllegalStateException("Cannot save the selected source.");
    }

    public void clear() { prefs.edit().remove(key).commit(); }
}
