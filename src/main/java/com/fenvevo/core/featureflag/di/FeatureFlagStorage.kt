package com.fenvevo.core.featureflag.di

import javax.inject.Qualifier

/**
 * The feature flags' PreferencesDataStore.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FeatureFlagStorage
