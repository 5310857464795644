// Stand-ins for the SDK's card-reader screens that the sources lack (payment, PIN+ pairing, firmware,
// signature, result pages): plain fragments, so ReaderComponent's inject targets exist. The reader is a
// device that is not rebuilt; the checkout runs through the stand-in payment page.
package com.fenvevo.merchant.reader.ui.fragments

import androidx.fragment.app.Fragment

open class CardReaderPaymentFragment : Fragment()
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
class TxFailedFragment : Fragment()
class TxSuccessFragment : Fragment()
