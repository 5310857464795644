// Stand-in for the SDK's discovery of a card reader plugged in over USB: card readers are devices that are not
// rebuilt, so no USB reader is ever found.
package com.fenvevo.merchant.reader.controllers

import android.content.Context
import android.hardware.usb.UsbManager
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.util.ReaderOSUtils

class UsbDiscoveryController(
    context: Context,
    usbManager: UsbManager,
    eventBusWrapper: EventBusWrapper,
    readerOsUtils: ReaderOSUtils,
    soloUsbIdentifier: SoloUsbIdentifier,
    checkUsbPermissionsUseCase: CheckUsbPermissions,
    dispatcher: CoroutinesDispatcherProvider,
)
