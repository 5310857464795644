/*
 * Declares no-argument accessors, each returning one collaborator for transaction-result code:
 * loyalty use cases and widgets, printing helpers, receipt queries, configuration, an event bus
 * wrapper, a coroutine dispatcher provider and permission utilities. The interface holds no state
 * and sets no call order, and whatever implements it decides how each instance is built and
 * whether repeated calls return the same object.
 */
package com.fenvevo.txresult.api.di.dagger

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.coffeeshop.api.CoffeeshopApi
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase
import com.fenvevo.loyalty.ui.LoyaltyWidgetFactory
import com.fenvevo.loyalty.usecase.GetLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.GetLoyaltySignUpUrlUseCase
import com.fenvevo.loyalty.usecase.IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.receipt.contract.CurrentSaleProvider
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase
import com.fenvevo.txresult.api.TxResultApi

import java.util.Optional

/**
 * Implementers must supply every accessor, since none has a default body.
 */
interface TxResultComponent {
    fun getLoyaltyWidgetFactory(): LoyaltyWidgetFactory
    fun remoteConfig(): RemoteConfig
    fun permissionUtils(): PermissionUtils
    fun currentSaleProvider(): CurrentSaleProvider
    /**
     * Only this accessor is wrapped in java.util.Optional, so an implementation may report the
     * coffee shop API as absent, and callers must check isPresent before using it.
     */
    fun coffeeshopApi(): Optional<CoffeeshopApi>
    fun printerApi(): ReceiptPrintingHelperApi
    fun getUserDetailsProvider(): UserDetailsProvider
    fun getResourceProvider(): ResourceProvider
    fun getEventBus(): EventBusWrapper
    fun txResultApi(): TxResultApi
    fun failureReasonStringMapper(): FailureReasonStringMapper
    fun getLoyaltySchemeUseCase(): GetLoyaltySchemeUseCase
    fun isLoyaltyOnCheckoutSuccessScreenEnabledUseCase(): IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
    fun getLoyaltySignUpUrlUseCase(): GetLoyaltySignUpUrlUseCase
    fun configProvider(): ConfigProvider
    fun coroutinesDispatcherProvider(): CoroutinesDispatcherProvider

    fun logNoOriginalReceiptPrintedEventUseCase(): LogNoOriginalReceiptPrintedEventUseCase

    fun receiptQrCodeAvailableUseCase(): ReceiptQrCodeAvailableUseCase
}
