/*
 * Flips the Bluetooth state, disabling it when it is on and enabling it otherwise, and returns
 * whatever the helper's enable or disable call returns.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.helpers.BluetoothHelper

import javax.inject.Inject

internal class ToggleBluetoothUseCase @Inject constructor(
    private val bluetoothHelper: BluetoothHelper
) {

    operator fun invoke(): Boolean {
        return if (bluetoothHelper.isBluetoothEnabled) {
            bluetoothHelper.disableBluetooth()
        } else {
            Log.d("Bluetooth is disabled. Enabling Bluetooth...")
            bluetoothHelper.enableBluetooth()
        }
    }
}
