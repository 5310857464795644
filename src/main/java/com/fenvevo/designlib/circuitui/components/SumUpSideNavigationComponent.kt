/*
 * Builds a side navigation panel by inflating one of two layouts into itself while it is
 * constructed, choosing by a contextual-navigation style attribute. Child views are found lazily
 * by id on first use, so every id must exist in whichever layout was inflated. Public setters
 * forward selection and tab clicks to the contextual navigation, and attach click actions to the
 * top container and bottom icon. setConfiguration applies a whole config in one pass: icons,
 * chevron and navigation visibility, then menu items.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ArrayRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpContextualNavigationStyle
import com.fenvevo.designlib.circuitui.models.SumUpTabletSideNavigationConfig
import com.fenvevo.designlib.circuitui.models.getSumUpContextualNavigationStyleFromIndex

class SumUpSideNavigationComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These lookups run on first access, after init has inflated the layout; requireViewById
     * throws if the chosen layout lacks the id.
     */
    private val topView: LinearLayout by lazy { requireViewById(R.id.sumup_side_navigation_component_top_view) }
    private val backChevron: ImageView by lazy { requireViewById(R.id.sumup_side_navigation_component_back_chevron) }
    private val topIcon: ImageView by lazy { requireViewById(R.id.sumup_side_navigation_component_top_icon) }
    private val contextualNavigation: SumUpContextualNavigation by lazy { requireViewById(R.id.sumup_side_navigation_component_contextual_navigation) }
    private val bottomIcon: ImageView by lazy { requireViewById(R.id.sumup_side_navigation_component_bottom_icon) }

    init {
        // The TypedArray from obtainStyledAttributes must be recycled once read, which the finally
        // block does even if inflation throws.
        with(context.obtainStyledAttributes(attrs, R.styleable.SumUpSideNavigationComponent, defStyleAttr, 0)) {
            try {
                // With no attribute set, index 0 is passed; the style it maps to is decided by
                // getSumUpContextualNavigationStyleFromIndex.
                val style = getSumUpContextualNavigationStyleFromIndex(
                    getInt(R.styleable.SumUpSideNavigationComponent_sumupContextualNavigationStyle, 0),
                )
                when (style) {
                    // Passing this view as root attaches the inflated children directly under this
                    // ConstraintLayout.
                    SumUpContextualNavigationStyle.NORMAL -> inflate(context, R.layout.sumup_side_navigation_component_normal, this@SumUpSideNavigationComponent)
                    SumUpContextualNavigationStyle.ICONS_ONLY -> inflate(context, R.layout.sumup_side_navigation_component_icons_only, this@SumUpSideNavigationComponent)
                }
            } finally {
                recycle()
            }
        }
    }

    fun setContextualNavigationSelectedItem(index: Int) {
        contextualNavigation.setSelectedIndex(index)
    }

    fun setContextualNavigationClickListener(onTabClickedListener: (index: Int, hasChanged: Boolean) -> Unit) {
        contextualNavigation.setOnTabClickedListener(onTabClickedListener)
    }

    fun setTopButtonListener(action: (() -> Unit)) {
        // The click target is the top container, so taps anywhere in it, not only on the icon, run
        // the action.
        topView.setOnClickListener { action.invoke() }
    }

    fun setBottomButtonListener(action: (() -> Unit)) {
        bottomIcon.setOnClickListener { action.invoke() }
    }

    fun setConfiguration(config: SumUpTabletSideNavigationConfig) {
        // A null drawable id leaves the current icon unchanged rather than clearing it.
        config.topIconDrawable?.let(topIcon::setImageResource)
        setBackChevronVisibility(config.isBackChevronVisible)
        setContextualNavigationVisibility(config.isContextualNavigationVisible)
        // The list is spread into a vararg, so an empty list passes no items.
        contextualNavigation.setItems(*config.menuItems.toTypedArray())
        config.bottomIconDrawable?.let(bottomIcon::setImageResource)
    }

    private fun setBackChevronVisibility(isVisible: Boolean) {
        backChevron.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun setContextualNavigationVisibility(isVisible: Boolean) {
        contextualNavigation.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun setContextualNavigationLabels(@ArrayRes labelsArrayId: Int?) {
        labelsArrayId?.let {
            val labelsArray = context.resources.getStringArray(it)
            // The item count is set before labels are written, so each index from 0 to size minus
            // 1 exists when labelled.
            contextualNavigation.setItemCount(labelsArray.size)
            labelsArray.forEachIndexed { index, label -> contextualNavigation.setItemLabelAt(index, label) }
        }
    }

    private fun setContextualNavigationIcons(@ArrayRes iconsArrayId: Int?) {
        iconsArrayId?.let {
            val iconsArray = context.resources.obtainTypedArray(it)
            contextualNavigation.setItemCount(iconsArray.length())
            // Entries whose drawable comes back null are skipped, leaving that item's icon unset.
            for (index in 0 until iconsArray.length()) {
                (AppCompatResources.getDrawable(context, iconsArray.getResourceId(index, 0)))?.let { drawable ->
                    contextualNavigation.setItemIconAt(index, drawable)
                }
            }
            iconsArray.recycle()
        }
    }
}
