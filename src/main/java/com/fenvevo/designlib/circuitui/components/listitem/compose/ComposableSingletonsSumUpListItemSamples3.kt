/*
 * Holds one reusable leading-slot lambda that shows a list item icon built from a vector drawable
 * resource in this library.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpLeadingScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpListItemLeadingIcon

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples3 {
    var `lambda-1`: @Composable (SumUpLeadingScope.() -> Unit) =
        @Composable {
            SumUpListItemLeadingIcon(
                leadingIcon = ImageVector.vectorResource(id = R.drawable.sumup_ic_flash_on_24),
            )
        }
}
