package com.fenvevo.base.common.di

import javax.inject.Qualifier

/**
 * The SalesForce id's PreferencesDataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class SalesForceStorage
