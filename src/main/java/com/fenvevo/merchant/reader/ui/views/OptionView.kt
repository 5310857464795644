package com.fenvevo.merchant.reader.ui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvevo.merchant.reader.R

/** A selectable option row: a card with the option's image, its name and a checkmark. */
class OptionView(context: Context) : FrameLayout(context) {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.sumup_view_option, this, true)
    }
}
