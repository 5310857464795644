/*
 * Resolves the style's attributes against the current theme. One colour tints both the icon and
 * the text, and another fills the circle behind the icon.
 */
package com.fenvevo.designlib.circuitui.components.status.line.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineIcon
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineStyle
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

/** A status text in the style's colour, after the style's icon on a round background when [icon] is given. */
@Composable
fun SumUpStatusLine(
    text: String,
    icon: SumUpStatusLineIcon?,
    style: SumUpStatusLineStyle,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val tint = colorFromAttr(style.getIconTintColorAttr(context))
    // spacedBy puts space only between children, so without an icon the text sits at the row's
    // start with no gap.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.bit), verticalAlignment = Alignment.CenterVertically) {
        icon?.let {
            // A null content description makes accessibility services skip the icon and read the
            // text; the icon is fixed at 16 dp with its background drawn as a circle.
            Icon(
                painter = painterResource(it.iconRes),
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(16.dp).background(colorFromAttr(style.getIconBackgroundColorAttr(context)), CircleShape),
            )
        }
        // Body S size, in the same tint as the icon.
        SumUpBodyText(text = text, size = SumUpTextSize.Body.S, color = tint)
    }
}
