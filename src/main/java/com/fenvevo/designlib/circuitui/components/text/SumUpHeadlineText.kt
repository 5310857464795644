/*
 * Backs an XML-inflatable view with a Compose headline: the init block copies styled attributes
 * into this class's observable size and decoration plus properties not declared here (text,
 * gravity, line limits, flags), and Content turns them into a composable call. Text and the caps
 * flag are formatted into remembered state, and gravity into remembered alignments, each refreshed
 * by an effect keyed on its inputs. Scrolling and test-tag modifiers are chained only when
 * enabled. The formatted value decides which SumUpHeadlineText overload renders it.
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
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.util.toVerticalAlignment

@Suppress("TooManyFunctions", "LongParameterList")
class SumUpHeadlineText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SumUpBaseText(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr
) {
    /**
     * Held in Compose state, so assigning a new size after composition recomposes Content; M is
     * also the fallback for missing or unknown attribute values.
     */
    var textSize: SumUpTextSize.Headline by mutableStateOf(SumUpTextSize.Headline.M)
    var textDecoration: SumUpTextDecoration by mutableStateOf(SumUpTextDecoration.None)

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            // remember keeps only the first formatted value, so the LaunchedEffect below is what
            // reformats when text or allCaps later change; without it updates would never show.
            val formattedSumUpText = remember { mutableStateOf(format(text, allCaps)) }

            LaunchedEffect(key1 = text, key2 = allCaps) {
                formattedSumUpText.value = format(text, allCaps)
            }

            // Gravity feeds two values: a horizontal text alignment and a vertical alignment used
            // by wrapContentHeight.
            val textAlign = remember { mutableStateOf(toTextAlignment(gravity)) }
            val verticalAlignment = remember { mutableStateOf(toVerticalAlignment(gravity)) }

            LaunchedEffect(key1 = gravity) {
                textAlign.value = toTextAlignment(gravity)
                verticalAlignment.value = toVerticalAlignment(gravity)
            }

            val scrollConfigurationModifier = if (scrollHorizontally) {
                Modifier.horizontalScroll(rememberScrollState())
            } else {
                Modifier
            }

            // A null or empty tag adds nothing, leaving the plain Modifier.
            val testModifier = testTag?.takeIf { it.isNotEmpty() }
                ?.let { Modifier.testTag(it) }
                ?: Modifier

            // Order matters: vertical alignment wraps the content first, then scrolling, then the
            // test tag.
            val modifier = Modifier
                .wrapContentHeight(verticalAlignment.value)
                .then(scrollConfigurationModifier)
                .then(testModifier)

            // A SumUpAnnotatedString is passed through with its styling; any other CharSequence is
            // flattened with toString, and null becomes empty text.
            when (val sumUpText = formattedSumUpText.value) {
                is SumUpAnnotatedString -> {
                    // textColor is an Int colour converted to a Compose Color; when absent
                    // Color.Unspecified is passed instead. ellipsize picks Ellipsis, otherwise
                    // Clip.
                    SumUpHeadlineText(
                        modifier = modifier,
                        text = sumUpText,
                        color = textColor?.let { Color(it) } ?: Color.Unspecified,
                        size = textSize,
                        textDecoration = textDecoration,
                        textAlign = textAlign.value,
                        overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                        allowAppThemeInDarkMode = true,
                        maxLines = maxLines,
                        minLines = minLines
                    )
                }
                else -> SumUpHeadlineText(
                    modifier = modifier,
                    text = sumUpText?.toString().orEmpty(),
                    color = textColor?.let { Color(it) } ?: Color.Unspecified,
                    size = textSize,
                    textDecoration = textDecoration,
                    textAlign = textAlign.value,
                    overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                    allowAppThemeInDarkMode = true,
                    maxLines = maxLines,
                    minLines = minLines
                )
            }
        }
    }

    init {
        // defStyleRes is 0, so only the layout attributes and defStyleAttr are consulted; recycle
        // at the end releases the TypedArray.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpHeadlineText,
            defStyleAttr,
            0
        ).apply {
            text = getText(R.styleable.SumUpHeadlineText_android_text)
            // Absent attributes read as -1, which the mapper sends to its default branch.
            textSize = mapTextSizeAttribute(
                getInt(R.styleable.SumUpHeadlineText_headlineTextSize, -1)
            )
            textDecoration = mapTextDecorationAttribute(
                getInt(R.styleable.SumUpHeadlineText_textDecoration, -1)
            )
            setTextColor(getColorStateList(R.styleable.SumUpHeadlineText_android_textColor))
            // singleLine wins over minLines and maxLines: both become 1 and those attributes are
            // ignored. Otherwise the current values act as defaults when the attributes are
            // missing.
            if (getBoolean(R.styleable.SumUpHeadlineText_android_singleLine, false)) {
                minLines = 1
                maxLines = 1
            } else {
                minLines = getInt(R.styleable.SumUpHeadlineText_android_minLines, minLines)
                maxLines = getInt(R.styleable.SumUpHeadlineText_android_maxLines, maxLines)
            }
            // Existing gravity is kept when the attribute is absent.
            gravity = getInt(R.styleable.SumUpHeadlineText_android_gravity, gravity)
            allCaps = getBoolean(R.styleable.SumUpHeadlineText_android_textAllCaps, false)
            ellipsize = getBoolean(R.styleable.SumUpHeadlineText_ellipsize, false)
            scrollHorizontally = getBoolean(
                R.styleable.SumUpHeadlineText_android_scrollHorizontally, false
            )
            testTag = getString(R.styleable.SumUpHeadlineText_testTag)
            recycle()
        }
    }

    /**
     * Maps the integer attribute to a headline size, e.g. 2 gives L, while -1 or any unlisted
     * number gives M.
     */
    private fun mapTextSizeAttribute(value: Int): SumUpTextSize.Headline {
        return when (value) {
            0 -> SumUpTextSize.Headline.S
            1 -> SumUpTextSize.Headline.M
            2 -> SumUpTextSize.Headline.L
            else -> SumUpTextSize.Headline.M
        }
    }

    /**
     * Maps the integer attribute to a decoration, e.g. 1 gives Italic, while -1 or any unlisted
     * number gives None.
     */
    private fun mapTextDecorationAttribute(value: Int): SumUpTextDecoration {
        return when (value) {
            0 -> SumUpTextDecoration.None
            1 -> SumUpTextDecoration.Italic
            2 -> SumUpTextDecoration.StrikeThrough
            else -> SumUpTextDecoration.None
        }
    }
}
