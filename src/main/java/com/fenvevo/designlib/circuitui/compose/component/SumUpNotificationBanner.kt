/*
 * Exposes the view-based notification banner as a composable through AndroidView. The factory
 * builds one banner from the context, and the update block pushes every parameter onto it whenever
 * it runs, so the view mirrors the latest arguments. Optional composable content is hosted inside
 * a ComposeView.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpNotificationBanner
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.models.SumUpNotificationBannerStyle

/**
 * Every parameter has a default, so a bare call gives a System-style, non-dismissible,
 * tertiary-button banner with null texts, image id 0 and no tier indicator.
 */
@Suppress("LongParameterList")
@Composable
fun SumUpNotificationBanner(
    modifier: Modifier = Modifier,
    bannerStyle: SumUpNotificationBannerStyle = SumUpNotificationBannerStyle.System,
    title: CharSequence? = null,
    description: CharSequence? = null,
    @DrawableRes imageResourceId: Int = 0,
    tierIndicatorType: SumUpTierIndicatorType? = null,
    tierIndicatorSize: SumUpTierIndicatorSize = SumUpTierIndicatorSize.S,
    dismissible: Boolean = false,
    buttonTitle: String? = null,
    buttonType: SumUpNotificationBanner.ButtonType = SumUpNotificationBanner.ButtonType.TERTIARY,
    onButtonClick: () -> Unit = {},
    onDismissClick: () -> Unit = {},
    view: (@Composable () -> Unit)? = null,
) = AndroidView(
    factory = { SumUpNotificationBanner(it) },
    modifier = modifier,
    update = {
        it.setBannerStyle(bannerStyle)
        it.setDismissable(dismissible)
        it.setTitle(title)
        it.setDescription(description)
        it.setImage(imageResourceId)
        it.setTierIndicator(tierIndicatorType, tierIndicatorSize)
        it.setButtonTitle(buttonTitle)
        it.setButtonType(buttonType)
        it.setButtonAction { onButtonClick() }
        it.setDismissButtonAction { onDismissClick() }
        if (view != null) {
            // Each update pass with non-null view builds and sets a fresh ComposeView; a null view
            // skips setView, leaving any earlier one in place.
            it.setView(
                ComposeView(it.context).apply {
                    // The lambda captured in this update pass is rendered.
                    setContent { view() }
                },
            )
        }
    },
)
