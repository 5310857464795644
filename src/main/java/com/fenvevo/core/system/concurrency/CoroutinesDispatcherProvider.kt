/*
 * Exposes default, IO and main coroutine dispatchers as open properties a subclass can override;
 * main uses Main.immediate, which skips redispatch when already on the main thread.
 */
package com.fenvevo.core.system.concurrency

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class CoroutinesDispatcherProvider @Inject constructor() {
    open val default: CoroutineDispatcher = Dispatchers.Default
    open val io: CoroutineDispatcher = Dispatchers.IO
    open val main: CoroutineDispatcher = Dispatchers.Main.immediate
}
