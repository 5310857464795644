/*
 * Defines the reader module's Dagger component as one interface that extends every feature
 * component view, so a single generated instance can serve all of them at once. The inherited
 * interfaces contribute provision methods. The inject overloads declared here are
 * members-injection methods: Dagger generates code that assigns the @Inject fields of the object
 * passed in. DaggerHandler stores this instance and distributes it, so each target below is
 * populated only after that setup and only when its overload is called with it.
 */
package com.fenvevo.merchant.reader.di.dagger

import com.fenvevo.affiliate.di.AffiliateComponent
import com.fenvevo.base.analytics.di.dagger.BaseNetworkComponent
import com.fenvevo.checkout.core.di.dagger.CheckoutCoreComponent
import com.fenvevo.core.system.di.CoreSystemComponent
import com.fenvevo.core.tmp.bridge.di.CoreTmpBridgeComponent
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent
import com.fenvevo.merchant.reader.offline.di.dagger.ReaderOfflineModuleComponent
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationController
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment
import com.fenvevo.merchant.reader.ui.views.ClearableAutoCompleteTextView
import com.fenvevo.merchant.reader.wrappers.contracts.ProductProvider
import com.fenvevo.receipt.contract.dagger.ReceiptQrComponent
import com.fenvevo.staff.api.di.LockAppManagerComponent
import com.fenvevo.tts.api.di.TtsComponent
import com.fenvevo.txresult.api.di.dagger.TxResultComponent

/**
 * Extending each feature interface lets DaggerHandler assign this one object to every module's
 * injection manager without adapters. Including SumUpHelperComponent lets DaggerHandler's default
 * sumUpHelperComponent getter return readerComponent unchanged. A provision declared identically
 * by two parents is satisfied by one generated method. Adding a parent makes its provisions
 * requirements of this graph, and Dagger fails the build if any cannot be met.
 */
internal interface ReaderComponent :
    AffiliateComponent,
    BaseNetworkComponent,
    CheckoutCoreComponent,
    CoreSystemComponent,
    CoreTmpBridgeComponent,
    LockAppManagerComponent,
    SumUpHelperComponent,
    TxResultComponent,
    ReceiptQrComponent,
    TtsComponent,
    ReaderOfflineModuleComponent {

    fun inject(userDetailsProvider: UserDetailsProvider)
    fun inject(readerModuleCoreState: ReaderModuleCoreState)
    fun inject(autoReceiptSettingsActivity: AutoReceiptSettingsActivity)
    fun inject(stopAutoReceiptsNotificationModal: StopAutoReceiptsNotificationModal)
    fun inject(sumUpBtSmartScanner: SumUpBtSmartScanner)
    fun inject(soloUsbIdentifier: SoloUsbIdentifier)
    fun inject(loginActivity: LoginActivity)
    fun inject(ssoLoginActivity: SSOLoginActivity)
    /**
     * The lowercase type names are used as declared. Each gets its own overload, like every other
     * target, because a component has no generic inject.
     */
    fun inject(rpcAction: rpcAction)
    fun inject(rpcEvent: rpcEvent)
    fun inject(receiptPresenter: ReceiptPresenter)
    /**
     * Injection does not cascade. Injecting an activity such as this one leaves the fragments it
     * hosts untouched, which is why each troubleshooting fragment below has its own overload that
     * must be called separately.
     */
    fun inject(readerTroubleshootingActivity: ReaderTroubleshootingActivity)
    fun inject(bluetoothResetInstructionsFragment: BluetoothResetInstructionsFragment)
    fun inject(bluetoothSetupInstructionsFragment: BluetoothSetupInstructionsFragment)
    fun inject(btConnectionFailureFragment: BtConnectionFailureFragment)
    fun inject(btResetHomeFragment: BtResetHomeFragment)
    fun inject(btResetOptionFragment: BtResetOptionFragment)
    fun inject(btTroubleshootingActivity: BtTroubleshootingActivity)
    fun inject(btTroubleshootingFragment: BtTroubleshootingFragment)
    fun inject(pinPlusBtToggleFragment: PinPlusBtToggleFragment)
    fun inject(readerNotFoundFragment: ReaderNotFoundFragment)
    fun inject(readerSelectionFragment: ReaderSelectionFragment)
    fun inject(cardReaderPageActivity: CardReaderPageActivity)
    fun inject(cardReaderPaymentAPIDrivenPageActivity: CardReaderPaymentAPIDrivenPageActivity)
    fun inject(cardReaderSetupActivity: CardReaderSetupActivity)
    fun inject(paymentSettingsActivity: PaymentSettingsActivity)
    /**
     * The nested ViewHolder is a separate target from its adapter on the next line. Injecting the
     * adapter never reaches its holders, so each holder must be passed here on its own.
     */
    fun inject(listSelectionAdapterViewHolder: ListSelectionAdapter.ViewHolder)
    fun inject(listSelectionAdapter: ListSelectionAdapter)
    fun inject(paymentSettingAdapter: PaymentSettingAdapter)
    fun inject(checkoutAnimationController: CheckoutAnimationController)
    fun inject(applicationSelectionFragment: ApplicationSelectionFragment)
    fun inject(cardReaderPaymentFragment: CardReaderPaymentFragment)
    fun inject(listSelectionFragment: ListSelectionFragment)
    fun inject(paymentSettingsFragment: PaymentSettingsFragment)
    fun inject(pinPlusBluetoothDiscoveryFragment: PinPlusBluetoothDiscoveryFragment)
    fun inject(pinPlusBtMoreHelpFragment: PinPlusBtMoreHelpFragment)
    fun inject(pinPlusErrorFragment: PinPlusErrorFragment)
    fun inject(pinPlusFirmwareUploadFailedFragment: PinPlusFirmwareUploadFailedFragment)
    fun inject(pinPlusFirmwareUploadOngoingFragment: PinPlusFirmwareUploadOngoingFragment)
    fun inject(pinPlusOverlayPageFragment: PinPlusOverlayPageFragment)
    fun inject(pinPlusSelectBtSmartDiscoveryFragment: PinPlusSelectBtSmartDiscoveryFragment)
    fun inject(readCardFragment: ReadCardFragment)
    fun inject(signatureFragment: SignatureFragment)
    fun inject(txFailedFragment: TxFailedFragment)
    fun inject(txSuccessFragment: TxSuccessFragment)
    fun inject(clearableAutoCompleteTextView: ClearableAutoCompleteTextView)
    fun inject(productProvider: ProductProvider)
}
