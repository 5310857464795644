/*
 * Checks PreferencesDataStoreProvider on Robolectric in two cases. A store provided under a file
 * name reads back what was put into it, and a store provided with a Migration strategy starts with
 * the named SharedPreferences file's contents.
 */
package com.fenvevo.core.localstorage

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider.InitializationStrategy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesDataStoreProviderTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storesAndReadsBackValue() = runBlocking {
        val store = PreferencesDataStoreProvider(context).provide("environment_datastore")

        store.put("environment_name", "stage")

        assertEquals("stage", store.getString("environment_name"))
        assertEquals(true, store.contains("environment_name"))
    }

    @Test
    fun migrationWithoutKeysTakesEverySharedPreference() = runBlocking {
        // commit writes the preferences synchronously, so they are on disk before the store is
        // provided and migrated.
        context.getSharedPreferences("kaching_user_preferences", Context.MODE_PRIVATE).edit()
            .putString("user.country", "GB").putBoolean("technical_chucker", true).commit()

        val store = PreferencesDataStoreProvider(context).provide(
            filename = "migrated_datastore",
            initializationStrategy = InitializationStrategy.Migration("kaching_user_preferences"),
        )

        // A Migration given only the file name, with no keys, brings over every key, a string and
        // a boolean alike.
        assertEquals(setOf("user.country", "technical_chucker"), store.keys())
        assertEquals("GB", store.getString("user.country"))
    }
}
