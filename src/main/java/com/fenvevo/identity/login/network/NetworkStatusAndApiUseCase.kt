/*
 * Decides whether login can proceed online, waiting for connectivity if needed. invoke returns
 * NetworkAvailable at once when the config flag is off or the active network has internet
 * capability. Otherwise it suspends in waitForNetwork, which registers a ConnectivityManager
 * callback, under a 10-second withTimeoutOrNull. The callback unregisters itself on its first
 * onAvailable, and the cancellation handler unregisters it on timeout or when the caller cancels.
 */
package com.fenvevo.identity.login.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.fenvevo.core.system.config.ConfigProvider

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class NetworkStatusAndApiUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val configProvider: ConfigProvider
) {
    companion object {
        private const val NETWORK_TIMEOUT_MS = 10_000L
    }

    /**
     * Looked up once when the class is built; the !! throws at construction if the system returns
     * no ConnectivityManager.
     */
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * NetworkLost arises only when callback registration throws, and NetworkUnavailable only when
     * the wait times out.
     */
    sealed class NetworkStatusResult {
        data object NetworkAvailable : NetworkStatusResult()
        data object NetworkLost : NetworkStatusResult()
        data object NetworkUnavailable : NetworkStatusResult()
    }

    /**
     * Returns [NetworkStatusResult.NetworkAvailable] immediately if online.
     * If offline, actively waits up to [NETWORK_TIMEOUT_MS] for connectivity to return.
     */
    suspend operator fun invoke(): NetworkStatusResult {
        val isAdyenApp = configProvider.isAdyenApp
        // When the flag is false, no connectivity check runs at all.
        if (!isAdyenApp) {
            return NetworkStatusResult.NetworkAvailable
        }

        if (isNetworkAvailable()) {
            return NetworkStatusResult.NetworkAvailable
        }

        // After 10,000 ms the timeout cancels the wait and yields null, which the elvis operator
        // maps to NetworkUnavailable.
        return withTimeoutOrNull(NETWORK_TIMEOUT_MS) {
            waitForNetwork()
        } ?: NetworkStatusResult.NetworkUnavailable
    }

    private fun isNetworkAvailable(): Boolean {
        // Having no active network, null capabilities or a missing internet capability all count
        // as offline.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return capabilities?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        ) == true
    }

    private suspend fun waitForNetwork(): NetworkStatusResult =
        suspendCancellableCoroutine { continuation ->
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    connectivityManager.unregisterNetworkCallback(this)
                    // Skips resuming once the continuation is no longer active, such as after the
                    // timeout has cancelled it.
                    if (continuation.isActive) {
                        continuation.resume(NetworkStatusResult.NetworkAvailable)
                    }
                }
            }

            try {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            } catch (e: Exception) {
                // Registration failed (e.g. missing permission, invalid request).
                if (continuation.isActive) {
                    continuation.resume(NetworkStatusResult.NetworkLost)
                }
            }

            // If the coroutine is cancelled before the network becomes available
            // (e.g. timeout in withTimeoutOrNull), unregister the callback to
            // avoid leaking resources.
            continuation.invokeOnCancellation {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                } catch (_: Exception) {
                    // Callback already unregistered — ignore.
                }
            }
        }

}
