/*
 * Suspends until a remote config fetch succeeds or fails, using a temporary notifier. Both
 * outcomes return normally, so callers cannot tell them apart.
 */
package com.fenvevo.core.featureflag.remote

import com.fenvevo.analyticskit.RemoteConfig
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Awaits for the config to fetch or fail.
 */
@Suppress("DEPRECATION")
suspend fun RemoteConfig.forceFetchRemoteFlag() {
    val prevNotifier = getNotifier()
    try {
    suspendCancellableCoroutine { continuation ->
        val newNotifier = object : RemoteConfig.Notifier {
            override fun onConfigUpdateSuccess() {
                // The isActive check stops a second resume, which would throw, if callbacks arrive
                // after the coroutine has finished or been cancelled.
                if (continuation.isActive) continuation.resume(Unit)
            }

            override fun onConfigUpdateFailed() {
                if (continuation.isActive) continuation.resume(Unit)
            }

            override fun onConfigUpdateLoading() {}
        }
        setNotifier(newNotifier)
        fetch(0L)
    }
    } finally {
        // Runs on success, failure and cancellation alike, so the earlier notifier comes back.
        setNotifier(prevNotifier)
    }
}
