/*
 * Handles payment events for offline sessions, the branch PaymentEventsListenerFactory picks while
 * an offline session is active. Instead of calling a server, it republishes events on the event
 * bus. A device-info event starts the offline flow with the tap-animation screen and the saved
 * crypto header. A cancel event becomes an offline result straight away. The class keeps no state
 * of its own; all it uses comes from the injected bus and preferences.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.contract.offline.models.OfflineTransactionInfo
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.events.OfflineTransactionResultEvent
import com.fenvevo.merchant.reader.events.DeviceInfoEvent
import com.fenvevo.merchant.reader.events.InitiateOfflineTransactionEvent
import com.fenvevo.merchant.reader.events.SendAppSelectionEvent
import com.fenvevo.merchant.reader.events.SendCancelPaymentEvent
import com.fenvevo.merchant.reader.events.SendLaunchTransactionEvent
import com.fenvevo.merchant.reader.events.SendReaderResponseEvent
import com.fenvevo.merchant.reader.events.SendSignatureEvent
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.offline.screens.TapAnimation

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflinePaymentEventsProcessor @Inject constructor(
    private val eventBusWrapper: EventBusWrapper,
    private val readerPreferencesManager: ReaderPreferencesManager,
) : PaymentEventsListener {

    /**
     * The event's contents are not read. The crypto header is whatever ReaderPreferencesManager
     * holds at this moment, so the outcome depends on what was saved earlier.
     */
    override fun deviceInfoEvent(event: DeviceInfoEvent) {
        eventBusWrapper.postEvent(
            InitiateOfflineTransactionEvent(
                TapAnimation.screen,
                readerPreferencesManager.savedCryptoHeader,
            ),
        )
    }

    override fun sendAppSelectionEvent(event: SendAppSelectionEvent) {
        TODO("Not yet implemented")
    }

    override fun sendCancelPaymentEvent(event: SendCancelPaymentEvent) {
        // The result has both boolean fields false and the three middle fields null. Only the
        // reader responses from the cancel event are passed through to listeners.
        eventBusWrapper.postEvent(
            OfflineTransactionResultEvent(
                offlineTransactionInfo = OfflineTransactionInfo(
                    false,
                    null,
                    null,
                    null,
                    false,
                ),
                responses = event.readerResponses,
            ),
        )
    }

    override fun sendLaunchTransactionEvent(event: SendLaunchTransactionEvent) {
        TODO("Not yet implemented")
    }

    override fun sendReaderResponseEvent(event: SendReaderResponseEvent) {
        TODO("Not yet implemented")
    }
    override fun sendSignatureEvent(event: SendSignatureEvent) {
        TODO("Not yet implemented")
    }
}
