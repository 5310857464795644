// Stand-ins for the SDK's card-reader screens that the sources lack (payment, PIN+ pairing, firmware,
// signature, result pages): plain fragments, so ReaderComponent's inject targets exist. The reader is a
// device that is not rebuilt; the checkout runs through the stand-in payment page. The result pages'
// newInstance() put their arguments under the keys their view models (viewmodels.Tx*ViewModel) read.
package com.fenvevo.merchant.reader.ui.fragments

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fenvevo.base.network.serverdriven.cube.model.Screen
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.viewmodels.TxFailedViewModel.ScreenType
import javax.inject.Inject

open class CardReaderPaymentFragment : Fragment() {
    @Inject lateinit var mAffiliateModel: AffiliateModel
    @Inject lateinit var mOrderModel: OrderModel
    @Inject lateinit var mConfigProvider: ConfigProvider
    @Inject lateinit var mEventBusWrapper: EventBusWrapper
}
class ApplicationSelectionFragment : CardReaderPaymentFragment()
class ListSelectionFragment : Fragment()
class PaymentSettingsFragment : Fragment()
class PinPlusBluetoothDiscoveryFragment : Fragment()
class PinPlusBtMoreHelpFragment : Fragment()
class PinPlusErrorFragment : Fragment()
class PinPlusFirmwareUploadFailedFragment : Fragment()
class PinPlusFirmwareUploadOngoingFragment : Fragment()
class PinPlusOverlayPageFragment : Fragment()
class PinPlusSelectBtSmartDiscoveryFragment : Fragment()
class ReadCardFragment : Fragment()
class SignatureFragment : Fragment()
class TxFailedFragment : Fragment() {
    companion object {
        // The status picks no screen type here: the reader's failure page that would read it is not rebuilt.
        fun newInstance(errorMessage: String?, status: TransactionStatus, errorCode: Int) =
            withArgs("ERROR_MESSAGE_ARG" to errorMessage, "ERROR_CODE_ARG" to errorCode)

        fun newInstance(screenData: Screen) = withArgs("SCREEN_DATA_ARG" to screenData, "SCREEN_TYPE_ARG" to ScreenType.DYNAMIC)

        fun newInstanceForAppUpdate() = withArgs("SCREEN_TYPE_ARG" to ScreenType.UPDATE)

        fun newInstanceForConnectionLost() = newInstance(null, TransactionStatus.LocalTransactionStatus.ServerConnectionLost, 0)

        private fun withArgs(vararg args: Pair<String, Any?>) = TxFailedFragment().apply { arguments = bundleOf(*args) }
    }
}

class TxSuccessFragment : Fragment() {
    companion object {
        fun newInstance(successScreenData: Screen?, isTipOnDeviceEnabled: Boolean) = TxSuccessFragment().apply {
            arguments = bundleOf("SCREEN_DATA_ARG" to successScreenData, "IS_TIP_ON_DEVICE_ENABLED_ARG" to isTipOnDeviceEnabled)
        }
    }
}
