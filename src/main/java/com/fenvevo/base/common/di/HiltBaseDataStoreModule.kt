/*
 * Provides two app-wide PreferencesDataStore instances for Hilt, each told apart by its own
 * qualifier annotation and built by the injected PreferencesDataStoreProvider under its own file
 * name. Both use a Migration strategy naming the same legacy SharedPreferences file,
 * kaching_user_preferences, but each lists a different set of keys, so the permission flags and
 * the sales-force id are split across separate stores. Since both methods are @Singleton in
 * SingletonComponent, each store is created at most once per component, and every consumer of a
 * given qualifier shares that instance.
 */
package com.fenvevo.base.common.di

import android.Manifest
import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object HiltBaseDataStoreModule {

    /**
     * Each provider passes its own file name, so the two stores never share a backing file.
     */
    private const val PERMISSIONS_DATASTORE_FILE = "permissions_datastore"
    private const val SALESFORCE_DATASTORE_FILE  = "salesforce_datastore"

    /**
     * Migration keys follow the pattern can_ask_<permission> and perm_denied_<permission>, two per
     * permission, e.g. can_ask_android.permission.CAMERA; a permission added to the app's flow
     * needs both keys here for its legacy values to be included.
     */
    @Provides
    @Singleton
    @PermissionStorage
    fun providePermissionsPreferencesDataStore(
        preferencesDataStoreProvider: PreferencesDataStoreProvider,
    ): PreferencesDataStore =
        preferencesDataStoreProvider.provide(
            filename = PERMISSIONS_DATASTORE_FILE,
            initializationStrategy = PreferencesDataStoreProvider.InitializationStrategy.Migration(
                sharedPreferencesName = "kaching_user_preferences",
                keysToMigrate = setOf(
                    // Camera
                    "can_ask_${Manifest.permission.CAMERA}",
                    "perm_denied_${Manifest.permission.CAMERA}",

                    // Location
                    "can_ask_${Manifest.permission.ACCESS_COARSE_LOCATION}",
                    "perm_denied_${Manifest.permission.ACCESS_COARSE_LOCATION}",
                    "can_ask_${Manifest.permission.ACCESS_FINE_LOCATION}",
                    "perm_denied_${Manifest.permission.ACCESS_FINE_LOCATION}",

                    // Notifications
                    "can_ask_${Manifest.permission.POST_NOTIFICATIONS}",
                    "perm_denied_${Manifest.permission.POST_NOTIFICATIONS}",

                    // Bluetooth
                    "can_ask_${Manifest.permission.BLUETOOTH_SCAN}",
                    "perm_denied_${Manifest.permission.BLUETOOTH_SCAN}",
                    "can_ask_${Manifest.permission.BLUETOOTH_CONNECT}",
                    "perm_denied_${Manifest.permission.BLUETOOTH_CONNECT}",

                    // Contacts
                    "can_ask_${Manifest.permission.READ_CONTACTS}",
                    "perm_denied_${Manifest.permission.READ_CONTACTS}",

                    // Storage
                    "can_ask_${Manifest.permission.WRITE_EXTERNAL_STORAGE}",
                    "perm_denied_${Manifest.permission.WRITE_EXTERNAL_STORAGE}",
                ),
            ),
        )

    /**
     * Reads from the same legacy SharedPreferences name as the permission store but lists only
     * sales_force.id, so the two key sets stay disjoint.
     */
    @Provides
    @Singleton
    @SalesForceStorage
    fun provideSalesForcePreferencesDataStore(
        preferencesDataStoreProvider: PreferencesDataStoreProvider,
    ): PreferencesDataStore =
        preferencesDataStoreProvider.provide(
            filename = SALESFORCE_DATASTORE_FILE,
            initializationStrategy = PreferencesDataStoreProvider.InitializationStrategy.Migration(
                sharedPreferencesName = "kaching_user_preferences",
                keysToMigrate = setOf(
                    "sales_force.id",
                )
            )
        )
}
