package com.fenvevo.merchant.reader.offline.network.providers

import com.fenvevo.merchant.reader.generated.offline.batchupload.api.OfflineApi
import javax.inject.Inject

/** The offline limits API of SumUp's offline service (a stand-in of stubs/ here). */
class OfflineApiProvider @Inject constructor() {
    operator fun invoke() = OfflineApi()
}
