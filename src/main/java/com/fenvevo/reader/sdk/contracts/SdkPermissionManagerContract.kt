/*
 * Decides whether the SDK asks for fine location by checking the app's target SDK and the device's
 * Android version, and falls back to asking if the package lookup fails.
 */
package com.fenvevo.reader.sdk.contracts

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.permission.PermissionManagerContract
import javax.inject.Inject

class SdkPermissionManagerContract @Inject constructor() : PermissionManagerContract {
    override fun shouldRequestFineLocation(context: Context): Boolean {
        return try {
            // Build.VERSION_CODES.R is API 30, so this is true on Android 11 and earlier.
            val isRunningOnAndroid11OrOlder = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R
            // The lookup uses the context's own package with no extra flags.
            val packageInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                0
            )
            // with target SDK 31 or higher fine location is only requested on Android 11 and older
            packageInfo.targetSdkVersion < Build.VERSION_CODES.S || isRunningOnAndroid11OrOlder
        } catch (e: PackageManager.NameNotFoundException) {
            // Failing open means the permission is requested whenever the target SDK cannot be
            // read.
            Log.e("package: %s not found. Still requesting \"fine location\" permission just in case", context.packageName)
            true
        }
    }

}
