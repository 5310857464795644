// Stand-in for the SDK's USB power-cycle manager: card readers are devices that are not rebuilt, so there is
// no USB reader to power-cycle.
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.reader.core.usb.UsbPowerCycleApi
import javax.inject.Inject

class UsbPowerCycleManager @Inject constructor(context: Context, configProvider: ConfigProvider) : UsbPowerCycleApi
