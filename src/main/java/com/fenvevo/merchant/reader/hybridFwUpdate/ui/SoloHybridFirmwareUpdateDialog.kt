package com.fenvevo.merchant.reader.hybridFwUpdate.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenvevo.merchant.reader.R

class SoloHybridFirmwareUpdateDialog : DialogFragment() {

    /**
     * The callbacks live only in these fields. A fragment the system recreates comes back with
     * these no-op defaults, so it closes at once (onCreateDialog).
     */
    private var onConfirm: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    companion object {
        private const val FRAGMENT_TAG = "SoloHybridFirmwareUpdateDialog"

        fun newInstance(
            onConfirm: () -> Unit,
            onCancel: () -> Unit
        ): SoloHybridFirmwareUpdateDialog = SoloHybridFirmwareUpdateDialog().apply {
            this.onConfirm = onConfirm
            this.onCancel = onCancel
        }

        /**
         * Skips the call when a fragment with this tag is already in the manager, so repeated
         * calls don't stack dialogs.
         */
        fun SoloHybridFirmwareUpdateDialog.showOnce(fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                show(fragmentManager, FRAGMENT_TAG)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system, the dialog has lost its callbacks: it closes, so that showOnce
        // can show one that has them.
        if (savedInstanceState != null) dismiss()
        // Back press can't close the dialog, and neither can outside taps (set below). Only a
        // button closes it, and each button runs its own callback.
        isCancelable = false

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.sumup_update_solo_hybrid_ready_to_install_title)
            .setMessage(R.string.sumup_update_solo_hybrid_ready_to_install_description)
            .setPositiveButton(
                R.string.sumup_update_solo_hybrid_ready_to_install_ok_button
            ) { dialog, _ ->
                onConfirm()
                // The callback runs before the dismiss.
                dialog.dismiss()
            }
            .setNegativeButton(
                R.string.sumup_btn_later
            ) { dialog, _ ->
                onCancel()
                dialog.dismiss()
            }
            .create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }
}
