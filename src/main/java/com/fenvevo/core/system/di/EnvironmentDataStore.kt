package com.fenvevo.core.system.di

import javax.inject.Qualifier

/**
 * The chosen environment's PreferencesDataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class EnvironmentDataStore
