/*
 * Decides whether a pending card payment can be released locally, with every check able to refuse
 * it. It must be an active DOJO payment with a positive bill and an amount of at least one minor
 * unit, and have a transaction id, account, terminal and three-letter currency. It must also have
 * no provider-assigned ids and be in a phase before the terminal stage.
 */
package com.dratebex;

import com.dratebex.model.Models;

/** Decides whether a pending Dojo card payment can be released before it reached a terminal. */
public final class DojoPreTerminalPolicy {
    private DojoPreTerminalPolicy() {}

    public static boolean canRelease(Models.PendingCardPayment payment) {
        if (payment == null || !payment.active) return false;
        if (!"DOJO".equalsIgnoreCase(payment.provider)) return false;
        // Example: amount 0.004 rounds to 0 minor units and is refused; 0.01 gives 1 and passes.
        if (payment.billId <= 0 || !Double.isFinite(payment.amount)
                || Math.round(payment.amount * 100) <= 0) return false;
        if (text(payment.foreignTransactionId).isEmpty()) return false;
        if (text(payment.dojoAccount).isEmpty() || text(payment.dojoTerminal).isEmpty())
            return false;
        if (!text(payment.currency).matches("[A-Za-z]{3}")) return false;
        // Any provider-assigned identifier blocks a local release.
        if (!text(payment.checkoutId).isEmpty() || !text(payment.clientTransactionId).isEmpty()
                || !text(payment.dojoPreviousSessions).isEmpty()) return false;
        // Any other phase, null included, keeps the payment pending.
        return "NEW".equals(payment.dojoPhase) || "INTENT_REQUESTED".equals(payment.dojoPhase)
                || "INTENT_NOT_SENT".equals(payment.dojoPhase);
    }

    /**
     * Null reads as empty and whitespace is trimmed, so blank fields count as missing.
     */
    private static String text(String value) { return value == null ? "" : value.trim(); }
}
