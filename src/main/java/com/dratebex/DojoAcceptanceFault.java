/*
 * Injects one-shot test faults into sandbox card payments: holding one session's signature polls
 * for four minutes, or failing the reply after a payment intent is created. Each fault is armed by
 * a boolean in a private preferences file and fires only after that flag is cleared with commit.
 * The held-session fields are static and shared by all callers under the class lock, which the
 * synchronized methods also take.
 */
package com.dratebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dratebex.model.Models;

import java.io.IOException;

/** Single-use sandbox-only faults used to test real Dojo ambiguity without blocking normal trading. */
public final class DojoAcceptanceFault {
    /**
     * 240,000 ms, measured on elapsedRealtime, so wall-clock changes do not shorten or extend the
     * hold.
     */
    private static final long HOLD_MILLIS = 240_000L;
    private static long holdUntil;
    private static String heldSignatureSession = "";

    private DojoAcceptanceFault() {}

    /** Holds the signature polls of one sandbox session for a limited time, once per set flag. */
    public static boolean holdSignature(Context context, Models.CardPaymentSettings settings,
            String session) {
        synchronized (DojoAcceptanceFault.class) {
            if (!"SANDBOX".equalsIgnoreCase(settings.dojoEnvironment)
                    || settings.dojoApiKey == null || !settings.dojoApiKey.startsWith("sk_sandbox_")
                    || session == null || !session.startsWith("ts_sandbox_")) return false;
            SharedPreferences test = context.getSharedPreferences("dojo_acceptance_test", Context.MODE_PRIVATE);
            if (!test.getBoolean("hold_next_signature_poll", false)) return false;
            // commit writes synchronously and reports success; returning false on failure means
            // the fault fires only once the flag is durably cleared.
            if (!test.edit().putBoolean("hold_next_signature_poll", false).commit()) return false;
            heldSignatureSession = session;
            holdUntil = SystemClock.elapsedRealtime() + HOLD_MILLIS;
            return true;
        }
    }

    public static synchronized boolean signaturePollHeld(String session) {
        // The isEmpty guard stops an empty session from matching the released state.
        return !heldSignatureSession.isEmpty() && heldSignatureSession.equals(session)
                && SystemClock.elapsedRealtime() < holdUntil;
    }

    public static synchronized void releaseSignature(String session) {
        // Only the held session can release the hold; a call for any other session leaves it
        // running.
        if (heldSignatureSession.equals(session)) {
            heldSignatureSession = "";
            holdUntil = 0L;
        }
    }

    public static synchronized void afterIntentCreated(Context context,
            Models.CardPaymentSettings settings, DojoPaymentsClient.PaymentIntent intent)
            throws IOException {
        if (!"SANDBOX".equalsIgnoreCase(settings.dojoEnvironment)
                || !settings.dojoApiKey.startsWith("sk_sandbox_")
                || intent == null || !intent.id.startsWith("pi_sandbox_")) return;
        SharedPreferences test = context.getSharedPreferences("dojo_acceptance_test", Context.MODE_PRIVATE);
        if (!test.getBoolean("drop_next_intent_reply", false)) return;
        if (!test.edit().putBoolean("drop_next_intent_reply", false).commit())
            throw new IOException("Sandbox test could not clear its one-use flag. Keep payment pending.");
        // Both paths throw IOException, so callers treat the reply as lost; the message differs
        // only when clearing the flag failed.
        throw new IOException("Sandbox test: payment creation reply interrupted.");
    }
}
