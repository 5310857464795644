// Stand-ins for the SDK's automatic-receipt settings screen and its notification modal (the sources
// lack them): plain screens, so ReaderComponent's inject targets exist.
package com.fenvevo.merchant.reader.autoreceipt

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

class AutoReceiptSettingsActivity : AppCompatActivity()
class StopAutoReceiptsNotificationModal : DialogFragment()
