// Stand-ins for the SDK's card-reader page, reader setup and payment settings screens (the sources lack
// them): plain activities, so the facade's intents and ReaderComponent's inject targets have a class.
// Card readers are devices that are not rebuilt.
package com.fenvevo.merchant.reader.ui.activities

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.reader.core.model.ConnectionMode

class CardReaderPageActivity : AppCompatActivity()
class CardReaderSetupActivity : AppCompatActivity() {
    companion object {
        /** Opens the reader setup for a connection mode, with its caller and whether checkout asked. */
        fun getIntent(context: Context?, connectionMode: ConnectionMode, caller: String?, isCalledFromCheckout: Boolean) =
            Intent(context, CardReaderSetupActivity::class.java)
                .putExtra("connection_mode", connectionMode.name)
                .putExtra("caller", caller)
                .putExtra("is_called_from_checkout", isCalledFromCheckout)
    }
}
class PaymentSettingsActivity : AppCompatActivity()
