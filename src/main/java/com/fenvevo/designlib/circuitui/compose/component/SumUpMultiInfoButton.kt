/*
 * Exposes the view-based SumUpMultiInfoButton to Compose through AndroidView. The factory creates
 * the view and sets its type, size, icon, view id and content description. Update then pushes the
 * parameters onto the existing view on each recomposition. Three previews show a primary and a
 * secondary button at TERA size and a primary button at GIGA size.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase
import com.fenvevo.designlib.circuitui.components.SumUpMultiInfoButton
import com.fenvevo.designlib.circuitui.models.SumUpButtonType

@Composable
fun SumUpMultiInfoButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    startText: CharSequence,
    endText: CharSequence? = null,
    type: SumUpButtonType = SumUpButtonType.PRIMARY,
    size: SumUpButtonBase.ButtonSize = SumUpButtonBase.ButtonSize.TERA,
    isEnabled: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    AndroidView(
        factory = { context ->
            SumUpMultiInfoButton(context).apply {
                // type and size are set when the view is created, and update applies them again.
                this.type = type
                this.size = size

                icon?.let {
                    // The icon's drawable resource id is also used as the view id.
                    id = it
                    setIcon(it)
                }

                // If a semantics configuration is found on the modifier, its test tag is used, and
                // startText is the fallback when it has no tag. If no configuration is found, the
                // value is null. This runs only at creation, so later startText changes don't
                // reach the content description.
                contentDescription =
                    modifier.findSemanticsConfiguration()?.getOrElse(
                        SemanticsProperties.TestTag,
                    ) { startText.toString() }
            }
        },
        modifier = modifier,
        update = {
            it.type = type
            it.size = size
            icon?.let { nonNullIcon ->
                it.setIcon(nonNullIcon)
            }
            it.setStartText(startText)
            endText?.let { nonNullText ->
                it.setEndText(nonNullText)
            }
            it.isEnabled = isEnabled
            onClick?.let { click ->
                it.setOnClickListener {
                    // Each update installs a new listener that calls the latest onClick. When
                    // onClick, icon or endText is null, its setter is skipped, so a value set
                    // earlier stays on the view.
                    click()
                }
            }
        },
    )
}

@Preview
@Composable
private fun primaryTeraPreview() {
    SumUpMultiInfoButton(
        icon = R.drawable.sumup_ic_sumup_card_24,
        startText = "Charge",
        endText = "0.00 $",
    )
}

@Preview
@Composable
private fun secondaryTeraPreview() {
    SumUpMultiInfoButton(
        startText = "Charge",
        endText = "0.00 $",
        type = SumUpButtonType.SECONDARY,
    )
}

@Preview
@Composable
private fun primaryGigaPreview() {
    SumUpMultiInfoButton(
        startText = "Charge",
        endText = "0.00 $",
        size = SumUpButtonBase.ButtonSize.GIGA,
    )
}
