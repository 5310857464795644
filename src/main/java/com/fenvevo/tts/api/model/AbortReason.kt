/*
 * Why speaking a text ended early, as TextToSpeechStatus.Aborted carries it.
 */
package com.fenvevo.tts.api.model

enum class AbortReason {
    ENGINE_NOT_STARTED,
    ENGINE_SHUTDOWN,
    QUEUEING_FAILED,
    SPEAKING_INTERRUPTED,
}
