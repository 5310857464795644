package com.fenvevo.tts.api.model

/** The outcome of starting the engine. */
interface TextToSpeechInitCallback {
    fun onEngineReady()
    fun onEngineInitializationFailed()
    fun onEngineInitializationAlreadyCalled()
}
