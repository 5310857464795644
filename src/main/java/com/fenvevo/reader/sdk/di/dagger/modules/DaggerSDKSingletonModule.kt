/*
 * Binds the SDK's own implementations to the contract interfaces that shared reader code injects,
 * and provides three objects built by hand. Each @Binds method has no body: Dagger builds the
 * parameter type through its @Inject constructor and hands it out as the return type. Changing an
 * implementation therefore means changing the parameter type here. @DisableInstallInCheck allows a
 * module with no @InstallIn in a project using Hilt, so the module takes effect only because
 * ReaderSDKSingletonComponent lists it. No interface bound here may have a second binding among
 * that component's modules, or Dagger fails the build.
 */
package com.fenvevo.reader.sdk.di.dagger.modules

import com.fenvevo.affiliate.AffiliateContract
import com.fenvevo.affiliate.AffiliateDetailsProvider
import com.fenvevo.base.common.config.FirebaseAppCheckContract
import com.fenvevo.base.common.permission.NotificationPermissionCompatibility
import com.fenvevo.base.common.permission.PermissionManagerContract
import com.fenvevo.base.network.LoggingInterceptorContract
import com.fenvevo.contract.contracts.CardReaderCheckoutContract
import com.fenvevo.contract.contracts.CardReaderSetupContract
import com.fenvevo.contract.contracts.FeatureInitializationContract
import com.fenvevo.contract.contracts.LoginContract
import com.fenvevo.contract.contracts.ObservabilityContract
import com.fenvevo.contract.contracts.PaymentEventsContract
import com.fenvevo.contract.contracts.PaymentSettingsContract
import com.fenvevo.contract.contracts.ReaderAffiliateContract
import com.fenvevo.contract.contracts.ReceiptContract
import com.fenvevo.contract.contracts.SSOLoginContract
import com.fenvevo.contract.contracts.TippingContract
import com.fenvevo.contract.contracts.TxFailedContract
import com.fenvevo.contract.contracts.TxSuccessContract
import com.fenvevo.contract.offline.GetAffiliateInfoUseCase
import com.fenvevo.contract.offline.reader.OfflineAppInfoProvider
import com.fenvevo.core.system.config.BuildConfiguration
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.identity.login.IdentityAuthLoginToggleContract
import com.fenvevo.identity.login.helpers.IdentityModelUserDetailsProvider
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.models.AffiliateModelDetailsProvider
import com.fenvevo.reader.sdk.affiliate.SdkGetAffiliateInfoUseCase
import com.fenvevo.reader.sdk.contracts.SdkCardReaderCheckoutContract
import com.fenvevo.reader.sdk.contracts.SdkCardReaderSetupContract
import com.fenvevo.reader.sdk.contracts.SdkFeatureInitializationContract
import com.fenvevo.reader.sdk.contracts.SdkLoginContract
import com.fenvevo.reader.sdk.contracts.SdkNotificationPermissionCompatibility
import com.fenvevo.reader.sdk.contracts.SdkObservabilityContract
import com.fenvevo.reader.sdk.contracts.SdkOfflineAppInfoProvider
import com.fenvevo.reader.sdk.contracts.SdkPaymentEventsContract
import com.fenvevo.reader.sdk.contracts.SdkPaymentSettingsContract
import com.fenvevo.reader.sdk.contracts.SdkPermissionManagerContract
import com.fenvevo.reader.sdk.contracts.SdkReaderAffiliateContract
import com.fenvevo.reader.sdk.contracts.SdkReceiptContract
import com.fenvevo.reader.sdk.contracts.SdkSSOLoginContract
import com.fenvevo.reader.sdk.contracts.SdkTippingContract
import com.fenvevo.reader.sdk.contracts.SdkTxFailedContract
import com.fenvevo.reader.sdk.contracts.SdkTxSuccessContract
import com.fenvevo.reader.sdk.contracts.base.common.SdkAffiliateContract
import com.fenvevo.reader.sdk.contracts.base.common.SdkFirebaseAppCheckContract
import com.fenvevo.reader.sdk.contracts.base.network.SdkLoggingInterceptorContract
import com.fenvevo.reader.sdk.contracts.identity.login.SdkIdentityAuthLoginToggleContract
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.migration.DisableInstallInCheck
import javax.inject.Singleton

@Module
@DisableInstallInCheck
internal interface DaggerSDKSingletonModule {
    @Binds
    fun bindReaderAffiliateContract(readerAffiliateContract: SdkReaderAffiliateContract): ReaderAffiliateContract

    @Binds
    fun bindCardReaderCheckoutContract(
        sdkCardReaderCheckoutContract: SdkCardReaderCheckoutContract,
    ): CardReaderCheckoutContract

    @Binds
    fun bindCardReaderSetupContract(sdkCardReaderSetupContract: SdkCardReaderSetupContract): CardReaderSetupContract

    @Binds
    fun bindTippingContract(sdkTippingContract: SdkTippingContract): TippingContract

    @Binds
    fun bindObservabilityContract(sdkObservabilityContract: SdkObservabilityContract): ObservabilityContract

    @Binds
    fun bindOfflineAppInfoProvider(sdkOfflineAppInfoProvider: SdkOfflineAppInfoProvider): OfflineAppInfoProvider

    @Binds
    fun bindPaymentEventsContract(sdkPaymentEventsContract: SdkPaymentEventsContract): PaymentEventsContract

    @Binds
    fun bindReceiptContract(sdkReceiptContract: SdkReceiptContract): ReceiptContract

    @Binds
    fun bindTxFailedContract(sdkTxFailedContract: SdkTxFailedContract): TxFailedContract

    @Binds
    fun bindTxSuccessContract(sdkTxSuccessContract: SdkTxSuccessContract): TxSuccessContract

    @Binds
    fun bindPaymentSettingsContract(sdkPaymentSettingsContract: SdkPaymentSettingsContract): PaymentSettingsContract

    @Binds
    fun bindFeatureInitializationContract(
        sdkFeatureInitializationContract: SdkFeatureInitializationContract,
    ): FeatureInitializationContract

    @Binds
    fun bindLoginContract(sdkLoginContract: SdkLoginContract): LoginContract

    @Binds
    fun bindSSOLoginContract(sdkSSOLoginContract: SdkSSOLoginContract): SSOLoginContract

    @Binds
    fun bindNotificationPermissionCompatibility(
        sdkNotificationPermissionCompatibility: SdkNotificationPermissionCompatibility,
    ): NotificationPermissionCompatibility

    @Binds
    @Reusable
    fun bindSdkGetAffiliateInfoUseCase(appGetAffiliateInfoUseCase: SdkGetAffiliateInfoUseCase): GetAffiliateInfoUseCase

    @Binds
    fun bindPermissionManagerContract(sdkPermissionManagerContract: SdkPermissionManagerContract): PermissionManagerContract

    /**
     * SdkIdentityAuthLoginToggleContract always reports auth login as off, so every consumer of
     * this interface sees it disabled; immediate login still depends on stored credentials.
     */
    @Binds
    fun bindIdentityAuthLoginToggleContract(
        sdkIdentityAuthLoginToggleContract: SdkIdentityAuthLoginToggleContract,
    ): IdentityAuthLoginToggleContract

    @Binds
    fun bindFirebaseAppCheckContract(sdkFirebaseAppCheckContract: SdkFirebaseAppCheckContract): FirebaseAppCheckContract

    /**
     * Consumers of AffiliateContract get fixed answers: cancel the call when not logged in, and
     * never cancel over API level.
     */
    @Binds
    fun bindAffiliateContract(sdkAffiliateContract: SdkAffiliateContract): AffiliateContract

    @Binds
    fun bindLoggingInterceptorContract(
        sdkLoggingInterceptorContract: SdkLoggingInterceptorContract,
    ): LoggingInterceptorContract

    companion object {
        /**
         * Values are fixed in code, so every SDK build, debug builds included, reports a
         * non-internal build on the production environment, with no environment changes or app
         * distribution updates. Anything reading BuildConfiguration sees these values.
         */
        @Provides
        @Singleton
        fun provideBuildConfiguration(): BuildConfiguration = BuildConfiguration(
            applicationId = "com.fenvevo.merchant.reader",
            applicationVersionName = "7.1.0",
            isInternalBuild = false,
            areEnvironmentChangesAllowed = false,
            defaultEnvironment = "production",
            areAppDistributionUpdatesEnabled = false,
        )

        /**
         * AffiliateModel needs its own binding elsewhere in the component. Because this is a
         * singleton, one AffiliateModelDetailsProvider wraps it for the component's life, and
         * SdkIdentityAuthLoginToggleContract reads the affiliate access token through this
         * provider.
         */
        @Provides
        @Singleton
        fun provideAffiliateDetailsProvider(affiliateModel: AffiliateModel): AffiliateDetailsProvider {
            // bind affiliate settings/config
            return AffiliateModelDetailsProvider(affiliateModel)
        }

        /**
         * User data follows the same pattern: IdentityModel must be bound elsewhere in the graph,
         * and one IdentityModelUserDetailsProvider wraps it per component.
         */
        @Provides
        @Singleton
        fun provideUserDetailsProvider(identityModel: IdentityModel): UserDetailsProvider {
            return IdentityModelUserDetailsProvider(identityModel)
        }
    }
}
