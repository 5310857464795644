// Stand-ins for the SDK's card-reader use cases (wake-up, ready-to-transmit, Solo printer, mobile-initiated
// payment): card readers are devices that are not rebuilt, so with no connected reader each answers as the
// reader not being there.
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.reader.core.model.CardReaderError
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultMapper
import javax.inject.Inject

class WakeupCardReaderUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    eventBusWrapper: EventBusWrapper,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    suspend operator fun invoke(): Boolean = readerCoreManager.device != null
}

class IsReaderReadyToTransmitUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val wakeupCardReaderUseCase: WakeupCardReaderUseCase,
) {
    suspend operator fun invoke(): Boolean = readerCoreManager.device != null && wakeupCardReaderUseCase()
}

class GetIsSoloPrinterConnectedUseCase @Inject constructor() {
    suspend operator fun invoke(): SoloPrinterResult =
        SoloPrinterResultMapper.mapReaderErrorToSoloPrinterResult(CardReaderError.NOT_CONNECTED)
}

class PrintWithSoloPrinterUseCase @Inject constructor() {
    suspend operator fun invoke(receiptData: ByteArray): SoloPrinterResult =
        SoloPrinterResultMapper.mapReaderErrorToSoloPrinterResult(CardReaderError.NOT_CONNECTED)
}

class GetIsMobileInitiatedPaymentUseCase @Inject constructor() {
    operator fun invoke(): Boolean = false
}
