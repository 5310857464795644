/*
 * Tests SoloHybridFirmwareUpdateDialog in a themed AppCompat activity. showOnce adds at most one
 * dialog to the fragment manager, the dialog's texts and buttons form the update prompt, the
 * positive button runs onConfirm, and a dialog restored after the activity is recreated removes
 * itself. Each showOnce is followed by executePendingTransactions, so the fragment exists before
 * the next step looks for it.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.merchant.reader.hybridFwUpdate.ui.SoloHybridFirmwareUpdateDialog.Companion.showOnce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoloHybridFirmwareUpdateDialogTest {

    /** Takes its theme in onCreate, so that a recreated one has it too. */
    class ThemedActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // setTheme comes before super.onCreate so that the AppCompat theme is in place when
            // the activity and its dialog build their views.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun aDialogRecreatedWithoutItsCallbacksClosesSoThatShowOnceCanShowANewOne() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        SoloHybridFirmwareUpdateDialog.newInstance({}, {}).showOnce(controller.get().supportFragmentManager)
        controller.get().supportFragmentManager.executePendingTransactions()
        // recreate rebuilds the activity and restores the fragment from saved state, without the
        // lambdas passed to newInstance. After idling, no fragment is left.
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun showsItsTextsOnceAndInstallRunsTheConfirmation() {
        val activity = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()
        var confirmed = false
        SoloHybridFirmwareUpdateDialog.newInstance(onConfirm = { confirmed = true }, onCancel = {}).showOnce(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()
        // A second showOnce while the first dialog is shown adds nothing, so one fragment remains.
        SoloHybridFirmwareUpdateDialog.newInstance({}, {}).showOnce(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()

        assertEquals(1, activity.supportFragmentManager.fragments.size)
        val dialog = (activity.supportFragmentManager.fragments.single() as SoloHybridFirmwareUpdateDialog).dialog as AlertDialog
        assertEquals("A card reader update is ready. The reader cannot take payments while it installs.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Install now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work the click posted before confirmed is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
    }
}
