// Stand-in for the SDK's login screen (SumUp's sign-in servers are not rebuilt): a plain activity, so the
// facade's login intent and ReaderComponent's inject target have a class.
package com.fenvevo.merchant.reader.identitylib.ui.activities

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
