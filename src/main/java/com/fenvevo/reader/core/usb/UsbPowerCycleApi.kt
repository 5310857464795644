package com.fenvevo.reader.core.usb

/** Power-cycles the USB port of a cable-connected card reader. */
interface UsbPowerCycleApi
