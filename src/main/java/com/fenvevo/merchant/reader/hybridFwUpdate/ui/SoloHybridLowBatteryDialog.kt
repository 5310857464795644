package com.fenvevo.merchant.reader.hybridFwUpdate.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenvevo.merchant.reader.R

class SoloHybridLowBatteryDialog : DialogFragment() {

    /**
     * Set only through newInstance. After the system recreates the fragment this stays a no-op, so
     * the fragment closes at once (onCreateDialog).
     */
    private var onConfirm: () -> Unit = {}

    companion object {
        private const val FRAGMENT_TAG = "SoloHybridLowBatteryDialog"

        fun newInstance(onConfirm: () -> Unit): SoloHybridLowBatteryDialog =
            SoloHybridLowBatteryDialog().apply {
                this.onConfirm = onConfirm
            }

        /**
         * Does nothing if a fragment tagged this way is already present, which prevents duplicate
         * dialogs.
         */
        fun SoloHybridLowBatteryDialog.showOnce(fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                show(fragmentManager, FRAGMENT_TAG)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system, the dialog has lost its callback: it closes, so that showOnce
        // can show one that has it.
        if (savedInstanceState != null) dismiss()
        // Neither back press nor outside taps close it, so OK is the only way out and always runs
        // onConfirm first.
        isCancelable = false

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.sumup_update_solo_hybrid_low_battery_title)
            .setMessage(R.string.sumup_update_solo_hybrid_low_battery_description)
            .setPositiveButton(
                R.string.sumup_btn_ok
            ) { dialog, _ ->
                onConfirm()
                dialog.dismiss()
            }
            .create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }
}
