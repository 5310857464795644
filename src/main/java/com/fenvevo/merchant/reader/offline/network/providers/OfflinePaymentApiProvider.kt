package com.fenvevo.merchant.reader.offline.network.providers

import com.fenvevo.merchant.reader.generated.offline.batchupload.api.OfflinePaymentApi
import javax.inject.Inject

/** The batch-upload API of SumUp's offline service (a stand-in of stubs/ here). */
class OfflinePaymentApiProvider @Inject constructor() {
    operator fun invoke() = OfflinePaymentApi()
}
