/*
 * Drives one matched card refund through a saved state machine, one call to step at a time, so
 * that a retried step does not create a second refund session. Each step loads State from the
 * Store and checks the original intent from the Gateway. In phase NEW it records the refunded
 * total and the earlier session ids, saves REQUESTED before creating the session, and then stores
 * the new session id. If that id was lost, it takes the single session not in the saved list.
 * Later steps read the session and the intent again and map them to SUCCESSFUL, FAILED, EXPIRED,
 * SIGNATURE or WAIT.
 */
package com.dratebex;

import java.util.ArrayList;
import java.util.List;

public final class DojoMatchedRefund {
    private DojoMatchedRefund(){}

    /**
     * Saved progress of one refund: phase moves from NEW to REQUESTED and then to SUCCESSFUL,
     * FAILED, REJECTED or EXPIRED.
     */
    public static class State {
        public String phase = "NEW";
        public String sessionId = "";
        /**
         * Comma-joined ids of the sessions the intent already had before this refund was created,
         * used to find the one new session after a lost response.
         */
        public String previous = "";
        public String terminal = "";
        public String result = "";
        public String notification = "";
        /**
         * Provider refunded total at the time the refund was requested; -1 until the NEW step
         * records it.
         */
        public long baseline = -1L;
    }

    public interface Store {
        State load() throws Exception;
        void save(State state) throws Exception;
    }

    /**
     * intent returns the original payment, create starts the matched refund session and session
     * reads one session by id.
     */
    public interface Gateway {
        DojoPaymentsClient.PaymentIntent intent() throws Exception;
        DojoPaymentsClient.TerminalSession create() throws Exception;
        DojoPaymentsClient.TerminalSession session(String id) throws Exception;
    }

    /**
     * Synchronized on the class so no two steps interleave their load and save. Returns
     * SUCCESSFUL, FAILED, EXPIRED, SIGNATURE or WAIT, or throws when provider data does not fit,
     * leaving the state as last saved.
     */
    public static synchronized String step(Store store, Gateway api, String paymentId,
                                           String currency, long totalMinor, long amountMinor)
            throws Exception {
        State state = store.load();
        DojoPaymentsClient.PaymentIntent intent = api.intent();
        // Nothing is saved unless the intent is this payment, in this currency and total, has a
        // refunded amount from 0 to the total, and is Captured or Refunded.
        if (!paymentId.equals(intent.id) || !currency.equalsIgnoreCase(intent.currency)
                || intent.totalMinor != totalMinor || intent.refundedMinor < 0
                || intent.refundedMinor > totalMinor
                || (!"Captured".equalsIgnoreCase(intent.status)
                && !"Refunded".equalsIgnoreCase(intent.status))) {
            throw new IllegalStateException("Original Dojo payment does not match. Keep refund pending for review.");
        }
        // A failure stays final only while the provider total still equals the baseline; if it
        // moved, money may have been returned, so the step throws.
        if ("REJECTED".equals(state.phase) || "FAILED".equals(state.phase)) {
            if (intent.refundedMinor != state.baseline) {
                throw new IllegalStateException("Rejected refund conflicts with provider totals.");
            }
            return "FAILED";
        }

        if ("NEW".equals(state.phase)) {
            // Example: total 5000 with 1500 refunded allows 1 to 3500; 0 or 3501 is refused before
            // any state is saved.
            if (amountMinor <= 0 || amountMinor > totalMinor - intent.refundedMinor) {
                throw new IllegalArgumentException("Refund exceeds the remaining card payment.");
            }
            state.baseline = intent.refundedMinor;
            StringBuilder previous = new StringBuilder();
            for (DojoPaymentsClient.TerminalSession session : intent.sessions) {
                if (previous.length() > 0) previous.append(',');
                previous.append(session.id);
            }
            state.previous = previous.toString();
            // REQUESTED is saved before the create call, so a crash after it leads to the recovery
            // branch instead of another create.
            state.phase = "REQUESTED";
            store.save(state);
            DojoPaymentsClient.TerminalSession created;
            try {
                created = api.create();
            } catch (DojoRequestException failure) {
                // Only a definite rejection marks the refund REJECTED; any other failure leaves
                // REQUESTED with no session id for the next step to recover.
                if (failure.definitelyRejected()) {
                    state.phase = "REJECTED";
                    store.save(state);
                }
                throw failure;
            }
            verifySession(created, state, paymentId, currency, amountMinor);
            state.sessionId = created.id;
            store.save(state);
        } else if (state.sessionId.isEmpty()) {
            List<DojoPaymentsClient.TerminalSession> candidates = new ArrayList<>();
            for (DojoPaymentsClient.TerminalSession session : intent.sessions) {
                // Wrapping both sides in commas makes the match exact, so id ab is not found
                // inside abc.
                if (!("," + state.previous + ",").contains("," + session.id + ","))
                    candidates.add(session);
            }
            // No new session, or several, cannot be tied to this refund, so the step stops rather
            // than guess or create again.
            if (candidates.size() != 1) {
                throw new IllegalStateException("Refund creation result is unknown. Keep pending; no refund request was repeated.");
            }
            DojoPaymentsClient.TerminalSession recovered = api.session(candidates.get(0).id);
            verifySession(recovered, state, paymentId, currency, amountMinor);
            state.sessionId = recovered.id;
            store.save(state);
        }

        // Each step past creation reads the session again and checks it still describes this
        // refund before using its status.
        DojoPaymentsClient.TerminalSession matchedRefund = api.session(state.sessionId);
        verifySession(matchedRefund, state, paymentId, currency, amountMinor);
        state.result = matchedRefund.status;
        state.notification = matchedRefund.notification;
        store.save(state);
        // The intent is read after the session so its refunded total is at least as current as the
        // session status.
        intent = api.intent();
        if (!paymentId.equals(intent.id) || !currency.equalsIgnoreCase(intent.currency)
                || intent.totalMinor != totalMinor) {
            throw new IllegalStateException("Dojo payment identity changed; keep pending.");
        }
        // addExact throws on overflow instead of wrapping to a negative expected total.
        long expectedRefunded = Math.addExact(state.baseline, amountMinor);
        if (intent.refundedMinor > expectedRefunded) {
            throw new IllegalStateException("Another refund changed the provider total. Manager review required.");
        }
        // Example: baseline 1500 and amount 2000 expect 3500; a Captured session while the intent
        // still shows 1500 returns WAIT.
        if ("Captured".equalsIgnoreCase(matchedRefund.status)) {
            if (intent.refundedMinor != expectedRefunded || (!"Captured".equalsIgnoreCase(intent.status)
                    && !"Refunded".equalsIgnoreCase(intent.status))) return "WAIT";
            state.phase = "SUCCESSFUL";
            store.save(state);
            return "SUCCESSFUL";
        }
        if ("Declined".equalsIgnoreCase(matchedRefund.status)
                || "Canceled".equalsIgnoreCase(matchedRefund.status)) {
            if (intent.refundedMinor != state.baseline) {
                throw new IllegalStateException("Refund outcome conflicts with provider totals. Keep pending.");
            }
            state.phase = "FAILED";
            store.save(state);
            return "FAILED";
        }
        // The phase is not changed, so the next step reads the session again.
        if ("SignatureVerificationRequired".equalsIgnoreCase(matchedRefund.status)) {
            return "SIGNATURE";
        }
        if ("Expired".equalsIgnoreCase(matchedRefund.status)) {
            // Expiry is accepted only when a baseline was recorded, no money has moved and the
            // intent is still Captured.
            if (state.baseline < 0 || intent.refundedMinor != state.baseline
                    || !"Captured".equalsIgnoreCase(intent.status)) {
                throw new IllegalStateException("Dojo refund expired, but its money movement is unconfirmed. Keep pending for review.");
            }
            state.phase = "EXPIRED";
            store.save(state);
            return "EXPIRED";
        }
        // Other statuses wait, with the latest result and notification already saved.
        return "WAIT";
    }

    /**
     * Throws unless the session has an id, runs on the terminal stored in state, is a
     * MatchedRefund of this payment, and has exactly this amount and currency.
     */
    private static void verifySession(DojoPaymentsClient.TerminalSession session, State state,
                                      String paymentId, String currency, long amountMinor) {
        if (session.id.isEmpty() || !state.terminal.equals(session.terminalId)
                || !"MatchedRefund".equals(session.type)
                || !paymentId.equals(session.intentId)
                || amountMinor != session.amountMinor
                || !currency.equalsIgnoreCase(session.currency)) {
            throw new IllegalStateException("Dojo refund session does not match this operation. Keep pending.");
        }
    }
}
