package com.fenvevo.designlib.circuitui.components.listitem.compose.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Receiver of a list item's content slot: the content slot functions are called on it. */
interface SumUpContentScope

object SumUpContentScopeInstance : SumUpContentScope

/** Content slot functions outside a list item: runs [content] in the content scope. */
@Composable
fun SumUpListItemContent(content: @Composable SumUpContentScope.() -> Unit) = SumUpContentScopeInstance.content()

enum class ListItemLayout { Horizontal }

/** A surface of [background] laying out content slot functions as [layout] says. */
@Composable
fun SumUpLayer(
    background: Color,
    layout: ListItemLayout,
    modifier: Modifier = Modifier,
    content: @Composable SumUpContentScope.() -> Unit,
) = when (layout) {
    ListItemLayout.Horizontal ->
        Row(modifier.background(background), verticalAlignment = Alignment.CenterVertically) { SumUpContentScopeInstance.content() }
}
