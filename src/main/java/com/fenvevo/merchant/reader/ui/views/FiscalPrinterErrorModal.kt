/*
 * Supplies the texts, error image and button setup for a notification modal built on
 * SumUpNotificationModal, which lays it out vertically. setSingleActionModal runs in onCreateView
 * before the base view is built. Both button listeners only call dismiss(), so the modal does
 * nothing beyond closing itself.
 */
package com.fenvevo.merchant.reader.ui.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.fenvevo.designlib.circuitui.components.SumUpNotificationModal
import com.fenvevo.designlib.circuitui.models.SingleActionModal
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalActionListener
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalType
import com.fenvevo.merchant.reader.R

internal class FiscalPrinterErrorModal : SumUpNotificationModal() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Placed ahead of super.onCreateView, so the PRIMARY single-action setting is already
        // stored when the base class creates the view.
        setSingleActionModal(SingleActionModal.PRIMARY)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override val titleText: String
        get() = getString(R.string.sumup_fiscal_printer_sale_not_recorded_popup_title)

    override val descriptionText: String
        get() = getString(R.string.sumup_fiscal_printer_sale_not_recorded_popup_subtitle)

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, and
     * ContextCompat.getDrawable may return null, hence the nullable type.
     */
    override val imageDrawable: Drawable?
        get() = ContextCompat.getDrawable(requireContext(), R.drawable.ic_sp_error)

    override val primaryButtonText: String
        get() = getString(R.string.sumup_fiscal_printer_sale_not_recorded_popup_continue)

    override val primaryButtonAction: SumUpNotificationModalActionListener
        get() {
        // A new listener object is created on each read of this property.
        return object : SumUpNotificationModalActionListener {
            override fun onAction() {
                dismiss()
            }
        }
    }

    override val secondaryButtonText: String
        get() = ""

    override val secondaryButtonAction: SumUpNotificationModalActionListener
        get() {
        return object : SumUpNotificationModalActionListener {
            override fun onAction() {
                dismiss()
            }
        }
    }

    override val notificationModalType: SumUpNotificationModalType
        get() = SumUpNotificationModalType.VERTICAL
}
