/*
 * Adapts a Kotlin lambda to a Callable for ScheduledExecutorService.schedule. The returned future
 * can cancel the run before it starts, or report its completion or failure.
 */
package com.fenvevo.identity.auth.implementation.helper

import java.util.concurrent.Callable
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Runs a task once after a delay in milliseconds. */
class TaskScheduler(private val executor: ScheduledExecutorService) {
    fun schedule(delayMillis: Long, task: () -> Unit): ScheduledFuture<Unit> =
        executor.schedule(Callable(task), delayMillis, TimeUnit.MILLISECONDS)
}
