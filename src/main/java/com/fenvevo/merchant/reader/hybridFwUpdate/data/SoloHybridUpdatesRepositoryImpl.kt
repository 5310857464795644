/*
 * Reads and writes one boolean polling result status in the feature-flag preference store. It also
 * decides whether the Solo hybrid update applies by combining a feature check with the state of
 * the saved reader.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.data

import com.fenvevo.contract.contracts.FeatureInitializationContract
import com.fenvevo.core.featureflag.di.FeatureFlagStorage
import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SoloHybridUpdatesRepositoryImpl @Inject constructor(
    @FeatureFlagStorage private val preferenceDataStore: PreferencesDataStore,
    private val cardReaderHelper: CardReaderHelper,
    private val featureInitializationContract: FeatureInitializationContract,
) : SoloHybridUpdatesRepository {
    /**
     * Reads the key that setPollingResultStatus writes, and yields false when nothing has been
     * stored there yet.
     */
    override fun getPollingResultStatus(): Flow<Boolean> {
        return preferenceDataStore.getBooleanAsFlow(KEY_POLLING_RESULT_STATUS, false)
    }

    /**
     * True only when the feature is on, a Solo reader is saved, and that reader is not saved with
     * USB selected. Because && stops at the first false, the reader checks are skipped once an
     * earlier check fails.
     */
    override fun isSoloHybridFeatureEnabled(): Boolean {
        return featureInitializationContract.isSoloFirmwareUpdateFeatureEnabled() &&
                cardReaderHelper.isSoloReaderSaved() &&
                cardReaderHelper.isSoloReaderSavedWithUsbSelected().not()
    }

    override suspend fun setPollingResultStatus(status: Boolean) {
        preferenceDataStore.put(KEY_POLLING_RESULT_STATUS, status)
    }

    private companion object {
        @Deprecated(
            "Replaced by  Event bus mechanism",
        )
        /**
         * The read and the write share this key, so values stored under an earlier key would no
         * longer be read.
         */
        const val KEY_POLLING_RESULT_STATUS = "polling_result_status"
    }
}
