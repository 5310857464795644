package com.fenvevo.reader.core.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The reader core's bindings: none, as the card reader here is a stand-in. */
@Module
@InstallIn(SingletonComponent::class)
object HiltReaderCoreModule
