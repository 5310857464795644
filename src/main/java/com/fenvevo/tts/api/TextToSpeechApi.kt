package com.fenvevo.tts.api

import com.fenvevo.tts.api.model.SpeechCallback
import com.fenvevo.tts.api.model.TextToSpeechInitCallback
import java.util.Locale

/** Reads texts aloud through the device's text-to-speech engine. */
interface TextToSpeechApi {
    /** The engine's language; null while no engine runs. */
    val language: Locale?

    fun startEngine(callback: TextToSpeechInitCallback)
    fun stopEngine()
    fun speak(text: String, identifier: String, skipQueue: Boolean, callback: SpeechCallback)
    fun stopSpeaking()
}
