/*
 * Composes a button, a list item with a trailing value and a notification toast under
 * OneDesignLanguageTheme in a bare ComponentActivity, then reads the Compose semantics tree
 * instead of pixels. The unmerged tree shows each text on its own and in order. The merged tree
 * finds the button as one clickable node, and its click action is run to count a click.
 */
package com.fenvevo.designlib.circuitui.compose

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.button.compose.SumUpButton
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpListItemTrailingValueChevron
import com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationToast
import com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationTestableToastState
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.models.SumUpIdentifiableText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OneDesignLanguageThemeTest {

    @Test
    fun buttonListItemAndToastRenderUnderTheTheme() {
        var clicks = 0
        // The activity is only created here, so setTheme and setContent come before start, resume
        // and visible. Idling the main looper then runs the composition.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        activity.setTheme(R.style.CircuitUiTheme)
        activity.setContent {
            OneDesignLanguageTheme {
                Column {
                    SumUpButton(onClick = { clicks++ }, text = "Pay")
                    SumUpListItem(trailingContent = { SumUpListItemTrailingValueChevron(text = "£4.50") }) {
                        SumUpListItemContentLabel(label = "Flat white")
                    }
                    // The toast's title and description appear in the tree as the last two texts.
                    SumUpNotificationToast(
                        state = SumUpNotificationTestableToastState(
                            title = SumUpIdentifiableText("Paid"),
                            description = SumUpIdentifiableText("Receipt sent"),
                        ),
                    )
                }
            }
        }
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()

        // The first child of the content view is the ComposeView that setContent added, and its
        // own first child exposes the semantics owner.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        val owner = (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner
        // Passing false asks for the unmerged tree, where each Text node stands alone. The list
        // order follows the composition: button, list item label, its trailing value, toast title,
        // description.
        val nodes = owner.getAllSemanticsNodes(false)
        val texts = nodes.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        assertEquals(listOf("Pay", "Flat white", "£4.50", "Paid", "Receipt sent"), texts)

        // the button merges its text into one clickable node
        owner.getAllSemanticsNodes(true).first { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("Pay") }
            .config[SemanticsActions.OnClick].action!!()
        // Running the merged node's OnClick action calls the button's onClick lambda once.
        assertEquals(1, clicks)
    }
}
