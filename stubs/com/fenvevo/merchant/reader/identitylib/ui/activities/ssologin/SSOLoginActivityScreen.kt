// Stand-in for the SDK's SSO login screen (SSO sign-in is not rebuilt): a plain activity, so
// ReaderComponent's inject target exists.
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import androidx.appcompat.app.AppCompatActivity

class SSOLoginActivity : AppCompatActivity()
