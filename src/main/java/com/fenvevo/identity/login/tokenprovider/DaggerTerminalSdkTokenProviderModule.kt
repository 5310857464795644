/*
 * Dagger module that binds LegacyTokenProvider as the TokenProvider; DisableInstallInCheck lifts
 * Hilt's InstallIn requirement, so a component must include it explicitly.
 */
package com.fenvevo.identity.login.tokenprovider

import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

@Module
@DisableInstallInCheck
internal interface DaggerTerminalSdkTokenProviderModule {

    @Binds
    fun bindTokenProvider(
        tokenProvider: LegacyTokenProvider,
    ): TokenProvider
}
