package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

/** Receiver of a list item's leading slot: the leading slot functions are called on it. */
interface SumUpLeadingScope

object SumUpLeadingScopeInstance : SumUpLeadingScope
