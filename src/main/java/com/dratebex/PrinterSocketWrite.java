/*
 * Writes bytes to a printer socket with a time limit. A shared daemon timer closes the socket if
 * the write and flush have not finished by the deadline, and the caller then gets an IOException.
 */
package com.dratebex;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Bounds receipt socket writes so a stalled printer cannot block printing. */
final class PrinterSocketWrite {
    /**
     * One daemon timer thread serves every write and does not keep the process alive.
     */
    private static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(run -> {
                Thread thread = new Thread(run, "megal-printer-write-timeout");
                thread.setDaemon(true);
                return thread;
            });

    static void write(Socket socket, byte[] bytes, long timeoutMillis) throws IOException {
        AtomicBoolean timedOut = new AtomicBoolean();
        ScheduledFuture<?> timeout = TIMER.schedule(() -> {
            timedOut.set(true);
            try { socket.close(); } catch (IOException ignored) { }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
        try {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            // Covers a write that completed only after the timer had already closed the socket, so
            // the caller still sees a timeout.
            if (timedOut.get()) throw new IOException("Printer write timed out; check the printed output before reprinting");
        } finally {
            // Cancelling without interrupting stops the pending close once the write has finished
            // in time.
            timeout.cancel(false);
        }
    }
}
