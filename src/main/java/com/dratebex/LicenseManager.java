package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

/**
 * The till's licence identity: the email, licence code and location the app stored in private
 * preferences when the till was licensed, and this machine's own hash. Nothing here makes up an
 * identity; an incomplete one is not valid, and callers stop at isValid().
 */
public final class LicenseManager {
    static final String PREFS = "megal_license";

    private LicenseManager() {}

    public static final class SyncIdentity {
        public final String email, licenceCode, machineHash, locationName;

        SyncIdentity(String email, String licenceCode, String machineHash, String locationName) {
            this.email = email; this.licenceCode = licenceCode;
            this.machineHash = machineHash; this.locationName = locationName;
        }

        /** Email, licence code and machine hash must all be present. */
        public boolean isValid() {
            return !email.isEmpty() && !licenceCode.isEmpty() && !machineHash.isEmpty();
        }
    }

    public static SyncIdentity syncIdentity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new SyncIdentity(prefs.getString("email", "").trim(), prefs.getString("license_code", "").trim(),
                machineCode(context), prefs.getString("location_name", "").trim());
    }

    /** SHA-256 of the device's ANDROID_ID as 64 lowercase hex characters; "" when the device has none. */
    public static String machineCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.trim().isEmpty() ? "" : LanGroupReplicaPolicy.hash(id.trim());
    }

    /** Maker and model, used as the till's name when none is set. */
    public static String machineDisplayName() {
        return (Build.MANUFACTURER + " " + Build.MODEL).trim();
    }

    /** LAN till groups need a valid licence identity on this till. */
    public static boolean lanLicenceAllowed(Context context) {
        return syncIdentity(context).isValid();
    }
}
