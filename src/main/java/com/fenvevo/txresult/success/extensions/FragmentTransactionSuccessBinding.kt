/*
 * Rearranges the send-receipt and print buttons inside the notificationAndButtons constraint
 * layout at runtime, either side by side or stacked. Each function copies the layout's current
 * constraints into a ConstraintSet and clears both buttons. It then rebuilds their links between
 * the QR code button above and the done button below, and applies the set back. Finally it sets
 * the receipt title visibility and the button labels. Because both buttons are cleared first,
 * either function can run after the other.
 */
package com.fenvevo.txresult.success.extensions

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible

import com.fenvevo.designbase.R as DS
import com.fenvevo.txresult.R
import com.fenvevo.txresult.databinding.FragmentTransactionSuccessBinding

/**
 * printButtonVisible only chooses the title visibility and the send label; btn_print is always
 * placed in the chain.
 */
fun FragmentTransactionSuccessBinding.switchToHorizontalButtonLayout(printButtonVisible: Boolean) {
    // getDimension returns pixels as a float, and toInt drops the fraction.
    val horizontalMargin4x = root.context.resources.getDimension(DS.dimen.margin_4x).toInt()
    notificationAndButtons.apply {
        ConstraintSet().apply {
            // Cloning keeps every other view's constraints as they are, while clear removes only
            // these two buttons' old links, so nothing from a previous vertical arrangement
            // lingers.
            clone(constraintLayout)
            clear(R.id.btn_send_receipt)
            clear(R.id.btn_print)
            // With weight 1f each, the two buttons share the row evenly when their widths are
            // match-constraint.
            createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(R.id.btn_send_receipt, R.id.btn_print),
                null,
                ConstraintSet.CHAIN_SPREAD,
            )
            setHorizontalWeight(R.id.btn_send_receipt, 1f)
            setHorizontalWeight(R.id.btn_print, 1f)
            // This start margin on the print button makes the gap between the two buttons.
            setMargin(R.id.btn_print, ConstraintSet.START, horizontalMargin4x)

            connect(R.id.btn_show_qr_code, ConstraintSet.BOTTOM, R.id.btn_send_receipt, ConstraintSet.TOP)
            // Anchoring both buttons to the top of btn_done puts them on the same row, directly
            // below the QR code button.
            connect(R.id.btn_send_receipt, ConstraintSet.BOTTOM, R.id.btn_done, ConstraintSet.TOP)
            connect(R.id.btn_print, ConstraintSet.BOTTOM, R.id.btn_done, ConstraintSet.TOP)

            // Height of send receipt and print buttons changes to wrap content
            constrainHeight(R.id.btn_send_receipt, ConstraintSet.WRAP_CONTENT)
            constrainHeight(R.id.btn_print, ConstraintSet.WRAP_CONTENT)

            // Set bottom margins of send receipt and print buttons
            setMargin(R.id.btn_send_receipt, ConstraintSet.BOTTOM, horizontalMargin4x)
            setMargin(R.id.btn_print, ConstraintSet.BOTTOM, horizontalMargin4x)
            applyTo(constraintLayout)
        }

        // receiptTitle is nullable in the binding, so this is skipped in layouts that lack that
        // view.
        receiptTitle?.isVisible = printButtonVisible

        // The shorter send label is used when the print button shares the row and the title is
        // shown.
        btnSendReceipt.setText(
            if (printButtonVisible) {
                R.string.sumup_btn_send
            } else {
                R.string.sumup_receipt_btn_send
            }
        )
        btnPrint.setText(R.string.sumup_print)
    }
}

fun FragmentTransactionSuccessBinding.switchToVerticalButtonLayout() {
    val verticalMargin2x = root.context.resources.getDimension(DS.dimen.margin_2x).toInt()
    val horizontalMargin4x = root.context.resources.getDimension(DS.dimen.margin_4x).toInt()
    notificationAndButtons.apply {
        ConstraintSet().apply {
            clone(constraintLayout)
            clear(R.id.btn_send_receipt)
            clear(R.id.btn_print)
            // Each button spans the parent from start to end, so each takes its own full-width
            // row.
            connect(
                R.id.btn_send_receipt,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
            )
            connect(
                R.id.btn_send_receipt,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
            )
            connect(
                R.id.btn_print,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
            )
            connect(
                R.id.btn_print,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
            )

            connect(R.id.btn_show_qr_code, ConstraintSet.BOTTOM, R.id.btn_send_receipt, ConstraintSet.TOP)
            // The vertical order is QR code, then send receipt, then print, then done.
            connect(R.id.btn_send_receipt, ConstraintSet.BOTTOM, R.id.btn_print, ConstraintSet.TOP)
            connect(R.id.btn_print, ConstraintSet.BOTTOM, R.id.btn_done, ConstraintSet.TOP)

            // Height of send receipt and print buttons changes to wrap content
            constrainHeight(R.id.btn_send_receipt, ConstraintSet.WRAP_CONTENT)
            constrainHeight(R.id.btn_print, ConstraintSet.WRAP_CONTENT)

            // Set bottom margins of send receipt and print buttons
            setMargin(R.id.btn_send_receipt, ConstraintSet.BOTTOM, verticalMargin2x)
            setMargin(R.id.btn_print, ConstraintSet.BOTTOM, horizontalMargin4x)
            applyTo(constraintLayout)
        }

        receiptTitle?.isVisible = false
        btnSendReceipt.setText(R.string.sumup_receipt_btn_send)
        btnPrint.setText(R.string.sumup_txresult_print_receipt)
    }
}
