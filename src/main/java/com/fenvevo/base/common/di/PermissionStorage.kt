package com.fenvevo.base.common.di

import javax.inject.Qualifier

/**
 * The permissions' PreferencesDataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PermissionStorage
