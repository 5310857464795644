/*
 * Two stateless checks used before a terminal refund outcome is accepted. Each returns nothing and
 * throws on the first failed rule. validateIdentity ties a stored refund to the session and intent
 * read back from Dojo. validateReceipt decides whether a manager may record the refund manually
 * from a receipt.
 */
package com.dratebex;

/** Pure validation rules for refund correlation and recovered Dojo states. */
public final class DojoRefundRecovery {
    private DojoRefundRecovery() {}

    /**
     * Every condition must hold: method TERMINAL, non-empty stored ids equal to the session's,
     * session type MatchedRefund, and matching intent id, currency, total and amount. The baseline
     * must also leave room for the amount; with total 5000 and amount 2000, baseline may be 0 to
     * 3000.
     */
    public static void validateIdentity(String method, String storedSessionId, String storedTerminalId,
            long baseline, String storedIntentId, String storedCurrency, long storedTotalMinor,
            long expectedAmountMinor, DojoPaymentsClient.TerminalSession session,
            DojoPaymentsClient.PaymentIntent intent) {
        if (!"TERMINAL".equals(method) || storedSessionId.isEmpty() || storedTerminalId.isEmpty()
                || !storedSessionId.equals(session.id) || !storedTerminalId.equals(session.terminalId)
                || !"MatchedRefund".equals(session.type) || !storedIntentId.equals(session.intentId)
                || !storedIntentId.equals(intent.id) || !storedCurrency.equalsIgnoreCase(session.currency)
                || !storedCurrency.equalsIgnoreCase(intent.currency) || session.amountMinor != expectedAmountMinor
                || intent.totalMinor != storedTotalMinor || baseline < 0 || expectedAmountMinor <= 0
                || baseline > storedTotalMinor - expectedAmountMinor) {
            throw new IllegalStateException("Saved refund and Dojo result do not match. Leave pending for review.");
        }
    }

    /**
     * The reference must be 3 to 120 characters after trimming, and no control characters may
     * appear anywhere, including in trimmed whitespace. Manual recording is allowed only when the
     * session is Expired and the intent is still Captured with refunded equal to baseline, so Dojo
     * shows no refund applied. Input errors throw IllegalArgumentException; provider-state
     * mismatches throw IllegalStateException.
     */
    public static void validateReceipt(boolean manager, String reference, long receiptDueMinor,
            long expectedDueMinor, long baseline, DojoPaymentsClient.TerminalSession session,
            DojoPaymentsClient.PaymentIntent intent) {
        if (!manager || reference == null || reference.trim().length() < 3 || reference.trim().length() > 120
                || reference.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("A manager and a valid successful refund receipt reference are required.");
        }
        if (receiptDueMinor != expectedDueMinor) {
            throw new IllegalArgumentException("The receipt refund amount must match this refund, including any refunded gratuity.");
        }
        if (!"Expired".equalsIgnoreCase(session.status) || baseline < 0
                || intent.refundedMinor != baseline || !"Captured".equalsIgnoreCase(intent.status)) {
            throw new IllegalStateException("Dojo has a different or active result. Check refund result instead of recording it manually.");
        }
    }
}
