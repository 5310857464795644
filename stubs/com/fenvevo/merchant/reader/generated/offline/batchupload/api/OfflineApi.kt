package com.fenvevo.merchant.reader.generated.offline.batchupload.api

import com.fenvevo.merchant.reader.generated.offline.batchupload.model.OfflineLimitsResponseApiModel
import java.io.IOException

/**
 * Stand-in for the limits endpoint of SumUp's offline service (a server not rebuilt here): every
 * call fails as a request does when the network is away, so the offline code keeps its stored
 * limits and reports the security-patch update as failed.
 */
class OfflineApi {
    suspend fun mobileEdgeWebOfflineControllerLimits(authorizationToken: String): OfflineLimitsResponseApiModel =
        throw IOException("SumUp's offline service is not reachable")
}
