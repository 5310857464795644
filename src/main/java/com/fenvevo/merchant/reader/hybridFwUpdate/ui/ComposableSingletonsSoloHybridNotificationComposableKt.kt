/*
 * Keeps two composable lambdas as single shared values. One draws the animated notification toast
 * for a given state, and the other draws nothing.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fenvevo.designlib.circuitui.compose.component.SumUpAnimatedNotificationToast
import com.fenvevo.designlib.circuitui.compose.component.SumUpNotificationToastState
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

object `ComposableSingletons$SoloHybridNotificationComposableKt` {
    // Toast host content: animated notification toast padded on start, end and bottom
    internal val `lambda-1`: @Composable (SumUpNotificationToastState) -> Unit =
        { state ->
            SumUpAnimatedNotificationToast(
                Modifier
                    .padding(
                        start = CircuitUi.Spaces.mega,
                        end = CircuitUi.Spaces.mega,
                        bottom = CircuitUi.Spaces.mega,
                    ),
                state,
            )
        }

    /**
     * Empty content, so calling it adds no UI.
     */
    internal val `lambda-2`: @Composable () -> Unit = {}
}
