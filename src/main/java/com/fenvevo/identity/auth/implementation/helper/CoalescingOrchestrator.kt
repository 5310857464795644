package com.fenvevo.identity.auth.implementation.helper

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Ensures a factory method is called only once while the result is in memory. When getting the data
 * for the first time it will coalesce calls until the data is retrieved, once the data is in memory it
 * will return quickly.
 *
 * @param factory A method that will be executed only once if the data is not in memory
 * @param keepDataInMemory A boolean lambda indicating if the data should be kept in memory, once you
 * set this as false you it will be fetched every time from the factory.
 * @param awaitListener Invoked right before the data factory is awaited
 */
internal class CoalescingOrchestrator<T : Any>(
    private val factory: suspend () -> T,
    private val keepDataInMemory: (T) -> Boolean,
    private val awaitListener: (() -> Unit)? = null,
) {

    constructor(
        factory: suspend () -> T,
        keepDataInMemory: Boolean,
    ) : this(factory, { keepDataInMemory })

    private val mutex = Mutex()
    private var state = State<T>()

    suspend fun get(): T {
        // Once data is kept, callers return here without taking the lock.
        if (state.isInitialized) return state.data!!
        return attemptLoad()
    }

    // A cancelled await yields null, in which case the load is retried through get()
    private suspend fun attemptLoad(): T = coroutineScope {
        val deferredToAwait = mutex.withLock {
            when {
                state.isInitialized -> return@coroutineScope state.data!!
                // Joins the load already in flight instead of calling the factory again.
                state.deferred?.isCompleted == false -> state.deferred!!
                else -> {
                    // Started lazily, so it is stored in state before the factory runs; it starts
                    // on the first await, outside the lock.
                    val newDeferred = async(start = CoroutineStart.LAZY) {
                        val result = factory()
                        // Taken after the factory returns, so no new caller can pick up this
                        // deferred after it is cleared.
                        mutex.withLock {
                            state = if (keepDataInMemory(result)) {
                                State(data = result, isInitialized = true)
                            } else {
                                // Clearing the deferred makes the next call run the factory again.
                                state.copy(deferred = null)
                            }
                        }
                        result
                    }
                    state = state.copy(deferred = newDeferred)
                    newDeferred
                }
            }
        }
        try {
            awaitListener?.invoke()
            // Awaiting starts the lazy load if this caller created it.
            deferredToAwait.await()
        } catch (e: CancellationException) {
            null
        }
    } ?: get()

    private data class State<T>(
        val data: T? = null,
        val deferred: Deferred<T>? = null,
        val isInitialized: Boolean = false,
    )
}
