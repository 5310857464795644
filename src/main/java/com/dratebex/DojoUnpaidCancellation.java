/*
 * Releases an unpaid Dojo attempt. The session and intent are read, the intent is checked against
 * the bill, and DojoPaymentStatePolicy must allow release. Cancellation is requested only while
 * the intent is Created, then a re-read must show Canceled.
 */
package com.dratebex;

/** Cancels an unpaid Dojo intent only after checking bill identity and the session state. */
public final class DojoUnpaidCancellation {
    public interface Gateway {
        DojoPaymentsClient.TerminalSession getSession(String id) throws Exception;
        DojoPaymentsClient.PaymentIntent getIntent(String id) throws Exception;
        void cancelIntent(String id) throws Exception;
    }

    private DojoUnpaidCancellation() {}

    public static void release(Gateway api, String sessionId, String intentId, String expectedReference,
            long expectedAmountMinor, String expectedCurrency) throws Exception {
        DojoPaymentsClient.TerminalSession session = api.getSession(sessionId);
        DojoPaymentsClient.PaymentIntent intent = api.getIntent(intentId);
        verify(intent, intentId, expectedReference, expectedAmountMinor, expectedCurrency);
        // The session read back must carry the requested id; its status and the intent's are
        // judged together by the policy.
        if (!sessionId.equals(session.id) || !DojoPaymentStatePolicy.canReleaseUnpaid(session.status, intent.status)) {
            throw new Exception("Dojo has not confirmed an expired, unpaid attempt. Keep it pending and check again.");
        }
        // Other releasable intent statuses skip the cancel call but must still read back as
        // Canceled below.
        if ("Created".equalsIgnoreCase(intent.status)) api.cancelIntent(intentId);
        // Success is decided by this fresh read, not by the cancel call returning.
        DojoPaymentsClient.PaymentIntent canceled = api.getIntent(intentId);
        verify(canceled, intentId, expectedReference, expectedAmountMinor, expectedCurrency);
        if (!"Canceled".equalsIgnoreCase(canceled.status)) {
            throw new Exception("Dojo cancellation is not confirmed. Keep this payment pending and check again.");
        }
    }

    /**
     * Throws a plain Exception unless id, reference, minor amount and currency (case-insensitive)
     * all match the pending bill.
     */
    private static void verify(DojoPaymentsClient.PaymentIntent intent, String intentId, String reference,
            long amountMinor, String currency) throws Exception {
        if (!intentId.equals(intent.id) || !reference.equals(intent.reference)
                || amountMinor != intent.amountMinor || !currency.equalsIgnoreCase(intent.currency)) {
            throw new Exception("The Dojo payment does not match the pending bill. Manager review is required.");
        }
    }
}
