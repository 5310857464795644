package com.fenvevo.merchant.reader.di.dagger

import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.helpers.GetCurrentOfflineSessionInfoHelper
import com.fenvevo.merchant.reader.helpers.StartOfflineSessionSdkHelper
import com.fenvevo.merchant.reader.helpers.StopOfflineSessionSdkHelper
import com.fenvevo.merchant.reader.helpers.UpdateOfflineLimitsHelper
import com.fenvevo.merchant.reader.helpers.UploadOfflineTransactionHelper
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.usecase.GetSavedReaderDetailsUseCase

/**
 * Provision-only view of the graph, exposing these objects without an inject call. Code that only
 * has this narrower type, such as the receipt QR callback, can read them directly. The four
 * provisions the TxResult and receipt QR views also declare are functions, as theirs are.
 */
internal interface SumUpHelperComponent {
    val readerCoreManager: ReaderCoreManager
    val readerPreferencesManager: ReaderPreferencesManager
    val affiliateModel: AffiliateModel
    val identityModel: IdentityModel
    val identityPreferencesManager: IdentityPreferencesManager
    val loginIntentProvider: LoginIntentProvider
    fun getUserDetailsProvider(): UserDetailsProvider
    fun getEnvironmentHandler(): EnvironmentHandler
    fun getEventBus(): EventBusWrapper
    fun getResourceProvider(): ResourceProvider
    /**
     * Dagger resolves each provision by its return type, not the property name.
     * savedCardReaderDetails yields GetSavedReaderDetailsUseCase, and renaming it leaves the
     * binding unchanged.
     */
    val savedCardReaderDetails: GetSavedReaderDetailsUseCase
    val currentOfflineSessionInfoHelper: GetCurrentOfflineSessionInfoHelper
    /**
     * Named download but typed UpdateOfflineLimitsHelper. The binding follows the type.
     */
    val downloadOfflineLimitsHelper: UpdateOfflineLimitsHelper
    val startOfflineSessionHelper: StartOfflineSessionSdkHelper
    val stopOfflineSessionHelper: StopOfflineSessionSdkHelper
    val uploadOfflineTransactionHelper: UploadOfflineTransactionHelper
}
