/*
 * Collects the app's version and package name together with the device's hardware, ABI and OS
 * details into one value. `create` reads the package manager, the static `Build` fields and the
 * global device-name setting. The device ID is not read here; the caller passes it in.
 */
package com.fenvevo.base.common.config.model

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat

/**
 * Everything from the first `-` onward is dropped from the version name, so `1.2.3-debug` becomes
 * `1.2.3`. A name without `-` is kept whole.
 */
private const val VERSION_NAME_SUFFIX_DELIMITER = "-"

/**
 * The app and the device it runs on.
 */
data class DeviceInformation(
    val appVersionCode: Int,
    val appVersionName: String,
    val bundleIdentifier: String,
    val deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val deviceName: String,
    val preferredAbi: String?,
    val systemName: String,
    val systemVersion: String,
    val userDefinedDeviceName: String,
) {
    companion object {
        @JvmStatic
        fun create(context: Context, deviceId: String): DeviceInformation {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // `getLongVersionCode` is narrowed with `toInt`, which keeps only its low 32 bits. A
            // null version name or device-name setting becomes an empty string. `preferredAbi` is
            // null only when `SUPPORTED_ABIS` is empty.
            return DeviceInformation(
                appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
                appVersionName = packageInfo.versionName.orEmpty().substringBefore(VERSION_NAME_SUFFIX_DELIMITER),
                bundleIdentifier = context.packageName,
                deviceId = deviceId,
                deviceModel = Build.MODEL,
                deviceManufacturer = Build.MANUFACTURER,
                deviceName = Build.DEVICE,
                preferredAbi = Build.SUPPORTED_ABIS.firstOrNull(),
                systemName = "Android",
                systemVersion = Build.VERSION.RELEASE,
                userDefinedDeviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME).orEmpty(),
            )
        }
    }
}
