/*
 * Returns the transaction info stored for the offline order model, taking no arguments.
 */
package com.fenvevo.contract.offline.order

import com.fenvevo.contract.offline.models.OfflineOrderModelTransactionInfo

interface GetOfflineOrderModelTransactionInfoUseCase {
    operator fun invoke(): OfflineOrderModelTransactionInfo
}
