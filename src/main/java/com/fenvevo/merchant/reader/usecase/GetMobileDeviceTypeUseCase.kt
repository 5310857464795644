/*
 * Returns a string resource id naming the device type; the Register app check comes first and
 * overrides isTablet, otherwise the result is tablet or phone.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.merchant.reader.R

import javax.inject.Inject

internal class GetMobileDeviceTypeUseCase @Inject constructor(
    private val configProvider: ConfigProvider
) {

    fun invoke(isTablet: Boolean): Int {
        if (configProvider.isRegisterApp) return R.string.sumup_pos_lite
        return if (isTablet) R.string.sumup_tablet else R.string.sumup_phone
    }
}
