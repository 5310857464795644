/*
 * Persists the AppAuth AuthState as JSON, plus an impersonation flag, in a private
 * shared-preferences file. One read-write lock coordinates auth-state reads and writes, and a
 * missing or unparseable stored state is replaced by a fresh state from the provider.
 */
package com.fenvevo.identity.auth.implementation.sso.data.storage

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider
import java.util.concurrent.locks.ReentrantReadWriteLock
import net.openid.appauth.AuthState
import org.json.JSONException

class AuthPreferencesManager(
    context: Context,
    private val freshAuthStateProvider: FreshAuthStateProvider,
) : AuthStorage {
    private val sharedPreferences =
        context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    private val authStateLock = ReentrantReadWriteLock()

    override fun getAuthState(): AuthState {
        Log.v("getAuthState() called")
        val lock = authStateLock.readLock()
        lock.lock()

        // A missing key and corrupt JSON both yield a fresh state, which is not written back.
        return try {
            sharedPreferences.getString(
                PREFERENCE_AUTH_STATE_JSON,
                null,
            )?.let {
                try {
                    AuthState.jsonDeserialize(it)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    freshAuthStateProvider.getFreshAuthState()
                }
            } ?: freshAuthStateProvider.getFreshAuthState()
        } finally {
            lock.unlock()
        }
    }

    override fun setAuthState(state: AuthState?) {
        Log.v("setAuthState() called with: state = [$state]")
        val lock = authStateLock.readLock()
        // A thread that holds a read lock deadlocks if it tries to take the write lock, so this
        // thread's read holds are counted and dropped first. If it already holds the write lock,
        // readCount is 0 and write.lock() simply re-enters.
        val readCount =
            if (authStateLock.writeHoldCount == 0) authStateLock.readHoldCount else 0
        // Release all read locks.
        for (i in 0 until readCount) lock.unlock()
        val write = authStateLock.writeLock()
        write.lock()
        try {
            // A null state stores a fresh state's JSON; apply() writes to disk asynchronously.
            sharedPreferences.edit().putString(
                PREFERENCE_AUTH_STATE_JSON,
                state?.jsonSerializeString() ?: freshAuthStateProvider.getFreshAuthState().jsonSerializeString(),
            ).apply()
        } finally {
            // Re-acquire all read locks.
            for (i in 0 until readCount) lock.lock()
            // Read holds are restored before the write lock is released, a permitted downgrade
            // that keeps other writers out in between.
            write.unlock()
        }
    }

    override fun isImpersonationActive(): Boolean {
        // The flag is read and written without the lock and defaults to false.
        return sharedPreferences.getBoolean(PREFERENCE_IMPERSONATION_ACTIVE, false)
    }

    override fun setImpersonationStatus(active: Boolean) {
        sharedPreferences.edit().putBoolean(PREFERENCE_IMPERSONATION_ACTIVE, active).apply()
    }

    companion object {
        private const val PREFERENCE_AUTH_STATE_JSON = "authStateJson"
        private const val PREFERENCE_IMPERSONATION_ACTIVE = "authImpersonationActive"
    }
}
