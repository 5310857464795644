/*
 * Declares one callback per payment step, each taking an event that carries the Handler its answer
 * goes to. Two implementations are bound under the OnlinePayment and OfflinePayment qualifiers, so
 * the qualifier a caller injects decides which path handles the step.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.merchant.reader.events.DeviceInfoEvent
import com.fenvevo.merchant.reader.events.SendAppSelectionEvent
import com.fenvevo.merchant.reader.events.SendCancelPaymentEvent
import com.fenvevo.merchant.reader.events.SendLaunchTransactionEvent
import com.fenvevo.merchant.reader.events.SendReaderResponseEvent
import com.fenvevo.merchant.reader.events.SendSignatureEvent

/** Takes the card reader's payment steps: online to the payment server, offline on the device. */
interface PaymentEventsListener {
    fun deviceInfoEvent(event: DeviceInfoEvent)
    fun sendAppSelectionEvent(event: SendAppSelectionEvent)
    /**
     * Everything but the handler may be null, so an implementation has to cope with a cancel that
     * carries no transaction id or responses.
     */
    fun sendCancelPaymentEvent(event: SendCancelPaymentEvent)
    fun sendLaunchTransactionEvent(event: SendLaunchTransactionEvent)
    fun sendReaderResponseEvent(event: SendReaderResponseEvent)
    fun sendSignatureEvent(event: SendSignatureEvent)
}
