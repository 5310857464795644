/*
 * Drives a single Android TextToSpeech engine. startEngine asks the factory for an instance, and
 * its init callback attaches the shared progress listener and picks a language, then either
 * reports ready or shuts the engine down and reports failure. speak registers a per-identifier
 * callback with that listener before queuing the text, so progress for that utterance can reach
 * the caller's SpeechCallback. The nullable tts field is the shared state: speak, stopSpeaking and
 * stopEngine act only through it, and shutdownEngine clears it so the engine can be started again.
 */
package com.fenvevo.tts.implementation

import android.speech.tts.TextToSpeech
import com.fenvevo.android.logging.Log
import com.fenvevo.tts.api.TextToSpeechApi
import com.fenvevo.tts.api.model.AbortReason
import com.fenvevo.tts.api.model.SpeechCallback
import com.fenvevo.tts.api.model.TextToSpeechInitCallback
import com.fenvevo.tts.api.model.TextToSpeechStatus
import java.util.Locale
import javax.inject.Inject

internal class TextToSpeechApiImpl @Inject constructor(
    private val textToSpeechFactory: TextToSpeechFactory,
) : TextToSpeechApi {

    /**
     * Backing value for language: null until configureLanguage runs, and reset to null in
     * shutdownEngine.
     */
    private var _language: Locale? = null
    override val language: Locale?
        get() = _language

    private var tts: TextToSpeech? = null

    private val speakProgressListener = SpeakProgressListener()

    private fun configureLanguage(): Boolean {
        tts?.let {
            // Returns false when tts is null. Otherwise the default locale is checked first, and
            // UK is tried through setLanguage only when none of the three available codes comes
            // back; that result code then decides success.
            return when (it.isLanguageAvailable(Locale.getDefault())) {
                TextToSpeech.LANG_AVAILABLE,
                TextToSpeech.LANG_COUNTRY_AVAILABLE,
                TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE,
                -> {
                    // TTS engine supports default locale
                    Log.d("TTS engine supports default locale: ${Locale.getDefault()}")
                    _language = Locale.getDefault()
                    it.language = _language
                    true
                }
                else -> {
                    // Fallback to UK English
                    Log.e("TTS engine does not support default locale: ${Locale.getDefault()}")
                    _language = Locale.UK
                    when (it.setLanguage(_language)) {
                        TextToSpeech.LANG_AVAILABLE,
                        TextToSpeech.LANG_COUNTRY_AVAILABLE,
                        TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE,
                        -> {
                            Log.d("TTS engine configured with fallback locale: $_language")
                            true
                        }
                        else -> {
                            Log.e("TTS engine does not support fallback locale: $_language")
                            false
                        }
                    }
                }
            }
        }
        return false
    }

    private fun configureTtsEngine(): Boolean {
        tts?.let {
            it.setOnUtteranceProgressListener(speakProgressListener)
            // The listener is attached even if the language check fails, and shutdownEngine
            // detaches it again in that case.
            if (configureLanguage()) {
                return true
            }
        }
        return false
    }

    private fun createSingleUtteranceProgressCallback(
        identifier: String,
        callback: SpeechCallback,
    ): SingleUtteranceProgressCallback {
        return SingleUtteranceProgressCallback(
            callback = callback,
            ttsApi = this,
            identifier = identifier,
        )
    }

    private fun shutdownEngine() {
        Log.d("Shutting down TextToSpeech engine")
        tts?.setOnUtteranceProgressListener(null)
        // Pending callbacks are cleared with ENGINE_SHUTDOWN before stopSpeaking clears them with
        // SPEAKING_INTERRUPTED. The button state maps SPEAKING_INTERRUPTED to Replay and other
        // reasons to Disabled.
        speakProgressListener.clearCallbacks(AbortReason.ENGINE_SHUTDOWN)
        stopSpeaking()
        tts?.shutdown()
        _language = null
        // Nulling tts lets a later startEngine create a fresh instance instead of reporting the
        // engine as already started.
        tts = null
    }

    private fun registerCallbackForUtterance(
        identifier: String,
        textLength: Int,
        callback: SpeechCallback,
    ) {
        val progressCallback = createSingleUtteranceProgressCallback(
            identifier = identifier,
            callback = callback,
        )
        speakProgressListener.registerCallback(
            identifier = identifier,
            textLength = textLength,
            callback = progressCallback,
        )
    }

    override fun startEngine(callback: TextToSpeechInitCallback) {
        Log.d("TTS engine start")
        // Any non-null tts, even one whose init callback has not fired yet, makes a repeat call
        // report onEngineInitializationAlreadyCalled without creating a second engine.
        if (tts != null) {
            Log.d("TTS engine already started")
            callback.onEngineInitializationAlreadyCalled()
            return
        }
        tts = textToSpeechFactory.createTextToSpeechInstance { status ->
            Log.d("TTS engine initialized with status: $status")
            when (status) {
                TextToSpeech.SUCCESS -> {
                    if (configureTtsEngine()) {
                        callback.onEngineReady()
                    } else {
                        Log.e("TTS engine configuration failed")
                        shutdownEngine()
                        callback.onEngineInitializationFailed()
                    }
                }
                else -> {
                    shutdownEngine()
                    callback.onEngineInitializationFailed()
                }
            }
        }
    }

    override fun stopEngine() {
        shutdownEngine()
    }

    override fun speak(
        text: String,
        identifier: String,
        skipQueue: Boolean,
        callback: SpeechCallback,
    ) {
        tts?.let {
            Log.d("TTS speak id=$identifier, skipQueue=$skipQueue, text=$text")
            callback.onNewStatus(TextToSpeechStatus.Preparing)
            // Registration happens before it.speak, so the listener already knows this identifier
            // when the engine reports progress for it.
            registerCallbackForUtterance(
                identifier = identifier,
                textLength = text.length,
                callback = callback,
            )
            val speakSuccess = it.speak(
                /* text = */ text,
                /* queueMode = */ if (!skipQueue) TextToSpeech.QUEUE_ADD else TextToSpeech.QUEUE_FLUSH,
                /* params = */ null,
                /* utteranceId = */ identifier,
            )
            // On ERROR the utterance was never queued, so the caller gets QUEUEING_FAILED and its
            // registered callback is removed from the listener.
            if (speakSuccess == TextToSpeech.ERROR) {
                Log.e("TTS speak failed to queue text")
                callback.onNewStatus(TextToSpeechStatus.Aborted(AbortReason.QUEUEING_FAILED))
                speakProgressListener.unregisterCallback(identifier)
            } else {
                Log.d("TTS speak started successfully")
            }
        } ?: run {
            Log.e("TTS engine not initialized, cannot speak")
            callback.onNewStatus(TextToSpeechStatus.Aborted(AbortReason.ENGINE_NOT_STARTED))
        }
    }

    override fun stopSpeaking() {
        tts?.stop()
        speakProgressListener.clearCallbacks(AbortReason.SPEAKING_INTERRUPTED)
    }
}
