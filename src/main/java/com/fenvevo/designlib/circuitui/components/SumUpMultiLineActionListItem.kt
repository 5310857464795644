/*
 * A ConstraintLayout list row that inflates its own layout and shows a title, an optional
 * description, a label, a status line, a secondary image and a leading slot holding either an icon
 * or a checkbox. The init block reads the styled XML attributes once and sends each group through
 * a setup method that calls the same public setters callers use later. The array is recycled
 * afterwards. The leadingType field, set from attributes or by showCheckBox, decides which view
 * leadingView, setChecked, isChecked and showLeadingView act on. The description and status line
 * setters both refresh a separator that is shown only while both have text.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.databinding.SumupMultiLineActionListItemBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

class SumUpMultiLineActionListItem @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributes, defStyleAttr) {

    /**
     * Passing this as the parent adds the inflated views under this layout, which setDividerLast
     * relies on when it clones constraints from this.
     */
    private val binding =
        SumupMultiLineActionListItemBinding.inflate(LayoutInflater.from(context), this)

    val iconView: ImageView
        get() = binding.icon

    val secondaryImageView: ImageView
        get() = binding.secondaryImage

    val checkbox: MaterialCheckBox
        get() = binding.checkbox

    private var leadingType: LeadingType = LeadingType.IMAGE

    /**
     * Each assignment replaces the checkbox listener, so only the latest lambda runs. The default
     * empty lambda is never attached until the first assignment. The listener also fires for
     * setChecked calls and for row clicks in checkbox mode.
     */
    var onCheckBoxChange: ((Boolean) -> Unit) = {}
        set(value) {
            field = value
            binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
                value(isChecked)
            }
        }

    var isMultilineDescription: Boolean = false
        set(value) {
            // Because the field starts false, assigning false in init returns here and leaves the
            // description with whatever height and line settings the layout gives it.
            if (field == value) return
            field = value

            binding.description.apply {
                // True lets the description wrap to any number of lines. False clamps it to one
                // line at the inner-line-height dimension.
                if (value) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    maxLines = Integer.MAX_VALUE
                    ellipsize = false
                } else {
                    layoutParams.height =
                        resources.getDimensionPixelSize(R.dimen.sumup_list_item_inner_line_height)
                    maxLines = 1
                    ellipsize = true
                }
                // The layout params were changed in place, so a new layout pass is needed for the
                // height to take effect.
                requestLayout()
            }
        }
    /**
     * This is resolved on every read, so it follows leadingType after showCheckBox changes it.
     */
    private val leadingView: View
        get() = when (leadingType) {
            LeadingType.IMAGE -> iconView
            LeadingType.CHECKBOX -> binding.checkbox
        }

    init {
        val typedAttributes = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpMultiLineActionListItem,
            defStyleAttr,
            0
        )

        setUpInternalComponents(typedAttributes)
        // The row starts clickable and focusable. showLeadingView can later turn this off in
        // checkbox mode.
        enable(enable = true)
        // This runs after setBackgroundResource, so any padding taken from the background drawable
        // or from attributes is cleared.
        setPadding(0, 0, 0, 0)
    }

    private fun setUpInternalComponents(typedAttributes: TypedArray) {
        // The finally block recycles the typed array even if one of the setup steps throws.
        try {
            setupTitle(typedAttributes)
            setupDescription(typedAttributes)
            setupLeadingType(typedAttributes)
            setupSecondaryImage(typedAttributes)
            setupLabel(typedAttributes)
            setupStatusLine(typedAttributes)

            setBackgroundResource(R.drawable.sumup_list_item_background)

            // if true - description should be shown in multiple lines with expanded view.
            isMultilineDescription = typedAttributes.getBoolean(
                R.styleable.SumUpMultiLineActionListItem_sumupMultilineDescription,
                false
            )
        } finally {
            typedAttributes.recycle()
        }
    }

    private fun setupTitle(typedAttributes: TypedArray) {
        setTitle(
            typedAttributes.getString(
                R.styleable.SumUpMultiLineActionListItem_sumupTitle
            )
        )

        // The colour is applied only when the attribute is set. Otherwise the colour from the
        // layout stays.
        typedAttributes.getColorStateList(
            R.styleable.SumUpMultiLineActionListItem_sumupTitleColor
        )?.let { binding.title.setTextColor(it) }
    }

    private fun setupDescription(typedAttributes: TypedArray) {
        setDescription(
            typedAttributes.getString(
                R.styleable.SumUpMultiLineActionListItem_sumupDescription
            )
        )

        typedAttributes.getColorStateList(
            R.styleable.SumUpMultiLineActionListItem_sumupDescriptionColor
        )?.let { binding.description.setTextColor(it) }
    }

    private fun setupLabel(typedAttributes: TypedArray) {
        setLabel(
            typedAttributes.getString(
                R.styleable.SumUpMultiLineActionListItem_sumupLabel
            )
        )

        // A missing attribute reads as -1, which the mapper turns into None. For example, 2 maps
        // to StrikeThrough.
        val labelDecoration = typedAttributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupLabelDecoration,
            -1
        )
        setLabelDecoration(mapTextDecorationAttribute(labelDecoration))

        // A missing attribute reads as -1, which maps to Regular.
        val labelWeight = typedAttributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupLabelWeight,
            -1
        )
        setLabelWeight(mapTextWeightAttribute(labelWeight))

        typedAttributes.getColorStateList(
            R.styleable.SumUpMultiLineActionListItem_sumupLabelColor
        )?.let { binding.label.setTextColor(it) }
    }

    private fun setupLeadingType(attributes: TypedArray) {
        val sumupLeadingViewType = attributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupLeadingType,
            LeadingType.IMAGE.attributeValue
        )

        // An unknown integer falls back to IMAGE inside create.
        leadingType = LeadingType.create(sumupLeadingViewType)

        // In checkbox mode the icon attributes are never read, so sumupIcon and sumupIconSize have
        // no effect.
        when (leadingType) {
            LeadingType.IMAGE -> setupIcon(attributes)
            LeadingType.CHECKBOX -> setupLeadingCheckbox()
        }
    }

    private fun setupLeadingCheckbox() {
        binding.icon.isVisible = false
        binding.checkbox.visible()
        // Clicking anywhere on the row toggles the checkbox, which in turn fires onCheckBoxChange.
        this.setOnClickListener { binding.checkbox.isChecked = !binding.checkbox.isChecked }
    }

    /**
     * Switches the leading slot to the checkbox at runtime. It hides the icon and installs the row
     * click toggle, just as the checkbox attribute does.
     */
    fun showCheckBox() {
        leadingType = LeadingType.CHECKBOX
        setupLeadingCheckbox()
    }

    private fun setupIcon(attributes: TypedArray) {
        setIcon(
            attributes.getDrawable(
                R.styleable.SumUpMultiLineActionListItem_sumupIcon
            )
        )
        val sizeAttributeValue = attributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupIconSize,
            IconSize.LARGE.attributeValue
        )
        // The XML value picks the matching entry. For example, 1 gives MEDIUM, and a missing
        // attribute gives LARGE.
        setIconSize(IconSize.entries.first { it.attributeValue == sizeAttributeValue })
    }

    private fun setupSecondaryImage(attributes: TypedArray) {
        setSecondaryImage(
            attributes.getDrawable(
                R.styleable.SumUpMultiLineActionListItem_sumupSecondaryImage
            )
        )
    }

    private fun setupStatusLine(attributes: TypedArray) {
        val statusLineText = attributes.getString(
            R.styleable.SumUpMultiLineActionListItem_sumupStatusLineText
        )

        val iconValue = attributes.getInt(R.styleable.SumUpMultiLineActionListItem_sumupStatusLineIcon, -1)
        // A missing icon attribute reads as -1, which matches no entry, so the status line gets a
        // null icon.
        val statusLineIcon = SumUpStatusLine.Icon.values().firstOrNull { it.attributeValue == iconValue }

        val styleValue = attributes.getInt(R.styleable.SumUpMultiLineActionListItem_sumupStatusStyle, SumUpStatusStyle.Neutral.attributeValue)
        val statusStyle = SumUpStatusStyle.values().firstOrNull { it.attributeValue == styleValue }

        // A null style happens only when the attribute value matches no entry. Then the status
        // line is left as the layout defines it. A null or blank text still reaches setStatusLine,
        // which hides the line.
        statusStyle?.let {
            setStatusLine(statusLineText, statusLineIcon, statusStyle)
        }
    }

    fun setIcon(@DrawableRes drawable: Int) {
        binding.icon.setImageResource(drawable)
        // Resource id 0 clears the image and hides the icon view.
        binding.icon.isVisible = drawable != 0
    }

    fun setIconSize(size: IconSize) {
        binding.icon.apply {
            // The same dimension is used for width and height, so the icon is always square.
            val sizeInPx = context.resources.getDimensionPixelSize(size.iconSize)
            layoutParams.height = sizeInPx
            layoutParams.width = sizeInPx
            requestLayout()
        }
    }

    fun setIcon(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
        binding.icon.isVisible = drawable != null
    }

    fun setIcon(@DrawableRes iconResId: Int, iconSize: IconSize) {
        setIcon(iconResId)
        setIconSize(iconSize)
    }

    fun setSecondaryImage(@DrawableRes drawable: Int) {
        binding.secondaryImage.setImageResource(drawable)
        binding.secondaryImage.isVisible = drawable != 0
    }

    fun setSecondaryImage(drawable: Drawable?) {
        binding.secondaryImage.setImageDrawable(drawable)
        binding.secondaryImage.isVisible = drawable != null
    }

    /**
     * Unlike the description and label setters, this leaves the title visible even when the text
     * is null or blank.
     */
    fun setTitle(title: String?) {
        binding.title.setText(title)
    }

    @Deprecated(
        message = "Please, use setTitle(String?) method instead.",
        replaceWith = ReplaceWith("setTitle(title?.toString())")
    )
    /**
     * Calling toString on the value drops any spans in the text.
     */
    fun setTitle(title: CharSequence?) {
        setTitle(title?.toString())
    }

    fun setTitleColor(color: Int) {
        binding.title.setTextColor(color)
    }

    fun setTitleColorStateList(colorStateList: ColorStateList) {
        binding.title.setTextColor(colorStateList)
    }

    fun setDescription(description: String?) {
        binding.description.setText(description)
        // Blank text is still set but the view is hidden. The separator is then re-evaluated
        // because it depends on this text.
        binding.description.isVisible = !description.isNullOrBlank()
        updateSecondLineContentSeparatorVisibility()
    }

    @Deprecated(
        message = "Please, use setDescription(String?) method instead.",
        replaceWith = ReplaceWith("setDescription(description?.toString())")
    )
    fun setDescription(description: CharSequence?) {
        setDescription(description?.toString())
    }

    fun setDescriptionColor(color: Int) {
        binding.description.setTextColor(color)
    }

    fun setDescriptionColorStateList(colorStateList: ColorStateList) {
        binding.description.setTextColor(colorStateList)
    }

    fun setDividerVisibility(showDivider: Boolean) {
        binding.divider.setVisibility(
            if (showDivider) View.VISIBLE else View.GONE
        )
    }

    fun setDividerLast(isLast: Boolean) {
        // Cloning copies the current constraints of this layout's children, so only the divider's
        // start anchor changes when the set is applied back.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.clear(R.id.divider, ConstraintSet.START)
        if (isLast) {
            // As the last row, the divider spans from the parent's start edge.
            constraintSet.connect(R.id.divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        } else {
            // Otherwise the divider starts after the leading barrier, indented past the icon or
            // checkbox.
            constraintSet.connect(R.id.divider, ConstraintSet.START, R.id.leading_barrier, ConstraintSet.END)
        }

        constraintSet.applyTo(this)
    }

    fun setStatusLine(text: String?, icon: SumUpStatusLine.Icon?, style: SumUpStatusStyle = SumUpStatusStyle.Neutral) {
        if (text.isNullOrBlank()) {
            // The text is cleared, not just hidden, so updateSecondLineContentSeparatorVisibility
            // sees blank text and hides the separator.
            binding.statusLine.setText("")
            binding.statusLine.gone()
        } else {
            // The text, style and icon are applied before the view is made visible, so it appears
            // already styled.
            binding.statusLine.apply {
                setText(text)
                setStyle(style)
                setIcon(icon)
                visible()
            }
        }
        updateSecondLineContentSeparatorVisibility()
    }

    @Deprecated(
        message = "Please, use setStatusLine(String?, SumUpStatusLine.Icon?, SumUpStatusStyle) method instead.",
        replaceWith = ReplaceWith("setStatusLine(text?.toString(), icon, style)")
    )
    fun setStatusLine(
        text: CharSequence?,
        icon: SumUpStatusLine.Icon?,
        style: SumUpStatusStyle = SumUpStatusStyle.Neutral
    ) {
        setStatusLine(text?.toString(), icon, style)
    }

    /**
     * In image mode leadingView is not a checkbox, so this does nothing.
     */
    fun setChecked(isChecked: Boolean) {
        (leadingView as? MaterialCheckBox)?.isChecked = isChecked
    }

    /**
     * Returns null in image mode and the checkbox state in checkbox mode.
     */
    fun isChecked(): Boolean? = (leadingView as? MaterialCheckBox)?.isChecked

    fun showLeadingView(show: Boolean) {
        // In checkbox mode, hiding also makes the row unclickable and unfocusable, so a hidden
        // checkbox cannot be toggled by a row click. Showing it enables both again.
        if (leadingType == LeadingType.CHECKBOX) {
            enable(show)
        }
        leadingView.isVisible = show
    }

    fun setLabel(label: String?) {
        binding.label.setText(label)
        // Blank text hides the label but is still set on it.
        binding.label.isVisible = !label.isNullOrBlank()
    }

    @Deprecated(
        message = "Please, use setLabel(String?) method instead.",
        replaceWith = ReplaceWith("setLabel(label?.toString())")
    )
    fun setLabel(label: CharSequence?) {
        setLabel(label?.toString())
    }

    fun setLabelColor(color: Int) {
        binding.label.setTextColor(color)
    }

    fun setLabelDecoration(textDecoration: SumUpTextDecoration) {
        binding.label.textDecoration = textDecoration
    }

    fun setLabelWeight(textWeight: SumUpTextWeight.Body) {
        binding.label.textWeight = textWeight
    }

    private fun enable(enable: Boolean) {
        isClickable = enable
        isFocusable = enable
    }

    /**
     * Reads back the text the setters stored on the views, so it reflects whatever setDescription
     * or setStatusLine last set.
     */
    private fun updateSecondLineContentSeparatorVisibility() {
        val descriptionText = binding.description.text
        val statusText = binding.statusLine.text

        // For example, a description of "Card" with a blank status line hides the separator. Both
        // texts must be non-blank for it to show.
        binding.secondLineContentSeparator.isVisible =
            !descriptionText.isNullOrBlank() && !statusText.isNullOrBlank()
    }

    /**
     * Maps the XML integers 0, 1 and 2 to a body weight. Any other value, including the -1 used
     * for a missing attribute, gives Regular.
     */
    private fun mapTextWeightAttribute(value: Int): SumUpTextWeight.Body = when (value) {
        0 -> SumUpTextWeight.Body.Regular
        1 -> SumUpTextWeight.Body.Semibold
        2 -> SumUpTextWeight.Body.Bold
        else -> SumUpTextWeight.Body.Regular
    }

    /**
     * Any value outside 0 to 2 gives None.
     */
    private fun mapTextDecorationAttribute(value: Int): SumUpTextDecoration = when (value) {
        0 -> SumUpTextDecoration.None
        1 -> SumUpTextDecoration.Italic
        2 -> SumUpTextDecoration.StrikeThrough
        else -> SumUpTextDecoration.None
    }

    /**
     * attributeValue is the integer stored in the XML attribute, and iconSize is the dimension
     * resource id that setIconSize reads for both width and height.
     */
    enum class IconSize(val attributeValue: Int, val iconSize: Int) {
        SMALL(0, R.dimen.sumup_image_view_small_size),
        MEDIUM(1, R.dimen.sumup_image_view_medium_size),
        LARGE(2, R.dimen.sumup_image_view_large_size)
    }

    enum class LeadingType(val attributeValue: Int) {
        IMAGE(0),
        CHECKBOX(1);

        companion object {
            /**
             * Any integer other than 0 or 1 falls back to IMAGE.
             */
            fun create(value: Int) = values().firstOrNull { it.attributeValue == value }
                ?: IMAGE
        }
    }
}
