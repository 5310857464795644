/*
 * Click handler for the root bar's search action; it does nothing.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

internal val RootHeaderBarSearchActionClick = {}
