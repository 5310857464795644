/*
 * Builds a Continuation that reports either a result or an exception through a single BiConsumer,
 * running in the given dispatcher's context.
 */
package com.fenvevo.merchant.reader.util

import com.fenvevo.core.system.concurrency.Continuation

import java.util.function.BiConsumer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * JvmOverloads adds an overload without the dispatcher, which then defaults to Dispatchers.Main.
 */
@JvmOverloads
internal fun <R> getContinuation(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    onFinished: BiConsumer<R?, Throwable?>
): Continuation<R> {
    return object : Continuation<R>() {
        /**
         * On success the throwable argument is null; on failure the value argument is null.
         */
        override fun resume(value: R) {
            onFinished.accept(value, null)
        }

        override val context: CoroutineContext get() = dispatcher

        override fun resumeWithException(exception: Throwable) {
            onFinished.accept(null, exception)
        }
    }
}
