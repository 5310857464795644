// Stand-in for a text field of the SDK's missing login screen: a plain view, so ReaderComponent's inject
// target exists.
package com.fenvevo.merchant.reader.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class ClearableAutoCompleteTextView(context: Context, attrs: AttributeSet? = null) :
    AppCompatAutoCompleteTextView(context, attrs)
