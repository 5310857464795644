/*
 * Registers the login module's implementations in the app-wide Hilt singleton component. Each
 * @Binds method maps a concrete class to the interface that other code injects, and the companion
 * supplies one shared preferences store under the @IdentityDataStore qualifier.
 */
package com.fenvevo.identity.login.di

import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider
import com.fenvevo.core.tmp.bridge.identity.LoginStateProvider
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.login.config.AppAuthRequestConfigProvider
import com.fenvevo.identity.login.helpers.UserLoginStateProvider
import com.fenvevo.identity.login.merchant.GetCodeForPreviouslyLoggedInMerchantImpl
import com.fenvevo.identity.login.merchant.StoreCodeForPreviouslyLoggedInMerchantImpl
import com.fenvevo.login.api.AuthRequestConfigProvider
import com.fenvevo.merchant.api.GetCodeForPreviouslyLoggedInMerchant
import com.fenvevo.merchant.api.StoreCodeForPreviouslyLoggedInMerchant

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltIdentityLoginModule {

    @Binds
    fun bindLoginStateProvider(
        loginStateProvider: UserLoginStateProvider,
    ): LoginStateProvider

    @Binds
    fun bindAuthRequestConfigProvider(
        appAuthRequestConfigProvider: AppAuthRequestConfigProvider,
    ): AuthRequestConfigProvider<AuthRequestConfig>

    /**
     * The get and store bindings both wrap IdentityPreferencesManager, so a merchant code written
     * through one is read back through the same manager by the other.
     */
    @Binds
    fun bindGetCodeForPreviouslyLoggedInMerchant(
        impl: GetCodeForPreviouslyLoggedInMerchantImpl,
    ): GetCodeForPreviouslyLoggedInMerchant

    @Binds
    fun bindStoreCodeForPreviouslyLoggedInMerchant(
        impl: StoreCodeForPreviouslyLoggedInMerchantImpl,
    ): StoreCodeForPreviouslyLoggedInMerchant

    companion object {
        @Provides
        @Singleton
        @IdentityDataStore
        fun provideIdentityDataStore(
            preferencesDataStoreProvider: PreferencesDataStoreProvider
        ): PreferencesDataStore = preferencesDataStoreProvider.provide(
            filename = "identity_preferences_data_store",
            initializationStrategy = PreferencesDataStoreProvider.InitializationStrategy.Migration(
                sharedPreferencesName = "kaching_user_preferences",
                keysToMigrate = setOf(
                    "user.name",
                    "user.password",
                    "user.token",
                    "user.lastMid",
                    "user.lastAccessTokenSuccessfulCheck",
                    "user.country",
                    "register.serialnumber",
                    "PREVIOUSLY_LOGGED_IN_MERCHANT"
                ),
            )
        )
    }
}
