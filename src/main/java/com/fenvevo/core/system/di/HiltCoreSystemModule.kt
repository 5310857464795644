/*
 * Dagger module that binds core system interfaces to their implementations and provides two
 * qualified preferences data stores. The `@Binds` methods are abstract, while the companion's
 * `@Provides` methods build the stores through PreferencesDataStoreProvider. Each store names its
 * own file and an older shared-preferences source, plus the single key listed for migration.
 */
package com.fenvevo.core.system.di

import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider.InitializationStrategy.Migration
import com.fenvevo.core.system.config.AppConfigProvider
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.system.environment.EnvironmentProvider
import com.fenvevo.core.system.uuid.UUIDFactory
import com.fenvevo.core.system.uuid.UUIDFactoryImpl

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
public interface HiltCoreSystemModule {

    /**
     * Singleton scope gives every injection point in the component the same instance.
     */
    @Binds
    @Singleton
    public fun bindConfigProvider(appConfig: AppConfigProvider): ConfigProvider

    @Binds
    @Singleton
    public fun bindEnvironmentHandler(environmentProvider: EnvironmentProvider): EnvironmentHandler

    /**
     * Unscoped, so each injection receives a fresh UUIDFactoryImpl.
     */
    @Binds
    public fun bindUUIDFactory(uuidFactoryImpl: UUIDFactoryImpl): UUIDFactory

    public companion object {
        /**
         * These file names are passed to `PreferencesDataStoreProvider.provide` for the two stores
         * below.
         */
        private const val DEVICE_UUID_DATASTORE_FILE = "device_uuid_datastore"
        private const val ENVIRONMENT_DATASTORE_FILE = "environment_datastore"

        @Provides
        @Singleton
        @DeviceUuid
        public fun provideDeviceUuidPreferencesDataStore(
            preferencesDataStoreProvider: PreferencesDataStoreProvider,
        ): PreferencesDataStore {
            return preferencesDataStoreProvider.provide(
                filename = DEVICE_UUID_DATASTORE_FILE,
                initializationStrategy = Migration(
                    sharedPreferencesName = "device_id.xml",
                    keysToMigrate = setOf("device_id"),
                ),
            )
        }

        @Provides
        @Singleton
        @EnvironmentDataStore
        public fun provideEnvironmentPreferencesDataStore(
            preferencesDataStoreProvider: PreferencesDataStoreProvider,
        ): PreferencesDataStore {
            return preferencesDataStoreProvider.provide(
                filename = ENVIRONMENT_DATASTORE_FILE,
                initializationStrategy = Migration(
                    sharedPreferencesName = "kaching_user_preferences",
                    keysToMigrate = setOf("environment_name"),
                ),
            )
        }
    }
}
