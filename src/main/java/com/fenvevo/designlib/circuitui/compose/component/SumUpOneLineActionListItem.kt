/*
 * Bridges a view-based SumUpMultiLineActionListItem into Compose by hosting it in an AndroidView
 * and pushing every parameter into the view through its setters. The factory builds the view once,
 * and the update block reapplies title, description, label, status line, divider and click state
 * whenever recomposition supplies new values. The leading type decides whether the checkbox or the
 * icon helper runs. The preview renders a full-width item with only a title and a label.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpMultiLineActionListItem
import com.fenvevo.designlib.circuitui.components.SumUpMultiLineActionListItem.IconSize
import com.fenvevo.designlib.circuitui.components.SumUpMultiLineActionListItem.LeadingType
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine.Icon
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

@Composable
@Deprecated(
    message = "Please replace the current component with a new `SumUpListItem`.",
    ReplaceWith(
        expression = "SumUpListItem(modifier = modifier, leadingContent = {}, trailingContent = {}, content = {})",
        "com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem",
    ),
)
public fun SumUpActionListItem(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color? = null,
    label: String? = null,
    labelColor: Color? = null,
    labelDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    description: String? = null,
    descriptionColor: Color? = null,
    isMultiLineDescription: Boolean = true,
    leadingType: LeadingType? = null,
    @DrawableRes leadingIconRes: Int? = null,
    @DrawableRes secondaryIconRes: Int? = null,
    leadingIconSize: IconSize? = null,
    isChecked: Boolean = false,
    onCheckBoxChange: ((Boolean) -> Unit)? = null,
    statusStyle: SumUpStatusStyle? = null,
    statusLine: String? = null,
    statusLineIcon: Icon? = null,
    isDividerVisible: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    // update runs after the factory and again when its inputs change, so every setter here must be
    // safe to call repeatedly on the same view.
    AndroidView(
        modifier = modifier,
        factory = { context -> SumUpMultiLineActionListItem(context) },
        update = { listItem ->
            when (leadingType) {
                // A null leadingType, or any other value, falls to the else branch and leaves the
                // leading slot untouched.
                LeadingType.CHECKBOX -> {
                    listItem.setupCheckbox(isChecked, onCheckBoxChange)
                }

                LeadingType.IMAGE -> {
                    // An IMAGE leading type with a missing resource or size shows no icon, because
                    // setupImage needs both.
                    listItem.setupImage(leadingIconRes, leadingIconSize)
                }

                else -> Unit
            }

            secondaryIconRes?.let {
                listItem.setSecondaryImage(it)
            }

            listItem.setTitle(title)
            titleColor?.let {
                // Null colors skip the setter, so the view keeps whatever color it already had
                // instead of being reset.
                listItem.setTitleColor(titleColor.toArgb())
            }

            listItem.setDescription(description)
            descriptionColor?.let {
                listItem.setDescriptionColor(descriptionColor.toArgb())
            }
            listItem.isMultilineDescription = isMultiLineDescription

            listItem.setLabel(label)
            listItem.setLabelWeight(labelWeight)
            listItem.setLabelDecoration(labelDecoration)
            labelColor?.let {
                listItem.setLabelColor(labelColor.toArgb())
            }

            listItem.setStatusLine(statusLine, statusLineIcon, statusStyle ?: SumUpStatusStyle.Neutral)

            listItem.setDividerVisibility(isDividerVisible)

            onClick?.let { clickAction ->
                listItem.setOnClickListener {
                    // The lambda captured in this update pass is invoked. When onClick is null, no
                    // listener is installed, so a listener from an earlier pass stays on the view.
                    clickAction()
                }
            }
        },
    )
}

private fun SumUpMultiLineActionListItem.setupCheckbox(
    isChecked: Boolean,
    onCheckBoxChange: ((Boolean) -> Unit)?,
) {
    showCheckBox()
    setChecked(isChecked)
    // A null callback becomes an empty lambda, so the view's handler property never holds null.
    this.onCheckBoxChange = onCheckBoxChange ?: {}
}

private fun SumUpMultiLineActionListItem.setupImage(
    @DrawableRes leadingIconRes: Int?,
    leadingIconSize: IconSize?,
) {
    // The icon is set only when both arguments are present. For example, leadingIconRes = 12 with
    // a null size sets nothing.
    if (leadingIconRes != null && leadingIconSize != null) {
        setIcon(leadingIconRes, leadingIconSize)
    }
}

@Preview(showBackground = true)
@Composable
private fun SumUpActionListItemPreview() {
    // Every other parameter keeps its default, so no leading element is shown, the divider is
    // visible and no click listener is set.
    SumUpActionListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Title",
        label = "Label",
    )
}
