/*
 * Turns an Android view's XML attributes into state that Compose can observe, then draws the
 * numeral-text composable from that state. The init block reads the styled attributes once, when
 * the view is constructed. Content then turns the stored values into the composable's arguments.
 * The text is formatted according to allCaps, and gravity is split into a horizontal text
 * alignment and a vertical alignment. Text of type SumUpAnnotatedString goes to the annotated
 * overload; any other text is converted to a plain string.
 */
package com.fenvevo.designlib.circuitui.components.text

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.res.use
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpNumeralText
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.util.toVerticalAlignment

public class SumUpNumeralText @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SumUpBaseText(context, attributes, defStyleAttr) {
    /**
     * Both properties are backed by mutableStateOf, so setting them after construction recomposes
     * Content with the new values.
     */
    var textSize: SumUpTextSize.Numeral by mutableStateOf(SumUpTextSize.Numeral.M)
    var textDecoration: SumUpTextDecoration by mutableStateOf(SumUpTextDecoration.None)

    init {
        // Read from attributes
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpNumeralText,
            defStyleAttr,
            0,
        ).use {
            // defStyleAttr is passed through so that theme style defaults apply, while the default
            // style resource is 0.
            text = it.getText(R.styleable.SumUpNumeralText_android_text)
            // If the attribute is absent, -1 is read, which falls into the else branch of the
            // mapper.
            textSize = mapTextSizeAttribute(
                it.getInt(R.styleable.SumUpNumeralText_numeralTextSize, -1),
            )
            textDecoration = mapTextDecorationAttribute(
                it.getInt(R.styleable.SumUpNumeralText_textDecoration, -1),
            )
            setTextColor(it.getColorStateList(R.styleable.SumUpNumeralText_android_textColor))

            // singleLine takes precedence over minLines and maxLines and forces both to 1;
            // otherwise the current values serve as defaults when those attributes are missing.
            if (it.getBoolean(R.styleable.SumUpNumeralText_android_singleLine, false)) {
                minLines = 1
                maxLines = 1
            } else {
                minLines = it.getInt(R.styleable.SumUpNumeralText_android_minLines, minLines)
                maxLines = it.getInt(R.styleable.SumUpNumeralText_android_maxLines, maxLines)
            }

            gravity = it.getInt(R.styleable.SumUpNumeralText_android_gravity, gravity)
            allCaps = it.getBoolean(R.styleable.SumUpNumeralText_android_textAllCaps, false)
            ellipsize = it.getBoolean(R.styleable.SumUpNumeralText_ellipsize, false)
            scrollHorizontally =
                it.getBoolean(R.styleable.SumUpNumeralText_android_scrollHorizontally, false)
            testTag = it.getString(R.styleable.SumUpNumeralText_testTag)
        }
    }

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            // The remembered value is seeded with the formatted text so the first frame has
            // content. The effect re-formats the text whenever text or allCaps changes, but
            // because it runs after composition, the new value shows on the following
            // recomposition.
            val textValue = remember { mutableStateOf(format(text, allCaps)) }
            LaunchedEffect(text, allCaps) {
                textValue.value = format(text, allCaps)
            }

            // Gravity drives two alignments at once, and both are refreshed together whenever
            // gravity changes.
            val textAlign = remember { mutableStateOf(toTextAlignment(gravity)) }
            val verticalAlign = remember { mutableStateOf(toVerticalAlignment(gravity)) }

            LaunchedEffect(gravity) {
                textAlign.value = toTextAlignment(gravity)
                verticalAlign.value = toVerticalAlignment(gravity)
            }

            val horizontalScrollModifier =
                if (scrollHorizontally) {
                    Modifier.horizontalScroll(
                        state = rememberScrollState(),
                    )
                } else {
                    Modifier
                }
            // A null or empty tag leaves the chain as a plain Modifier, so no empty test tag is
            // attached.
            val testTagModifier = testTag?.takeIf { it.isNotEmpty() }
                ?.let { Modifier.testTag(it) }
                ?: Modifier

            // wrapContentHeight uses the vertical part of gravity to place the text within any
            // extra height.
            val modifier = Modifier
                .wrapContentHeight(align = verticalAlign.value)
                .then(horizontalScrollModifier)
                .then(testTagModifier)

            // The annotated overload keeps the spans of a SumUpAnnotatedString; everything else is
            // flattened with toString, and null text becomes "".
            if (textValue.value is SumUpAnnotatedString) {
                SumUpNumeralText(
                    text = textValue.value as SumUpAnnotatedString,
                    modifier = modifier,
                    color = textColor?.let { Color(it) } ?: Color.Unspecified,
                    size = textSize,
                    decoration = textDecoration,
                    alignment = textAlign.value,
                    overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                    softWrap = true,
                    maxLines = maxLines,
                    minLines = minLines,
                )
            } else {
                SumUpNumeralText(
                    text = textValue.value?.toString().orEmpty(),
                    modifier = modifier,
                    color = textColor?.let { Color(it) } ?: Color.Unspecified,
                    size = textSize,
                    decoration = textDecoration,
                    alignment = textAlign.value,
                    overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                    softWrap = true,
                    maxLines = maxLines,
                    minLines = minLines,
                )
            }
        }
    }

    /**
     * The attribute values 0, 1 and 2 map to S, M and L; any other value, including the -1 used
     * for a missing attribute, maps to M.
     */
    private fun mapTextSizeAttribute(value: Int): SumUpTextSize.Numeral =
        when (value) {
            0 -> SumUpTextSize.Numeral.S
            1 -> SumUpTextSize.Numeral.M
            2 -> SumUpTextSize.Numeral.L
            else -> SumUpTextSize.Numeral.M
        }

    /**
     * The values 0, 1 and 2 map to None, Italic and StrikeThrough; an unknown or missing value
     * (-1) maps to None.
     */
    private fun mapTextDecorationAttribute(value: Int): SumUpTextDecoration =
        when (value) {
            0 -> SumUpTextDecoration.None
            1 -> SumUpTextDecoration.Italic
            2 -> SumUpTextDecoration.StrikeThrough
            else -> SumUpTextDecoration.None
        }
}
