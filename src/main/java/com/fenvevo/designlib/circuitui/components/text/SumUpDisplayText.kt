/*
 * Bridges XML layouts to a Compose text component. The init block reads styled attributes once,
 * maps their integer codes to display size, weight and decoration, and copies the remaining values
 * into the base class's properties. Content() then reads those values, formats the text, works out
 * alignment from gravity, builds a modifier chain and calls the Compose SumUpDisplayText inside
 * OneDesignLanguageTheme. textSize, textWeight and textDecoration are backed by mutableStateOf, so
 * assigning any of them after inflation causes Content() to recompose.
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
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpDisplayText
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.toVerticalAlignment

/**
 * Display Texts are used in large sizes for the title of certain sections. Display Texts are also
 * used for major content, including to highlight important actions or data.
 *
 * To render [SumUpDisplayText] just call the view inside your layout as:
 *
 * ```
 * <com.fenvevo.designlib.circuitui.components.text.SumUpDisplayText
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent"
 *   app:displayTextSize="[text_size]"
 *   app:displayTextWeight="[text_weight]" />
 * ```
 *
 * This will take the default text configuration defined in the style attribute.
 */
class SumUpDisplayText @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SumUpBaseText(context, attributes, defStyleAttr) {

    /**
     * Text Size variable to trigger UI changes after user override.
     */
    var textSize: SumUpTextSize.Display by mutableStateOf(
        value = SumUpTextSize.Display.M,
    )

    /**
     * Text Weight variable to trigger UI changes after user override.
     */
    var textWeight: SumUpTextWeight.Display by mutableStateOf(
        value = SumUpTextWeight.Display.Bold,
    )

    /**
     * Decoration applied to labels, such as [SumUpTextDecoration.Italic] or
     * [SumUpTextDecoration.StrikeThrough].
     */
    var textDecoration: SumUpTextDecoration by mutableStateOf(
        value = SumUpTextDecoration.None,
    )

    init {
        // Passing 0 as the default style resource means only the XML attributes, the theme and
        // defStyleAttr supply values; the use block recycles the TypedArray once it finishes.
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpDisplayText,
            defStyleAttr,
            0,
        ).use { typedArray ->

            text = typedArray.getText(R.styleable.SumUpDisplayText_android_text)
            // A missing attribute reads as -1, which reaches the else branch of the mapper. For
            // example, omitting displayTextSize gives -1, which maps to Display.M, the same value
            // as the property's initial state.
            textSize = typedArray
                .getInt(R.styleable.SumUpDisplayText_displayTextSize, -1)
                .mapTextSizeAttribute()
            textWeight = typedArray
                .getInt(R.styleable.SumUpDisplayText_displayTextWeight, -1)
                .mapTextWeightAttribute()
            textDecoration = typedArray
                .getInt(R.styleable.SumUpDisplayText_textDecoration, -1)
                .mapTextDecorationAttribute()
            // getColorStateList returns null when android:textColor is not set, so setTextColor
            // can receive null here.
            setTextColor(typedArray.getColorStateList(R.styleable.SumUpDisplayText_android_textColor))
            // singleLine takes priority: it forces both limits to 1, and any minLines or maxLines
            // attributes are ignored.
            if (typedArray.getBoolean(R.styleable.SumUpDisplayText_android_singleLine, false)) {
                minLines = 1
                maxLines = 1
            } else {
                // Each default is the property's current value, so a missing attribute keeps
                // whatever the base class already holds.
                minLines = typedArray.getInt(R.styleable.SumUpDisplayText_android_minLines, minLines)
                maxLines = typedArray.getInt(R.styleable.SumUpDisplayText_android_maxLines, maxLines)
            }
            // gravity is stored as the raw flag value; Content() later converts it to horizontal
            // and vertical alignment.
            gravity = typedArray.getInt(R.styleable.SumUpDisplayText_android_gravity, gravity)
            allCaps = typedArray.getBoolean(R.styleable.SumUpDisplayText_android_textAllCaps, false)
            // This is a boolean custom attribute, not the platform enum. Content() maps true to
            // TextOverflow.Ellipsis and false to TextOverflow.Clip.
            ellipsize = typedArray.getBoolean(R.styleable.SumUpDisplayText_ellipsize, false)
            scrollHorizontally = typedArray.getBoolean(
                R.styleable.SumUpDisplayText_android_scrollHorizontally,
                false,
            )
            // Can be null when the attribute is absent; Content() skips the tag for both null and
            // empty values.
            testTag = typedArray.getString(R.styleable.SumUpDisplayText_testTag)
        }
    }

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            // Because remember has no key, the initial value is computed only once. The effect
            // keyed on text and allCaps rewrites it after composition, so a changed value shows up
            // on the recomposition that follows.
            val formattedText = remember { mutableStateOf(format(text, allCaps)) }
            LaunchedEffect(text, allCaps) {
                formattedText.value = format(text, allCaps)
            }
            // Uses the same remember-plus-effect pattern as the text, here keyed on gravity. Both
            // alignments are updated together, so they never disagree for long.
            val textAlign = remember { mutableStateOf(toTextAlignment(gravity)) }
            val verticalAlignment = remember { mutableStateOf(toVerticalAlignment(gravity)) }
            LaunchedEffect(gravity) {
                textAlign.value = toTextAlignment(gravity)
                verticalAlignment.value = toVerticalAlignment(gravity)
            }

            // The scroll state is remembered so the scroll position survives recomposition. When
            // scrolling is disabled, a plain Modifier adds nothing to the chain.
            val scrollConfigurationModifier = if (scrollHorizontally) {
                Modifier.horizontalScroll(rememberScrollState())
            } else {
                Modifier
            }

            // An empty tag string is treated the same as null, so no testTag modifier is added.
            val testModifier = testTag
                ?.takeIf { it.isNotEmpty() }
                ?.let { Modifier.testTag(it) }
                ?: Modifier

            // Modifiers apply in order: height wrapping with the derived vertical alignment first,
            // then scrolling, then the test tag.
            Modifier
                .wrapContentHeight(verticalAlignment.value)
                .then(scrollConfigurationModifier)
                .then(testModifier)
                .let { finalModifier ->
                    if (formattedText.value is SumUpAnnotatedString) {
                        // The annotated path passes the AnnotatedString through so its spans are
                        // kept.
                        SumUpDisplayText(
                            text = (formattedText.value as SumUpAnnotatedString).annotatedString,
                            modifier = finalModifier,
                            color = textColor?.let { Color(it) } ?: Color.Unspecified,
                            textSize = textSize,
                            textWeight = textWeight,
                            textDecoration = textDecoration,
                            textAlign = textAlign.value,
                            overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                            softWrap = true,
                            maxLines = maxLines,
                            minLines = minLines,
                        )
                    } else {
                        // The plain path flattens the text with toString(), which drops any
                        // styling spans; null text becomes an empty string.
                        SumUpDisplayText(
                            text = formattedText.value?.toString().orEmpty(),
                            modifier = finalModifier,
                            color = textColor?.let { Color(it) } ?: Color.Unspecified,
                            textSize = textSize,
                            textWeight = textWeight,
                            textDecoration = textDecoration,
                            textAlign = textAlign.value,
                            overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                            softWrap = true,
                            maxLines = maxLines,
                            minLines = minLines,
                        )
                    }
                }
        }
    }

    /**
     * Maps 0 to S, 1 to M and 2 to L. Any other code, including the -1 used for a missing
     * attribute, falls back to M.
     */
    private fun Int.mapTextSizeAttribute(): SumUpTextSize.Display = when (this) {
        0 -> SumUpTextSize.Display.S
        1 -> SumUpTextSize.Display.M
        2 -> SumUpTextSize.Display.L
        else -> SumUpTextSize.Display.M
    }

    /**
     * Maps 0 to Regular, 1 to Semibold and 2 to Bold. Unknown codes and -1 fall back to Bold,
     * matching the property's initial value.
     */
    private fun Int.mapTextWeightAttribute(): SumUpTextWeight.Display = when (this) {
        0 -> SumUpTextWeight.Display.Regular
        1 -> SumUpTextWeight.Display.Semibold
        2 -> SumUpTextWeight.Display.Bold
        else -> SumUpTextWeight.Display.Bold
    }

    /**
     * Maps 0 to None, 1 to Italic and 2 to StrikeThrough. Every other code, including -1, gives
     * None.
     */
    private fun Int.mapTextDecorationAttribute(): SumUpTextDecoration = when (this) {
        0 -> SumUpTextDecoration.None
        1 -> SumUpTextDecoration.Italic
        2 -> SumUpTextDecoration.StrikeThrough
        else -> SumUpTextDecoration.None
    }
}
