/*
 * Describes the SDK and its host app for offline device information. The SDK identity is fixed,
 * while the host fields are read from AppPropertiesProvider and LocationHelper on each invocation.
 */
package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.offline.reader.GetOfflineDeviceInformationUseCaseContract
import com.fenvevo.contract.offline.reader.OfflineAppInfoProvider
import com.fenvevo.core.system.config.AppPropertiesProvider
import com.fenvevo.core.system.location.LocationHelper
import javax.inject.Inject

class SdkOfflineAppInfoProvider @Inject constructor(
    private val appPropertiesProvider: AppPropertiesProvider
) : OfflineAppInfoProvider {
    /**
     * The SDK id becomes "com.fenvevo.merchant.reader.sdk", and the two following strings are
     * fixed literals.
     */
    override operator fun invoke() = GetOfflineDeviceInformationUseCaseContract.OfflineAppInfo(
        "com.fenvevo.merchant.reader$SDK_ID_SUFFIX",
        "261671456",
        "7.1.0",
        GetOfflineDeviceInformationUseCaseContract.HostAppProperties(
            id = appPropertiesProvider.getPackageName(),
            version = appPropertiesProvider.getVersionCode().toString(),
            targetSdkVersion = appPropertiesProvider.getTargetSdkVersion()?.toString(),
            withGoogleLocationServices = LocationHelper.hasGoogleLocationServicesAPI()
        )
    )

    private companion object {
        const val SDK_ID_SUFFIX = ".sdk"
    }
}
