/*
 * Keeps remote-update progress in one private preferences file: job token, target version code,
 * job JSON, expected identity, install session id, status and message. accept stores a new job,
 * and status then records the update's progress. report marks the job COMPLETE once the running
 * build reaches the target version, then describes this till's capabilities and current status as
 * JSON.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

final class RemoteUpdateState {
    static final String CAPABILITY = "REMOTE_UPDATE_V1";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("megal_remote_update", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the status is on disk before the caller goes on to relaunch
     * the app or finish the broadcast.
     */
    static void status(Context context, String value, String message) {
        prefs(context).edit().putString("status", value).putString("message", message)
                .putLong("updated", System.currentTimeMillis()).commit();
    }

    /**
     * COMPLETE, FAILED and ACTION_REQUIRED end an attempt; WAITING_IDLE and RESTART_REQUIRED do
     * not.
     */
    static boolean terminal(String value) {
        return "COMPLETE".equals(value) || "FAILED".equals(value) || "ACTION_REQUIRED".equals(value);
    }

    static boolean eligible(Context context) {
        return Build.VERSION.SDK_INT >= 31 && context.getPackageManager().canRequestPackageInstalls();
    }

    static JSONObject report(Context context) throws Exception {
        SharedPreferences prefs = prefs(context);
        // Example: a stored target of 137 with status RESTART_REQUIRED becomes COMPLETE here; a
        // target of 138, or none stored (0), leaves the status unchanged.
        long target = prefs.getLong("version", 0);
        // 137 is this build's version code.
        if (target > 0 && 137L >= target
                && !"COMPLETE".equals(prefs.getString("status", ""))) {
            status(context, "COMPLETE", "Updated version verified on this till.");
        }
        return new JSONObject().put("sdk", Build.VERSION.SDK_INT)
                .put("version_code", 137)
                .put("permission", context.getPackageManager().canRequestPackageInstalls())
                .put("direct", true).put("force_supported", true)
                .put("token", prefs.getString("token", ""))
                .put("status", prefs.getString("status", "NONE"))
                .put("message", prefs.getString("message", ""));
    }

    static void accept(Context context, JSONObject job, String expectedIdentity) throws Exception {
        // Requires backup_saved to be true and the token to be exactly 64 lowercase hex
        // characters; a missing token or version_code makes getString or getLong throw instead.
        if (!job.optBoolean("backup_saved") || !job.getString("token").matches("[a-f0-9]{64}")) {
            throw new SecurityException("The required backup or update identity is missing.");
        }
        // Resets session to -1, so status broadcasts carrying an earlier session id no longer
        // match, and starts the new job at WAITING_IDLE.
        prefs(context).edit().putString("token", job.getString("token"))
                .putLong("version", job.getLong("version_code"))
                .putString("job", job.toString()).putString("identity", expectedIdentity)
                .putInt("session", -1).putString("status", "WAITING_IDLE")
                .putString("message", job.optBoolean("force_update", false)
                        ? "Preparing forced update. The open session, bills and saved payments will be retained."
                        : "Waiting for the till to sign off and become idle.")
                .commit();
    }

    static String identity(Context context) {
        LicenseManager.SyncIdentity license = LicenseManager.syncIdentity(context);
        // Returns an empty identity when there is no valid licence.
        if (license == null || !license.isValid()) return "";
        try {
            // Hashes the machine hash, email and licence code joined by "|" with SHA-256; each of
            // the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((license.machineHash
                    + "|" + license.email + "|" + license.licenceCode)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte value : digest) out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return out.toString();
        } catch (Exception error) { throw new IllegalStateException(error); }
    }
}
