/*
 * Converts raw BIN range lists into storage entities that all share one expiry: the current time
 * plus validityInMinutes, converted once to GMT.
 */
package com.fenvevo.merchant.reader.offline.network.mappers

import com.fenvevo.merchant.reader.offline.storage.entities.BinRangeEntity
import com.fenvevo.merchant.reader.offline.utils.OfflineTimeUtils
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class BinListMapper @Inject constructor() {

    fun mapToBinRangeEntity(
        validityInMinutes: Int,
        list: List<List<Int>>,
    ): List<BinRangeEntity> {
        val expirationTime =
            OfflineTimeUtils.asDateWithMs(OfflineTimeUtils.getCurrentDateAndTime())
                .time + TimeUnit.MINUTES.toMillis(validityInMinutes.toLong())
        val expirationTimeGMT = OfflineTimeUtils.getGMTDateAndTime(expirationTime)
        // The first element becomes the start and the last becomes the end; an empty list gives 0
        // for both, and a single value gives equal bounds.
        return list.map {
            BinRangeEntity(
                startBin = it.firstOrNull() ?: 0,
                endBin = it.lastOrNull() ?: 0,
                validityDate = expirationTimeGMT,
            )
        }
    }
}
