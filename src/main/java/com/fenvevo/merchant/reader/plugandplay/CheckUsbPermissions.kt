package com.fenvevo.merchant.reader.plugandplay

import android.hardware.usb.UsbDevice

/** Asks for (or confirms) the permission to open a USB device; true when granted. */
interface CheckUsbPermissions {
    suspend operator fun invoke(usbDevice: UsbDevice): Boolean
}
