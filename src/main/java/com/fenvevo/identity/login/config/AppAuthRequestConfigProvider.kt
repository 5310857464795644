/*
 * Builds the authorization request the identity SDK sends. The client id and the redirect scheme
 * both come from the application id, and the device id and UI locale go along as extra parameters,
 * with the scopes fixed to an OpenID Connect sign-in that can be refreshed.
 */
package com.fenvevo.identity.login.config

import android.content.Context
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.appsflyer.api.AppsFlyerCampaignManager
import com.fenvevo.appsflyer.api.AppsFlyerConversionAttributes
import com.fenvevo.appsflyer.api.AppsFlyerRemoteConfig
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.network.UriWrapper
import com.fenvevo.core.datetime.utils.LocaleUtils
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.login.preferences.ReaderMfaPreferenceStorage
import com.fenvevo.login.api.AuthRequestConfigProvider
import javax.inject.Inject

/**
 * The SSO request of this app: its application id is the client, the answer comes back to
 * `<applicationId>://oauth2redirect`, and the device id and locale go along as parameters.
 */
class AppAuthRequestConfigProvider @Inject constructor(
    private val context: Context,
    private val deviceInformation: DeviceInformation,
    private val configProvider: ConfigProvider,
    private val localeUtils: LocaleUtils,
    private val mfaPreferenceStorage: ReaderMfaPreferenceStorage,
    private val uriWrapper: UriWrapper,
    private val appsFlyerCampaignManager: AppsFlyerCampaignManager,
    private val appsFlyerRemoteConfig: AppsFlyerRemoteConfig,
    private val appsFlyerConversionAttributes: AppsFlyerConversionAttributes,
    private val analytics: Analytics,
) : AuthRequestConfigProvider<AuthRequestConfig> {

    override suspend fun getAuthRequestConfig() = AuthRequestConfig(
        clientId = configProvider.applicationId,
        redirectUri = uriWrapper.parse("${configProvider.applicationId}://oauth2redirect"),
        scopes = listOf("openid", "offline_access"),
        params = mapOf("device_id" to deviceInformation.deviceId, "ui_locales" to LocaleUtils.getDashedLocale()),
    )
}
