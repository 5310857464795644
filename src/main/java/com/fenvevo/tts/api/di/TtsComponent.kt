package com.fenvevo.tts.api.di

/** The text-to-speech module's view of the reader graph; it declares no provisions of its own. */
interface TtsComponent
