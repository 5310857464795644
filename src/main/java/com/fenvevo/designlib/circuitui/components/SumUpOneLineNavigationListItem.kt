/*
 * A one-line navigation row built on ConstraintLayout that inflates its binding into itself and
 * reads the SumUpOneLineNavigationItem XML attributes once in init. Each attribute goes through
 * the same public setters that code calls later, so XML and code follow the same rules. The
 * trailing area holds a label, a status pill or a tier indicator, and showing any one of them
 * hides the other two, so the last one set wins. The enabled state is copied to the direct child
 * views, and the icon, divider and chevron are hidden as GONE rather than left empty.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.databinding.SumupOneLineNavigationListItemBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.models.SumUpListItemStyle
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

class SumUpOneLineNavigationListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Passing this as the parent places the inflated views inside the row, so they are the
     * children that setEnabled walks over.
     */
    private val binding = SumupOneLineNavigationListItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Width fills the parent and height is fixed to the one-line list item dimension.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.sumup_list_item_one_line_height),
        )

        val typedAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpOneLineNavigationItem, defStyleAttr, 0)
        // Order matters for the trailing views: label, then status pill, then tier indicator, and
        // each non-null one hides the others, so with all three set in XML only the tier indicator
        // stays visible; finally recycles the TypedArray even if a setup step throws.
        try {
            setupListItemStyle(typedAttributes)
            setupIcon(typedAttributes)
            setupTitle(typedAttributes)
            setupLabel(typedAttributes)
            setupStatusPill(typedAttributes)
            setupTierIndicator(typedAttributes)
            // Read after setup so the overridden setEnabled passes the attribute value, or the
            // current state when it is absent, down to the children.
            isEnabled = typedAttributes.getBoolean(R.styleable.SumUpOneLineNavigationItem_android_enabled, isEnabled)
        } finally {
            typedAttributes.recycle()
        }
        isClickable = true
        isFocusable = true
        // Clears to zero any padding that XML or styles gave the layout.
        setPadding(0, 0, 0, 0)
    }

    fun getIconView(): ImageView = binding.icon

    private fun setupTitle(typedArray: TypedArray) {
        // An absent attribute yields null, which leaves the title text empty.
        setTitle(typedArray.getString(R.styleable.SumUpOneLineNavigationItem_sumupTitle))
        typedArray.getColorStateList(R.styleable.SumUpOneLineNavigationItem_sumupTitleColor)
            ?.let { binding.title.setTextColor(it) }
    }

    private fun setupLabel(typedArray: TypedArray) {
        setLabel(typedArray.getString(R.styleable.SumUpOneLineNavigationItem_sumupLabel))
        // Unset decoration and weight read as -1, which the converters below map to None and
        // Regular.
        setLabelDecoration(
            typedArray.getInt(R.styleable.SumUpOneLineNavigationItem_sumupLabelDecoration, -1).toTextDecoration(),
        )
        setLabelWeight(
            typedArray.getInt(R.styleable.SumUpOneLineNavigationItem_sumupLabelWeight, -1).toTextWeight(),
        )
        // Only a color given in XML replaces the text color that comes from the layout.
        typedArray.getColorStateList(R.styleable.SumUpOneLineNavigationItem_sumupLabelColor)
            ?.let { binding.label.setTextColor(it) }
    }

    private fun setupListItemStyle(typedArray: TypedArray) {
        // Unset falls back to Plain; a value matching no entry makes first throw
        // NoSuchElementException during inflation.
        typedArray.getInt(
            R.styleable.SumUpOneLineNavigationItem_sumupListItemStyle,
            SumUpListItemStyle.Plain.attributeValue,
        ).let { value ->
            setListItemStyle(SumUpListItemStyle.entries.first { it.attributeValue == value })
        }
    }

    fun setListItemStyle(sumUpListItemStyle: SumUpListItemStyle) {
        setBackgroundResource(sumUpListItemStyle.background)

        // Only Inset touches the divider, and only to hide it; switching to another style later
        // leaves it hidden until setDividerEnabled(true).
        if (sumUpListItemStyle == SumUpListItemStyle.Inset) {
            binding.divider.gone()
        }
    }

    private fun setupIcon(typedArray: TypedArray) {
        // A new TypedValue starts with resourceId 0, which is Resources.ID_NULL, so when sumupIcon
        // is absent setIcon receives ID_NULL and hides the icon.
        TypedValue().apply {
            typedArray.getValue(R.styleable.SumUpOneLineNavigationItem_sumupIcon, this)
            setIcon(resourceId)
        }
    }

    fun setIcon(@DrawableRes drawable: Int) {
        binding.icon.setImageResource(drawable)
        binding.icon.visibility = if (drawable != Resources.ID_NULL) VISIBLE else GONE
    }

    fun setIcon(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
        binding.icon.visibility = if (drawable != null) VISIBLE else GONE
    }

    fun setLabel(label: String?) {
        binding.label.setText(label)
        // A null label hides only the label; a non-null one takes the trailing slot and hides the
        // pill and the tier indicator.
        if (label == null) {
            binding.label.visibility = GONE
        } else {
            binding.label.visibility = VISIBLE
            binding.statusPill.visibility = GONE
            binding.tierIndicator.visibility = GONE
        }
    }

    @Deprecated(
        message = "Please, use setLabel(String) method instead.",
        replaceWith = ReplaceWith("setLabel(label?.toString())"),
    )
    fun setLabel(label: CharSequence?) {
        setLabel(label?.toString())
    }

    fun setLabelColor(@ColorInt color: Int) {
        binding.label.setTextColor(color)
    }

    fun setLabelDecoration(textDecoration: SumUpTextDecoration) {
        binding.label.textDecoration = textDecoration
    }

    fun setLabelWeight(textWeight: SumUpTextWeight.Body) {
        binding.label.textWeight = textWeight
    }

    fun setTitle(title: String?) {
        binding.title.setText(title)
    }

    @Deprecated(
        message = "Please, use setTitle(String) method instead.",
        replaceWith = ReplaceWith("setTitle(title?.toString())"),
    )
    fun setTitle(title: CharSequence?) {
        setTitle(title?.toString())
    }

    fun setTitleColor(@ColorInt color: Int) {
        binding.title.setTextColor(color)
    }

    fun setTitleColorStateList(colorStateList: ColorStateList) {
        binding.title.setTextColor(colorStateList)
    }

    fun setStatusPill(text: CharSequence?, style: SumUpStatusStyle = SumUpStatusStyle.Neutral) {
        // The style is applied before the null check, so a null text still updates the pill's
        // style while hiding it.
        binding.statusPill.setStyle(style)
        binding.statusPill.setText(text)
        if (text == null) {
            binding.statusPill.visibility = GONE
        } else {
            binding.statusPill.visibility = VISIBLE
            binding.label.visibility = GONE
            binding.tierIndicator.visibility = GONE
        }
    }

    fun setTierIndicator(
        type: SumUpTierIndicatorType?,
        size: SumUpTierIndicatorSize = SumUpTierIndicatorSize.M,
    ) {
        // A null type hides only the indicator; type and size are written only for a non-null
        // type.
        if (type != null) {
            binding.tierIndicator.type = type
            binding.tierIndicator.size = size
            binding.tierIndicator.visibility = VISIBLE
            binding.label.visibility = GONE
            binding.statusPill.visibility = GONE
        } else {
            binding.tierIndicator.visibility = GONE
        }
    }

    fun setDividerEnabled(enabled: Boolean) {
        binding.divider.visibility = if (enabled) VISIBLE else GONE
    }

    fun setChevronVisible(isVisible: Boolean) {
        binding.chevronIcon.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun setupStatusPill(typedArray: TypedArray) {
        val text = typedArray.getString(R.styleable.SumUpOneLineNavigationItem_sumupStatusText)
        val styleValue = typedArray.getInt(
            R.styleable.SumUpOneLineNavigationItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue,
        )
        // Unset style falls back to Neutral; an unknown value gives null and skips setStatusPill
        // entirely, so even a given status text is not applied.
        val style = SumUpStatusStyle.entries.firstOrNull { it.attributeValue == styleValue }
        if (style != null) {
            setStatusPill(text, style)
        }
    }

    private fun setupTierIndicator(typedArray: TypedArray) {
        val typeIndex = typedArray.getInt(R.styleable.SumUpOneLineNavigationItem_tierIndicatorType, -1)
        // Only index 0 maps to a type, Plus; unset (-1) or any other value gives null, which hides
        // the indicator.
        val type = when (typeIndex) {
            0 -> SumUpTierIndicatorType.Plus
            else -> null
        }
        val sizes = SumUpTierIndicatorSize.entries
        val sizeIndex = typedArray.getInt(R.styleable.SumUpOneLineNavigationItem_tierIndicatorSize, -1)
        // Indexes the enum entries in declaration order; for example -1 when unset, or any index
        // past lastIndex, falls back to M.
        val size = when (sizeIndex) {
            in 0..sizes.lastIndex -> sizes[sizeIndex]
            else -> SumUpTierIndicatorSize.M
        }
        setTierIndicator(type, size)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Copies the state to the direct children so the inflated views show it too; deeper
        // descendants change only if a child passes it on.
        children.forEach { it.isEnabled = enabled }
    }

    /**
     * Maps the label weight attribute: 0 to Regular, 1 to Semibold, 2 to Bold, and anything else,
     * including the unset -1, to Regular.
     */
    private fun Int.toTextWeight(): SumUpTextWeight.Body {
        return when (this) {
            0 -> SumUpTextWeight.Body.Regular
            1 -> SumUpTextWeight.Body.Semibold
            2 -> SumUpTextWeight.Body.Bold
            else -> SumUpTextWeight.Body.Regular
        }
    }

    /**
     * Maps the label decoration attribute: 0 to None, 1 to Italic, 2 to StrikeThrough, and
     * anything else, including the unset -1, to None.
     */
    private fun Int.toTextDecoration(): SumUpTextDecoration {
        return when (this) {
            0 -> SumUpTextDecoration.None
            1 -> SumUpTextDecoration.Italic
            2 -> SumUpTextDecoration.StrikeThrough
            else -> SumUpTextDecoration.None
        }
    }
}
