/*
 * Builds a header bar from an inflated binding and drives its title, superscript title, action
 * item, overflow item and navigation icons from XML attributes or public setters. The init block
 * reads the styleable attributes once and sends each one through the same private setters that the
 * public methods use, so XML and code paths behave the same. Empty titles and absent icons hide
 * their views instead of leaving blank space. The navigation style decides whether the single
 * navigation icon or the chevron/home pair is shown, and each path installs accessibility
 * delegates for the views it shows. Scroll listeners raise the elevation once content scrolls, and
 * the height is fixed to the theme's action bar size.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.NestedScrollView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupHeaderBarBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarStyle
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarTitleSuperscriptTitleStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * HeaderBar combines navigation with page specific content and actions
 *
 * [SumUpHeaderBar] can be used and configured with the following style
 * attributes.
 *
 * - sumupHeaderBarTitle
 * - sumupHeaderBarSuperscriptTitle
 * - sumupHeaderBarTitleSuperscriptTitleStyle
 * - sumupHeaderBarStyle
 * - sumupHeaderBarActionItemIcon
 * - sumupHeaderBarActionItemContentDescription
 * - sumupHeaderBarActionItemEnabled
 * - sumupHeaderBarOverflowMenuItemIcon
 * - sumupHeaderBarOverflowMenuItemContentDescription
 *
 * For example:
 * ```xml
 *  <com.fenvevo.designlib.circuitui.components.SumUpHeaderBar
 *      android:id="@+id/header_bar"
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      app:sumupHeaderBarTitle="@string/title"
 *      app:sumupHeaderBarSuperscriptTitle="@string/super_title"
 *      app:sumupHeaderBarTitleSuperscriptTitleStyle="swapped"
 *      app:sumupHeaderBarStyle="backToHome"
 *      app:sumupHeaderBarActionItemIcon="@drawable/ic_close_24"
 *      app:sumupHeaderBarActionItemContentDescription="@string/content_description"
 *      app:sumupHeaderBarActionItemEnabled="false"
 *      app:sumupHeaderBarOverflowMenuItemIcon="@drawable/ic_overflow_24"
 *      app:sumupHeaderBarOverflowMenuItemContentDescription="@string/content_description" />
 * ```
 */
public class SumUpHeaderBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Public so callers can reach child views directly; private setters assume it is set before
     * any attribute is handled.
     */
    public val binding: SumupHeaderBarBinding

    /**
     * The binding must be inflated before the attributes are read, because every handler writes
     * into binding views.
     */
    init {
        // Inflates the layout with this view as the parent, so the child views belong to this
        // ConstraintLayout.
        binding = SumupHeaderBarBinding.inflate(LayoutInflater.from(context), this)
        // Reads only the SumUpHeaderBar styleable from attrs and the theme; default style
        // attribute and resource are both passed as 0.
        val typeArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpHeaderBar,
            0,
            0
        )
        handleAttributes(typeArray)
    }

    /**
     * Sets headerbar [SumUpHeaderBarStyle] style. This property also
     *  applies su.sumupHeaderBarStyle via attributes.
     */
    public fun setStyle(headerBarStyle: SumUpHeaderBarStyle) {
        // Delegates to the same routine the sumupHeaderBarStyle attribute uses, so a later call
        // fully replaces the navigation setup chosen in XML.
        setHeaderBarStyle(headerBarStyle)
    }

    /**
     * Sets headerbar Superscript [CharSequence] Title.
     * This property also applies su.sumupHeaderBarSuperscriptTitle via attributes.
     */
    public fun setSuperscriptTitle(superscriptTitle: CharSequence?) {
        // A null or blank value hides the superscript view instead of showing an empty line.
        setSuperscriptTitleText(superscriptTitle)
    }

    /**
     * Sets headerbar main [CharSequence] Title. This property also
     * applies su.sumupHeaderBarTitle via attributes.
     */
    public fun setTitle(titleText: CharSequence?) {
        // A null or blank value hides the title, and the view is still marked as an accessibility
        // heading.
        setTitleText(titleText)
    }

    /**
     * Sets icon for the headerBar Action menu.
     * This property also applies su.sumupHeaderBarActionItemIcon via attributes.
     */
    public fun setActionIcon(@DrawableRes resourceId: Int) {
        // A resource id of 0 hides the action item, matching the XML case where no icon attribute
        // is given.
        setActionItemIcon(resourceId)
    }

    /**
     * This method creates the chance to set the icon drawable object
     * for the headerBar Action menu. This property also
     * applies su.sumupHeaderBarActionItemIcon via attributes.
     */
    public fun setActionIcon(drawableIcon: Drawable?) {
        // Passing null hides the action item.
        setActionItemIcon(drawableIcon)
    }

    /**
     * Sets the [description] for the headerBar Action menu.
     * This property also applies su.sumupHeaderBarActionItemContentDescription via attributes.
     */
    public fun setActionIconContentDescription(description: String?) {
        binding.actionItem.contentDescription = description
    }

    /**
     * Sets icon for the headerBar overflowMenu.
     * This property also applies su.sumupHeaderBarOverflowMenuItemIcon via attributes.
     */
    public fun setOverflowMenuIcon(@DrawableRes resourceId: Int) {
        // A resource id of 0 hides the overflow item.
        setOverflowMenuItem(resourceId)
    }

    /**
     * This method creates the chance to set the icon drawable object
     * for the headerBar overflowMenu.
     * This property also applies su.sumupHeaderBarOverflowMenuItemIcon via attributes.
     */
    public fun setOverflowMenuIcon(drawableIcon: Drawable?) {
        // Passing null hides the overflow item.
        setOverflowMenuItem(drawableIcon)
    }

    /**
     * Sets the [description] for the headerBar OverflowMenu.
     * This property also applies su.sumupHeaderBarOverflowMenuItemContentDescription via attributes.
     */
    public fun setOverflowMenuIconContentDescription(description: String?) {
        binding.overflowMenuItem.contentDescription = description
    }

    /**
     * Sets action's enabling state in the headerBar. This property also
     *  applies su.sumupHeaderBarActionItemEnabled via attributes.
     */
    public fun setActionEnabled(enabled: Boolean) {
        // A disabled item stays visible but dimmed; it is not hidden.
        setActionItemEnabled(enabled)
    }

    /**
     * Sets title Hierarchy between Title and Superscript Title in headerbar [CharSequence] Title.
     * This property also applies su.sumupHeaderBarTitleSuperscriptTitleStyle via attributes.
     */
    public fun setTitleAndSuperscriptStyles(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        // Each call restyles both text views, so switching from Swapped back to Normal fully
        // reverses the swap.
        setTitleSuperscriptTitleStyle(style)
    }

    /**
     * Sets click Listener for the action item.
     */
    public fun setOnActionItemClickListener(action: () -> Unit) {
        // Replaces any earlier listener; the lambda is called with no access to the clicked view.
        binding.actionItem.setOnClickListener { action() }
    }

    /**
     * Sets click Listener for the overflow menu.
     */
    public fun setOnOverflowMenuItemClickListener(action: () -> Unit) {
        binding.overflowMenuItem.setOnClickListener {
            action()
        }
    }

    /**
     * Sets click Listener for the navigation icons.
     */
    public fun setNavigationOnClickListener(action: () -> Unit) {
        // Sets the same action on all three navigation views, because the active style decides
        // which are visible; each call replaces earlier listeners.
        binding.navigationIcon.setOnClickListener { action() }
        binding.chevronNavigationIcon.setOnClickListener {
            action()
        }
        binding.homeNavigationIcon.setOnClickListener {
            action()
        }
    }

    /**
     * Each handler reads its own index; recycle must come last because a recycled TypedArray can
     * no longer be read.
     */
    private fun handleAttributes(typeArray: TypedArray) {
        handleSuperscriptTitle(typeArray)
        handleTitle(typeArray)
        handleActionItemIcon(typeArray)
        handleOverflowMenuItemIcon(typeArray)
        handleHeaderBarStyle(typeArray)
        handleHeaderBarTitleSuperscriptTitleStyle(typeArray)
        handleActionItemEnabled(typeArray)
        typeArray.recycle()
    }

    /**
     * getString returns null when the attribute is absent, which hides the view.
     */
    private fun handleSuperscriptTitle(typeArray: TypedArray) {
        val headerSuperscriptTitle =
            typeArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarSuperscriptTitle)
        setSuperscriptTitleText(headerSuperscriptTitle)
    }

    private fun setSuperscriptTitleText(headerSuperscriptTitle: CharSequence?) {
        with(binding.superscriptTitleText) {
            text = headerSuperscriptTitle
            if (headerSuperscriptTitle.isNullOrBlank()) gone() else visible()
        }
    }

    /**
     * An absent title attribute gives null, so the title view starts gone.
     */
    private fun handleTitle(typeArray: TypedArray) {
        val headerTitle = typeArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarTitle)
        setTitleText(headerTitle)
    }

    private fun setTitleText(headerTitle: CharSequence?) {
        with(binding.titleText) {
            text = headerTitle
            if (headerTitle.isNullOrBlank()) gone() else visible()
            // Set on every call, so the title is announced as a heading whatever text it holds.
            ViewCompat.setAccessibilityHeading(this, true)
        }
    }

    /**
     * A fresh TypedValue has resourceId 0; if the attribute is missing, getValue leaves it
     * unchanged, so the action item ends up gone.
     */
    private fun handleActionItemIcon(typeArray: TypedArray) {
        val actionItemDrawable = TypedValue()
        typeArray.getValue(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemIcon, actionItemDrawable)
        setActionItemIcon(actionItemDrawable.resourceId)
        setActionIconContentDescription(
            typeArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemContentDescription)
        )
    }

    /**
     * An id of 0 means no icon: the view is hidden and its previous image is left as it was.
     */
    private fun setActionItemIcon(icon: Int) {
        with(binding.actionItem) {
            if (icon == 0) {
                gone()
            } else {
                setImageResource(icon)
                visible()
            }
        }
    }

    /**
     * Null hides the view; otherwise the drawable is shown as given.
     */
    private fun setActionItemIcon(drawableIcon: Drawable?) {
        with(binding.actionItem) {
            if (drawableIcon == null) {
                gone()
            } else {
                setImageDrawable(drawableIcon)
                visible()
            }
        }
    }

    /**
     * Same pattern as the action item: a missing icon attribute leaves resourceId at 0 and hides
     * the overflow item.
     */
    private fun handleOverflowMenuItemIcon(typeArray: TypedArray) {
        val overflowMenuItemDrawable = TypedValue()
        typeArray.getValue(
            R.styleable.SumUpHeaderBar_sumupHeaderBarOverflowMenuItemIcon,
            overflowMenuItemDrawable
        )
        setOverflowMenuItem(overflowMenuItemDrawable.resourceId)
        setOverflowMenuIconContentDescription(
            typeArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarOverflowMenuItemContentDescription)
        )
    }

    /**
     * An id of 0 hides the overflow item; any other id sets the image and shows it.
     */
    private fun setOverflowMenuItem(icon: Int) {
        with(binding.overflowMenuItem) {
            if (icon == 0) {
                gone()
            } else {
                setImageResource(icon)
                visible()
            }
        }
    }

    /**
     * Null hides the overflow item; a drawable is set and shown.
     */
    private fun setOverflowMenuItem(drawableIcon: Drawable?) {
        with(binding.overflowMenuItem) {
            if (drawableIcon == null) {
                gone()
            } else {
                setImageDrawable(drawableIcon)
                visible()
            }
        }
    }

    /**
     * Defaults to true, so the action item is enabled unless XML says otherwise.
     */
    private fun handleActionItemEnabled(typeArray: TypedArray) {
        val isActionItemEnabled =
            typeArray.getBoolean(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemEnabled, true)
        setActionEnabled(isActionItemEnabled)
    }

    /**
     * Both isEnabled and alpha change together: true gives alpha 1.0, false gives 0.38 and stops
     * clicks.
     */
    private fun setActionItemEnabled(isActionItemEnabled: Boolean) {
        with(binding.actionItem) {
            isEnabled = isActionItemEnabled
            alpha = if (isActionItemEnabled) 1.0f else 0.38f
        }
    }

    /**
     * Picks which view gets the headline look: Normal makes titleText the headline and
     * superscriptTitleText the body; Swapped reverses them.
     */
    private fun setTitleSuperscriptTitleStyle(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        val (titleTextView, superscriptTitleTextView) = when (style) {
            SumUpHeaderBarTitleSuperscriptTitleStyle.Swapped -> binding.superscriptTitleText to binding.titleText
            else -> binding.titleText to binding.superscriptTitleText
        }
        // The text size is set after the appearance, because applying an appearance afterwards
        // would replace the size; 12 is read as scaled pixels.
        superscriptTitleTextView.apply {
            setTextAppearance(R.style.SumUpTextBody)
            setTextSize(12F)
        }
        titleTextView.setTextAppearance(R.style.SumUpTextHeadline_4)
    }

    /**
     * Defaults to Navigational when the attribute is missing.
     */
    private fun handleHeaderBarStyle(typeArray: TypedArray) {
        val headerBarStyleValue = typeArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarStyle,
            SumUpHeaderBarStyle.Navigational.attributeValue
        )
        // first throws NoSuchElementException if the stored integer matches no entry's
        // attributeValue.
        val headerBarStyle =
            SumUpHeaderBarStyle.entries.first { it.attributeValue == headerBarStyleValue }

        setHeaderBarStyle(headerBarStyle)
    }

    /**
     * Defaults to Normal when the attribute is missing.
     */
    private fun handleHeaderBarTitleSuperscriptTitleStyle(typeArray: TypedArray) {
        val headerBarTitleSuperscriptTitleStyleValue = typeArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarTitleSuperscriptTitleStyle,
            SumUpHeaderBarTitleSuperscriptTitleStyle.Normal.attributeValue
        )
        // Like the header style lookup, this throws if no entry has a matching attributeValue.
        val headerBarTitleSuperscriptTitleStyle =
            SumUpHeaderBarTitleSuperscriptTitleStyle.entries
                .first { it.attributeValue == headerBarTitleSuperscriptTitleStyleValue }

        setTitleSuperscriptTitleStyle(headerBarTitleSuperscriptTitleStyle)
    }

    /**
     * Elevates the [SumUpHeaderBar] while the given scroll view is scrolled away from the top.
     * If the header bar has no background, the normal background color of the theme is set.
     * @param scrollView ScrollView that will contain the header bar.
     * @param nestedScrollView NestedScrollView that will contain the header bar.
     */
    public fun setOnScrollHeaderBarDividingLine(
        scrollView: ScrollView? = null,
        nestedScrollView: NestedScrollView? = null
    ) {
        // Gives the bar an opaque background from the theme token when none is set, so the raised
        // bar does not show content through it; an existing background is kept.
        if (background == null) {
            val rootBackgroundColor = ViewUtils.getColorFromAttr(
                context,
                R.attr.circuitUi_tokens_background_Normal
            )
            setBackgroundColor(rootBackgroundColor)
        }

        // Each listener replaces any scroll listener already set on that view; either, both or
        // neither view may be passed.
        scrollView?.apply {
            setOnScrollChangeListener { _, _, scrollY, _, _ -> setElevation(scrollY) }
        }

        nestedScrollView?.apply {
            setOnScrollChangeListener { _, _, scrollY, _, _ -> setElevation(scrollY) }
        }
    }

    /**
     * Overloads View.setElevation by parameter type: scrollY 0 gives 0f, while any positive
     * scrollY such as 1 gives the header bar elevation dimension.
     */
    private fun setElevation(scrollY: Int) {
        val elevation = if (scrollY > 0) {
            resources.getDimension(R.dimen.sumup_header_bar_elevation)
        } else {
            0.0f
        }
        setElevation(elevation)
    }

    /**
     * Navigational and Closable share one setup and differ only in the icon and description their
     * entry supplies; BackToHome uses the chevron/home pair instead.
     */
    private fun setHeaderBarStyle(headerBarStyle: SumUpHeaderBarStyle) {
        when (headerBarStyle) {
            SumUpHeaderBarStyle.Navigational -> setUpPrimaryNavigationType(headerBarStyle)
            SumUpHeaderBarStyle.Closable -> setUpPrimaryNavigationType(headerBarStyle)
            SumUpHeaderBarStyle.BackToHome -> setUpSecondaryNavigationType()
        }
    }

    /**
     * Hides the chevron/home pair first, so switching from BackToHome leaves only the single
     * navigation icon visible.
     */
    private fun setUpPrimaryNavigationType(headerBarStyle: SumUpHeaderBarStyle) {
        setBackToHomeVisibility(View.GONE)
        with(binding.navigationIcon) {
            visibility = View.VISIBLE
            setImageResource(headerBarStyle.navigationIcon)
            // Replaces any earlier delegate, so the announced description always matches the style
            // most recently applied.
            ViewCompat.setAccessibilityDelegate(
                this,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        view: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(view, info)
                        // Reports the icon to accessibility services as a Button, and overrides
                        // the content description with the style's string resource.
                        info.className = Button::class.java.name
                        info.contentDescription =
                            this@SumUpHeaderBar.context.getString(headerBarStyle.navigationContentDescription)
                    }
                }
            )
        }
    }

    /**
     * The reverse of the primary setup: hides the single icon and shows both the chevron and home
     * views.
     */
    private fun setUpSecondaryNavigationType() {
        binding.navigationIcon.visibility = View.GONE
        setBackToHomeVisibility(View.VISIBLE)

        // Both views get the same delegate behaviour: focusable, clickable, announced as a Button
        // with the BackToHome description.
        ViewCompat.setAccessibilityDelegate(
            binding.chevronNavigationIcon,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    view: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(view, info)
                    // Focusable and clickable are forced here, so accessibility services treat
                    // each view as an actionable control whatever its own flags are.
                    info.also {
                        it.isFocusable = true
                        it.isClickable = true
                        it.className = Button::class.java.name
                        it.contentDescription = context.getString(
                            SumUpHeaderBarStyle.BackToHome.navigationContentDescription
                        )
                    }
                }
            }
        )
        // The home icon repeats the chevron's delegate, so both views announce the same BackToHome
        // description.
        ViewCompat.setAccessibilityDelegate(
            binding.homeNavigationIcon,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    view: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(view, info)
                    info.also {
                        it.isFocusable = true
                        it.isClickable = true
                        it.className = Button::class.java.name
                        it.contentDescription = context.getString(
                            SumUpHeaderBarStyle.BackToHome.navigationContentDescription
                        )
                    }
                }
            }
        )
    }

    /**
     * The chevron and home views are always shown or hidden together.
     */
    private fun setBackToHomeVisibility(visibility: Int) {
        with(binding) {
            chevronNavigationIcon.setVisibility(visibility)
            homeNavigationIcon.setVisibility(visibility)
        }
    }

    /**
     * Height is always measured as exactly the theme's actionBarSize in pixels, whatever height
     * the parent requests.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultAppBarSize =
            ViewUtils.obtainDimenAttributeValueInPx(context, android.R.attr.actionBarSize)
        val appBarHeight = defaultAppBarSize.toInt()
        // A width spec in UNSPECIFIED mode is passed through unchanged.
        super.onMeasure(
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) widthMeasureSpec
            else MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(appBarHeight, MeasureSpec.EXACTLY)
        )
    }
}
