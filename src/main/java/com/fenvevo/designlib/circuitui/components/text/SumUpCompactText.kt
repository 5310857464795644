/*
 * Provides an Android View that can be built from XML and draws compact-style text through a
 * Compose composable of the same name. The constructor reads styled attributes into these
 * state-backed properties and into inherited settings. Content reads them on each composition,
 * reformats the text and alignment inside effects keyed on their inputs, builds one modifier chain
 * and hands everything to the composable. Annotated text keeps its spans, any other text is passed
 * as a plain string, and unknown attribute values fall back to defaults.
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
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.toVerticalAlignment

class SumUpCompactText : SumUpBaseText {

    /**
     * Backed by Compose state, so assigning any of these after the view is shown recomposes
     * Content.
     */
    var textSize: SumUpTextSize.Compact by mutableStateOf(SumUpTextSize.Compact.M)
    var textWeight: SumUpTextWeight.Compact by mutableStateOf(SumUpTextWeight.Compact.Regular)
    var textDecoration: SumUpTextDecoration by mutableStateOf(SumUpTextDecoration.None)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The returned TypedArray must be recycled only after every read below, as done at the end
        // of the constructor.
        val styledAttributes = context.theme.obtainStyledAttributes(
            /* set = */ attrs,
            /* attrs = */ R.styleable.SumUpCompactText,
            /* defStyleAttr = */ defStyleAttr,
            /* defStyleRes = */ 0
        )
        text = styledAttributes.getText(R.styleable.SumUpCompactText_android_text)
        // -1 marks an absent attribute and reaches the mapper's else branch: compactTextSize=2
        // gives L, while a missing attribute gives -1 and then M.
        textSize = mapTextSizeAttribute(
            styledAttributes.getInt(
                R.styleable.SumUpCompactText_compactTextSize,
                -1
            )
        )
        textWeight = mapTextWeightAttribute(
            styledAttributes.getInt(
                R.styleable.SumUpCompactText_compactTextWeight,
                -1
            )
        )
        textDecoration = mapTextDecorationAttribute(
            styledAttributes.getInt(
                R.styleable.SumUpCompactText_textDecoration,
                -1
            )
        )
        // TypedArray.getColorStateList returns null when the attribute is not defined.
        setTextColor(styledAttributes.getColorStateList(R.styleable.SumUpCompactText_android_textColor))
        // singleLine takes priority over minLines and maxLines: singleLine=true with maxLines=3
        // still yields 1 and 1.
        if (styledAttributes.getBoolean(R.styleable.SumUpCompactText_android_singleLine, false)) {
            minLines = 1
            maxLines = 1
        } else {
            // The current inherited values serve as defaults, so absent attributes leave them
            // unchanged.
            minLines = styledAttributes.getInt(R.styleable.SumUpCompactText_android_minLines, minLines)
            maxLines = styledAttributes.getInt(R.styleable.SumUpCompactText_android_maxLines, maxLines)
        }
        gravity = styledAttributes.getInt(R.styleable.SumUpCompactText_android_gravity, gravity)
        allCaps = styledAttributes.getBoolean(R.styleable.SumUpCompactText_android_textAllCaps, false)
        ellipsize = styledAttributes.getBoolean(R.styleable.SumUpCompactText_ellipsize, false)
        scrollHorizontally = styledAttributes.getBoolean(R.styleable.SumUpCompactText_android_scrollHorizontally, false)
        testTag = styledAttributes.getString(R.styleable.SumUpCompactText_testTag)

        styledAttributes.recycle()
    }

    @Composable
    override fun Content() = OneDesignLanguageTheme {
        // remember keeps the first formatted value, and the effect refreshes it whenever text or
        // allCaps change, so an updated value shows after one more recomposition.
        val formattedText = remember { mutableStateOf(format(text, allCaps)) }
        LaunchedEffect(text, allCaps) {
            formattedText.value = format(text, allCaps)
        }

        // Same pattern as the text: initial values come from gravity, and the effect recomputes
        // both alignments when gravity changes.
        var textAlignment by remember { mutableStateOf(toTextAlignment(gravity)) }
        var verticalAlignment by remember { mutableStateOf(toVerticalAlignment(gravity)) }
        LaunchedEffect(gravity) {
            textAlignment = toTextAlignment(gravity)
            verticalAlignment = toVerticalAlignment(gravity)
        }

        // Scrolling is added only when scrollHorizontally is set; otherwise an empty Modifier
        // keeps the chain unchanged.
        val scrollModifier = if (scrollHorizontally) {
            Modifier.horizontalScroll(rememberScrollState())
        } else {
            Modifier
        }

        // A blank test tag adds no test modifier
        val testModifier = testTag?.takeIf { it.isNotEmpty() }?.let { Modifier.testTag(it) } ?: Modifier

        // Height wraps the content and is aligned using the vertical part of gravity; scrolling
        // and the test tag are chained after it.
        val modifier = Modifier
            .wrapContentHeight(verticalAlignment)
            .then(scrollModifier)
            .then(testModifier)

        // The state value is re-read and cast explicitly because a smart cast does not hold across
        // the delegated state; annotatedString keeps span styling.
        if (formattedText.value is SumUpAnnotatedString) {
            SumUpCompactText(
                text = (formattedText.value as SumUpAnnotatedString).annotatedString,
                modifier = modifier,
                color = textColor?.let { Color(it) } ?: Color.Unspecified,
                size = textSize,
                weight = textWeight,
                textDecoration = textDecoration,
                textAlign = textAlignment,
                overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                wrapContent = true,
                maxLines = maxLines,
                minLines = minLines
            )
        } else {
            // A null text becomes an empty string through orEmpty; the remaining arguments match
            // the annotated branch.
            SumUpCompactText(
                text = formattedText.value?.toString().orEmpty(),
                modifier = modifier,
                color = textColor?.let { Color(it) } ?: Color.Unspecified,
                size = textSize,
                weight = textWeight,
                textDecoration = textDecoration,
                textAlign = textAlignment,
                overflow = if (ellipsize) TextOverflow.Ellipsis else TextOverflow.Clip,
                wrapContent = true,
                maxLines = maxLines,
                minLines = minLines
            )
        }
    }

    /**
     * Maps the integer attribute to a size; any other value, including the -1 used for a missing
     * attribute, gives M.
     */
    private fun mapTextSizeAttribute(value: Int) = when (value) {
        0 -> SumUpTextSize.Compact.S
        1 -> SumUpTextSize.Compact.M
        2 -> SumUpTextSize.Compact.L
        else -> SumUpTextSize.Compact.M
    }

    /**
     * 0, 1 and 2 pick Regular, Semibold and Bold; anything else gives Regular.
     */
    private fun mapTextWeightAttribute(value: Int) = when (value) {
        0 -> SumUpTextWeight.Compact.Regular
        1 -> SumUpTextWeight.Compact.Semibold
        2 -> SumUpTextWeight.Compact.Bold
        else -> SumUpTextWeight.Compact.Regular
    }

    /**
     * 0, 1 and 2 pick None, Italic and StrikeThrough; anything else gives None.
     */
    private fun mapTextDecorationAttribute(value: Int) = when (value) {
        0 -> SumUpTextDecoration.None
        1 -> SumUpTextDecoration.Italic
        2 -> SumUpTextDecoration.StrikeThrough
        else -> SumUpTextDecoration.None
    }
}
