/*
 * Wraps the legacy View-based SumUp buttons so they can be placed in Compose, choosing between a
 * text button and an image-only button from the arguments given. The public composable only
 * dispatches. Each private composable hosts its View through AndroidView, building it once in the
 * factory and pushing the current arguments to it in update on recomposition. Accessibility text
 * set on the Compose modifier is copied onto the View at creation through
 * findSemanticsConfiguration, which folds over the modifier chain. The preview functions render
 * fixed combinations of type, size, state and icon.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsModifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpButton
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase.ButtonSize
import com.fenvevo.designlib.circuitui.components.SumUpImageButton
import com.fenvevo.designlib.circuitui.models.SumUpButtonType

/**
 * SumUp button.
 */
@Suppress("LongParameterList")
@Composable
@Deprecated(
    message = "Please replace the current composable with a new `SumUpButton`.",
    replaceWith = ReplaceWith(
        "com.fenvevo.designlib.circuitui.components.button.compose.SumUpButton()"
    )
)
/**
 * Defaults give an enabled, non-destructive primary button at GIGA size with no text, icon or
 * click handler; iconGravity stays null here and is resolved only inside Button.
 */
fun SumUpButton(
    modifier: Modifier = Modifier,
    text: CharSequence? = null,
    @DrawableRes icon: Int? = null,
    @SumUpButtonBase.IconGravity iconGravity: Int? = null,
    type: SumUpButtonType = SumUpButtonType.PRIMARY,
    size: ButtonSize = ButtonSize.GIGA,
    isEnabled: Boolean = true,
    isDestructive: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Only the pair "icon present, text absent" picks the image variant. For example, icon =
    // R.drawable.sumup_ic_sumup_card_24 alone renders a SumUpImageButton, while the same icon with
    // text = "Button" renders a SumUpButton showing both.
    if (icon != null && text == null) {
        ImageButton(
            modifier = modifier,
            icon = icon,
            type = type,
            size = size,
            isEnabled = isEnabled,
            isDestructive = isDestructive,
            onClick = onClick
        )
    } else {
        // This branch also takes the case where both text and icon are null, giving a text button
        // whose text this code never sets.
        Button(
            modifier = modifier,
            text = text,
            icon = icon,
            iconGravity = iconGravity,
            type = type,
            size = size,
            isEnabled = isEnabled,
            isDestructive = isDestructive,
            onClick = onClick
        )
    }
}

/**
 * Hosts a SumUpButton view; iconGravity is forwarded only here, since the image variant never
 * receives it.
 */
@Suppress("LongParameterList")
@Composable
private fun Button(
    modifier: Modifier = Modifier,
    text: CharSequence?,
    @DrawableRes icon: Int?,
    @SumUpButtonBase.IconGravity iconGravity: Int?,
    type: SumUpButtonType,
    size: ButtonSize,
    isEnabled: Boolean,
    isDestructive: Boolean,
    onClick: (() -> Unit)?
) {
    // The factory runs once when the view is created, so the content description is fixed at that
    // point; update runs again whenever its inputs change and reapplies the styling properties.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            SumUpButton(context).apply {
                // When an icon is given, its drawable resource id is also used as the view id. The
                // content description read below is the first entry of the first semantics
                // configuration found on the modifier, scanned from the outermost element inward,
                // or null if the modifier carries none.
                icon?.let { id = it }
                // Extract the contentDescription from the semantics modifier.
                // This is not automatically populated when using a legacy View.
                // Compose view also do not populate automatically, but using the code
                // below the contentDescription is exposed.
                contentDescription = modifier.findSemanticsConfiguration()
                    ?.getOrNull(SemanticsProperties.ContentDescription)
                    ?.firstOrNull()
            }
        },
        update = { view ->
            text?.let { view.text = it }
            icon?.let { view.icon = ContextCompat.getDrawable(view.context, it) }
            view.iconGravity = iconGravity ?: 2
            view.isEnabled = isEnabled
            view.type = type
            view.size = size
            view.isDestructive = isDestructive
            onClick?.let { view.setOnClickListener { onClick() } }
        }
    )
}

/**
 * Hosts a SumUpImageButton. Here icon is non-null because SumUpButton calls this only after
 * checking it, so no null guard is needed. There is no text or iconGravity because the view shows
 * only the image.
 */
@Composable
private fun ImageButton(
    modifier: Modifier,
    @DrawableRes icon: Int,
    type: SumUpButtonType,
    size: ButtonSize,
    isEnabled: Boolean,
    isDestructive: Boolean,
    onClick: (() -> Unit)?
) {
    // Size is set in the factory as well as in update, so the view has its size from creation. The
    // drawable itself is set only in update, through setImageResource.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            SumUpImageButton(context).apply {
                // Size is applied when the view is created, and update applies it again.
                this.size = size
                // Unlike in Button, the id is always assigned, because icon cannot be null on this
                // path.
                id = icon

                // Extract the contentDescription from the semantics modifier.
                // This is not automatically populated when using a legacy View.
                // Compose view also do not populate automatically, but using the code
                // below the contentDescription is exposed.
                contentDescription = modifier.findSemanticsConfiguration()
                    ?.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()
            }
        },
        update = { view ->
            view.setImageResource(icon)
            view.isEnabled = isEnabled
            view.type = type
            view.size = size
            view.isDestructive = isDestructive
            onClick?.let { view.setOnClickListener { onClick() } }
        }
    )
}

/**
 * Each preview calls the public SumUpButton, so it goes through the same dispatch as real callers;
 * this one keeps every default, giving a primary GIGA text button.
 */
@Composable
@Preview
private fun primaryGigaPreview() {
    SumUpButton(text = "Button")
}

@Composable
@Preview
private fun primaryGigaIconPreview() {
    SumUpButton(text = "Button", icon = R.drawable.sumup_ic_sumup_card_24)
}

@Composable
@Preview()
private fun primaryGigaIconAlignTextStartPreview() {
    // iconGravity is passed as 2, the same value Button falls back to when it is null, so this
    // renders like primaryGigaIconPreview.
    SumUpButton(
        text = "Button",
        icon = R.drawable.sumup_ic_sumup_card_24,
        iconGravity = 2
    )
}

@Composable
@Preview
private fun primaryKiloPreview() {
    SumUpButton(text = "Button", size = ButtonSize.KILO)
}

@Composable
@Preview
private fun primaryGigaDisabledPreview() {
    SumUpButton(text = "Button", isEnabled = false)
}

@Composable
@Preview
private fun primaryGigaDestructivePreview() {
    SumUpButton(text = "Button", isDestructive = true)
}

@Composable
@Preview
private fun secondaryGigaPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.SECONDARY)
}

@Composable
@Preview
private fun secondaryGigaIconPreview() {
    SumUpButton(
        text = "Button", icon = R.drawable.sumup_ic_sumup_card_24,
        type = SumUpButtonType.SECONDARY
    )
}

@Composable
@Preview
private fun secondaryKiloPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.SECONDARY, size = ButtonSize.KILO)
}

@Composable
@Preview
private fun secondaryGigaDisabledPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.SECONDARY, isEnabled = false)
}

@Composable
@Preview
private fun secondaryGigaDestructivePreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.SECONDARY, isDestructive = true)
}

@Composable
@Preview
private fun tertiaryGigaPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.TERTIARY)
}

@Composable
@Preview
private fun tertiaryGigaIconPreview() {
    SumUpButton(
        text = "Button", icon = R.drawable.sumup_ic_sumup_card_24,
        type = SumUpButtonType.TERTIARY
    )
}

@Composable
@Preview
private fun tertiaryKiloPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.TERTIARY, size = ButtonSize.KILO)
}

@Composable
@Preview
private fun tertiaryGigaDisabledPreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.TERTIARY, isEnabled = false)
}

@Composable
@Preview
private fun tertiaryGigaDestructivePreview() {
    SumUpButton(text = "Button", type = SumUpButtonType.TERTIARY, isDestructive = true)
}

/**
 * With an icon and no text, this preview takes the ImageButton path rather than Button.
 */
@Composable
@Preview
private fun primaryGigaIconOnlyPreview() {
    SumUpButton(icon = R.drawable.sumup_ic_sumup_card_24)
}

@Composable
@Preview
private fun primaryTeraPreview() {
    SumUpButton(text = "Button", size = ButtonSize.TERA)
}

@Composable
@Preview
private fun primaryTeraDisabledPreview() {
    SumUpButton(text = "Button", size = ButtonSize.TERA, isEnabled = false)
}

/**
 * Icon-only at TERA size, which exercises the size being applied both in the ImageButton factory
 * and again in its update.
 */
@Composable
@Preview
private fun primaryTeraIconOnlyPreview() {
    SumUpButton(icon = R.drawable.sumup_ic_sumup_card_24, size = ButtonSize.TERA)
}

@Composable
@Preview
private fun secondaryTeraIconPreview() {
    SumUpButton(
        text = "Button", icon = R.drawable.sumup_ic_sumup_card_24,
        type = SumUpButtonType.SECONDARY,
        size = ButtonSize.TERA
    )
}

/**
 * Helper method to find the semantics configuration used in `contentDescription` extensions
 * like [androidx.compose.ui.semantics.semantics].
 */
fun Modifier.findSemanticsConfiguration(): SemanticsConfiguration? =
    this.foldIn(
        initial = null,
        operation = { acc: SemanticsConfiguration?, element: Modifier.Element ->
            // Keep the first configuration found on a SemanticsModifier element
            acc ?: (element as? SemanticsModifier)?.semanticsConfiguration
        }
    )
