/*
 * Tests the page header bar in two ways. The first composes a collapsed, pinned bar in a bare
 * ComponentActivity and reads its merged semantics tree, checking which title accessibility reads
 * and that the search action's click reaches its lambda. The second drives
 * SumUpExitUntilCollapsedScrollBehavior's nested scroll connection directly on a header bar state,
 * without composing anything. It checks how scroll deltas move the height offset between zero and
 * its limit.
 */
package com.fenvevo.designlib.circuitui.components.headerbar

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpExitUntilCollapsedScrollBehavior
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarIcon
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarState
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpPageHeaderBar
import com.fenvevo.designlib.circuitui.components.headerbar.compose.rememberSumUpHeaderBarState
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SumUpHeaderBarTest {

    @Test
    fun collapsedPageHeaderBarShowsOneTitleAndRunsItsAction() {
        var searches = 0
        // The activity is only created here, so the theme and content are set before start, resume
        // and visible. Idling the main looper then lets the composition run.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        activity.setTheme(R.style.CircuitUiTheme)
        activity.setContent {
            OneDesignLanguageTheme {
                val state = rememberSumUpHeaderBarState().apply { collapse() }
                SumUpPageHeaderBar(
                    title = "Settings",
                    navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
                    onNavigationIconClick = {},
                    scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(state),
                    actions = { action(onClick = { searches++ }, icon = SumUpHeaderBarIcon.Action.Search()) },
                )
            }
        }
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()

        // setContent adds a ComposeView as the content's first child, and the ComposeView's own
        // first child is the root view that exposes the semantics owner.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        val owner = (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner
        // Passing true asks for the merged tree, where child texts are folded into their parent
        // nodes, as accessibility reads them.
        val nodes = owner.getAllSemanticsNodes(true)
        // collapsed: the bottom-row title is hidden from accessibility, the top-row one is read
        assertEquals(listOf("Settings"), nodes.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text })
        // The search action is found by its content description, and its OnClick action is invoked
        // directly. That runs the lambda, so searches becomes 1.
        nodes.first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Search") }
            .config[SemanticsActions.OnClick].action!!()
        assertEquals(1, searches)
    }

    @Test
    fun exitUntilCollapsedCollapsesOnScrollUpAndExpandsOnlyWithLeftoverScrollDown() {
        // With a limit of -100 the bar can move up by 100, and collapsedFraction is heightOffset /
        // limit.
        val state = SumUpHeaderBarState().apply { heightOffsetLimit = -100f }
        val connection = SumUpExitUntilCollapsedScrollBehavior(state, spring(), null).nestedScrollConnection

        // The bar consumes all of the -30 upward scroll: the offset becomes -30 and the fraction
        // -30 / -100 = 0.3.
        assertEquals(Offset(0f, -30f), connection.onPreScroll(Offset(0f, -30f), NestedScrollSource.UserInput))
        assertEquals(0.3f, state.collapsedFraction, 0.001f)
        // the bar stops at its limit
        connection.onPreScroll(Offset(0f, -200f), NestedScrollSource.UserInput)
        // -30 - 200 would give -230, which is clamped to -100, so the fraction is 1.
        assertEquals(1f, state.collapsedFraction, 0.001f)
        // scrolling down goes to the content first; only the scroll it leaves expands the bar
        assertEquals(Offset.Zero, connection.onPreScroll(Offset(0f, 40f), NestedScrollSource.UserInput))
        // onPostScroll gets the 40 the content left over and consumes all of it, so the offset
        // goes from -100 to -60.
        assertEquals(Offset(0f, 40f), connection.onPostScroll(Offset.Zero, Offset(0f, 40f), NestedScrollSource.UserInput))
        assertEquals(-60f, state.heightOffset, 0.001f)
    }
}
