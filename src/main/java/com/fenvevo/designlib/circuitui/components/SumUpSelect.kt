/*
 * A vertical layout that combines a label, two spinners, a description and an alert into one
 * select field. Both spinners share one adapter and receive every setting and listener through
 * applyToInputField; overlapAnchor decides which one is visible. When a placeholder is set, the
 * adapter gets an extra first row, and public positions shift by one so callers only see indexes
 * into their own items. The field state and style choose the spinner background, the enabled flags
 * and the end padding, and decide whether the alert or the description is shown below.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.doOnLayout

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupSelectBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpSelectFieldState
import com.fenvevo.designlib.circuitui.models.getSumUpSelectStateFromIndex
import com.fenvevo.designlib.circuitui.models.SumUpSelectStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpSelect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as its parent, so the label, spinners and bottom texts become
     * children of this layout.
     */
    internal val binding: SumupSelectBinding =
        SumupSelectBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Shared by both spinners; its selectedItem holds the raw spinner position, counting the
     * placeholder row.
     */
    private val adapter: SumUpSelectAdapter = SumUpSelectAdapter(context)

    /**
     * Non-null means the adapter's first row is the placeholder; only setItems assigns it.
     */
    private var placeholderValue: String? = null

    var label: String? = null
        set(value) {
            (value ?: "").let {
                binding.label.apply {
                    // A null or blank label hides the label view, but the raw value is still
                    // stored.
                    if (it.isNotBlank()) {
                        visible()
                        text = it
                    } else {
                        gone()
                    }
                }
            }
            field = value
        }

    var description: String? = null
        set(value) {
            field = value
            binding.selectDescription.text = value ?: ""
            // Visibility depends on the state and on both bottom strings, so it is recomputed
            // after each change.
            refreshBottomLabelVisibility()
        }

    var alert: String? = null
        set(value) {
            field = value
            binding.selectAlert.text = value ?: ""
            refreshBottomLabelVisibility()
        }

    val inputField: AppCompatSpinner by lazy(LazyThreadSafetyMode.NONE) {
        // Looked up by id once, on first access.
        requireViewById(R.id.select_input_field)
    }
    private var adapterListener: ((Int) -> Unit)? = null

    // Shows either the regular spinner or the one whose dropdown overlaps its anchor
    var overlapAnchor: Boolean = false
        set(value) {
            field = value
            // Switching this flag moves nothing between spinners; they already share the same
            // adapter and settings.
            setActiveInputField()
        }

    private val hasEmptyItem: Boolean
        get() = placeholderValue != null

    var onClickListener: () -> Unit = {}

    /**
     * enum value that represents all possible select styles (for further info refer to
     * [SumUpSelectStyle]).if not set, [SumUpSelectStyle.NORMAL] will be set as default.
     */
    var style: SumUpSelectStyle = SumUpSelectStyle.NORMAL
        set(value) {
            field = value
            // Reapplies the current state so the background matches the new style, for example the
            // borderless drawable for NO_BORDER.
            setSelectFieldState(textFieldState)
        }

    /**
     * Read by the description and alert setters during init, so it must be initialised before the
     * init block runs.
     */
    private var textFieldState: SumUpSelectFieldState = SumUpSelectFieldState.DEFAULT

    init {
        orientation = VERTICAL

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SumUpSelect, defStyleAttr, 0
        ).apply {
            try {
                label = getString(R.styleable.SumUpSelect_sumupSelectLabel)
                description = getString(R.styleable.SumUpSelect_sumupSelectDescription)
                alert = getString(R.styleable.SumUpSelect_sumupSelectAlert)
                // The attribute is an ordinal into SumUpSelectStyle, defaulting to NORMAL_STYLE;
                // style is set before the state so the first background uses the right style.
                style = SumUpSelectStyle.values()[getInteger(
                    R.styleable.SumUpSelect_sumupSelectStyle,
                    NORMAL_STYLE
                )]
                overlapAnchor =
                    getBoolean(R.styleable.SumUpSelect_sumupSelectOverlapAnchor, false)
                setSelectFieldState(
                    getSumUpSelectStateFromIndex(
                        getInt(R.styleable.SumUpSelect_sumupSelectFieldState, 0)
                    ),
                )
            } finally {
                // Done in finally so the typed array is released even if reading an attribute
                // throws.
                recycle()
            }
        }

        applyToInputField { spinner ->
            spinner.adapter = adapter
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    adapter.selectedItem = position
                    // Converts the raw row to an item index: with a placeholder, tapping row 3
                    // stores 3 in the adapter and reports 2; selecting the placeholder itself
                    // reports -1.
                    adapterListener?.invoke(position - if (hasEmptyItem) 1 else 0)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
            spinner.setOnTouchListener { view, motionEvent ->
                if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                    onClickListener()
                    view.isSelected = true
                }
                // Returning false lets the spinner still handle the touch and open its dropdown.
                false
            }
        }

        applyToInputField { spinner ->
            doOnLayout {
                // Deferred until layout, because the component's width is 0 before it is measured;
                // the dropdown then matches the full component width.
                spinner.dropDownWidth = this@SumUpSelect.width
            }
        }
    }

    /**
     * Mirrors the listener offset: adapter row 1 with a placeholder gives 0.
     */
    fun getSelectedPosition() = adapter.selectedItem - if (hasEmptyItem) 1 else 0

    fun setSelectedPosition(position: Int) {
        applyToInputField { spinner ->
            spinner.setSelection(if (hasEmptyItem) position + 1 else position)
        }
    }

    fun getItemsCount(): Int = adapter.count

    /**
     * Re-applies the current selection of the input fields once the window gains focus.
     */
    override fun onWindowFocusChanged(gainedFocus: Boolean) {
        super.onWindowFocusChanged(gainedFocus)

        if (gainedFocus) {
            applyToInputField {
                // Selects the spinner's current position again on both spinners.
                it.setSelection(it.selectedItemPosition)
            }
        }
    }

    fun setItems(
        newItems: List<String>,
        placeholderValue: String? = null,
    ) {
        // Stored before the adapter and selection change, so hasEmptyItem already matches the new
        // list when positions are converted.
        this.placeholderValue = placeholderValue
        adapter.setItems(newItems, placeholderValue)

        // Resets both spinners to row 0, which is the placeholder when one is given.
        applyToInputField { spinnerTextField ->
            spinnerTextField.setSelection(0)
        }
    }

    fun setOnItemSelectedListener(listener: ((selectedItem: Int) -> Unit)) {
        adapterListener = listener
    }

    fun setSelectFieldState(state: SumUpSelectFieldState) {
        textFieldState = state
        // DEFAULT and ERROR share the enabled path; ERROR differs only in the background chosen by
        // getEnabledTextFieldBackground and in alert visibility. Any other state only updates the
        // stored state and the bottom labels.
        when (state) {
            SumUpSelectFieldState.DEFAULT,
            SumUpSelectFieldState.ERROR -> {
                isEnabled = true
                applyToInputField { spinnerTextField ->
                    spinnerTextField.background = getEnabledTextFieldBackground()
                    spinnerTextField.isFocusable = true
                    spinnerTextField.isEnabled = true
                    // The enabled state reserves the dropdown extra-width dimension as end
                    // padding; the disabled state removes it.
                    setEndPadding(spinnerTextField, true)
                }
                binding.label.isEnabled = true
                binding.selectDescription.isEnabled = true
                binding.selectAlert.isEnabled = true
            }

            SumUpSelectFieldState.DISABLED -> {
                isEnabled = false
                applyToInputField { spinnerTextField ->
                    spinnerTextField.background = getDisabledTextFieldBackground()
                    spinnerTextField.isFocusable = false
                    spinnerTextField.isEnabled = false
                    setEndPadding(spinnerTextField, false)
                }
                binding.label.isEnabled = false
                binding.selectDescription.isEnabled = false
                binding.selectAlert.isEnabled = false
            }

            else -> {}
        }
        refreshBottomLabelVisibility()
    }

    private fun refreshBottomLabelVisibility() {
        val alertVisible =
            textFieldState == SumUpSelectFieldState.ERROR && alert?.isNotBlank() == true
        alertVisible.let {
            if (it) {
                binding.selectAlert.visible()
                binding.selectDescription.gone()
            } else {
                binding.selectAlert.gone()
                description.isNullOrBlank().let { descriptionBlank ->
                    if (descriptionBlank) {
                        binding.selectDescription.gone()
                    } else {
                        binding.selectDescription.visible()
                    }
                }
            }
        }
    }

    private fun getEnabledTextFieldBackground(): Drawable? =
        when (style) {
            SumUpSelectStyle.NO_BORDER ->
                ViewUtils.getDrawable(context, R.drawable.sumup_select_field_no_border_background)

            else ->
                if (textFieldState == SumUpSelectFieldState.ERROR)
                    ViewUtils.getDrawable(context, R.drawable.sumup_select_field_error_background)
                else
                    ViewUtils.getDrawable(context, R.drawable.sumup_select_field_background)
        }

    private fun getDisabledTextFieldBackground(): Drawable? =
        when (style) {
            // For a disabled NO_BORDER field, the spinner has no background at all.
            SumUpSelectStyle.NO_BORDER -> null

            else ->
                ViewUtils.getDrawable(
                    context,
                    R.drawable.sumup_disabled_text_field_background,
                )
        }

    private fun setActiveInputField() {
        // Exactly one of the two spinners is visible at a time.
        binding.selectInputField.visibility =
            if (!overlapAnchor) View.VISIBLE else View.GONE
        binding.selectInputFieldOverlapAnchor.visibility =
            if (!overlapAnchor) View.GONE else View.VISIBLE
    }

    private fun applyToInputField(block: (AppCompatSpinner) -> Unit) {
        // Every change is applied to both spinners, so switching overlapAnchor never shows one
        // that is out of date.
        binding.selectInputField.let(block)
        binding.selectInputFieldOverlapAnchor.let(block)
    }

    private fun setEndPadding(spinnerTextField: AppCompatSpinner, isEnabledState: Boolean) {
        val extraMinimumWidth = spinnerTextField.resources.getDimensionPixelSize(
            R.dimen.sumup_select_dropdown_extra_minimum_width
        )
        // Only the end padding changes; the start, top and bottom padding are kept.
        spinnerTextField.setPaddingRelative(
            spinnerTextField.paddingStart,
            spinnerTextField.paddingTop,
            if (isEnabledState) extraMinimumWidth else 0,
            spinnerTextField.paddingBottom,
        )
    }

    companion object {
        /**
         * Ordinal 0 of SumUpSelectStyle, used when the style attribute is absent.
         */
        private const val NORMAL_STYLE = 0
    }
}
