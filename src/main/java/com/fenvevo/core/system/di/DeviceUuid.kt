package com.fenvevo.core.system.di

import javax.inject.Qualifier

/**
 * The device UUID's PreferencesDataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DeviceUuid
