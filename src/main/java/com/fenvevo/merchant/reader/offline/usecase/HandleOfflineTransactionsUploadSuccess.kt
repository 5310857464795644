package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import javax.inject.Inject

/** After an upload: the reader gets the server's crypto header and the uploaded transactions go. */
class HandleOfflineTransactionsUploadSuccess @Inject constructor(
    private val cardReaderProperties: CardReaderPropertiesContract,
    private val offlineStorageManager: OfflineStorageManager,
) {
    suspend operator fun invoke(cryptoHeader: String?) {
        cardReaderProperties.setCryptoHeader(cryptoHeader)
        offlineStorageManager.deleteOfflineTransactions()
    }
}
