/*
 * An injectable RemoteConfig with fixed answers: no feature configuration, a last fetch time of
 * zero and no notifier. setNotifier and fetch do nothing, so getNotifier still returns null right
 * after a notifier is set.
 */
package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration
import javax.inject.Inject

/** The SDK has no remote configuration: every flag is off and no value is cached. */
class RemoteConfigurationStub @Inject constructor() : RemoteConfig {
    override fun boolForIdentifier(identifier: String) = false
    override fun cachedStringForIdentifier(identifier: String): String? = null
    override fun cachedLongForIdentifier(identifier: String): Long? = null
    override fun remoteFeatureConfigurationForIdentifier(identifier: String): RemoteFeatureConfiguration? = null
    /**
     * Zero as epoch millis, so an age computed as now minus this value spans the whole epoch.
     */
    override fun lastSuccessfulFetchTimeMillis() = 0L
    @Deprecated("Use forceFetchRemoteFlag")
    override fun getNotifier(): RemoteConfig.Notifier? = null
    @Deprecated("Use forceFetchRemoteFlag")
    override fun setNotifier(notifier: RemoteConfig.Notifier?) = Unit
    @Deprecated("Use forceFetchRemoteFlag")
    override fun fetch(cacheExpirationSeconds: Long) = Unit
}
