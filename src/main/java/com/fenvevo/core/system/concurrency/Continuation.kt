/*
 * Splits Kotlin's resumeWith callback into resume for a success value and resumeWithException for
 * a failure, which subclasses implement.
 */
package com.fenvevo.core.system.concurrency

abstract class Continuation<T> : kotlin.coroutines.Continuation<T> {

    abstract fun resume(value: T)

    abstract fun resumeWithException(exception: Throwable)

    override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        if (exception == null) resume(result.getOrThrow()) else resumeWithException(exception)
    }
}
