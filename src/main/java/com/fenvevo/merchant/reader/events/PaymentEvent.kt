package com.fenvevo.merchant.reader.events

import android.os.Handler
import com.fenvevo.reader.core.model.CardReaderDeviceInfo
import com.fenvevo.reader.core.model.ReaderResponse
import org.json.JSONObject

/** A step of a card payment for the PaymentEventsListener; the answer to it goes to [handler]. */
abstract class PaymentEvent {
    abstract val handler: Handler?
}

/** The reader reported itself: starts the transaction. */
class DeviceInfoEvent(
    override val handler: Handler?,
    val readerResponse: ReaderResponse?,
    val cardReaderDeviceInfo: CardReaderDeviceInfo,
    val checkoutData: JSONObject?,
) : PaymentEvent()

class SendAppSelectionEvent(
    override val handler: Handler?,
    val transactionId: String?,
    val readerParams: JSONObject?,
) : PaymentEvent()

class SendCancelPaymentEvent(
    override val handler: Handler?,
    val transactionId: String?,
    val reason: String?,
    val readerResponses: List<ReaderResponse>?,
    val cardReaderDeviceInfo: CardReaderDeviceInfo?,
) : PaymentEvent()

class SendLaunchTransactionEvent(
    override val handler: Handler?,
    val readerResponses: List<ReaderResponse>,
    val deviceInfo: CardReaderDeviceInfo,
) : PaymentEvent()

/** Carries the reader's responses or, without them, its processing result. */
class SendReaderResponseEvent(
    override val handler: Handler?,
    val transactionId: String?,
    val readerResponses: List<ReaderResponse>?,
    val processingResult: JSONObject?,
    val cardReaderDeviceInfo: CardReaderDeviceInfo?,
) : PaymentEvent()

/** [params] holds the signature under Params.Key.SIGNATURE. */
class SendSignatureEvent(
    override val handler: Handler?,
    val transactionId: String?,
    val params: Map<String, Any?>,
    val cardReaderDeviceInfo: CardReaderDeviceInfo?,
) : PaymentEvent()
