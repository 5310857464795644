/*
 * Reads identity and version details of the running app from PackageManager, always using the
 * context's own package name. Each lookup catches NameNotFoundException, logs it only on internal
 * builds, and returns a fallback: Long.MAX_VALUE for the version code, an empty string for the
 * version name and null for the target SDK.
 */
package com.fenvevo.core.system.config

import android.content.Context
import android.content.pm.PackageManager.NameNotFoundException

import androidx.core.content.pm.PackageInfoCompat

import com.fenvevo.android.logging.Log

import javax.inject.Inject

class AppPropertiesProvider @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
) {

    fun getId(verbose: Boolean): String {
        var id = context.packageName

        // report the package name with "sumup" in place of "kaching"
        id = id.replace("kaching", "sumup")

        // The verbose form appends the version code in parentheses and a "d" suffix on internal
        // builds; for example, a package name with no substring to replace, version code 42 and an
        // internal build give that name followed by " (42)d".
        if (verbose) {
            val versionCode = getVersionCode()
            id += " ($versionCode)"
            if (configProvider.isInternalBuild) {
                id += "d"
            }
        }
        return id
    }

    fun getVersionCode(): Long {
        return try {
            PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0,
                )
            )
        } catch (ignored: NameNotFoundException) {
            if (configProvider.isInternalBuild) {
                Log.e("Could not get versionCode from ${context.packageName}")
            }
            Long.MAX_VALUE
        }
    }

    fun getVersionText(): String {
        return try {
            // A present package can still have a null versionName; orEmpty turns that into the
            // same empty string as the failure path.
            context.packageManager.getPackageInfo(context.packageName, 0)?.versionName
                .orEmpty()
        } catch (ignored: NameNotFoundException) {
            if (configProvider.isInternalBuild) {
                Log.e("Could not get versionName from ${context.packageName}")
            }
            ""
        }
    }

    fun getTargetSdkVersion(): Int? {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            info.targetSdkVersion
        } catch (e: NameNotFoundException) {
            if (configProvider.isInternalBuild) {
                Log.e("Could not get targetSdkVersion from ${context.packageName}")
            }
            null
        }
    }

    fun getPackageName(): String = context.packageName

}
