/*
 * Gathers the details of a transaction cancelled from the mobile side: the id, whether the cancel
 * worked, and reader support. These are stored as strings in the shared bundle. track() then sends
 * them as one event and empties the bundle, so the setters must be called before each track().
 */
package com.fenvevo.merchant.reader.tracking

import com.fenvevo.analyticskit.Analytics
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CancelTxByTerminateCommandTracking @Inject constructor(
    private val tracker: Analytics,
    private val bundleWriter: BundleWriter,
    private val bundleReader: BundleReader,
) {
    fun setTransactionId(id: String?) {
        bundleWriter.putString("tx_id", id)
    }

    fun setCancellationSuccessful(wasSuccessful: Boolean) {
        // Booleans are stored as the strings "true" or "false".
        bundleWriter.putString("transaction_canceled", wasSuccessful.toString())
    }

    fun setIsReaderSupported(isSupported: Boolean) {
        bundleWriter.putString("reader_supported", isSupported.toString())
    }

    fun track() {
        tracker.trackEvent("cancel_tx_from_mobile", bundleReader.getBundle())

        // Clearing after sending means the next event starts empty. A setter that is not called
        // again leaves its key absent from that event.
        bundleWriter.clearBundle()
    }
}
