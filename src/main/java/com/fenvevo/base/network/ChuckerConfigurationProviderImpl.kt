/*
 * Supplies an OkHttp interceptor that records HTTP traffic into one collector, or null when the
 * technical feature flag is off. The collector is created once per provider, shows a notification
 * and keeps records for one hour. Every interceptor built here shares it.
 */
package com.fenvevo.base.network

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.fenvevo.core.featureflag.local.FeatureFlagConfiguration
import com.fenvevo.core.featureflag.local.FeatureUtils
import javax.inject.Inject
import okhttp3.Interceptor

class ChuckerConfigurationProviderImpl @Inject constructor(
    private val context: Context,
    private val featureUtils: FeatureUtils,
) : ChuckerConfigurationProvider {

    private companion object {
        @Deprecated("We should add encryption before turning it on permanently.")
        const val MAX_CONTENT_LENGTH = 250000L
    }

    private val chuckerCollector = ChuckerCollector(
        context = context,
        showNotification = true,
        retentionPeriod = RetentionManager.Period.ONE_HOUR,
    )

    override val chuckerInterceptor: Interceptor? get() {
        // The flag is read on each access, so the next read reflects a changed flag.
        if (!featureUtils.isFeatureEnabled(FeatureFlagConfiguration.TECHNICAL_CHUCKER)) {
            return null
        }

        // Stored records hide the listed headers and keep at most MAX_CONTENT_LENGTH of each body.
        return ChuckerInterceptor.Builder(context)
            .collector(chuckerCollector)
            .maxContentLength(MAX_CONTENT_LENGTH)
            .redactHeaders("Authorization", "Bearer")
            .alwaysReadResponseBody(true)
            .createShortcut(true)
            .build()
    }
}
