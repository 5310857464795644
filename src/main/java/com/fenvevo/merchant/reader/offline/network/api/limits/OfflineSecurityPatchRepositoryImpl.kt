/*
 * Serves offline card-acceptance data held in a local database. It reads a stored validity value,
 * checks a card BIN against the stored ranges, and refreshes that data from the remote source. The
 * update path fetches one response and replaces the stored BIN ranges with mapped entities. It
 * then maps and saves the transaction limits and reports the outcome through a callback. Every
 * method runs on the IO dispatcher and gives a no-result answer when the database is absent.
 */
package com.fenvevo.merchant.reader.offline.network.api.limits

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.network.OfflineRemoteDataSource
import com.fenvevo.merchant.reader.offline.callbacks.SecurityPatchUpdateCallback
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsApiToDomainMapper
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineLimitsDataSource
import com.fenvevo.merchant.reader.offline.network.mappers.BinListMapper
import com.fenvevo.merchant.reader.offline.storage.SumUpAppDatabase
import com.fenvevo.merchant.reader.offline.utils.CoroutinesDispatcherProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext

@Singleton
class OfflineSecurityPatchRepositoryImpl @Inject constructor(
    private val offlineRemoteDataSource: OfflineRemoteDataSource,
    private val sumUpAppDatabase: SumUpAppDatabase?,
    private val binListMapper: BinListMapper,
    private val dispatcher: CoroutinesDispatcherProvider,
    private val offlineLimitsDataSource: OfflineLimitsDataSource,
    private val offlineLimitsApiToDomainMapper: OfflineLimitsApiToDomainMapper
) : OfflineSecurityPatchRepository {

    override suspend fun getBinDataValidity(): String? = withContext(dispatcher.io) {
        // A null database or DAO gives null rather than an error, so callers must treat null as
        // "no validity known".
        val roomDb = sumUpAppDatabase ?: return@withContext null
        val binRangeDao = roomDb.binRangeDao() ?: return@withContext null
        binRangeDao.getDataValidity()
    }

    /**
     * False comes from any of these: no database, no DAO, a null bin, or an empty result from the
     * range query. True needs at least one range returned for this bin.
     */
    override suspend fun isBinInRange(bin: Int?): Boolean = withContext(dispatcher.io) {
        val roomDb = sumUpAppDatabase ?: return@withContext false
        val binRangeDao = roomDb.binRangeDao() ?: return@withContext false
        if (bin == null) return@withContext false
        val matchingRanges = binRangeDao.getRangesForCardBin(bin)
        if (matchingRanges.isEmpty()) {
            return@withContext false
        }
        return@withContext true
    }

    /**
     * Reports through the callback instead of throwing. onFailure fires for a missing database or
     * any exception. onSuccess fires only after the BIN ranges and the limits have both been
     * saved.
     */
    override suspend fun updateOfflineLimits(callback: SecurityPatchUpdateCallback) {
        return withContext(dispatcher.io) {
            val roomDb = sumUpAppDatabase
            if (roomDb == null) {
                callback.onFailure()
                return@withContext
            }
            try {
                val securityPatchResponse = offlineRemoteDataSource.fetchOfflineLimits()
                val binRangeDao = roomDb.binRangeDao()
                // Existing ranges are cleared before the new list is mapped and inserted, so the
                // table holds only ranges from the latest response.
                binRangeDao.deleteAll()
                // The maximum session duration from the response is passed as the validity in
                // minutes, alongside the block list.
                val binRangeEntityList = binListMapper.mapToBinRangeEntity(
                    validityInMinutes = securityPatchResponse.data.maxSessionDurationMin,
                    list = securityPatchResponse.data.binBlockList
                )
                roomDb.binRangeDao().insertAll(binRangeEntityList)
                // The same session duration is also handed to the limits mapper, so limits and BIN
                // ranges share one value.
                val offlineLimits = offlineLimitsApiToDomainMapper.map(
                    apiLimits = securityPatchResponse.data.limits,
                    maxSessionDurationMin = securityPatchResponse.data.maxSessionDurationMin
                )
                offlineLimitsDataSource.saveOfflineTxLimits(offlineLimits)
                callback.onSuccess()
            } catch (e: Exception) {
                // The full stack trace is logged before the failure is reported.
                Log.e("Error fetching offline limits: ", e.stackTraceToString())
                callback.onFailure()
            }
        }
    }
}
