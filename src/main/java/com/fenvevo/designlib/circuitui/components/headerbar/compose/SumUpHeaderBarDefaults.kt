package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarButtonColors
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarButtonDefaults
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.utils.window.currentWindowSize
import com.fenvevo.designlib.circuitui.utils.window.WindowWidthSize

/**
 * The action button caps are limits for callers to respect. Nothing in this object enforces them:
 * compact windows allow 2 buttons and expanded windows allow 3.
 */
object SumUpHeaderBarDefaults {

    /**
     * The maximum amount of action icon buttons a Header Bar can hold when it is displayed on a
     * compact-width window.
     */
    const val actionIconButtonCompactScreenMaxQuantity: Int = 2

    /**
     * The maximum amount of action icon buttons a Header Bar can hold when it is displayed on a
     * expanded-width window.
     */
    const val actionIconButtonExpandedScreenMaxQuantity: Int = 3

    /**
     * Creates a [SumUpPinnedScrollBehavior] that is suitable to use with
     * [SumUpHeaderBarLayout]. The pinned scroll behavior will respond to
     * nested scroll scenarios, such as vertical scrolling, where the header bar layout size
     * changes to reveal/hide based on scroll interactions.
     *
     * A header bar layout will always be fixed at its current [state] height, applying a directional
     * nested scrolling logic that does not allow the layout to move or be dragged by scroll
     * interactions.
     *
     * @param state the state object to be used to control or observe the header bar scroll state
     * @param canScroll a callback used to determine whether scroll events are to be
     * handled by this [SumUpPinnedScrollBehavior]
     */
    @Composable
    fun pinnedScrollBehavior(
        state: SumUpHeaderBarState = rememberSumUpHeaderBarState(),
        canScroll: () -> Boolean = { true },
    ): SumUpHeaderBarScrollBehavior {
        // The pinned behavior takes no snap or fling spec, since the layout height never moves in
        // response to scroll.
        return SumUpPinnedScrollBehavior(state, canScroll)
    }

    /**
     * Creates a [SumUpEnterAlwaysScrollBehavior] that is suitable to use with
     * [SumUpHeaderBarLayout]. The enter always scroll behavior changes the header bar layout's
     * [SumUpHeaderBarState.heightOffset] property in the direction of scroll
     * input. Scroll input is passed to the header bar layout from the nested scroll system. If the
     * [SumUpHeaderBarState.collapsedFraction] is 1.0, the header bar layout is "pinned", and
     * can only be manipulated from scroll events other than when the scroll delta offset is
     * [Float.POSITIVE_INFINITY] (or well above zero). Otherwise, the [SumUpHeaderBarState.heightOffset]
     * can be observed and used in your layout.
     *
     * @param state the state object to be used to control or observe the header bar scroll state
     * @param canScroll a callback used to determine whether scroll events are to be
     * handled by this [SumUpEnterAlwaysScrollBehavior]
     * @param snapAnimationSpec an optional [AnimationSpec] that defines how the header layout is
     * snapped to either fully collapsed or expanded if a fling or a drag scroll finished with the
     * layout being partially collapsed
     * @param flingAnimationSpec an optional [DecayAnimationSpec] that defined how to fling the layout
     * when the user flings while scrolling
     */
    @Composable
    fun enterAlwaysScrollBehavior(
        state: SumUpHeaderBarState = rememberSumUpHeaderBarState(),
        canScroll: () -> Boolean = { true },
        snapAnimationSpec: AnimationSpec<Float>? = spring(stiffness = Spring.StiffnessMediumLow),
        flingAnimationSpec: DecayAnimationSpec<Float>? = rememberSplineBasedDecay(),
    ): SumUpHeaderBarScrollBehavior {
        // The default snap and fling specs are evaluated in the caller's composition.
        // rememberSplineBasedDecay therefore remembers one decay spec per call site.
        return SumUpEnterAlwaysScrollBehavior(
            state = state,
            snapAnimationSpec = snapAnimationSpec,
            flingAnimationSpec = flingAnimationSpec,
            canScroll = canScroll
        )
    }

    /**
     * Creates a [SumUpExitUntilCollapsedScrollBehavior] that is suitable to use
     * with [SumUpHeaderBarLayout].
     *
     * This scroll behavior sets the height of a auto-hiding header bar item to the difference
     * between the current [state]'s height bounds when scroll input is received. The container
     * will not be "pinned".
     *
     * This scroll behavior responds to vertical scrolling where the header bar layout's
     * size changes to reveal more content.
     *
     * @param state the state object to be used to control or observe the header bar scroll state
     * @param canScroll a callback used to determine whether scroll events are to be
     * handled by this [SumUpExitUntilCollapsedScrollBehavior]
     * @param snapAnimationSpec an optional [AnimationSpec] that defines how the header layout is
     * snapped to either fully collapsed or expanded if a fling or a drag scroll finished with the
     * layout being partially collapsed
     * @param flingAnimationSpec an optional [DecayAnimationSpec] that defined how to fling the layout
     * when the user flings while scrolling
     */
    @Composable
    fun exitUntilCollapsedScrollBehavior(
        state: SumUpHeaderBarState = rememberSumUpHeaderBarState(),
        canScroll: () -> Boolean = { true },
        snapAnimationSpec: AnimationSpec<Float>? = spring(stiffness = Spring.StiffnessMediumLow),
        flingAnimationSpec: DecayAnimationSpec<Float>? = rememberSplineBasedDecay(),
    ): SumUpHeaderBarScrollBehavior {
        // This has the same argument wiring as enterAlwaysScrollBehavior. Only the behavior class
        // differs, so defaults changed in one should be kept in step with the other.
        return SumUpExitUntilCollapsedScrollBehavior(
            state = state,
            snapAnimationSpec = snapAnimationSpec,
            flingAnimationSpec = flingAnimationSpec,
            canScroll = canScroll
        )
    }

    /**
     * Creates a [SumUpHeaderBarColors] that represents the default container, content,
     * and button colors used in a header bar layout.
     *
     * @param collapsedContainerColor the layout's background color when in a collapsed state.
     * @param expandedContainerColor the layout's background color when in an expanded state.
     * @param contentColor the color of the header bar layout content, such as its items.
     * @param buttonColors The [SumUpHeaderBarButtonColors] instance used to resolve the colors for a
     * [SumUpHeaderBar]'s items.
     */
    @Composable
    fun headerBarColors(
        collapsedContainerColor: Color = CircuitUi.Colors.Backgrounds.normal,
        expandedContainerColor: Color = CircuitUi.Colors.Backgrounds.normal,
        contentColor: Color = CircuitUi.Colors.Foregrounds.normal,
        buttonColors: SumUpHeaderBarButtonColors = SumUpHeaderBarButtonDefaults.headerBarButtonColors(),
    ): SumUpHeaderBarColors =
        SumUpHeaderBarColors(
            containerColor = collapsedContainerColor,
            largeContainerColor = expandedContainerColor,
            contentColor = contentColor,
            buttonColors = buttonColors,
        )

    /** The minimum height specification of a header bar layout's top row. */
    internal val topRowMinHeight: Dp = 60.dp

    /** The scroll behavior's animation easing specification for a collapsible header bar.*/
    internal val collapseAnimationEasing: Easing = LinearOutSlowInEasing

    /** The scroll behavior's animation duration specification for a collapsible header bar.*/
    internal const val collapseAnimationDuration: Int = 350

    /** The easing applied to the top row title's alpha transition. */
    internal val topRowTitleAlphaEasing: CubicBezierEasing =
        CubicBezierEasing(a = 0.8f, b = 0f, c = 0.8f, d = 0.15f)

    /**
     * The maximum height value of the header bar layout's bottom row. This height represents the
     * bottom row title's text height and its padding values combined.
     */
    internal val bottomRowTitleMaximumHeight: Float
        /**
         * Computed in pixels on each read from the current density, so the result follows density
         * and font scale changes; it must be read inside composition. For example, at density 2 a
         * 4dp top padding adds 8px. Because this is a getter, it can use bottomRowTitleTextSize
         * and bottomRowTitlePaddingValues even though they are declared below it. As an
         * initializer it would run before those properties are set.
         */
        @Composable get() {
            val density = LocalDensity.current
            return with(density) {
                // The sum is line height plus top and bottom padding only. The start and end
                // padding do not count toward height.
                bottomRowTitleTextSize.lineHeight.toPx() +
                        bottomRowTitlePaddingValues.calculateTopPadding().toPx() +
                        bottomRowTitlePaddingValues.calculateBottomPadding().toPx()
            }
        }

    /** The text size of the header bar layout's bottom row title. */
    internal val bottomRowTitleTextSize: SumUpTextSize.Headline = SumUpTextSize.Headline.L

    /** Title alignment: start on compact windows, centered on medium and expanded ones. */
    internal val headerBarTitleTextAlignment: TextAlign
        @Composable get() {
            // Reading the window size here means a change in width class, such as a rotation or
            // resize, recomposes callers with the new alignment.
            return when (currentWindowSize().windowWidthSize) {
                WindowWidthSize.COMPACT -> TextAlign.Start
                // Medium and expanded widths share the centered alignment. Any other value falls
                // back to start, matching compact.
                WindowWidthSize.MEDIUM, WindowWidthSize.EXPANDED -> TextAlign.Center
                else -> TextAlign.Start
            }
        }

    /** The padding values applied to header bar layout's bottom row title composable. */
    internal val bottomRowTitlePaddingValues: PaddingValues = PaddingValues(
        start = CircuitUi.Spaces.mega,
        top = CircuitUi.Spaces.bit,
        end = CircuitUi.Spaces.mega,
        bottom = CircuitUi.Spaces.kilo,
    )

    /** The easing applied to the header bar container color transition. */
    internal val headerBarContainerColorEasing: CubicBezierEasing =
        CubicBezierEasing(a = 0.8f, b = 0f, c = 0.8f, d = 1f)

    /**
     * Only the top and horizontal system bar insets are taken. The bottom navigation bar inset is
     * left for the content below the header bar to handle.
     */
    internal val windowInsets: WindowInsets
        @Composable get() =
            WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)

    /**
     * The indicator measures 88dp by 4dp.
     */
    internal val selfContainedFlowProgressIndicatorWidth: Dp = 88.dp

    internal val selfContainedFlowProgressIndicatorHeight: Dp = 4.dp

    /**
     * This gap is negative and has the same magnitude as the indicator height (4dp).
     */
    internal val selfContainedFlowProgressIndicatorGap: Dp = (-4).dp

    /** The [DpOffset] of the dropdown menu when a dropdown menu [ActionIconButton] is in use */
    internal val actionIconButtonMenuDpOffset: DpOffset =
        DpOffset(x = (-12).dp, y = 0.dp)

    /** The size of the action status dot.*/
    internal val actionStatusDotSize: DpSize = DpSize(width = 10.dp, height = 10.dp)
}
