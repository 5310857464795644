/*
 * Lookups by identifier return typed values, all nullable except the Boolean one, so a missing
 * string, long or feature configuration comes back as null. The deprecated getNotifier,
 * setNotifier and fetch form the older listener path, which has a single nullable Notifier slot.
 */
package com.fenvevo.analyticskit

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration

/**
 * The remote configuration service (outside the app): cached values by identifier, and fetches
 * reported to one [Notifier].
 */
interface RemoteConfig {
    fun boolForIdentifier(identifier: String): Boolean
    fun cachedStringForIdentifier(identifier: String): String?
    fun cachedLongForIdentifier(identifier: String): Long?
    fun remoteFeatureConfigurationForIdentifier(identifier: String): RemoteFeatureConfiguration?
    fun lastSuccessfulFetchTimeMillis(): Long

    @Deprecated("Use forceFetchRemoteFlag")
    fun getNotifier(): Notifier?
    @Deprecated("Use forceFetchRemoteFlag")
    fun setNotifier(notifier: Notifier?)
    /**
     * cacheExpirationSeconds is in seconds, while lastSuccessfulFetchTimeMillis reports
     * milliseconds.
     */
    @Deprecated("Use forceFetchRemoteFlag")
    fun fetch(cacheExpirationSeconds: Long)

    interface Notifier {
        fun onConfigUpdateSuccess()
        fun onConfigUpdateFailed()
        fun onConfigUpdateLoading()
    }
}
