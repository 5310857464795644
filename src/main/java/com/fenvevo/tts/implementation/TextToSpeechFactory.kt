package com.fenvevo.tts.implementation

import android.content.Context
import android.speech.tts.TextToSpeech
import javax.inject.Inject

/** Makes the platform engine; onInit gets its TextToSpeech.SUCCESS or ERROR status. */
internal class TextToSpeechFactory @Inject constructor(private val context: Context) {
    fun createTextToSpeechInstance(onInit: (Int) -> Unit): TextToSpeech = TextToSpeech(context) { onInit(it) }
}
