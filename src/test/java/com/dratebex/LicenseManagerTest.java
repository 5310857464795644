/*
 * Checks that LicenseManager accepts a stored identity only once a licence code is present besides
 * the other stored entries, and that a valid identity's machine hash equals machineCode.
 */
package com.dratebex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void anIncompleteStoredIdentityIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // The licensed till's identity, stored by the test itself.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "till-device-1");
        // Stored without a licence code: both the sync identity and the LAN licence are refused.
        context.getSharedPreferences("megal_license", Context.MODE_PRIVATE).edit()
                .putString("email", "owner@cafe.test").putString("location_name", "High Street").commit();
        assertFalse(LicenseManager.syncIdentity(context).isValid());
        assertFalse(LicenseManager.lanLicenceAllowed(context));

        // Adding the code completes the identity.
        context.getSharedPreferences("megal_license", Context.MODE_PRIVATE).edit()
                .putString("license_code", "LIC-0001").commit();
        LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
        assertTrue(identity.isValid());
        assertTrue(identity.machineHash.equals(LicenseManager.machineCode(context)));
    }
}
