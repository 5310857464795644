/*
 * Maps interfaces used across the reader feature to their concrete classes in the application-wide
 * component, so consumers inject the interface and Dagger constructs the named implementation.
 * Every binding here is a @Binds without a scope annotation, so this module adds no caching.
 * Whether an instance is reused depends only on any scope declared on the implementation class
 * itself. Each implementation needs an injectable constructor or a provider elsewhere, or the
 * graph fails to compile.
 */
package com.fenvevo.merchant.reader.di.hilt

import com.fenvevo.core.tmp.bridge.identity.AccessTokenChecker
import com.fenvevo.core.tmp.bridge.identity.ExpiredTokenHandler
import com.fenvevo.merchant.reader.controllers.SoloPrinterController
import com.fenvevo.merchant.reader.controllers.SoloPrinterControllerApi
import com.fenvevo.merchant.reader.helpers.CancelTxByTerminateCommandTimeoutTracking
import com.fenvevo.merchant.reader.helpers.CancelTxByTerminateCommandTimeoutTrackingImpl
import com.fenvevo.merchant.reader.hybridFwUpdate.SoloFwUpdateController
import com.fenvevo.merchant.reader.hybridFwUpdate.SoloFwUpdateControllerApi
import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository
import com.fenvevo.merchant.reader.hybridFwUpdate.data.SoloHybridUpdatesRepositoryImpl
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper
import com.fenvevo.merchant.reader.identitylib.helpers.ExpiredTokenCallback
import com.fenvevo.merchant.reader.plugandplay.UsbPlugAndPlay
import com.fenvevo.merchant.reader.plugandplay.UsbPlugAndPlayController
import com.fenvevo.merchant.reader.plugandplay.UsbPowerCycleManager
import com.fenvevo.merchant.reader.tracking.BundleReader
import com.fenvevo.merchant.reader.tracking.BundleWrapper
import com.fenvevo.merchant.reader.tracking.BundleWriter
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter
import com.fenvevo.merchant.reader.usecase.MobileInitiatedPaymentStatusRepository
import com.fenvevo.merchant.reader.usecase.MobileInitiatedPaymentStatusRepositoryImpl
import com.fenvevo.merchant.reader.wrappers.contracts.AffiliateProductProvider
import com.fenvevo.merchant.reader.wrappers.contracts.ProductProvider
import com.fenvevo.reader.core.usb.UsbPowerCycleApi
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltReaderDependenciesModule {

    @Binds
    fun bindAccessTokenChecker(accessTokenChecker: AccessTokenHelper): AccessTokenChecker

    /**
     * Requests for the nested Presenter type of the troubleshooting contract resolve to
     * BtTroubleshootingPresenter. Because the binding is unscoped, each injection site gets a
     * fresh presenter unless the class declares a scope.
     */
    @Binds
    fun bindBtTroubleshootingContractPresenter(
        btTroubleshootingContract: BtTroubleshootingPresenter
    ): BtTroubleshootingContract.Presenter

    @Binds
    fun bindCancelTxByTerminateCommandTimeoutTrackingImpl(
        cancelTxByTerminateCommandTimeoutTrackingImpl: CancelTxByTerminateCommandTimeoutTrackingImpl
    ): CancelTxByTerminateCommandTimeoutTracking

    @Binds
    fun bindUsbPowerCycleManager(usbPowerCycleApi: UsbPowerCycleManager): UsbPowerCycleApi

    @Binds
    fun bindMobileInitiatedPaymentRepository(
        mobileInitiatedPaymentRepository: MobileInitiatedPaymentStatusRepositoryImpl
    ): MobileInitiatedPaymentStatusRepository

    /**
     * BundleWrapper backs both the reader and the writer interfaces. The two sides share one
     * object only if BundleWrapper is scoped; otherwise each injection builds its own wrapper.
     */
    @Binds
    fun bindBundleReader(bundleWrapper: BundleWrapper): BundleReader

    @Binds
    fun bindBundleWriter(bundleWrapper: BundleWrapper): BundleWriter

    @Binds
    fun bindUsbPlugAndPlayController(
        usbPlugAndPlayController: UsbPlugAndPlayController
    ): UsbPlugAndPlay

    @Binds
    fun bindSoloPrinterController(
        soloPrinterController: SoloPrinterController
    ): SoloPrinterControllerApi

    @Binds
    fun bindExpiredTokenHandler(expiredTokenHandler: ExpiredTokenCallback): ExpiredTokenHandler

    /**
     * Every ProductProvider request in the app gets the affiliate variant. A second
     * ProductProvider binding in this component would be a duplicate-binding error.
     */
    @Binds
    fun bindAffiliateProductProvider(
        productProvider: AffiliateProductProvider
    ): ProductProvider

    @Binds
    fun bindSoloFwUpdateController(
        soloFwUpdateController: SoloFwUpdateController
    ): SoloFwUpdateControllerApi

    @Binds
    fun bindSoloHybridUpdatesRepository(
        soloHybridUpdatesRepository: SoloHybridUpdatesRepositoryImpl
    ): SoloHybridUpdatesRepository

}
