package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

/** Receiver of a list item's trailing slot: the trailing slot functions are called on it. */
interface SumUpTrailingScope

object SumUpTrailingScopeInstance : SumUpTrailingScope
