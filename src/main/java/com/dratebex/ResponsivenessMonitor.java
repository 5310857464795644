/*
 * Records main-thread stalls, and traces from earlier process exits, into a private preferences
 * file. Only the latest event is kept, under one key that report reads back as JSON. start
 * registers activity callbacks that count resumed activities and runs a one-off scan of past exit
 * reasons on its own thread. It also schedules a one-second watchdog tick on a daemon thread. Both
 * writers lock the monitor while writing, and both swallow every exception so diagnostics cannot
 * disturb the app.
 */
package com.dratebex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class ResponsivenessMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String PREFS = "megal_responsiveness";
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * True from when a probe is posted to the main thread until the main thread runs it; postedAt
     * holds the uptime of that post.
     */
    private volatile boolean awaiting;
    private volatile long postedAt;
    /**
     * Number of currently resumed activities; stalls are recorded only while it is above zero.
     */
    private volatile int resumed;
    /**
     * Limits recording to one event per stall; it is cleared each time a new probe is posted.
     */
    private boolean recorded;

    private ResponsivenessMonitor(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    static void start(Application application) {
        ResponsivenessMonitor monitor = new ResponsivenessMonitor(application);
        new Thread(monitor::previousSystemTrace, "megal-previous-anr").start();
        Executors.newSingleThreadScheduledExecutor(run -> {
            Thread thread = new Thread(run, "megal-responsiveness");
            thread.setDaemon(true);
            return thread;
        }).scheduleWithFixedDelay(monitor::tick, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Each tick either posts a new probe, when the last one has run, or measures how long the
     * pending probe has waited. Example: a probe posted at uptime 10,000 and still pending at
     * 14,200 has waited 4,200 ms, which is recorded if an activity is resumed and no debugger is
     * attached.
     */
    private void tick() {
        try {
            if (!awaiting) {
                recorded = false;
                postedAt = SystemClock.uptimeMillis();
                awaiting = true;
                main.post(() -> awaiting = false);
                return;
            }
            long blockedMillis = SystemClock.uptimeMillis() - postedAt;
            if (recorded || blockedMillis < 4_000 || resumed <= 0 || Debug.isDebuggerConnected()) return;
            recorded = true;
            StringBuilder trace = new StringBuilder("main\n");
            append(trace, Looper.getMainLooper().getThread());
            int workers = 0;
            // Adds at most six other threads, and only those with at least one frame in the
            // com.dratebex package. It skips this watchdog thread and the main thread, which is
            // already listed; workers is compared before it is incremented, so the first six
            // relevant threads pass.
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                if (thread == Thread.currentThread() || thread == Looper.getMainLooper().getThread()) continue;
                boolean relevant = false;
                for (StackTraceElement frame : entry.getValue()) {
                    if (frame.getClassName().startsWith("com.dratebex.")) { relevant = true; break; }
                }
                if (relevant && workers++ < 6) {
                    trace.append("\nworker ").append(thread.getState()).append('\n');
                    append(trace, thread);
                }
            }
            // The trace text is cut to its first 16,000 characters.
            JSONObject event = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("occurred_at", Instant.now().toString())
                    .put("version", "2.036")
                    .put("source", "MAIN_THREAD_STALL")
                    .put("blocked_ms", blockedMillis)
                    .put("trace", trace.substring(0, Math.min(trace.length(), 16_000)));
            // Locks on the monitor so this write cannot interleave with the compare-and-write in
            // previousSystemTrace.
            synchronized (this) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("latest", event.toString()).apply();
            }
        } catch (Exception ignored) {
            // Diagnostics must never affect availability or message handling.
        }
    }

    /**
     * Needs API 30 for process exit reasons, and looks at up to eight recent exits. It takes the
     * first exit that is newer than exit_seen, no older than seven days (604,800,000 ms) and not a
     * native crash. That exit also needs a trace that still contains a main section after
     * filtering. At most one event is stored per start.
     */
    private void previousSystemTrace() {
        if (Build.VERSION.SDK_INT < 30) return;
        try {
            ActivityManager manager = context.getSystemService(ActivityManager.class);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long seen = prefs.getLong("exit_seen", 0L);
            for (ApplicationExitInfo exit : manager.getHistoricalProcessExitReasons(
                    context.getPackageName(), 0, 8)) {
                if (exit.getTimestamp() <= seen) continue;
                if (exit.getTimestamp() < System.currentTimeMillis() - 604_800_000L
                        || exit.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE) continue;
                try (InputStream stream = exit.getTraceInputStream()) {
                    if (stream == null) continue;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[4096];
                    int read;
                    // Reads at most 512,000 bytes, never asking for more than the room left.
                    while (buffer.size() < 512_000
                            && (read = stream.read(data, 0, Math.min(data.length,
                                    512_000 - buffer.size()))) > 0) buffer.write(data, 0, read);
                    String filtered = AnrTraceFilter.filter(buffer.toString("UTF-8"));
                    if (!filtered.contains("main\n")) continue;
                    // A name-based UUID built from the package name and exit timestamp gives the
                    // same exit the same id every time.
                    JSONObject event = new JSONObject()
                            .put("id", UUID.nameUUIDFromBytes((context.getPackageName()
                                    + exit.getTimestamp()).getBytes(
                                            StandardCharsets.UTF_8)).toString())
                            .put("occurred_at", Instant.ofEpochMilli(exit.getTimestamp())
                                    .toString())
                            .put("version", "2.036")
                            .put("source", "PREVIOUS_PROCESS_TRACE")
                            .put("blocked_ms", 0)
                            .put("trace", filtered);
                    synchronized (this) {
                        // Replaces the stored event only when its occurred_at string sorts
                        // lexically before this exit's; an empty or missing value always sorts
                        // first.
                        String current = report(context).optString("occurred_at", "");
                        if (current.compareTo(event.getString("occurred_at")) < 0) {
                            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                    .putString("latest", event.toString()).apply();
                        }
                        // Marks this exit as handled even when its event was not stored, so exits
                        // at or before it are skipped on later starts.
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putLong("exit_seen", exit.getTimestamp()).apply();
                    }
                    return;
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Writes at most the first 28 frames of the thread, one indented frame per line.
     */
    private static void append(StringBuilder output, Thread thread) {
        StackTraceElement[] frames = thread.getStackTrace();
        for (int index = 0; index < Math.min(frames.length, 28); index++) {
            output.append("  ").append(frames[index]).append('\n');
        }
    }

    /**
     * Gives an empty object when the stored text is not valid JSON; with nothing stored, the "{}"
     * default also parses to an empty object.
     */
    static JSONObject report(Context context) {
        try {
            return new JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString("latest", "{}"));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    @Override public void onActivityResumed(Activity activity) { resumed++; }
    /**
     * Clamped at zero so an unmatched pause cannot make the count negative.
     */
    @Override public void onActivityPaused(Activity activity) { resumed = Math.max(0, resumed - 1); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
