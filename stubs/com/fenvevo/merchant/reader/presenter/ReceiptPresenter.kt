// Stand-in for the receipt presenter of the SDK's missing receipt screen (printing goes to devices that
// are not rebuilt): it takes what ReceiptPresenter_Factory hands it and does nothing with it, so
// ReaderComponent's inject target exists.
package com.fenvevo.merchant.reader.presenter

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.contract.contracts.ReceiptContract
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag
import javax.inject.Inject

class ReceiptPresenter @Inject constructor(
    affiliateModel: AffiliateModel, identityModel: IdentityModel, orderModel: OrderModel,
    autoReceiptFeatureFlag: AutoReceiptFeatureFlag, analytics: Analytics, configProvider: ConfigProvider,
    eventBusWrapper: EventBusWrapper, receiptPrintingHelperApi: ReceiptPrintingHelperApi,
    receiptQrCodeAvailableUseCase: ReceiptQrCodeAvailableUseCase, receiptContract: ReceiptContract,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
)
