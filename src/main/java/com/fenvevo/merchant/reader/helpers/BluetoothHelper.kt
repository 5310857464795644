package com.fenvevo.merchant.reader.helpers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import javax.inject.Inject

/** The device's Bluetooth adapter; a device without one reads as disabled and cannot be switched. */
@SuppressLint("MissingPermission")
class BluetoothHelper @Inject constructor() {
    private val adapter: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()

    val isBluetoothEnabled: Boolean get() = adapter?.isEnabled == true

    fun enableBluetooth(): Boolean = adapter?.enable() == true

    fun disableBluetooth(): Boolean = adapter?.disable() == true
}
