// Stand-ins for the SDK's card-reader page, reader setup and payment settings screens (the sources lack
// them): plain activities, so the facade's intents and ReaderComponent's inject targets have a class.
// Card readers are devices that are not rebuilt.
package com.fenvevo.merchant.reader.ui.activities

import androidx.appcompat.app.AppCompatActivity

class CardReaderPageActivity : AppCompatActivity()
class CardReaderSetupActivity : AppCompatActivity()
class PaymentSettingsActivity : AppCompatActivity()
