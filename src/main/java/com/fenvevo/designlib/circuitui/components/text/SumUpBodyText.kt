/*
 * Wraps a Compose body-text composable in an Android View, so it can be used from XML layouts. The
 * constructor reads the styled attributes once, storing size, weight and decoration in Compose
 * state and everything else in inherited properties. Content() then formats the text, derives
 * alignment from gravity and builds a modifier chain. It passes the result to the annotated or
 * plain composable overload, depending on the formatted text's type.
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

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.toVerticalAlignment

public class SumUpBodyText @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SumUpBaseText(context, attributes, defStyleAttr) {

    /**
     * Backed by mutableStateOf, so assigning this after inflation makes Content() recompose with
     * the new size. The weight and decoration properties below work the same way.
     */
    public var textSize: SumUpTextSize.Body by mutableStateOf(SumUpTextSize.Body.M)

    public var textWeight: SumUpTextWeight.Body by mutableStateOf(SumUpTextWeight.Body.Regular)

    public var textDecoration: SumUpTextDecoration by mutableStateOf(SumUpTextDecoration.None)

    init {
        // The TypedArray is read inside apply and recycled only afterwards, so every getX call
        // must stay inside the block. No default style resource is passed (0).
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpBodyText,
            defStyleAttr,
            0
        ).apply {
            text = getText(R.styleable.SumUpBodyText_android_text)
            // The -1 default for a missing attribute falls through to the mapper's else branch, so
            // an unset size becomes M.
            textSize = mapTextSizeAttribute(
                getInt(R.styleable.SumUpBodyText_bodyTextSize, -1)
            )
            textWeight = mapTextWeightAttribute(
                getInt(R.styleable.SumUpBodyText_bodyTextWeight, -1)
            )
            textDecoration = mapTextDecorationAttribute(
                getInt(R.styleable.SumUpBodyText_textDecoration, -1)
            )
            setTextColor(getColorStateList(R.styleable.SumUpBodyText_android_textColor))
            // singleLine overrides any minLines or maxLines in XML. Otherwise the current
            // inherited values serve as defaults when those attributes are absent.
            if (getBoolean(R.styleable.SumUpBodyText_android_singleLine, false)) {
                minLines = 1
                maxLines = 1
            } else {
                minLines = getInt(R.styleable.SumUpBodyText_android_minLines, minLines)
                maxLines = getInt(R.styleable.SumUpBodyText_android_maxLines, maxLines)
            }
            // Falls back to the inherited gravity, so an unset attribute leaves it unchanged.
            gravity = getInt(R.styleable.SumUpBodyText_android_gravity, gravity)
            allCaps = getBoolean(R.styleable.SumUpBodyText_android_textAllCaps, false)
            ellipsize = getBoolean(R.styleable.SumUpBodyText_ellipsize, false)
            scrollHorizontally = getBoolean(
                R.styleable.SumUpBodyText_android_scrollHorizontally, false
            )
            testTag = getString(R.styleable.SumUpBodyText_testTag)
        }.recycle()
    }

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            // remember computes the initial formatted text once. The LaunchedEffect below
            // refreshes it whenever text or allCaps changes, and it also runs once after the first
            // composition.
            val formattedText = remember { mutableStateOf(format(text, allCaps)) }

            LaunchedEffect(text, allCaps) {
                formattedText.value = format(text, allCaps)
            }

            // Both alignments come from the same gravity value and are recomputed together when
            // gravity changes.
            val textAlign = remember { mutableStateOf(toTextAlignment(gravity)) }
            val verticalAlignment = remember { mutableStateOf(toVerticalAlignment(gravity)) }
            LaunchedEffect(gravity) {
                textAlign.value = toTextAlignment(gravity)
                verticalAlignment.value = toVerticalAlignment(gravity)
            }

            // Horizontal scrolling is added only when scrollHorizontally is true; otherwise the
            // empty Modifier leaves layout untouched.
            val scrollConfigurationModifier = when (scrollHorizontally) {
                true -> Modifier.horizontalScroll(rememberScrollState())
                false -> Modifier
            }

            // requireNotNull cannot fail here, because the false branch is reached only when
            // testTag is neither null nor empty.
            val testModifier = when (testTag.isNullOrEmpty()) {
                true -> Modifier
                false -> Modifier.testTag(requireNotNull(testTag))
            }

            // Order matters: height wraps with the gravity-derived vertical alignment first, then
            // scrolling is applied, then the test tag.
            val modifier = Modifier
                .wrapContentHeight(verticalAlignment.value)
                .then(scrollConfigurationModifier)
                .then(testModifier)

            // A SumUpAnnotatedString goes to the annotated overload, keeping its styling. Any
            // other value is converted with toString, and null becomes an empty string.
            when (val state = formattedText.value) {
                is SumUpAnnotatedString -> {
                    // A null textColor maps to Color.Unspecified. ellipsize selects Ellipsis over
                    // Clip, and softWrap is always on.
                    SumUpBodyText(
                        text = state,
                        color = textColor?.let { Color(color = it) } ?: Color.Unspecified,
                        size = textSize,
                        weight = textWeight,
                        decoration = textDecoration,
                        textAlign = textAlign.value,
                        overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                        softWrap = true,
                        maxLines = maxLines,
                        minLines = minLines,
                        modifier = modifier,
                    )
                }

                else -> {
                    SumUpBodyText(
                        text = formattedText.value?.toString().orEmpty(),
                        color = textColor?.let { Color(color = it) } ?: Color.Unspecified,
                        size = textSize,
                        weight = textWeight,
                        decoration = textDecoration,
                        textAlign = textAlign.value,
                        overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                        softWrap = true,
                        maxLines = maxLines,
                        minLines = minLines,
                        modifier = modifier,
                    )
                }
            }
        }
    }

    /**
     * Maps the XML enum index to a size: 0 gives S, 1 gives M and 2 gives L. Any other value,
     * including the -1 default for a missing attribute, gives M.
     */
    private fun mapTextSizeAttribute(value: Int): SumUpTextSize.Body = when (value) {
        0 -> SumUpTextSize.Body.S
        1 -> SumUpTextSize.Body.M
        2 -> SumUpTextSize.Body.L
        else -> SumUpTextSize.Body.M
    }

    /**
     * Index 0 gives Regular, 1 gives Semibold and 2 gives Bold. Unknown or missing values default
     * to Regular.
     */
    private fun mapTextWeightAttribute(value: Int): SumUpTextWeight.Body = when (value) {
        0 -> SumUpTextWeight.Body.Regular
        1 -> SumUpTextWeight.Body.Semibold
        2 -> SumUpTextWeight.Body.Bold
        else -> SumUpTextWeight.Body.Regular
    }

    /**
     * Index 0 gives None, 1 gives Italic and 2 gives StrikeThrough. Anything else, such as -1,
     * gives None.
     */
    private fun mapTextDecorationAttribute(value: Int): SumUpTextDecoration = when (value) {
        0 -> SumUpTextDecoration.None
        1 -> SumUpTextDecoration.Italic
        2 -> SumUpTextDecoration.StrikeThrough
        else -> SumUpTextDecoration.None
    }
}
