package com.fenvevo.merchant.reader.plugandplay

/** Connects a USB card reader when one is plugged in; callers read no members yet. */
interface UsbPlugAndPlay
