/*
 * Hosts the Compose checkbox inside a classic Android View so it can be used from XML layouts and
 * View code. The checked and enabled values live in Compose state, so changing them from outside
 * recomposes the checkbox. Initial values come from styled attributes read once during
 * construction. After that, a tap sets checked, calls onCheckedChange, then calls performClick.
 */
package com.fenvevo.designlib.circuitui.components.checkbox

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.checkbox.compose.SumUpCheckBox
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

class SumUpCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Boolean flag indicating whether the checkbox is displayed as checked (true) or unchecked (false).
     */
    var checked by mutableStateOf(false)

    /**
     * The callback that is called when the checkbox is clicked, [onCheckedChange] will be invoked with the new value,
     * and the checkbox will be updated automatically.
     */
    var onCheckedChange: ((Boolean) -> Unit)? = null

    /**
     * Compose copy of the View enabled flag. Composition cannot observe the View field itself, so
     * setEnabled writes both.
     */
    private var enabledState by mutableStateOf(true)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        enabledState = enabled
    }

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpCheckBox,
            defStyleAttr,
            0
        ).apply {
            // Falls back to the View's current enabled value when the attribute is absent.
            enabledState = getBoolean(
                R.styleable.SumUpCheckBox_android_enabled,
                super.isEnabled()
            )
            checked = getBoolean(
                R.styleable.SumUpCheckBox_sumupCheckBoxChecked,
                false
            )
            recycle()
        }
        // Writes the resolved value back so isEnabled agrees with what is drawn.
        super.setEnabled(enabledState)
    }

    @Composable
    override fun Content() {
        OneDesignLanguageTheme {
            // The click handler stores the new value before the listener runs, so reading checked
            // inside onCheckedChange already gives the new state. performClick then lets View
            // click listeners fire too.
            SumUpCheckBox(
                checked = checked,
                enabled = enabledState,
                onCheckedChange = {
                    checked = it
                    onCheckedChange?.invoke(it)
                    performClick()
                }
            )
        }
    }
}
