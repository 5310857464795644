/*
 * Binds TextToSpeechApiImpl in the singleton component, so any injection of TextToSpeechApi
 * receives that implementation.
 */
package com.fenvevo.tts.implementation.di

import com.fenvevo.tts.api.TextToSpeechApi
import com.fenvevo.tts.implementation.TextToSpeechApiImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltTextToSpeechModule {
    @Binds
    fun bindTextToSpeechApi(impl: TextToSpeechApiImpl): TextToSpeechApi
}
