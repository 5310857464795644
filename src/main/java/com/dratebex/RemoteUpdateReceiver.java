/*
 * Handles the broadcasts that follow a remote app update: the app's own package-replaced event,
 * and the install-session status for a session recorded in RemoteUpdateState. Each handled event
 * writes a status and message into RemoteUpdateState and may relaunch MainActivity. It then
 * reports to the back office on a background thread kept alive with goAsync. Status broadcasts
 * must carry the stored token and session id or they are ignored; after a status broadcast is
 * handled, an optional listener runs on the main thread.
 */
package com.dratebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** Verifies package session status, then reopens and lets startup confirm upgrade success. */
public final class RemoteUpdateReceiver extends BroadcastReceiver {
    /**
     * Weak, so a registered callback does not keep its owner alive; a cleared or unset reference
     * just means nobody is notified.
     */
    static WeakReference<Runnable> resultListener = new WeakReference<>(null);

    @Override public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = RemoteUpdateState.prefs(context);
        // Acts on a replaced package only when a target version was stored and this build is at
        // least that version; any other replacement is ignored without a report.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // 137 is this build's version code.
            if (prefs.getLong("version", 0L) > 0L && 137L >= prefs.getLong("version", 0L)) {
                RemoteUpdateState.status(context, "RESTART_REQUIRED",
                        "Installed. Reopen the till if Android prevents automatic restart.");
                reopen(context);
                report(context);
            }
            return;
        }
        String token = intent.getStringExtra("remote_token");
        // The default of -2 for a missing session id differs from the -1 that
        // RemoteUpdateState.accept stores, so a broadcast without an id never matches, even before
        // a real session is saved.
        if (token == null || !token.equals(prefs.getString("token", ""))
                || intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -2)
                    != prefs.getInt("session", -1)) {
            return;
        }
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        // A request for on-device confirmation is not followed up here. The status tells staff to
        // use the normal upgrade button, and the session is abandoned.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            RemoteUpdateState.status(context, "ACTION_REQUIRED",
                    "Android requires local confirmation. Use the normal Upgrade button on the till; no data has been removed.");
            try {
                context.getPackageManager().getPackageInstaller()
                        .abandonSession(prefs.getInt("session", -1));
            } catch (Exception ignored) {
            }
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            RemoteUpdateState.status(context, "RESTART_REQUIRED",
                    "Installation finished. Waiting for the updated till to reopen and check in.");
            reopen(context);
        } else {
            RemoteUpdateState.status(context, "FAILED",
                    "Android could not install the update (status " + status
                            + "). Existing data is retained; use the normal updater or request another attempt.");
        }
        report(context);
        Runnable listener = resultListener.get();
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener);
    }

    private void report(Context context) {
        // goAsync keeps the broadcast active while the report runs on its own thread; finish in
        // finally ends it whether or not the report throws.
        PendingResult pending = goAsync();
        new Thread(() -> {
            try { BackOfficeSyncManager.reportRemoteInstall(context); }
            catch (Exception ignored) { }
            finally { pending.finish(); }
        }, "Megal-UpdateReceipt").start();
    }

    /**
     * NEW_TASK is needed to start an activity from a receiver context; if starting fails, a status
     * asks staff to reopen the app by hand.
     */
    private static void reopen(Context context) {
        try {
            context.startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (Exception error) {
            RemoteUpdateState.status(context, "RESTART_REQUIRED",
                    "Updated. Reopen Megal EPOS to resume its connection.");
        }
    }
}
