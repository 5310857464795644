package com.fenvevo.tts.api.model

/** Follows the speaking of one text. */
fun interface SpeechCallback {
    fun onNewStatus(status: TextToSpeechStatus)
}
