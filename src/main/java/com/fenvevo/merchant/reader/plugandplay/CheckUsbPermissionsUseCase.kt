/*
 * Suspends until the app holds USB permission for a given device. It returns false if no USB
 * device is connected and true if permission already exists. Otherwise it sends a system
 * permission request, and the broadcast reply resumes the waiting coroutine. The device, USB
 * manager and continuation live in fields shared by invoke and the broadcast receiver, so one call
 * must finish before the next begins. The receiver is registered only while a request is pending
 * and is unregistered when the reply arrives or the wait is cancelled, and after 30 seconds
 * without a reply the result is false.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.annotation.VisibleForTesting
import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class CheckUsbPermissionsUseCase @Inject constructor(
    private val context: Context,
    private val soloUsbIdentifier: SoloUsbIdentifier,
) : CheckUsbPermissions {

    private lateinit var continuation: CancellableContinuation<Boolean>
    private lateinit var usbManager: UsbManager
    private lateinit var usbDevice: UsbDevice

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_USB_PERMISSION -> {
                    val isAllowed = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    handlePermissionResult(isAllowed)
                }
            }
        }
    }

    private fun handlePermissionResult(permissionGranted: Boolean) {
        // Approval counts if either the manager already reports permission or the broadcast's
        // granted extra is true, so a false extra still yields true when permission is in place.
        val finalResult = isPermissionGranted(usbDevice) || permissionGranted
        Log.v("handlePermissionResult: $finalResult")
        unregister()
        continuation.resume(finalResult) {}
    }

    private fun isPermissionGranted(usbDevice: UsbDevice): Boolean {
        Log.v("isPermissionGranted")
        return usbManager.hasPermission(usbDevice)
    }

    private fun register() {
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        context.registerReceiver(
            usbReceiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED,
        )
    }

    private fun requestForUsbPermissions(usbDevice: UsbDevice) {
        Log.v("requestForUsbPermissions")
        // The receiver is registered before the request is sent, so the reply broadcast cannot
        // arrive unheard.
        register()
        val permissionIntent = Intent(ACTION_USB_PERMISSION)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            permissionIntent,
            PendingIntent.FLAG_IMMUTABLE,
        )
        usbManager.requestPermission(usbDevice, pendingIntent)
    }

    @VisibleForTesting
    internal fun unregister() {
        context.unregisterReceiver(usbReceiver)
    }

    override suspend operator fun invoke(usbDevice: UsbDevice): Boolean {
        this.usbDevice = usbDevice

        // On timeout withTimeoutOrNull returns null, which the elvis at the end turns into false.
        // The timeout also cancels the inner coroutine, which triggers the unregister hook.
        return withTimeoutOrNull(REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { cont ->
                continuation = cont
                // The manager is fetched here, so isPermissionGranted and handlePermissionResult
                // depend on invoke having reached this point first.
                usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                val isAnyUsbDeviceConnected = soloUsbIdentifier.isAnyUsbDeviceConnected()

                if (!isAnyUsbDeviceConnected) {
                    Log.v("No USB device attached")
                    continuation.resume(false) { Log.v("Coroutine cancelled") }
                } else if (isPermissionGranted(usbDevice)) {
                    Log.v("Permission already granted")
                    continuation.resume(true) { Log.v("Coroutine cancelled") }
                } else {
                    requestForUsbPermissions(usbDevice)
                    // Stop listening for the permission broadcast once the request is cancelled or timed out
                    continuation.invokeOnCancellation { unregister() }
                }
            }
        } ?: false
    }

    private companion object {
        const val ACTION_USB_PERMISSION = "com.fenvevo.merchant.USB_PERMISSION"
        const val REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS = 30_000L
    }
}
