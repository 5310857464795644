/*
 * Binds a Calendar for the singleton component; the provider is unscoped, so Calendar.getInstance
 * runs on each injection.
 */
package com.fenvevo.core.datetime.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.Calendar

@Module
@InstallIn(SingletonComponent::class)
interface HiltDateTimeModule {
    companion object {
        @Provides
        fun provideCalendar(): Calendar = Calendar.getInstance()
    }
}
