/*
 * Runs one refund against a Dojo payment intent as steps that can be resumed. Each call reloads
 * the stored record and reads the intent. The first run fixes a baseline of already-refunded minor
 * units, then the refund is requested with the record's key. Success is marked only when a second
 * read shows the refunded total at baseline plus amount. The record is saved after each change, so
 * a rerun after a failure resumes from the stored status and baseline. Because run is static
 * synchronized, calls in one JVM never overlap.
 */
package com.dratebex;

/** Runs one Dojo refund operation at a time, checking provider totals before and after the refund. */
public final class DojoRefundOperation {
    /**
     * Stored state of one refund; the caller's key must equal the stored key, and it is the key
     * passed to every refund request.
     */
    public static final class Record {
        public int id;
        public String key = "";
        public String refundId = "";
        /** PENDING, REQUESTED, or SUCCESSFUL. */
        public String status = "PENDING";
        /** Provider refund total at first observation, including external refunds. */
        public long baseline = -1L;
    }

    public interface Store { Record load(int id) throws Exception; void save(Record record) throws Exception; }
    public interface Gateway { DojoPaymentsClient.PaymentIntent get() throws Exception; String refund(long amount, String key) throws Exception; }

    private DojoRefundOperation() {}

    public static synchronized Record run(Record requested, Store store, Gateway api, String intentId,
            String currency, long totalMinor, long amountMinor) throws Exception {
        // The stored record, not the caller's copy, drives the run; the caller's copy only
        // supplies the id and the key to compare.
        Record operation = store.load(requested.id);
        if (operation == null || !operation.key.equals(requested.key)) {
            throw new IllegalStateException("Refund operation changed. Reopen the original refund bill.");
        }
        if (amountMinor <= 0 || operation.key.isEmpty()) throw new IllegalArgumentException("Invalid Dojo refund operation.");

        DojoPaymentsClient.PaymentIntent intent = api.get();
        verify(intent, intentId, currency, totalMinor);
        // A baseline of -1 means none has been captured yet. Later runs reuse the saved value, so
        // a refund this operation already applied is not mistaken for an external one.
        if (operation.baseline < 0) {
            // Example: total 10000, provider already refunded 3000, so at most 7000 may be
            // refunded; an amount of 8000 is rejected before any baseline is saved.
            if (amountMinor > totalMinor - intent.refundedMinor) {
                throw new IllegalArgumentException("Refund exceeds the provider's remaining balance.");
            }
            operation.baseline = intent.refundedMinor;
            store.save(operation);
        }
        // addExact throws ArithmeticException on overflow. Example: baseline 3000 plus amount 5000
        // gives an expected total of 8000; a provider total above 8000 means other refunds arrived
        // since the baseline.
        long expected = Math.addExact(operation.baseline, amountMinor);
        if (expected > totalMinor || intent.refundedMinor > expected) {
            throw new IllegalStateException("Provider refunds differ from this operation. Keep pending for review.");
        }

        // A SUCCESSFUL record skips the refund call and only re-reads and rechecks the provider
        // totals.
        if (!"SUCCESSFUL".equals(operation.status)) {
            // REQUESTED is saved before the call, so an interruption leaves a record showing a
            // request may have been sent; a rerun calls refund again with the same key.
            operation.status = "REQUESTED";
            store.save(operation);
            String returnedId = api.refund(amountMinor, operation.key);
            if (returnedId == null || returnedId.trim().isEmpty()) {
                throw new IllegalStateException("Dojo did not return a refund reference. Keep pending for review.");
            }
            // A reference saved by an earlier attempt must match the new one; a first attempt has
            // an empty refundId and accepts any non-blank reference.
            if (!operation.refundId.isEmpty() && !operation.refundId.equals(returnedId)) {
                throw new IllegalStateException("Dojo refund reference changed. Keep pending for review.");
            }
            operation.refundId = returnedId;
            store.save(operation);
        }

        intent = api.get();
        verify(intent, intentId, currency, totalMinor);
        // A full refund must leave the intent Refunded, a partial one Captured. Example: total
        // 10000, expected 10000 gives Refunded; expected 8000 gives Captured.
        String expectedStatus = expected == totalMinor ? "Refunded" : "Captured";
        if (intent.refundedMinor != expected || !expectedStatus.equalsIgnoreCase(intent.status)) {
            throw new IllegalStateException("Dojo refund is not yet confirmed. Keep the refund pending and check again.");
        }
        operation.status = "SUCCESSFUL";
        store.save(operation);
        return operation;
    }

    /**
     * Throws if the intent's id, currency or total differ, if its refunded amount lies outside 0
     * to total, or if its status is neither Captured nor Refunded (case-insensitive).
     */
    private static void verify(DojoPaymentsClient.PaymentIntent intent, String intentId, String currency,
            long totalMinor) {
        if (!intentId.equals(intent.id) || !currency.equalsIgnoreCase(intent.currency)
                || intent.totalMinor != totalMinor || intent.refundedMinor < 0 || intent.refundedMinor > totalMinor
                || (!"Captured".equalsIgnoreCase(intent.status) && !"Refunded".equalsIgnoreCase(intent.status))) {
            throw new IllegalStateException("Original Dojo payment differs from the refund record. No new refund can be confirmed.");
        }
    }
}
