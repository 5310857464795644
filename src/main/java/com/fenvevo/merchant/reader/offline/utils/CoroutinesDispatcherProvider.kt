/*
 * Exposes coroutine dispatchers as open properties that a subclass can override. main is
 * Main.immediate, which skips re-dispatch when already on the main thread.
 */
package com.fenvevo.merchant.reader.offline.utils

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class CoroutinesDispatcherProvider @Inject constructor() {
    open val default: CoroutineDispatcher = Dispatchers.Default
    open val io: CoroutineDispatcher = Dispatchers.IO
    open val main: CoroutineDispatcher = Dispatchers.Main.immediate
}
