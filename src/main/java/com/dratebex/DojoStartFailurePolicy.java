/*
 * Decides how to handle a Dojo start failure that may arrive after the pending payment has moved
 * on, by comparing the payment the failed call was for with the one stored now.
 */
package com.dratebex;

import com.dratebex.model.Models;

/** Guards asynchronous Dojo failures from stale bills, amounts, accounts, and attempts. */
public final class DojoStartFailurePolicy {
    public enum Action { IGNORE, RETRY, REVIEW }

    private DojoStartFailurePolicy() {}

    /**
     * A different attempt is IGNORE; a still-active payment, including INTENT_NOT_SENT, is REVIEW.
     * An inactive RETRYABLE or REJECTED payment is RETRY only when the failure is a definitely
     * rejected DojoRequestException; everything else is IGNORE.
     */
    public static Action action(Models.PendingCardPayment requested, Models.PendingCardPayment current,
            Throwable failure) {
        if (!sameAttempt(requested, current)) {
            return Action.IGNORE;
        }
        if (current.active) {
            return Action.REVIEW;
        }
        boolean rejectedPhase = "RETRYABLE".equals(current.dojoPhase)
                || "REJECTED".equals(current.dojoPhase);
        return rejectedPhase && failure instanceof DojoRequestException
                && ((DojoRequestException) failure).definitelyRejected()
                ? Action.RETRY : Action.IGNORE;
    }

    /**
     * Looser than the identity check in DojoSaleStart: billNo, environment, createdAt and the test
     * flag are not compared. A positive billId and provider DOJO on both sides are required.
     */
    public static boolean sameAttempt(Models.PendingCardPayment requested, Models.PendingCardPayment current) {
        return requested != null && current != null
                && requested.billId > 0 && requested.billId == current.billId
                && "DOJO".equalsIgnoreCase(requested.provider)
                && "DOJO".equalsIgnoreCase(current.provider)
                && !text(requested.foreignTransactionId).isEmpty()
                && text(requested.foreignTransactionId).equals(text(current.foreignTransactionId))
                && Double.isFinite(requested.amount) && Double.isFinite(current.amount)
                && Math.round(requested.amount * 100.0) == Math.round(current.amount * 100.0)
                && text(requested.currency).equalsIgnoreCase(text(current.currency))
                && text(requested.dojoAccount).equals(text(current.dojoAccount))
                && text(requested.dojoTerminal).equals(text(current.dojoTerminal));
    }

    private static String text(String value) { return value == null ? "" : value; }
}
