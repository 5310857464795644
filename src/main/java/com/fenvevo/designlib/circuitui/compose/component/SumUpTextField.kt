package com.fenvevo.designlib.circuitui.compose.component

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.viewinterop.AndroidView
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.CurrencyFormatter
import com.fenvevo.designlib.circuitui.components.IconClickedListener
import com.fenvevo.designlib.circuitui.components.SumUpTextField
import com.fenvevo.designlib.circuitui.compose.extensions.showKeyboard
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldAction
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldInputType
import com.fenvevo.designlib.circuitui.models.SumUpTextFieldState
import java.math.BigDecimal

/**
 * Text field component used to collect information from users. With this component
 * users are able to give an input using the corresponding platform editor. The component
 * can also be configured to resemble an amount entry with a shortcut for amount
 * formatting and filtering
 *
 * @param value The text to be shown in the text field
 * @param onValueChange The callback that is triggered when the input service updates the [value].
 * An updated text comes as a parameter of the callback
 * @param modifier the [Modifier] to be applied to this text field
 * @param label String displayed floating above the input
 * @param description String displayed below the input
 * @param hint String presented in the input as a placeholder before typing
 * @param amount The amount to be displayed in the text field if currency format is set
 * @param maxAmount Maximum amount allowed in the text field
 * @param leadingIcon The integer resource for the icon to be shown at the start
 * of the input
 * @param trailingIcon The integer resource for the icon to be shown at the end
 * of the input
 * @param iconVisibilityCondition The function that defines under which condition
 * the trailing icon is visible
 * @param isPercentage Defines whether the trailing icon should be a percentage
 * @param isClearable Defines whether the trailing icon should be a clear icon
 * @param currencyFormatter The currency formatter to be used to format and filter numeric inputs
 * @param inputType The keyboard type to be used for user inputs
 * @param actionType The action to be triggered from the keyboard done button
 * @param statusType The status type of the input
 * @param trailingIconClick The callback to be triggered when the trailing icon is clicked
 * @param onEditorActionListener The listener for editor actions of the input
 * @param lines The number of lines displayed in the input
 * @param suffix Optional parameter to add a symbol at the end of the input text
 * @param allowZeroAmount Defines if a zero amount can be entered in the amount field
 * @param fractionalPlaces Fractional places limitation for the field value
 * @param decimalPlaces Decimal places limitation for the field value
 * @param maxLength Maximum number of characters allowed in the input
 * @param onFocusChanged The callback that is triggered when the focus is changed for this field
 * @param enableAutoFocus Whether or not the keyboard should be shown for this field when it is created
 */
@Composable
fun SumUpTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    description: String? = null,
    hint: String? = null,
    amount: BigDecimal? = null,
    maxAmount: BigDecimal = BigDecimal("999999.99"),
    @DrawableRes trailingIcon: Int? = null,
    @DrawableRes leadingIcon: Int? = null,
    iconVisibilityCondition: ((View) -> Boolean)? = null,
    isPercentage: Boolean = false,
    isClearable: Boolean = false,
    currencyFormatter: CurrencyFormatter? = null,
    inputType: SumUpTextFieldInputType = SumUpTextFieldInputType.TEXT,
    actionType: SumUpTextFieldAction = SumUpTextFieldAction.DONE,
    statusType: SumUpTextFieldState = SumUpTextFieldState.DEFAULT,
    trailingIconClick: IconClickedListener? = null,
    onEditorActionListener: TextView.OnEditorActionListener? = null,
    lines: Int = 1,
    suffix: String? = null,
    allowZeroAmount: Boolean = false,
    decimalPlaces: Int = 6,
    fractionalPlaces: Int = 2,
    maxLength: Int? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    enableAutoFocus: Boolean = false
) {
    // The factory runs once when the view is created, and the update block runs on every
    // recomposition with the current arguments. Settings made only in the factory are never
    // reapplied.
    AndroidView(
        factory = { context: Context ->
            val editText = SumUpTextField(context)
            editText.setInputType(inputType)
            if (enableAutoFocus) {
                // Auto focus is checked only at creation, so turning enableAutoFocus on later has
                // no effect.
                editText.inputField.showKeyboard()
            }

            setupCurrencyFormatter(currencyFormatter, editText, amount, allowZeroAmount, maxAmount)
            editText.doAfterTextChanged {
                // The selection is read from the input field when the text changes, so the caller
                // gets the cursor position along with the text.
                onValueChange(
                    TextFieldValue(
                        text = editText.text.toString(),
                        selection = TextRange(
                            editText.inputField.selectionStart,
                            editText.inputField.selectionEnd
                        )
                    )
                )
            }
            editText
        },
        modifier = modifier,
        update = { sumUpTextField ->
            sumUpTextField.setDoOnFocusChanged(onFocusChanged)
            setupCurrencyFormatter(currencyFormatter, sumUpTextField, amount, allowZeroAmount, maxAmount)
            if (value.text != sumUpTextField.text) {
                // The text is written only when it differs from the view's text. Writing it also
                // fires doAfterTextChanged, which reports the same text back to onValueChange, so
                // the next update finds no difference and the exchange stops.
                sumUpTextField.text = value.text
                sumUpTextField.inputField.setSelection(
                    value.selection.start,
                    value.selection.end
                )
            }
            sumUpTextField.setLabel(label)
            sumUpTextField.setDescription(description)
            sumUpTextField.hint = hint
            leadingIcon?.let {
                // The leading icon gets a no-op click listener and no visibility condition.
                sumUpTextField.setLeadingDrawable(
                    drawableResId = it,
                    listener = IconClickedListener { },
                    condition = null
                )
            }
            trailingIcon?.let {
                // The percentage and clear icons are set further down in this block, after this
                // call, so they are applied later than trailingIcon.
                sumUpTextField.setTrailingDrawable(
                    drawableResId = it,
                    listener = trailingIconClick ?: IconClickedListener { },
                    condition = iconVisibilityCondition
                )
            }
            sumUpTextField.inputField.filters = sumUpTextField.inputField.filters
                .filterNot { it is InputFilter.LengthFilter }
                .toTypedArray()
            maxLength?.let {
                sumUpTextField.inputField.filters += InputFilter.LengthFilter(it)
            }
            sumUpTextField.setDecimalPlaces(decimalPlaces)
            sumUpTextField.setFractionalPlaces(fractionalPlaces)
            sumUpTextField.setTextFieldAction(actionType)
            sumUpTextField.setTextFieldState(statusType)

            if (isPercentage) sumUpTextField.setTrailingDrawable(
                R.drawable.sumup_ic_percentage,
                IconClickedListener { },
                { true }
            )

            // The clear icon empties the input and is only shown while there is text
            if (isClearable) sumUpTextField.setTrailingDrawable(
                R.drawable.sumup_ic_close_24,
                IconClickedListener { sumUpTextField.text = "" },
                { !sumUpTextField.text.isNullOrEmpty() }
            )

            onEditorActionListener?.run {
                // A null listener leaves any listener set in an earlier update in place.
                sumUpTextField.setActionListener(this)
            }
            if (sumUpTextField.lines != lines) {
                // Lines are assigned only when the count changes, so recompositions that keep the
                // same value skip the call.
                sumUpTextField.lines = lines
            }

            suffix?.let {
                // A null suffix leaves any suffix set in an earlier update in place.
                sumUpTextField.setSuffix(it)
            }
        }
    )
}

/**
 * Called from both the factory and the update block. Nothing happens when currencyFormatter is
 * null.
 */
private fun setupCurrencyFormatter(
    currencyFormatter: CurrencyFormatter?,
    sumUpTextField: SumUpTextField,
    amount: BigDecimal?,
    allowZeroAmount: Boolean,
    maxAmount: BigDecimal
) {
    currencyFormatter?.let {
        // The formatter and the starting amount are applied only while the field has no formatter
        // yet. A later change to amount or to the formatter passed in does not reach the field
        // through this path.
        if (sumUpTextField.currencyFormatter == null) {
            sumUpTextField.currencyFormatter = it
            sumUpTextField.setAmount(amount)
        }
        // Unlike the amount, the zero-amount flag and the maximum amount are reapplied on every
        // call.
        sumUpTextField.setAllowZeroAmount(allowZeroAmount)
        sumUpTextField.setMaxAmount(maxAmount)
    }
}
