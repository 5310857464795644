/*
 * Collects per-transaction timing data in a string map: timestamps keyed by state name, the
 * transaction id, and whether the reader was awake. track() sends the map only when an id is
 * present and does not clear it, so prepare() must be called at the start of each transaction to
 * drop the previous entries.
 */
package com.fenvevo.merchant.reader.tracking

import com.fenvevo.contract.contracts.ObservabilityContract
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EndToEndTransactionTimeTracking @Inject constructor(
    private val observabilityContract: ObservabilityContract,
) {

    private val eventStorage = mutableMapOf<String, String>()

    fun prepare() {
        eventStorage.clear()
    }

    fun recordEvent(
        event: States,
        time: Long,
    ) {
        // Keys are the lowercased state names. Recording CARD_REQUESTED at time 1700 stores
        // "card_requested" -> "1700", and recording the same state again overwrites the earlier
        // time.
        eventStorage[event.name.lowercase(Locale.ENGLISH)] = time.toString()
    }

    fun setTransactionId(id: String?) {
        // Null or blank ids are ignored, so any id already stored stays in place.
        if (id.isNullOrBlank()) return

        eventStorage["transaction_id"] = id
    }

    fun setReaderState(isAwake: Boolean) {
        eventStorage["is_reader_awake"] = isAwake.toString()
    }

    fun track() {
        // Without a non-blank transaction id, nothing is sent and the collected times simply
        // remain until prepare().
        if(!eventStorage["transaction_id"].isNullOrBlank()) {
            observabilityContract.trackEvent("dongle_transaction_time_recorded", eventStorage)
        }
    }

    /**
     * The lowercased names become the tracked keys, so renaming a constant changes the key that is
     * sent.
     */
    enum class States {
        TIP_REQUESTED,
        READER_MAINTENANCE_START,
        READER_MAINTENANCE_END,
        CARD_REQUESTED,
        PROCESSING_PAYMENT_SCREEN,
        CVM_REQUESTED,
        TRANSACTION_RESULT_SCREEN,
    }
}
