/*
 * Describes the device and app for offline use: invoking it yields device properties, which may
 * nest app info, which may nest host app properties.
 */
package com.fenvevo.contract.offline.reader

interface GetOfflineDeviceInformationUseCaseContract {
    operator fun invoke(): OfflineDeviceProperties

    /**
     * appInfo defaults to null, so callers can omit app details.
     */
    data class OfflineDeviceProperties(
        val deviceId: String,
        val deviceModel: String,
        val appVersionName: String,
        val systemName: String,
        val systemVersion: String,
        val appInfo: OfflineAppInfo? = null,
    )

    data class OfflineAppInfo(
        val id: String,
        val version: String,
        val versionName: String,
        val hostApp: HostAppProperties?,
    )

    /**
     * targetSdkVersion may be null, but the location-services flag must always be given.
     */
    data class HostAppProperties(
        val id: String,
        val version: String,
        val targetSdkVersion: String?,
        val withGoogleLocationServices: Boolean,
    )
}
