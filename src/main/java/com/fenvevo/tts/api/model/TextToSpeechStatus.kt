package com.fenvevo.tts.api.model

/** Where speaking one text stands. */
sealed interface TextToSpeechStatus {
    data object Preparing : TextToSpeechStatus
    /** progress: percent of the text spoken. */
    data class Speaking(val progress: Int) : TextToSpeechStatus
    data object Finished : TextToSpeechStatus
    data class Aborted(val reason: AbortReason) : TextToSpeechStatus
}
