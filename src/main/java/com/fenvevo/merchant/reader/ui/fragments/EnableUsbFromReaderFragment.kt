/*
 * Adapts a shared connect screen to tell the user to turn on USB from the reader. It supplies a
 * warning icon on a circle tinted with the notify colour, the status text and a retry label for
 * the primary button. It also adds a close button on top of the view that the parent class builds.
 */
package com.fenvevo.merchant.reader.ui.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.fenvevo.designbase.R
import com.fenvevo.merchant.reader.util.DrawableUtils

class EnableUsbFromReaderFragment : PinPlusGenericConnectFragment() {

    /**
     * Tints the generic circle drawable with the colour resolved from the theme's notify
     * attribute.
     */
    override fun getStatusImageBackground(): Drawable? {
        return DrawableUtils.getColoredDrawable(
            context,
            R.drawable.generic_circle,
            com.fenvevo.designlib.circuitui.R.attr.sumupColorNotify
        )
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached.
     */
    override fun getStatusImageIcon(): Drawable? {
        return AppCompatResources.getDrawable(
            requireContext(),
            com.fenvevo.merchant.reader.R.drawable.sumup_vector_warning
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Add the close button
        val layoutInflater = getLayoutInflater(savedInstanceState)
        // Passing a root with the default attachToRoot of true appends the close button as the
        // last child of the parent's root. The cast needs that root to be a non-null ViewGroup.
        layoutInflater.inflate(
            R.layout.sumup_button_close,
            view as ViewGroup
        )
        return view
    }

    override fun getStatusText(): String {
        return getString(com.fenvevo.merchant.reader.R.string.sumup_turn_on_usb_from_reader)
    }

    override fun initButtonsText() {
        setPrimaryButtonText(com.fenvevo.merchant.reader.R.string.sumup_btn_retry)
    }
}
