package com.fenvevo.merchant.reader.usecase

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.contract.offline.reader.GetOfflineDeviceInformationUseCaseContract
import com.fenvevo.contract.offline.reader.OfflineAppInfoProvider

import javax.inject.Inject

class GetOfflineDeviceInformationUseCase @Inject constructor(
    private val deviceInformation: DeviceInformation,
    private val offlineAppInfoProvider: OfflineAppInfoProvider
) : GetOfflineDeviceInformationUseCaseContract {

    /**
     * Builds a new snapshot on every call. offlineAppInfoProvider is invoked each time, so
     * appInfo reflects the moment of the call. The other fields come from the injected
     * DeviceInformation.
     */
    override fun invoke(): GetOfflineDeviceInformationUseCaseContract.OfflineDeviceProperties =
        GetOfflineDeviceInformationUseCaseContract.OfflineDeviceProperties(
            deviceId = deviceInformation.deviceId,
            deviceModel = deviceInformation.deviceModel,
            appVersionName = deviceInformation.appVersionName,
            systemName = deviceInformation.systemName,
            systemVersion = deviceInformation.systemVersion,
            appInfo = offlineAppInfoProvider.invoke()
        )
}
