/*
 * Fetches device information from the card reader by sending a tag request and waiting for the
 * reply on the event bus. invoke first checks that the reader is ready, then runs getDeviceInfo on
 * the main dispatcher under a timeout. getDeviceInfo registers a throwaway subscriber, asks the
 * reader for the tags and suspends until an info event, an error event, cancellation or the
 * timeout ends the wait. Every outcome is a Result: failures carry a GetDeviceInfoFailureException
 * rather than throwing. The subscriber unregisters itself when it resumes the coroutine, and
 * cancellation also unregisters it.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate

import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase
import com.fenvevo.merchant.reader.controllers.usecase.model.GetDeviceInfoFailureException
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.model.CardReaderDeviceInfo
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * This use case is used to retrieve the device information from the card reader device
 * This use case will not work if [ReaderCoreManager.device] is not a PinPlusReaderDevice
 * */
class GetDeviceInfoUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val isReaderReadyToTransmitUseCase: IsReaderReadyToTransmitUseCase,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) {

    suspend operator fun invoke(tags: String = GET_DEVICE_INFO_DEFAULT_TAGS): Result<CardReaderDeviceInfo> {
        Log.v("GetDeviceInfoUseCase invoked()")

        // Fails fast before any subscriber is registered, so an unready reader leaves nothing on
        // the bus.
        if (!isReaderReadyToTransmitUseCase()) {
            return Result.failure(GetDeviceInfoFailureException.CardReaderNotReady)
        }

        return withContext(coroutinesDispatcherProvider.main) {
            // Takes the timeout in milliseconds and returns null when it expires. Null maps to
            // TimeoutError, and the cancellation it causes triggers the unregister hook set in
            // getDeviceInfo.
            withTimeoutOrNull(GET_DEVICE_INFO_TIMEOUT) {
                getDeviceInfo(tags)
            } ?: Result.failure(GetDeviceInfoFailureException.TimeoutError)
        }
    }

    /**
     * The subscriber is registered before the reader request is sent, so a reply that arrives
     * quickly is not missed.
     */
    private suspend fun getDeviceInfo(tags: String): Result<CardReaderDeviceInfo> = suspendCancellableCoroutine { cont ->
        Log.v("Getting device info...")
        val subscriber = object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onCardReaderDeviceInfo(event: CardReaderDeviceInfoEvent) {
                Log.d("CardReaderDeviceInfoEvent received in GetDeviceInfoUseCase")
                // Removes the event from the bus's sticky store before handling it.
                eventBusWrapper.removeStickyEvent(event)
                // The result is read from readerCoreManager.device, not from the event payload.
                val device = readerCoreManager.device ?: run {
                    Log.i("Received CardReaderDeviceInfoEvent with null device info")
                    resumeAndUnsubscribe(Result.failure(GetDeviceInfoFailureException.ReaderNotAvailable))
                    return
                }
                val deviceInfo = device.deviceInfo ?: run {
                    Log.i("Received CardReaderDeviceInfoEvent with null device info")
                    resumeAndUnsubscribe(Result.failure(GetDeviceInfoFailureException.EmptyResult))
                    return
                }
                resumeAndUnsubscribe(Result.success(deviceInfo))
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onCardReaderDisconnect(event: CardReaderErrorEvent) {
                Log.d("CardReaderErrorEvent received in GetDeviceInfoUseCase")
                eventBusWrapper.removeStickyEvent(event)
                resumeAndUnsubscribe(Result.failure(GetDeviceInfoFailureException.CardReaderError))
            }

            // Resumes the waiting coroutine first, then unregisters, so no later event reaches
            // this subscriber.
            fun resumeAndUnsubscribe(result: Result<CardReaderDeviceInfo>) {
                cont.resume(result) {
                }
                eventBusWrapper.unregister(this)
            }
        }
        eventBusWrapper.register(subscriber)
        // If the device is not a PinPlusReaderDevice, including null, the coroutine resumes at
        // once with ReaderNotAvailable and no request is sent.
        val device = readerCoreManager.device as? PinPlusReaderDevice
        if (device == null) {
            Log.i("Device is not a PinPlusReaderDevice or is null! Cannot get device info")
            subscriber.resumeAndUnsubscribe(Result.failure(GetDeviceInfoFailureException.ReaderNotAvailable))
        } else {
            device.deviceInfo(tags)
            // Installed only when a request was sent, and covers both the timeout and cancellation
            // by the caller.
            cont.invokeOnCancellation {
                Log.v("Coroutine cancelled, unSubscribing from event bus")
                eventBusWrapper.unregister(subscriber)
            }
        }
    }

    companion object {
        /**
         * Tag list sent to the reader when the caller passes none.
         */
        const val GET_DEVICE_INFO_DEFAULT_TAGS = "C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0DF1FDF20"
        /**
         * 10000 ms, which is 10 seconds, for the whole wait after the readiness check.
         */
        private const val GET_DEVICE_INFO_TIMEOUT = 10000L
    }
}
