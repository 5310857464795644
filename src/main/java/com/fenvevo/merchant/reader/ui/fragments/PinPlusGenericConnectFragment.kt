/*
 * Inflates one shared connection layout and fills it from the subclass's answers. The status
 * image's background and icon come first, then the status text, and finally the primary button's
 * label. onCreateView asks for them in that order and keeps the button, so setPrimaryButtonText
 * can relabel it later.
 */
package com.fenvevo.merchant.reader.ui.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.fenvevo.merchant.reader.R

/**
 * Base of the PIN+ reader connection screens: a status image (an icon on a background), a status
 * text and a primary button, each given by the subclass.
 */
abstract class PinPlusGenericConnectFragment : Fragment() {
    /**
     * Null before onCreateView runs or when the layout has no such button; setPrimaryButtonText
     * then does nothing.
     */
    private var primaryButton: Button? = null

    abstract fun getStatusImageBackground(): Drawable?

    abstract fun getStatusImageIcon(): Drawable?

    abstract fun getStatusText(): String

    /**
     * Runs after primaryButton is looked up, so an implementation can call setPrimaryButtonText
     * from here.
     */
    abstract fun initButtonsText()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sumup_fragment_pin_plus_generic_connect, container, false)
        // ?.apply skips the image when the id is absent. The background is set before the icon
        // that is drawn over it.
        view.findViewById<ImageView>(R.id.iv_connect_status)?.apply {
            background = getStatusImageBackground()
            setImageDrawable(getStatusImageIcon())
        }
        view.findViewById<TextView>(R.id.tv_connect_status)?.text = getStatusText()
        primaryButton = view.findViewById(R.id.btn_connect_primary)
        initButtonsText()
        return view
    }

    fun setPrimaryButtonText(@StringRes text: Int) {
        // setText(Int) takes a string resource id, not a number to display.
        primaryButton?.setText(text)
    }
}
