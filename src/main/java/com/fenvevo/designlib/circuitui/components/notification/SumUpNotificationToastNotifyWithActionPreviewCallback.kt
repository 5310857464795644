/*
 * Implements () -> Unit as a private singleton whose invoke does nothing.
 */
package com.fenvevo.designlib.circuitui.components.notification

private object SumUpNotificationToastNotifyWithActionPreviewCallback : () -> Unit {
    override fun invoke() {}
}
