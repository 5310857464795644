/*
 * Holds a private click handler that does nothing when invoked.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

private val SumUpRootHeaderBarClick: () -> Unit = {}
