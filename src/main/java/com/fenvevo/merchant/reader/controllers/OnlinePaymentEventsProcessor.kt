/*
 * Turns payment events into RPC actions for the online payment flow and posts them through
 * rpcReaderManager. Each handler builds the matching rpcAction from the event's transaction id,
 * reader responses or device info, then hands it to sendPaymentAction. That method points the
 * action's URLs at the TXGW_PINPLUS_READER API and posts it with the event's handler. A
 * device-info event either starts a mobile-initiated payment on the event bus or builds the start
 * action. Launching a transaction clears the saved crypto header once its start action is posted.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.base.network.serverdriven.cube.model.Directive
import com.fenvevo.base.network.serverdriven.cube.model.Params
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.controllers.usecase.GetIsMobileInitiatedPaymentUseCase
import com.fenvevo.merchant.reader.events.DeviceInfoEvent
import com.fenvevo.merchant.reader.events.PaymentEvent
import com.fenvevo.merchant.reader.events.SendAppSelectionEvent
import com.fenvevo.merchant.reader.events.SendCancelPaymentEvent
import com.fenvevo.merchant.reader.events.SendLaunchTransactionEvent
import com.fenvevo.merchant.reader.events.SendReaderResponseEvent
import com.fenvevo.merchant.reader.events.SendSignatureEvent
import com.fenvevo.merchant.reader.events.StartMobileInitiatedPaymentEvent
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionAppSelection
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionCancelPayment
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionReaderResponses
import com.fenvevo.merchant.reader.network.rpcActions.emv.rpcActionSendSignature
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionStart
import com.fenvevo.merchant.reader.network.rpcReaderManager
import com.fenvevo.merchant.reader.offline.screens.TapAnimation
import com.fenvevo.merchant.reader.usecase.IsMergedCheckoutEnabledUseCase
import com.fenvevo.merchant.reader.util.NetworkUtils
import com.fenvevo.reader.core.model.CardReaderDeviceInfo

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

@Singleton
class OnlinePaymentEventsProcessor @Inject constructor(
    private val isMergedCheckoutEnabledUseCase: IsMergedCheckoutEnabledUseCase,
    private val networkUtils: NetworkUtils,
    private val rpcReaderManager: rpcReaderManager,
    private val isMobileInitiatedPaymentUseCase: GetIsMobileInitiatedPaymentUseCase,
    private val orderModel: OrderModel,
    private val eventBusWrapper: EventBusWrapper,
    private val readerPreferencesManager: ReaderPreferencesManager,
) : PaymentEventsListener {
    /**
     * Shared across calls; sendPaymentAction sets it to TXGW_PINPLUS_READER before each use in
     * setUrlsForRpcAction.
     */
    private var api: Directive.Api
    /**
     * Set only by device-info events that are not mobile-initiated. Reading it before the first
     * such event throws UninitializedPropertyAccessException.
     */
    private lateinit var cardReaderDeviceInfo: CardReaderDeviceInfo

    init {
        api = Directive.Api.TXGW
    }

    private fun sendPaymentAction(action: rpcAction, event: PaymentEvent) {
        val handler = event.handler
        api = Directive.Api.TXGW_PINPLUS_READER
        // The action's URLs are set for the chosen API before the post, so postAction receives an
        // action that is already configured.
        networkUtils.setUrlsForRpcAction(action, api, null)
        rpcReaderManager.postAction(
            action,
            true,
            null,
            handler,
        )
    }

    override fun deviceInfoEvent(event: DeviceInfoEvent) {
        // A mobile-initiated payment skips the RPC start entirely. It publishes
        // StartMobileInitiatedPaymentEvent with the saved crypto header and returns before
        // cardReaderDeviceInfo is stored.
        if (isMobileInitiatedPaymentUseCase()) {
            eventBusWrapper.postEvent(
                StartMobileInitiatedPaymentEvent(
                    TapAnimation.screen,
                    readerPreferencesManager.savedCryptoHeader,
                ),
            )
            return
        }

        val readerResponse = event.readerResponse
        this.cardReaderDeviceInfo = event.cardReaderDeviceInfo

        // With merged checkout, the start action is built from the reader response and the stored
        // device info. Otherwise it is built from the event's checkout data and reader response,
        // without device info.
        val rpcActionStart: rpcActionStart = if (isMergedCheckoutEnabledUseCase()) {
            rpcActionStart(readerResponse, cardReaderDeviceInfo, orderModel)
        } else {
            rpcActionStart(event.checkoutData, event.readerResponse, orderModel)
        }

        sendPaymentAction(rpcActionStart, event)
    }

    override fun sendAppSelectionEvent(event: SendAppSelectionEvent) {
        val transactionId = event.transactionId
        val readerParams = event.readerParams

        sendPaymentAction(rpcActionAppSelection(transactionId, readerParams), event)
    }

    override fun sendCancelPaymentEvent(event: SendCancelPaymentEvent) {
        val transactionId = event.transactionId
        val reason = event.reason
        val responses = event.readerResponses

        sendPaymentAction(
            rpcActionCancelPayment(
                transactionId,
                reason,
                responses,
                event.cardReaderDeviceInfo,
            ),
            event,
        )
    }

    override fun sendLaunchTransactionEvent(event: SendLaunchTransactionEvent) {
        val responses = event.readerResponses

        // Unlike deviceInfoEvent, this start action always uses the event's responses and device
        // info, whatever the merged-checkout flag says.
        sendPaymentAction(rpcActionStart(responses, event.deviceInfo, orderModel), event)

        // Runs after the post, so later reads of savedCryptoHeader no longer return the header
        // used for this launch.
        readerPreferencesManager.setCryptoHeader(null)
    }

    override fun sendReaderResponseEvent(event: SendReaderResponseEvent) {
        val transactionId = event.transactionId
        val responses = event.readerResponses
        val result = event.processingResult

        // Responses take precedence: when both a responses list and a processing result are
        // present, the result is ignored. When neither is present, the event is rejected with
        // IllegalStateException before anything is posted.
        val rpcActionReaderResponses: rpcActionReaderResponses = if (responses != null) {
            rpcActionReaderResponses(transactionId, responses, event.cardReaderDeviceInfo)
        } else if (result != null) {
            rpcActionReaderResponses(transactionId, result)
        } else {
            throw IllegalStateException(
                "Invalid SendReaderResponse event: responses list or processing result required!",
            )
        }

        sendPaymentAction(rpcActionReaderResponses, event)
    }

    override fun sendSignatureEvent(event: SendSignatureEvent) {
        val transactionId = event.transactionId
        // Precondition: params must hold a JSONObject under SIGNATURE. A missing or differently
        // typed value makes this cast throw.
        val signature: JSONObject = event.params[Params.Key.SIGNATURE] as JSONObject

        sendPaymentAction(
            rpcActionSendSignature(transactionId, signature, event.cardReaderDeviceInfo),
            event,
        )
    }
}
