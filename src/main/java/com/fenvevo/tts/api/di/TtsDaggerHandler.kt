package com.fenvevo.tts.api.di

import android.content.Context

/** Holds the graph the text-to-speech module injects from, set once by DaggerHandler. */
object TtsDaggerHandler {
    lateinit var ttsComponent: TtsComponent
        private set

    fun setupDaggerHandler(context: Context, component: TtsComponent) {
        ttsComponent = component
    }
}
