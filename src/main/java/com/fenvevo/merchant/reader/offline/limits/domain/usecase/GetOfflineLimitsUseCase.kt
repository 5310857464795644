/*
 * Returns the limits last saved by the data source, read again on each call; with
 * OfflineLimitsDataSourceImpl, limits that were never saved come back as zeros.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.usecase

import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineLimitsDataSource
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionLimits
import javax.inject.Inject

class GetOfflineLimitsUseCase @Inject constructor(
    private val offlineLimitsDataSource: OfflineLimitsDataSource,
) {
    operator fun invoke(): OfflineTransactionLimits = offlineLimitsDataSource.getOfflineTxLimits()
}
