package com.fenvevo.designlib.circuitui.components.listitem.compose

/** Header text size: [M] in headline style, [S] in body style. */
enum class SumUpListItemHeaderSize { S, M }
