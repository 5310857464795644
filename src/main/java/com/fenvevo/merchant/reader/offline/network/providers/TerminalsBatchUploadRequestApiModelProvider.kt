/*
 * Assembles the batch upload body on each call, from the current reader details and the
 * transactions stored at that moment.
 */
package com.fenvevo.merchant.reader.offline.network.providers

import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.ReaderApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalsBatchUploadRequestApiModel
import com.fenvevo.merchant.reader.offline.network.mappers.TerminalApiModelMapper
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import javax.inject.Inject

/** The upload body: every stored offline transaction, with the reader's serial when one is known. */
class TerminalsBatchUploadRequestApiModelProvider @Inject constructor(
    private val offlineStorageManager: OfflineStorageManager,
    private val terminalApiModelMapper: TerminalApiModelMapper,
    private val cardReaderPropertiesContract: CardReaderPropertiesContract,
) {
    /**
     * reader stays null when the reader details or their serial number are missing; with no
     * database, storage returns an empty list, so the mapper gets no transactions.
     */
    suspend operator fun invoke() = TerminalsBatchUploadRequestApiModel(
        reader = cardReaderPropertiesContract.readerDetails?.serialNumber?.let { ReaderApiModel(serialNumber = it) },
        transactions = terminalApiModelMapper(offlineStorageManager.getOfflineTransactions()),
    )
}
