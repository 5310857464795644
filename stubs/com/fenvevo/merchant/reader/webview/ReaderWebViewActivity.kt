// Stand-in for the SDK's reader web page screen (the sources hold only its Hilt base): a plain activity
// that shows nothing, so Hilt_ReaderWebViewActivity has its subclass. Nothing opens it.
package com.fenvevo.merchant.reader.webview

import android.os.Bundle

class ReaderWebViewActivity : Hilt_ReaderWebViewActivity() {
    override fun onSafeCreate(savedInstanceState: Bundle?) = Unit
}
