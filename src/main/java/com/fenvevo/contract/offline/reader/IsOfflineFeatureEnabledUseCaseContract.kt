/*
 * Invokable check, called as useCase(), of whether the offline feature is on.
 */
package com.fenvevo.contract.offline.reader

interface IsOfflineFeatureEnabledUseCaseContract {
    operator fun invoke(): Boolean
}
