package com.fenvevo.base.common.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import javax.inject.Inject

/** Runtime-permission checks of the printing and Bluetooth paths. */
class PermissionUtils @Inject constructor() {
    /** Bluetooth printers need BLUETOOTH_CONNECT from Android 12 on; before that it is an install-time permission. */
    fun hasBluetoothConnectPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
}
