/*
 * Backs an Android view that renders text through Compose, keeping each text attribute in its own
 * Compose mutable state so that a change from the View API triggers recomposition of whatever
 * content a subclass draws. Color input is stored as a ColorStateList and resolved into a single
 * color int against the current drawable state, both when set and whenever that state changes.
 * Subclasses read the protected text color and call format to apply the all-caps rule before
 * display.
 */
package com.fenvevo.designlib.circuitui.components.text

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.components.text.model.toUpperCase
import java.util.Locale

public abstract class SumUpBaseText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Held as Compose state so reads during composition are tracked; the public setter is
     * protected, so callers go through the setText overloads.
     */
    private var textState = mutableStateOf<CharSequence?>(null)

    public var text: CharSequence?
        get() = textState.value
        protected set(value) {
            textState.value = value
        }

    private val minLinesState = mutableStateOf(1)

    public var minLines: Int
        get() = minLinesState.value
        set(value) {
            minLinesState.value = value
        }

    private val maxLinesState = mutableStateOf(Int.MAX_VALUE)

    public var maxLines: Int
        get() = maxLinesState.value
        set(value) {
            maxLinesState.value = value
        }

    private val gravityState = mutableStateOf(Gravity.START)

    public var gravity: Int
        get() = gravityState.value
        set(value) {
            gravityState.value = value
        }

    private val allCapsState = mutableStateOf(false)

    public var allCaps: Boolean
        get() = allCapsState.value
        set(value) {
            allCapsState.value = value
        }

    private val ellipsizeState = mutableStateOf(false)

    public var ellipsize: Boolean
        get() = ellipsizeState.value
        set(value) {
            ellipsizeState.value = value
        }

    private val scrollHorizontallyState = mutableStateOf(false)

    public var scrollHorizontally: Boolean
        get() = scrollHorizontallyState.value
        set(value) {
            scrollHorizontallyState.value = value
        }

    private val testTagState = mutableStateOf<String?>(null)

    public var testTag: String?
        get() = testTagState.value
        set(value) {
            testTagState.value = value
        }

    private var textColorStateListState = mutableStateOf<ColorStateList?>(null)

    protected var textColorStateList: ColorStateList?
        get() = textColorStateListState.value
        private set(value) {
            textColorStateListState.value = value
        }

    private val textColorState: MutableState<Int?> = mutableStateOf(null)

    protected var textColor: Int?
        get() = textColorState.value
        /**
         * Renamed on the JVM so this setter is not emitted as another setTextColor beside the
         * public overloads.
         */
        @JvmName("textColorState")
        set(value) {
            textColorState.value = value
        }

    public fun setText(text: String?) {
        this.text = text
    }

    public fun setText(@StringRes resId: Int) {
        text = context.resources.getString(resId)
    }

    public fun setText(text: SumUpAnnotatedString?) {
        this.text = text
    }

    public fun setTextColor(@ColorInt color: Int) {
        textColorStateList = ColorStateList.valueOf(color)
        updateTextColors()
    }

    public fun setTextColor(colors: ColorStateList?) {
        textColorStateList = colors
        updateTextColors()
    }

    public fun getTextColors(): ColorStateList? = textColorStateList

    public fun setSingleLine() {
        setSingleLine(true)
    }

    /**
     * Both branches reset minLines to 1, so turning single line off also discards any earlier
     * custom minimum.
     */
    public fun setSingleLine(singleLine: Boolean) {
        if (singleLine) {
            minLines = 1
            maxLines = 1
        } else {
            minLines = 1
            maxLines = Int.MAX_VALUE
        }
    }

    /**
     * True only when both bounds are exactly 1, so minLines 1 with maxLines 2 reports false.
     */
    public fun isSingleLine(): Boolean = minLines == 1 && maxLines == 1

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // A non-stateful list yields the same color in every state, so recomputing is skipped.
        if (textColorStateList?.isStateful == true) {
            updateTextColors()
        }
    }

    private fun updateTextColors() {
        // A null list makes the color null; otherwise states with no match fall back to 0.
        textColor = textColorStateList?.getColorForState(drawableState, 0)
    }

    /**
     * Annotated text is uppercased through its own conversion; any other text is flattened to a
     * String and uppercased with Locale.ROOT, so "abc" becomes "ABC" regardless of device locale
     * and any spans are lost.
     */
    protected fun format(text: CharSequence?, allCaps: Boolean): CharSequence? = when {
        allCaps && text is SumUpAnnotatedString -> text.toUpperCase()
        allCaps -> text?.toString()?.uppercase(Locale.ROOT)
        else -> text
    }
}
