/*
 * Exposes the tier indicator to XML layouts as a classic Android view that hosts Compose content.
 * The constructor reads type, size and gravity from styled attributes into Compose state
 * properties, and Content passes them to the composable SumUpTierIndicator inside
 * OneDesignLanguageTheme. Because the properties are snapshot state, setting any of them from code
 * after inflation recomposes the view.
 */
package com.fenvevo.designlib.circuitui.components.tier

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.tier.compose.SumUpTierIndicator
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.util.toAlignment

class SumUpTierIndicator @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attributes, defStyleAttr) {

    var size: SumUpTierIndicatorSize by mutableStateOf(SumUpTierIndicatorSize.M)
    var type: SumUpTierIndicatorType by mutableStateOf(SumUpTierIndicatorType.Plus)
    var gravity by mutableStateOf(Gravity.CENTER)

    init {
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpTierIndicator,
            defStyleAttr,
            0,
        )
            .apply {
                type = mapTierIndicatorTypeAttribute(
                    getInt(R.styleable.SumUpTierIndicator_tierIndicatorType, -1),
                )
                // The size attribute is read as an index into the enum's declared order; the -1
                // default or an out-of-range index yields null, so the size falls back to M.
                size = enumValues<SumUpTierIndicatorSize>().getOrNull(
                    getInt(R.styleable.SumUpTierIndicator_tierIndicatorSize, -1),
                ) ?: SumUpTierIndicatorSize.M
                // Passing the current value as the default keeps Gravity.CENTER when the layout
                // sets no android:gravity.
                gravity = getInt(R.styleable.SumUpTierIndicator_android_gravity, gravity)
                // recycle releases the TypedArray, so it must come after every read above.
                recycle()
            }
    }

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            SumUpTierIndicator(
                type = type,
                size = size,
                indicatorAlignment = gravity.toAlignment(layoutDirection),
            )
        }
    }

    // Plus is the only tier type, so every attribute value maps to it.
    private fun mapTierIndicatorTypeAttribute(value: Int): SumUpTierIndicatorType.Plus =
        when (value) {
            0 -> SumUpTierIndicatorType.Plus
            else -> SumUpTierIndicatorType.Plus
        }
}
