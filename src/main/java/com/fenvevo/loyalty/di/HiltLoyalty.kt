/*
 * Maps each loyalty use case interface and the widget factory to its Stub implementation for the
 * whole application. Hilt reads these abstract @Binds methods at compile time, and no code calls
 * them. Any class that injects one of these interfaces gets the matching Stub class.
 */
package com.fenvevo.loyalty.di

import com.fenvevo.loyalty.ui.LoyaltyWidgetFactory
import com.fenvevo.loyalty.ui.StubLoyaltyWidgetFactory
import com.fenvevo.loyalty.usecase.GetLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.GetLoyaltySignUpUrlUseCase
import com.fenvevo.loyalty.usecase.GetSettingsUseCase
import com.fenvevo.loyalty.usecase.IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
import com.fenvevo.loyalty.usecase.StubGetLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.StubGetLoyaltySignUpUrlUseCase
import com.fenvevo.loyalty.usecase.StubGetSettingsUseCase
import com.fenvevo.loyalty.usecase.StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
import com.fenvevo.loyalty.usecase.StubUpdateLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.StubUpdateSettingsUseCase
import com.fenvevo.loyalty.usecase.StubUpsertConsumerUseCase
import com.fenvevo.loyalty.usecase.UpdateLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.UpdateSettingsUseCase
import com.fenvevo.loyalty.usecase.UpsertConsumerUseCase
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Installed in SingletonComponent, so the bindings can be used app-wide. A second module binding
 * any of these interfaces there causes a duplicate-binding build error.
 */
@Module
@InstallIn(SingletonComponent::class)
interface HiltLoyalty {

    @Binds
    fun bindIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase(
        stub: StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase,
    ): IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase

    @Binds
    fun bindLoyaltyWidgetFactory(stub: StubLoyaltyWidgetFactory): LoyaltyWidgetFactory

    @Binds
    fun bindGetLoyaltySchemeUseCase(stub: StubGetLoyaltySchemeUseCase): GetLoyaltySchemeUseCase

    @Binds
    fun bindUpdateLoyaltySchemeUseCase(stub: StubUpdateLoyaltySchemeUseCase): UpdateLoyaltySchemeUseCase

    @Binds
    fun bindGetSettingsUseCase(stub: StubGetSettingsUseCase): GetSettingsUseCase

    @Binds
    fun bindUpdateSettingsUseCase(stub: StubUpdateSettingsUseCase): UpdateSettingsUseCase

    @Binds
    fun bindGetLoyaltySignUpUrlUseCase(stub: StubGetLoyaltySignUpUrlUseCase): GetLoyaltySignUpUrlUseCase

    @Binds
    fun bindUpsertConsumerUseCase(stub: StubUpsertConsumerUseCase): UpsertConsumerUseCase
}
