package com.fenvevo.base.common.config

import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.designbase.R
import javax.inject.Inject

/**
 * Checks whether the device is a tablet or the app is the Register app.
 */
class IsTabletOrRegisterUseCase @Inject constructor(
    private val resourceProvider: ResourceProvider,
    private val configProvider: ConfigProvider,
) {
    /**
     * This is true when either check passes. Both are evaluated again on every call.
     */
    fun isTabletOrRegister() = isTablet() || isRegister()

    /**
     * The value is read from resources, so it follows the current device configuration.
     */
    fun isTablet() = resourceProvider.getBoolean(R.bool.isTablet)

    fun isRegister() = configProvider.isRegisterApp
}
