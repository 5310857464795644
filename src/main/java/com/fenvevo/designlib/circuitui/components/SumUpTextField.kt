/*
 * A vertical block of a label, an input row and a description. The row holds a leading icon, the
 * weighted EditText, a suffix and a trailing icon, and every optional part stays hidden until it
 * is given content. Each text change re-evaluates the icon conditions against the input field. A
 * single AmountFilter does nothing while currencyFormatter is null. Once a formatter is set, each
 * edit is checked against the current decimal limits and the maximum amount, and setAmount writes
 * formatted amounts.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged as afterTextChanged
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.compareToBigDecimal
import com.fenvevo.designlib.circuitui.extensions.getAttrColor
import com.fenvevo.designlib.circuitui.extensions.getBigDecimal
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldAction
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldInputType
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldState
import com.fenvevo.designlib.circuitui.utils.DecimalDigitsInputFilter
import java.math.BigDecimal

/**
 * Text field with a label above, a description below, optional leading/trailing icons and a suffix.
 * With a [currencyFormatter] it is an amount entry: decimal input limited to decimalPlaces digits
 * before and fractionalPlaces after the separator, and to the maximum amount.
 */
class SumUpTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val label = TextView(context)
    private val description = TextView(context)
    private val suffix = TextView(context)
    private val leadingIcon = ImageView(context)
    private val trailingIcon = ImageView(context)
    val inputField = EditText(context)

    /**
     * A non-null value switches on amount mode; AmountFilter and setAmount act only while it is
     * set.
     */
    var currencyFormatter: CurrencyFormatter? = null
    private var decimalPlaces = 6
    private var fractionalPlaces = 2
    /**
     * Null means typed amounts have no upper limit.
     */
    private var maxAmount: BigDecimal? = null
    private var allowZeroAmount = false
    private var leadingCondition: ((View) -> Boolean)? = null
    private var trailingCondition: ((View) -> Boolean)? = null

    /**
     * Text set here goes through the input filters, so in amount mode it is checked like typed
     * text.
     */
    var text: String?
        get() = inputField.text?.toString()
        set(value) = inputField.setText(value)

    var hint: String?
        get() = inputField.hint?.toString()
        set(value) { inputField.hint = value }

    var lines: Int
        get() = inputField.minLines
        set(value) { inputField.setLines(value) }

    init {
        orientation = VERTICAL
        val row = LinearLayout(context)
        row.addView(leadingIcon)
        row.addView(inputField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(suffix)
        row.addView(trailingIcon)
        addView(label)
        addView(row)
        addView(description)
        listOf(label, description, suffix, leadingIcon, trailingIcon).forEach { it.visibility = GONE }
        // This replaces any filters the EditText had with the single amount filter.
        inputField.filters = arrayOf(AmountFilter())
        // Both icon conditions are re-evaluated after each edit.
        inputField.afterTextChanged { updateIcons() }
    }

    fun setInputType(type: SumUpTextFieldInputType) {
        // This replaces the whole input type, dropping any flags set earlier.
        inputField.inputType = when (type) {
            SumUpTextFieldInputType.TEXT -> InputType.TYPE_CLASS_TEXT
            SumUpTextFieldInputType.PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            SumUpTextFieldInputType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            SumUpTextFieldInputType.PHONE -> InputType.TYPE_CLASS_PHONE
            SumUpTextFieldInputType.NUMBER -> InputType.TYPE_CLASS_NUMBER
            SumUpTextFieldInputType.NUMBER_DECIMAL -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            SumUpTextFieldInputType.PASSWORD_NUMBER ->
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
    }

    fun doAfterTextChanged(action: (Editable?) -> Unit) {
        inputField.afterTextChanged(action)
    }

    fun setDoOnFocusChanged(action: (Boolean) -> Unit) {
        // This replaces any previous focus listener on the input.
        inputField.setOnFocusChangeListener { _, hasFocus -> action(hasFocus) }
    }

    fun setLabel(text: String?) = label.show(text)

    fun setDescription(text: String?) = description.show(text)

    fun setSuffix(text: String) = suffix.show(text)

    fun setLeadingDrawable(drawableResId: Int, listener: IconClickedListener, condition: ((View) -> Boolean)?) {
        // The condition is stored before setIcon is called, because setIcon's updateIcons call
        // already uses it.
        leadingCondition = condition
        leadingIcon.setIcon(drawableResId, listener)
    }

    fun setTrailingDrawable(drawableResId: Int, listener: IconClickedListener, condition: ((View) -> Boolean)?) {
        trailingCondition = condition
        trailingIcon.setIcon(drawableResId, listener)
    }

    /**
     * These limits and the maximum apply from the next edit; text already shown is not rechecked.
     */
    fun setDecimalPlaces(places: Int) {
        decimalPlaces = places
    }

    fun setFractionalPlaces(places: Int) {
        fractionalPlaces = places
    }

    fun setMaxAmount(amount: BigDecimal) {
        maxAmount = amount
    }

    fun setAllowZeroAmount(allow: Boolean) {
        allowZeroAmount = allow
    }

    /** Shows the amount through the currency formatter; no amount, or zero unless allowed, leaves the field empty. */
    fun setAmount(amount: BigDecimal?) {
        // Without a formatter the method returns and the text is unchanged. A null amount, or zero
        // while allowZeroAmount is false, clears the field. An amount of 12.50 is shown as the
        // formatter's text for it.
        val formatter = currencyFormatter ?: return
        text = amount?.takeIf { allowZeroAmount || it.signum() != 0 }?.let(formatter::format) ?: ""
    }

    fun setTextFieldAction(action: SumUpTextFieldAction) {
        inputField.imeOptions = action.imeAction
    }

    fun setActionListener(listener: TextView.OnEditorActionListener) {
        inputField.setOnEditorActionListener(listener)
    }

    fun setTextFieldState(state: SumUpTextFieldState) {
        // Any state other than DISABLED enables input. Only ERROR changes the description colour,
        // to the danger token.
        inputField.isEnabled = state != SumUpTextFieldState.DISABLED
        description.setTextColor(
            context.getAttrColor(
                if (state == SumUpTextFieldState.ERROR) R.attr.circuitUi_tokens_foreground_Danger
                else R.attr.circuitUi_tokens_foreground_Subtle
            )
        )
    }

    private fun TextView.show(value: String?) {
        text = value
        visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
    }

    private fun ImageView.setIcon(drawableResId: Int, listener: IconClickedListener) {
        setImageResource(drawableResId)
        setOnClickListener { listener.onIconClicked() }
        // The condition is applied right away, so the icon shows or hides before the next edit.
        updateIcons()
    }

    private fun updateIcons() {
        // Icons without a drawable are skipped and stay hidden.
        if (leadingIcon.drawable != null) leadingIcon.visibility = visibleIf(leadingCondition)
        if (trailingIcon.drawable != null) trailingIcon.visibility = visibleIf(trailingCondition)
    }

    private fun visibleIf(condition: ((View) -> Boolean)?) =
        if (condition?.invoke(inputField) != false) VISIBLE else GONE

    /** In amount mode, keeps the text within the decimal places and the maximum amount. */
    private inner class AmountFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // Without a formatter the edit passes unchanged, since returning null accepts the
            // input as typed.
            if (currencyFormatter == null) return null
            // A new filter is built for each edit, so it uses the current place limits. Any
            // replacement it returns is used instead of the checks below.
            DecimalDigitsInputFilter(decimalPlaces, fractionalPlaces).filter(source, start, end, dest, dstart, dend)
                ?.let { return it }
            // This is the text the edit would produce: dest with the range dstart to dend replaced
            // by the inserted part of source.
            val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            // Commas become dots before parsing. A parse that throws counts as no amount, and the
            // edit is then accepted.
            val amount = runCatching { result.replace(',', '.').getBigDecimal() }.getOrNull()
            // Example: with maxAmount 100 and text 99, typing 9 at the end gives 999, which
            // compares above 100, so the empty result drops the 9.
            return if (maxAmount != null && amount != null && (amount compareToBigDecimal maxAmount) > 0) "" else null
        }
    }
}
