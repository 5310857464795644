package com.fenvevo.tts.implementation

import com.fenvevo.tts.api.TextToSpeechApi
import com.fenvevo.tts.api.model.AbortReason
import com.fenvevo.tts.api.model.SpeechCallback
import com.fenvevo.tts.api.model.TextToSpeechStatus

/** Passes the progress of one utterance ([identifier]) on to its caller's [callback]. */
internal class SingleUtteranceProgressCallback(
    private val callback: SpeechCallback,
    private val ttsApi: TextToSpeechApi,
    val identifier: String,
) {
    fun onProgress(percent: Int) = callback.onNewStatus(TextToSpeechStatus.Speaking(percent))
    fun onDone() = callback.onNewStatus(TextToSpeechStatus.Finished)
    fun onAborted(reason: AbortReason) = callback.onNewStatus(TextToSpeechStatus.Aborted(reason))

    /** An engine error ends this utterance and stops the rest of the queue. */
    fun onError() = ttsApi.stopSpeaking()
}
