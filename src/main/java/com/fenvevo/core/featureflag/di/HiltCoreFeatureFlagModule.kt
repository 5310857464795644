/*
 * Provides the single preferences store for feature flag overrides, tagged with the
 * FeatureFlagStorage qualifier. It is built with a migration strategy that names a
 * shared-preferences file and the key of every FeatureFlagConfiguration entry, so values stored
 * under those keys there can carry into the new store.
 */
package com.fenvevo.core.featureflag.di

import com.fenvevo.core.featureflag.local.FeatureFlagConfiguration
import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider.InitializationStrategy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object HiltCoreFeatureFlagModule {
    /**
     * Renaming this points the store at a different file, so overrides already saved would no
     * longer be read.
     */
    private const val FEATURE_FLAG_DATASTORE_FILE = "feature_flag_datastore"

    @Provides
    @Singleton
    @FeatureFlagStorage
    fun provideFeatureFlagPreferencesDataStore(preferencesDataStoreProvider: PreferencesDataStoreProvider): PreferencesDataStore =
        preferencesDataStoreProvider.provide(
            filename = FEATURE_FLAG_DATASTORE_FILE,
            initializationStrategy = InitializationStrategy.Migration(
                sharedPreferencesName = "kaching_user_preferences",
                // migrates the keys of all known feature flags
                keysToMigrate = FeatureFlagConfiguration.entries.map { it.featureName }.toSet(),
            ),
        )
}
