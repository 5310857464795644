/*
 * Turns a sale's terminal session status and payment intent status into the next action, after
 * trimming and upper-casing both with null read as empty. canReleaseUnpaid allows releasing only
 * when the session expired and the intent is Created or Canceled.
 */
package com.dratebex;

import java.util.Locale;

/** Maps Dojo session and intent statuses to the next action. */
public final class DojoPaymentStatePolicy {
    private DojoPaymentStatePolicy(){}

    public enum Action { WAIT, VERIFY_SIGNATURE, COMPLETE, FAILED, REVIEW }

    public static boolean canReleaseUnpaid(String sessionStatus, String intentStatus) {
        String intent = normalize(intentStatus);
        return "EXPIRED".equals(normalize(sessionStatus))
                && ("CREATED".equals(intent) || "CANCELED".equals(intent));
    }

    /**
     * A captured intent outranks a declined or canceled session and goes to REVIEW; a signature
     * request on a captured intent just waits.
     */
    public static Action action(String sessionStatus, String intentStatus) {
        String session = normalize(sessionStatus);
        boolean captured = "CAPTURED".equals(normalize(intentStatus));
        if ("CAPTURED".equals(session) && captured) return Action.COMPLETE;
        // Expired always needs review, whatever the intent status.
        if ("EXPIRED".equals(session)) return Action.REVIEW;
        if ("CANCELED".equals(session) || "DECLINED".equals(session)) {
            return captured ? Action.REVIEW : Action.FAILED;
        }
        if ("SIGNATUREVERIFICATIONREQUIRED".equals(session))
            return captured ? Action.WAIT : Action.VERIFY_SIGNATURE;
        return Action.WAIT;
    }

    private static String normalize(String value) {
        // A fixed locale keeps upper-casing the same under any default locale.
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }
}
