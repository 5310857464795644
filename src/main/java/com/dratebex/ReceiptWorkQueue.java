/*
 * Runs receipt work items one at a time on a single background thread. Each item's result message
 * goes back through a main-thread executor that the caller supplies, and a pending counter tells
 * callers whether work is queued or running.
 */
package com.dratebex;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** Runs receipt output work one item at a time off the UI thread. */
final class ReceiptWorkQueue {
    interface Work { String run() throws Exception; }

    static final ReceiptWorkQueue INSTANCE = new ReceiptWorkQueue(Executors.newSingleThreadExecutor(run -> {
        return new Thread(run, "megal-receipt-output");
    }));
    private final AtomicInteger pending = new AtomicInteger();
    private final Executor worker;

    ReceiptWorkQueue(Executor worker) { this.worker = worker; }

    boolean isBusy() { return pending.get() > 0; }

    void submit(Work work, Executor mainThread, Consumer<String> complete) {
        // Counts the item before queuing it, so isBusy is true from the moment submit returns; the
        // count drops once run ends, before the completion is posted.
        pending.incrementAndGet();
        // If the executor rejects the task, the count is restored and the exception is rethrown to
        // the caller.
        try { worker.execute(() -> {
            String message = "Printer output failed. Check the printer before reprinting; do not take payment again.";
            // If the work throws, the exception is dropped and the default message above is
            // delivered instead.
            try { message = work.run(); } catch (Exception error) { }
            finally { pending.decrementAndGet(); }
            String result = message;
            mainThread.execute(() -> complete.accept(result));
        }); } catch (RuntimeException error) { pending.decrementAndGet(); throw error; }
    }
}
