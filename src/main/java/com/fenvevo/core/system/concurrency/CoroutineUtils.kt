/*
 * Wraps a suspending block's outcome in a Result but rethrows CancellationException, so coroutine
 * cancellation still propagates instead of becoming a failure value.
 */
package com.fenvevo.core.system.concurrency

import java.util.concurrent.CancellationException

suspend fun <T, R> T.runCatchingCoroutine(block: suspend T.() -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
