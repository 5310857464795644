/*
 * A list row built on ConstraintLayout that inflates its child views, configures them once from
 * XML styled attributes, and then lets callers change each part at runtime through public setters.
 * The init block reads the attributes and passes them to a fixed sequence of setup helpers, and
 * each helper hands its values to the matching public setter, so XML and code follow the same
 * visibility rules. Several children depend on each other's visibility: the radio button and icon
 * exclude each other, the label decides which of the two chevrons shows, and the second-line
 * separator is recomputed whenever the description, a status pill or the status line changes.
 * Title and description colors given by attribute or setter are kept in fields, so setContentStyle
 * uses its own default colors only when none were given.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.databinding.SumupMultiLineNavigationListItemBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpListItemInsetTrailingVisibility
import com.fenvevo.designlib.circuitui.models.SumUpListItemStates
import com.fenvevo.designlib.circuitui.models.SumUpListItemStyle
import com.fenvevo.designlib.circuitui.models.SumUpMultilineContentStyle
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpMultiLineNavigationListItem @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr) {

    /**
     * Stays null until a title color comes from the attribute or a setter; setContentStyle prefers
     * it over its defaults, so an explicit title color survives later content style changes.
     */
    private var titleColorStateList: ColorStateList? = null
    /**
     * Same role as titleColorStateList, for the description text.
     */
    private var descriptionColorStateList: ColorStateList? = null

    /**
     * Property initializers run in declaration order before the init block below, so every setup
     * helper can already reach the child views through this binding.
     */
    private val binding = SumupMultiLineNavigationListItemBinding
        .inflate(LayoutInflater.from(context), this)

    /**
     * Switches the description between one ellipsized line at the fixed inner line height and
     * unlimited lines at wrap-content height. The early return means the first assignment of false
     * during setup changes nothing, so until true is set, the description keeps whatever height
     * and line settings the inflated layout gave it.
     */
    var isMultilineDescription: Boolean = false
        set(value) {
            if (field == value) return
            field = value

            binding.description.apply {
                if (value) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    maxLines = Int.MAX_VALUE
                    ellipsize = false
                } else {
                    layoutParams.height =
                        resources.getDimensionPixelSize(R.dimen.sumup_list_item_inner_line_height)
                    maxLines = 1
                    ellipsize = true
                }
                // The height was changed by mutating the existing layoutParams instead of calling
                // setLayoutParams, so a layout pass has to be requested explicitly.
                requestLayout()
            }
        }

    val iconView: ImageView get() = binding.icon

    val secondaryImageView: ImageView get() = binding.secondaryImage

    /**
     * setIcon and isRadioButtonChecked both read this view's visibility, so changing it directly
     * through this property changes how those members behave.
     */
    val radioButton: RadioButton get() = binding.radioButton

    /**
     * The attributes are read with defStyleRes 0, so only the theme, the XML and defStyleAttr
     * supply values. Padding is zeroed after setup, which overrides any padding the View
     * constructor read from the XML attributes.
     */
    init {
        val typedAttributes = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpMultiLineNavigationListItem,
            defStyleAttr,
            0,
        )
        setUpInternalComponents(typedAttributes)
        isClickable = true
        isFocusable = true
        setPadding(0, 0, 0, 0)
    }

    /**
     * The order of these calls matters. Label and detail are set before setupTrailing reads their
     * text. Title and description colors are stored before setupContentStyle applies them. The
     * status pill runs before the status line, so a non-blank line text shows the line again after
     * the pill has hidden it. The finally block recycles the TypedArray even when a first() lookup
     * throws on an unmatched enum value.
     */
    private fun setUpInternalComponents(typedAttributes: TypedArray) {
        try {
            setupIcon(typedAttributes)
            setupTitle(typedAttributes)
            setupDescription(typedAttributes)
            setupLabel(typedAttributes)
            setupDetail(typedAttributes)
            setupListItemStyle(typedAttributes)
            setupSecondaryImage(typedAttributes)
            setupStatusPill(typedAttributes)
            setupStatusPillEnd(typedAttributes)
            setupStatusLine(typedAttributes)
            setupTierIndicator(typedAttributes)
            setupTrailing(typedAttributes)
            setupListItemState(typedAttributes)
            setupRadioButton(typedAttributes)
            setupContentStyle(typedAttributes)
            isMultilineDescription =
                typedAttributes.getBoolean(R.styleable.SumUpMultiLineNavigationListItem_sumupMultilineDescription, false)
        } finally {
            typedAttributes.recycle()
        }
    }

    /**
     * The title color list is only stored here; setupContentStyle, later in the sequence, is what
     * applies it to the view.
     */
    private fun setupTitle(typedAttributes: TypedArray) {
        setTitle(typedAttributes.getString(R.styleable.SumUpMultiLineNavigationListItem_sumupTitle))
        titleColorStateList =
            typedAttributes.getColorStateList(R.styleable.SumUpMultiLineNavigationListItem_sumupTitleColor)
    }

    private fun setupDescription(typedAttributes: TypedArray) {
        setDescription(
            typedAttributes.getString(R.styleable.SumUpMultiLineNavigationListItem_sumupDescription),
        )
        descriptionColorStateList =
            typedAttributes.getColorStateList(R.styleable.SumUpMultiLineNavigationListItem_sumupDescriptionColor)
    }

    /**
     * A missing decoration or weight attribute reads as -1, which the mapping helpers turn into
     * None and Regular. The label color is applied only when that attribute is present.
     */
    private fun setupLabel(typedAttributes: TypedArray) {
        setLabel(typedAttributes.getString(R.styleable.SumUpMultiLineNavigationListItem_sumupLabel))
        setLabelDecoration(
            mapTextDecorationAttribute(
                typedAttributes.getInt(
                    R.styleable.SumUpMultiLineNavigationListItem_sumupLabelDecoration,
                    -1,
                ),
            ),
        )
        setLabelWeight(
            mapTextWeightAttribute(
                typedAttributes.getInt(
                    R.styleable.SumUpMultiLineNavigationListItem_sumupLabelWeight,
                    -1,
                ),
            ),
        )
        typedAttributes.getColorStateList(R.styleable.SumUpMultiLineNavigationListItem_sumupLabelColor)
            ?.let(binding.label::setTextColor)
    }

    /**
     * Detail attributes use the same -1 defaults and mapping as the label.
     */
    private fun setupDetail(typedAttributes: TypedArray) {
        setDetail(typedAttributes.getString(R.styleable.SumUpMultiLineNavigationListItem_sumupDetail))
        setDetailDecoration(
            mapTextDecorationAttribute(
                typedAttributes.getInt(
                    R.styleable.SumUpMultiLineNavigationListItem_sumupDetailDecoration,
                    -1,
                ),
            ),
        )
        setDetailWeight(
            mapTextWeightAttribute(
                typedAttributes.getInt(
                    R.styleable.SumUpMultiLineNavigationListItem_sumupDetailWeight,
                    -1,
                ),
            ),
        )
        typedAttributes.getColorStateList(R.styleable.SumUpMultiLineNavigationListItem_sumupDetailColor)
            ?.let(binding.detail::setTextColor)
    }

    /**
     * first() throws NoSuchElementException when the attribute holds an integer that no entry
     * matches; a missing attribute falls back to PAIR.
     */
    private fun setupContentStyle(attributes: TypedArray) {
        val styleValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupMultilineContentStyle,
            SumUpMultilineContentStyle.PAIR.attributeValue,
        )
        val style = SumUpMultilineContentStyle.entries.first { style ->
            style.attributeValue == styleValue
        }
        setContentStyle(style)
    }

    /**
     * A missing attribute selects Plain, which also shows the divider through setListItemStyle; an
     * unmatched value throws from first().
     */
    private fun setupListItemStyle(attributes: TypedArray) {
        val styleValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemStyle,
            SumUpListItemStyle.Plain.attributeValue,
        )
        val style = SumUpListItemStyle.entries.first { listItemStyle ->
            styleValue == listItemStyle.attributeValue
        }
        setListItemStyle(style)
    }

    /**
     * This runs before setupRadioButton, so the radio button visibility that setIcon checks here
     * is still the one from the inflated layout. The tint is applied only when its attribute is
     * present.
     */
    private fun setupIcon(attributes: TypedArray) {
        setIcon(
            attributes.getDrawable(
                R.styleable.SumUpMultiLineNavigationListItem_sumupIcon,
            ),
        )
        attributes.getColorStateList(
            R.styleable.SumUpMultiLineNavigationListItem_sumupIconTint,
        )?.let { binding.icon.setImageTintList(it) }
    }

    private fun setupSecondaryImage(attributes: TypedArray) {
        setSecondaryImage(
            attributes.getDrawable(
                R.styleable.SumUpMultiLineNavigationListItem_sumupSecondaryImage,
            ),
        )
    }

    /**
     * The start pill, end pill and status line all read the single sumupStatusStyle attribute, so
     * all three get the same style from XML.
     */
    private fun setupStatusPill(attributes: TypedArray) {
        val textValue = attributes.getString(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusPillText,
        )
        val styleValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue,
        )
        val style = SumUpStatusStyle.entries.first { style ->
            styleValue == style.attributeValue
        }
        setStatusPill(textValue, style)
    }

    private fun setupStatusPillEnd(attributes: TypedArray) {
        val textValue = attributes.getString(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusPillEndText,
        )
        val styleValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue,
        )
        val style = SumUpStatusStyle.entries.first { style ->
            styleValue == style.attributeValue
        }
        setStatusPillEnd(textValue, style)
    }

    /**
     * Only the value 0 maps to a type, Plus. A missing value (-1) or any other number gives null,
     * and null hides the indicator. The size value is an index into the entries order, so a value
     * of 0 picks the first declared size.
     */
    private fun setupTierIndicator(attributes: TypedArray) {
        val tierIndicatorTypeId = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_tierIndicatorType,
            -1,
        )
        val tierIndicatorType = when (tierIndicatorTypeId) {
            0 -> SumUpTierIndicatorType.Plus
            else -> null
        }
        val tierIndicatorSizes = SumUpTierIndicatorSize.entries
        val tierIndicatorSizeId = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_tierIndicatorSize,
            -1,
        )
        // Out-of-range or missing size values fall back to the medium size
        val tierIndicatorSize = if (tierIndicatorSizeId in 0..tierIndicatorSizes.lastIndex) {
            tierIndicatorSizes[tierIndicatorSizeId]
        } else {
            SumUpTierIndicatorSize.M
        }
        setTierIndicator(tierIndicatorType, tierIndicatorSize)
    }

    /**
     * The icon lookup uses firstOrNull, so a missing value (-1) gives no icon. An unmatched style
     * value makes setStatusLine go uncalled, which leaves the line and the separator as they were;
     * by contrast, the pill helpers throw in that case.
     */
    private fun setupStatusLine(attributes: TypedArray) {
        val text = attributes.getString(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusLineText,
        )
        val iconValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusLineIcon,
            -1,
        )
        val icon = SumUpStatusLine.Icon.entries.firstOrNull { icon ->
            iconValue == icon.attributeValue
        }
        val styleValue = attributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue,
        )
        SumUpStatusStyle.entries.firstOrNull { style ->
            styleValue == style.attributeValue
        }?.let { style ->
            setStatusLine(text, icon, style)
        }
    }

    /**
     * Converts the enum to a boolean; the call has to come after setupLabel and setupDetail,
     * because setTrailingVisibility reads their text.
     */
    private fun setupTrailing(typedAttributes: TypedArray) {
        val value = typedAttributes.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemTrailingVisibility,
            SumUpListItemInsetTrailingVisibility.VISIBLE.attributeValue,
        )
        val trailingVisibility = SumUpListItemInsetTrailingVisibility.entries.first { visibility ->
            value == visibility.attributeValue
        }
        setTrailingVisibility(trailingVisibility.isVisible)
    }

    /**
     * isSelected becomes true only for the Selected state, and every other state clears it;
     * state-based color lists such as the title selector react to this flag.
     */
    private fun setupListItemState(typedArray: TypedArray) {
        val styleValue = typedArray.getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemState,
            SumUpListItemStates.Default.attributeValue,
        )
        isSelected = SumUpListItemStates.entries.first { state ->
            styleValue == state.attributeValue
        } == SumUpListItemStates.Selected
    }

    /**
     * Example: when sumupIcon is set and sumupLeadingRadioButton is true, setupIcon has already
     * made the icon visible, so the radio button is hidden and the icon stays.
     */
    private fun setupRadioButton(typedAttributes: TypedArray) {
        val isLeadingRadioButton = typedAttributes.getBoolean(
            R.styleable.SumUpMultiLineNavigationListItem_sumupLeadingRadioButton,
            false,
        )
        if (isLeadingRadioButton && binding.icon.visibility != VISIBLE) {
            binding.radioButton.visible()
        } else {
            binding.radioButton.gone()
        }
    }

    /**
     * Only the Plain style shows the divider; setDividerVisibility can override this afterwards
     * until the next call here.
     */
    fun setListItemStyle(sumUpListItemStyle: SumUpListItemStyle) {
        setBackgroundResource(sumUpListItemStyle.background)
        binding.divider.visibility =
            if (sumUpListItemStyle == SumUpListItemStyle.Plain) VISIBLE else GONE
    }

    /**
     * With an empty label, the plain chevron is the trailing element. With a label, the label and
     * its chevron are trailing, and the detail shows only if the label is shown and the detail has
     * text. The label branch leaves the plain chevron alone, relying on setLabel to have hidden
     * it. Example: label "Edit" with isVisible false hides the label, the label chevron and the
     * detail.
     */
    fun setTrailingVisibility(isVisible: Boolean) {
        if (binding.label.text.isNullOrEmpty()) {
            binding.labelChevron.visibility = GONE
            binding.chevron.visibility = if (isVisible) VISIBLE else GONE
        } else {
            binding.label.apply {
                visibility = if (isVisible) VISIBLE else GONE
            }

            binding.labelChevron.visibility = if (isVisible) VISIBLE else GONE

            val isDetailVisible = isVisible && !binding.detail.text.isNullOrEmpty()
            binding.detail.visibility = if (isDetailVisible) VISIBLE else GONE
        }
    }

    /**
     * A direct override; the next setLabel or setTrailingVisibility call recomputes this chevron.
     */
    fun setLabelChevronVisibility(isVisible: Boolean) {
        binding.labelChevron.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * A resource id of 0, or a visible radio button, hides the icon; the previously set image
     * stays on the hidden view.
     */
    fun setIcon(@DrawableRes drawable: Int) {
        if (binding.radioButton.visibility != VISIBLE && drawable != 0) {
            binding.icon.setImageResource(drawable)
            binding.icon.visible()
        } else {
            binding.icon.gone()
        }
    }

    /**
     * Same rule as the resource overload: a null drawable or a visible radio button hides the
     * icon.
     */
    fun setIcon(drawable: Drawable?) {
        if (binding.radioButton.visibility != VISIBLE && drawable != null) {
            binding.icon.setImageDrawable(drawable)
            binding.icon.visible()
        } else {
            binding.icon.gone()
        }
    }

    /**
     * Replaces any tint set earlier from the sumupIconTint attribute.
     */
    fun setIconTint(@ColorRes contentColorResId: Int) {
        binding.icon.imageTintList =
            AppCompatResources.getColorStateList(context, contentColorResId)
    }

    /**
     * Visibility follows only whether the resource id is non-zero.
     */
    fun setSecondaryImage(@DrawableRes drawable: Int) {
        binding.secondaryImage.setImageResource(drawable)
        binding.secondaryImage.visibility = if (drawable != 0) VISIBLE else GONE
    }

    fun setSecondaryImage(drawable: Drawable?) {
        binding.secondaryImage.setImageDrawable(drawable)
        binding.secondaryImage.visibility = if (drawable != null) VISIBLE else GONE
    }

    /**
     * Non-blank text shows the pill, hides the status line and caps the title at two lines. Blank
     * text hides only the pill: the status line stays hidden and the title keeps the two-line cap.
     * The separator is recomputed afterwards and is hidden while the status line is gone.
     */
    fun setStatusPill(
        statusText: CharSequence?,
        statusStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    ) {
        binding.statusPill.text = statusText
        binding.statusPill.setStyle(statusStyle)
        if (statusText.isNullOrBlank()) {
            binding.statusPill.gone()
        } else {
            binding.statusPill.visible()
            binding.statusLine.gone()
            binding.title.maxLines = 2
        }
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * Unlike setStatusPill, the end pill never touches the status line or the title's line count.
     */
    fun setStatusPillEnd(
        statusText: CharSequence?,
        statusStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    ) {
        binding.statusPillEnd.text = statusText
        binding.statusPillEnd.setStyle(statusStyle)
        binding.statusPillEnd.visibility = if (statusText.isNullOrBlank()) {
            GONE
        } else {
            VISIBLE
        }
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * A null type hides the indicator without resetting the type and size already on it.
     */
    fun setTierIndicator(
        type: SumUpTierIndicatorType?,
        size: SumUpTierIndicatorSize = SumUpTierIndicatorSize.M,
    ) {
        if (type != null) {
            binding.tierIndicator.type = type
            binding.tierIndicator.size = size
            binding.tierIndicator.visibility = VISIBLE
        } else {
            binding.tierIndicator.visibility = GONE
        }
    }

    fun setStatusLine(
        text: String?,
        icon: SumUpStatusLine.Icon?,
        style: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    ) {
        // For blank text the previous text, style and icon stay on the hidden view. The separator
        // check reads the status line's visibility, so that leftover text does not count there.
        if (text.isNullOrBlank()) {
            binding.statusLine.gone()
        } else {
            // Showing the line does not hide a visible status pill, so the result depends on
            // order: a later setStatusPill with text hides the line, but the reverse order leaves
            // both visible.
            binding.statusLine.setText(text)
            binding.statusLine.setStyle(style)
            binding.statusLine.setIcon(icon)
            binding.statusLine.visible()
        }
        updateSecondLineContentSeparatorVisibility()
    }

    @Deprecated(
        message = "Please, use setStatusLine(String?, SumUpStatusLine.Icon?, SumUpStatusStyle) method instead.",
        replaceWith = ReplaceWith("setStatusLine(text?.toString(), icon, style)"),
    )
    fun setStatusLine(
        text: CharSequence?,
        icon: SumUpStatusLine.Icon?,
        style: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    ) = setStatusLine(text?.toString(), icon, style)

    /**
     * Blank text shows the plain chevron and hides the label chevron; non-blank text does the
     * opposite. Trailing visibility is not consulted, so calling setTrailingVisibility(false) and
     * then setLabel("x") shows the label and its chevron again.
     */
    fun setLabel(label: String?) {
        binding.label.apply {
            setText(label)
            visibility = if (label.isNullOrBlank()) GONE else VISIBLE
        }
        binding.labelChevron.visibility = if (label.isNullOrBlank()) GONE else VISIBLE
        binding.chevron.visibility = if (label.isNullOrBlank()) VISIBLE else GONE
    }

    @Deprecated(
        message = "Please, use setLabel(String?) method instead.",
        replaceWith = ReplaceWith("setLabel(label?.toString())"),
    )
    fun setLabel(label: CharSequence?) = setLabel(label?.toString())

    /**
     * Replaces any color list from the attribute with one color for all states.
     */
    fun setLabelColor(@ColorInt color: Int) = binding.label.setTextColor(color)

    fun setLabelDecoration(textDecoration: SumUpTextDecoration) {
        binding.label.textDecoration = textDecoration
    }

    fun setLabelWeight(textWeight: SumUpTextWeight.Body) {
        binding.label.textWeight = textWeight
    }

    /**
     * Here detail visibility depends only on its own text; its dependence on the label and
     * trailing visibility is applied only in setTrailingVisibility.
     */
    fun setDetail(detail: String?) {
        binding.detail.apply {
            setText(detail)
            visibility = if (detail.isNullOrBlank()) GONE else VISIBLE
        }
    }

    @Deprecated(
        message = "Please, use setDetail(String?) method instead.",
        replaceWith = ReplaceWith("setDetail(detail?.toString())"),
    )
    fun setDetail(detail: CharSequence?) = setDetail(detail?.toString())

    fun setDetailColor(@ColorInt color: Int) = binding.detail.setTextColor(color)

    fun setDetailDecoration(textDecoration: SumUpTextDecoration) {
        binding.detail.textDecoration = textDecoration
    }

    fun setDetailWeight(textWeight: SumUpTextWeight.Body) {
        binding.detail.textWeight = textWeight
    }

    fun setTitle(title: String?) {
        binding.title.setText(title)
    }

    @Deprecated(
        message = "Please, use setTitle(String?) method instead.",
        replaceWith = ReplaceWith("setTitle(title?.toString())"),
    )
    fun setTitle(title: CharSequence?) = setTitle(title?.toString())

    /**
     * Wraps the color in a single-state list and stores it, so a later setContentStyle call keeps
     * this color instead of its default.
     */
    fun setTitleColor(@ColorInt color: Int) {
        setTitleColorStateList(ColorStateList.valueOf(color))
    }

    fun setTitleColorStateList(colorStateList: ColorStateList) {
        titleColorStateList = colorStateList
        binding.title.setTextColor(titleColorStateList)
    }

    /**
     * The separator depends on description visibility, so it is recomputed after every change
     * here.
     */
    fun setDescription(description: String?) {
        binding.description.apply {
            setText(description)
            visibility = if (description.isNullOrBlank()) GONE else VISIBLE
        }
        updateSecondLineContentSeparatorVisibility()
    }

    @Deprecated(
        message = "Please, use setDescription(String?) method instead.",
        replaceWith = ReplaceWith("setDescription(description?.toString())"),
    )
    fun setDescription(description: CharSequence?) = setDescription(description?.toString())

    fun setDescriptionColor(@ColorInt color: Int) {
        setDescriptionColorStateList(ColorStateList.valueOf(color))
    }

    /**
     * Stored as well as applied, so setContentStyle keeps this color instead of its default.
     */
    fun setDescriptionColorStateList(colorStateList: ColorStateList) {
        descriptionColorStateList = colorStateList
        binding.description.setTextColor(descriptionColorStateList)
    }

    fun setDividerVisibility(showDivider: Boolean) {
        binding.divider.visibility = if (showDivider) VISIBLE else GONE
    }

    /**
     * Copies the current constraints of all children and moves only the divider's start edge: to
     * the parent start when this row is last, otherwise to the end of leading_barrier.
     * ConstraintSet.clone throws if any child lacks an id.
     */
    fun setDividerLast(isLast: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.clear(R.id.divider, ConstraintSet.START)
        if (isLast) {
            constraintSet.connect(R.id.divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        } else {
            constraintSet.connect(R.id.divider, ConstraintSet.START, R.id.leading_barrier, ConstraintSet.END)
        }
        constraintSet.applyTo(this)
    }

    /**
     * Reads false while the radio button is hidden, whatever its checked state; the setter is
     * ignored while it is hidden, so show the button before setting a value.
     */
    var isRadioButtonChecked: Boolean
        get() = binding.radioButton.visibility == VISIBLE && binding.radioButton.isChecked
        set(checked) {
            if (binding.radioButton.visibility == VISIBLE) {
                binding.radioButton.isChecked = checked
            }
        }

    /**
     * PAIR gives the title Body.M text in the normal selector color and the description Body.S
     * text in the subtle color; PAIR_INVERTED swaps both the sizes and the colors. Stored color
     * lists take precedence over these defaults. Both defaults are resolved on every call: the
     * normal color is a state selector from resources, and the subtle color is a single color from
     * a theme attribute.
     */
    fun setContentStyle(style: SumUpMultilineContentStyle) {
        val normalColorStateList = ContextCompat.getColorStateList(
            context,
            R.color.sumup_list_item_title_color_selector,
        )
        val subtleColorStateList = ColorStateList.valueOf(
            ViewUtils.getColorFromAttr(
                context,
                R.attr.circuitUi_tokens_foreground_Subtle,
            ),
        )
        when (style) {
            SumUpMultilineContentStyle.PAIR -> {
                binding.title.textSize = SumUpTextSize.Body.M
                binding.title.setTextColor(titleColorStateList ?: normalColorStateList)
                binding.description.textSize = SumUpTextSize.Body.S
                binding.description.setTextColor(descriptionColorStateList ?: subtleColorStateList)
            }

            SumUpMultilineContentStyle.PAIR_INVERTED -> {
                binding.title.textSize = SumUpTextSize.Body.S
                binding.title.setTextColor(titleColorStateList ?: subtleColorStateList)
                binding.description.textSize = SumUpTextSize.Body.M
                binding.description.setTextColor(descriptionColorStateList ?: normalColorStateList)
            }

            else -> { }
        }
    }

    // The separator is only shown when both the description and the status line are visible
    private fun updateSecondLineContentSeparatorVisibility() {
        // setDescription, setStatusPill, setStatusPillEnd and setStatusLine are the callers; the
        // check uses each view's visibility, not its text.
        binding.secondLineContentSeparator.visibility =
            if (binding.description.visibility == VISIBLE &&
                binding.statusLine.visibility == VISIBLE
            ) {
                VISIBLE
            } else {
                GONE
            }
    }

    /**
     * Covers both the -1 default for a missing attribute and any unknown value, mapping them to
     * Regular.
     */
    private fun mapTextWeightAttribute(value: Int): SumUpTextWeight.Body = when (value) {
        0 -> SumUpTextWeight.Body.Regular
        1 -> SumUpTextWeight.Body.Semibold
        2 -> SumUpTextWeight.Body.Bold
        else -> SumUpTextWeight.Body.Regular
    }

    /**
     * As with the weight mapping, -1 and unknown values fall back to None.
     */
    private fun mapTextDecorationAttribute(value: Int): SumUpTextDecoration = when (value) {
        0 -> SumUpTextDecoration.None
        1 -> SumUpTextDecoration.Italic
        2 -> SumUpTextDecoration.StrikeThrough
        else -> SumUpTextDecoration.None
    }
}
