package com.fenvevo.contract.offline.reader

/**
 * The offline app info provider should be used to get the app info for offline use cases.
 */
interface OfflineAppInfoProvider {
    /**
     * Returns app info that is never null, unlike OfflineDeviceProperties.appInfo.
     */
    operator fun invoke(): GetOfflineDeviceInformationUseCaseContract.OfflineAppInfo
}
