// Stand-ins for the SDK's Bluetooth troubleshooting screens (the sources lack them): plain screens, so
// ReaderComponent's inject targets exist. Card readers are devices that are not rebuilt.
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class BtTroubleshootingActivity : AppCompatActivity()
class BluetoothResetInstructionsFragment : Fragment()
class BluetoothSetupInstructionsFragment : Fragment()
class BtConnectionFailureFragment : Fragment()
class BtResetHomeFragment : Fragment()
class BtResetOptionFragment : Fragment()
class BtTroubleshootingFragment : Fragment()
class PinPlusBtToggleFragment : Fragment()
class ReaderNotFoundFragment : Fragment()
class ReaderSelectionFragment : Fragment()
