/*
 * Binds the receipt QR-code contracts (current sale lookup, availability check, navigation and
 * observability) to their Stub classes from the receipt stub package.
 */
package com.fenvevo.reader.sdk.di.dagger.modules.stubs

import com.fenvevo.receipt.contract.CurrentSaleProvider
import com.fenvevo.receipt.contract.ReceiptObservabilityWrapper
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase
import com.fenvevo.receipt.contract.ReceiptQrCodeNavigator
import com.fenvevo.receipt.stub.StubCurrentSaleProvider
import com.fenvevo.receipt.stub.StubReceiptObservabilityWrapper
import com.fenvevo.receipt.stub.StubReceiptQrCodeAvailableUseCase
import com.fenvevo.receipt.stub.StubReceiptQrCodeNavigator

import dagger.Binds
import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

@Module
@DisableInstallInCheck
interface DaggerSDKReceiptsQrCodeStubModule {
    /**
     * None of these bindings is scoped, so each injection gets a fresh Stub unless the Stub class
     * is scoped itself; this module therefore places no scope requirement on the component that
     * includes it.
     */
    @Binds
    fun bindCurrentSaleProvider(stubCurrentSaleProvider: StubCurrentSaleProvider): CurrentSaleProvider

    @Binds
    fun bindReceiptQrCodeAvailableUseCase(stubReceiptQrCodeAvailableUseCase: StubReceiptQrCodeAvailableUseCase): ReceiptQrCodeAvailableUseCase

    @Binds
    fun bindReceiptsQrCodeNavigator(stubReceiptsQrCodeNavigator: StubReceiptQrCodeNavigator): ReceiptQrCodeNavigator

    @Binds
    fun bindReceiptObservabilityWrapper(stubReceiptObservabilityWrapper: StubReceiptObservabilityWrapper): ReceiptObservabilityWrapper
}
