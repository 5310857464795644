/*
 * Moves one pending card payment through stored phases: NEW, INTENT_REQUESTED, INTENT_READY,
 * SESSION_REQUESTED, SESSION_READY, with INTENT_NOT_SENT, REJECTED and RETRYABLE written on
 * rejected calls. Before each create or start call, the next phase is saved by compare-and-save
 * against a copy of the prior state. A crash or concurrent change therefore leaves a phase saying
 * a request may be outstanding. run may create intents and start sessions. recover passes
 * allowStart false, so it never calls create or start and settles unknown outcomes with find, get
 * and the intent's session list. Both entry points are static synchronized.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes each Dojo stage and checks the stored state before every request.
 * An unknown creation or session result is resolved only via reads.
 */
public final class DojoSaleStart {
    public interface Store {
        Models.PendingCardPayment load() throws Exception;
        void save(Models.PendingCardPayment value) throws Exception;

        /** Stores {@code value} only if the stored copy still equals {@code expected}. */
        default boolean saveIfUnchanged(Models.PendingCardPayment expected, Models.PendingCardPayment value) throws Exception {
            // Compares only the fields sameDurableState checks, then saves; the load and the save
            // are two separate store calls.
            if (!sameDurableState(expected, load())) return false;
            save(value);
            return true;
        }
    }
    /**
     * find is used only when no checkoutId is stored, to locate an intent whose creation result is
     * unknown.
     */
    public interface Gateway {
        DojoPaymentsClient.PaymentIntent create(Models.PendingCardPayment request) throws Exception;
        DojoPaymentsClient.PaymentIntent find(Models.PendingCardPayment request) throws Exception;
        DojoPaymentsClient.PaymentIntent get(String intent) throws Exception;
        DojoPaymentsClient.TerminalSession start(String intent) throws Exception;
    }

    private DojoSaleStart() {}

    public static synchronized Models.PendingCardPayment run(Models.PendingCardPayment requested, Store store, Gateway api)
            throws Exception {
        return run(requested, store, api, true);
    }

    public static synchronized Models.PendingCardPayment recover(Models.PendingCardPayment requested, Store store, Gateway api)
            throws Exception {
        return run(requested, store, api, false);
    }

    /**
     * allowStart gates the two calls that can create new Dojo work: create in NEW, and start in
     * INTENT_READY or RETRYABLE.
     */
    private static Models.PendingCardPayment run(Models.PendingCardPayment requested, Store store, Gateway api,
            boolean allowStart) throws Exception {
        // Only identity fields of the requested payment are compared; its phase and ids are
        // ignored in favour of the stored copy.
        Models.PendingCardPayment pending = store.load();
        if (pending == null || !pending.active || !sameIdentity(pending, requested)) {
            throw new IllegalStateException("Dojo request changed. Refresh the pending payment before continuing.");
        }
        // INTENT_NOT_SENT blocks both run and recover; the phase check below also rejects REJECTED
        // and any other unlisted phase.
        if ("INTENT_NOT_SENT".equals(pending.dojoPhase)) {
            throw new IllegalStateException("This Dojo request was not sent. Choose Retry or Cancel before continuing.");
        }
        if (!"NEW".equals(pending.dojoPhase) && !"INTENT_REQUESTED".equals(pending.dojoPhase)
                && !"INTENT_READY".equals(pending.dojoPhase)
                && !"SESSION_REQUESTED".equals(pending.dojoPhase)
                && !"SESSION_READY".equals(pending.dojoPhase)
                && !"RETRYABLE".equals(pending.dojoPhase)) {
            throw new IllegalStateException("Dojo request stage is unknown. Keep pending for review.");
        }

        DojoPaymentsClient.PaymentIntent intent;
        // In NEW, recover skips creation and falls through to find, or to get if a checkoutId is
        // already stored.
        if (allowStart && "NEW".equals(pending.dojoPhase)) {
            Models.PendingCardPayment beforeSave = copy(pending);
            // INTENT_REQUESTED is stored before create, so an interrupted call is later resolved
            // by find rather than by a second create.
            pending.dojoPhase = "INTENT_REQUESTED";
            persist(store, beforeSave, pending);
            try {
                intent = api.create(pending);
            } catch (DojoRequestException e) {
                // A not-sent failure keeps the payment active as INTENT_NOT_SENT for Retry or
                // Cancel. Other definite rejections make it inactive and REJECTED. Any other
                // failure, such as a timeout or 5xx, leaves INTENT_REQUESTED and is rethrown.
                if (e.definitelyRejected()) {
                    Models.PendingCardPayment beforeReject = copy(pending);
                    if (e.definitelyNotDispatched()) pending.dojoPhase = "INTENT_NOT_SENT";
                    else {
                        pending.active = false;
                        pending.dojoPhase = "REJECTED";
                    }
                    persist(store, beforeReject, pending);
                }
                throw e;
            }
            // The intent's reference, amount and currency are checked before its id is stored as
            // checkoutId.
            verify(pending, intent);
            beforeSave = copy(pending);
            pending.checkoutId = intent.id;
            pending.dojoPhase = "INTENT_READY";
            persist(store, beforeSave, pending);
        } else if (pending.checkoutId.isEmpty()) {
            intent = api.find(pending);
            if (intent == null) {
                throw new IllegalStateException("Dojo creation result is still unknown. Keep this payment pending and check again; do not start another payment.");
            }
            verify(pending, intent);
            Models.PendingCardPayment beforeSave = copy(pending);
            pending.checkoutId = intent.id;
            // Only early phases advance; later phases keep their stage and just gain the recovered
            // checkoutId.
            if ("NEW".equals(pending.dojoPhase) || "INTENT_REQUESTED".equals(pending.dojoPhase)) {
                pending.dojoPhase = "INTENT_READY";
            }
            persist(store, beforeSave, pending);
        } else {
            intent = api.get(pending.checkoutId);
            verify(pending, intent);
        }
        // Confirms the store still matches after the gateway reads, before any session decision.
        requireCurrent(store, pending);
        // A known session id outside RETRYABLE means the session stage is settled, so the payment
        // is returned unchanged.
        if (!pending.clientTransactionId.isEmpty() && !"RETRYABLE".equals(pending.dojoPhase)) return pending;

        // A new session needs the intent still Created and every earlier session Declined or
        // Canceled. Their ids are kept so a later read can tell the new session apart. With
        // allowStart false, these phases go on to the session scan below.
        if (("INTENT_READY".equals(pending.dojoPhase) || "RETRYABLE".equals(pending.dojoPhase)) && allowStart) {
            if (!"Created".equalsIgnoreCase(intent.status)) {
                throw new IllegalStateException("Dojo intent is no longer unpaid. Keep pending for review; no new payment was requested.");
            }
            StringBuilder previous = new StringBuilder();
            for (DojoPaymentsClient.TerminalSession old : intent.sessions) {
                if (!"Declined".equalsIgnoreCase(old.status) && !"Canceled".equalsIgnoreCase(old.status)) {
                    throw new IllegalStateException("An earlier Dojo session is unresolved. Check it before retrying.");
                }
                if (previous.length() > 0) previous.append(',');
                previous.append(old.id);
            }
            Models.PendingCardPayment beforeSave = copy(pending);
            pending.dojoPreviousSessions = previous.toString();
            // Clears a session id left by a RETRYABLE attempt, so the early return above cannot
            // fire while the start outcome is unknown.
            pending.clientTransactionId = "";
            pending.dojoPhase = "SESSION_REQUESTED";
            persist(store, beforeSave, pending);
            requireCurrent(store, pending);

            DojoPaymentsClient.TerminalSession session;
            try {
                session = api.start(pending.checkoutId);
            } catch (DojoRequestException e) {
                if (e.definitelyRejected()) {
                    Models.PendingCardPayment beforeReject = copy(pending);
                    // A definitely rejected start leaves the payment inactive and RETRYABLE, which
                    // DojoStartFailurePolicy reads when offering a retry. Other failures leave
                    // SESSION_REQUESTED for recovery.
                    pending.active = false;
                    pending.dojoPhase = "RETRYABLE";
                    persist(store, beforeReject, pending);
                }
                throw e;
            }
            // The returned session must be non-empty and on the terminal stored for this payment.
            if (session.id.isEmpty() || !pending.dojoTerminal.equals(session.terminalId)) {
                throw new IllegalStateException("Dojo returned an invalid session; keep pending for review.");
            }
            beforeSave = copy(pending);
            pending.clientTransactionId = session.id;
            pending.dojoPhase = "SESSION_READY";
            persist(store, beforeSave, pending);
            return pending;
        }

        // Resolves a session by reading only. Sessions not listed as previous must be on this
        // terminal, and exactly one may remain; zero means the outcome is still unknown, two or
        // more is ambiguous.
        List<DojoPaymentsClient.TerminalSession> newSessions = new ArrayList<>();
        // Commas around the list and each id make matching exact. Example: previous "s1,s2"
        // becomes ",s1,s2,", which contains ",s2," but not ",s,".
        final String previousSessions = "," + pending.dojoPreviousSessions + ",";
        for (DojoPaymentsClient.TerminalSession session : intent.sessions) {
            if (previousSessions.contains("," + session.id + ",")) continue;
            if (!pending.dojoTerminal.equals(session.terminalId)) {
                throw new IllegalStateException("Dojo session terminal differs; keep pending for review.");
            }
            newSessions.add(session);
        }
        if (newSessions.size() != 1) {
            throw new IllegalStateException("Dojo terminal request is unresolved. Keep pending and check again; no request was repeated.");
        }
        Models.PendingCardPayment beforeSave = copy(pending);
        pending.clientTransactionId = newSessions.get(0).id;
        pending.dojoPhase = "SESSION_READY";
        persist(store, beforeSave, pending);
        return pending;
    }

    /**
     * Turns a failed compare-and-save into an exception, so no gateway call follows a lost update.
     */
    private static void persist(Store store, Models.PendingCardPayment expected, Models.PendingCardPayment value)
            throws Exception {
        if (!store.saveIfUnchanged(expected, value)) {
            throw new IllegalStateException("Dojo request changed. No further payment request was sent.");
        }
    }

    private static void requireCurrent(Store store, Models.PendingCardPayment expected) throws Exception {
        if (!sameDurableState(expected, store.load())) {
            throw new IllegalStateException("Dojo request changed. No further payment request was sent.");
        }
    }

    /**
     * Identity plus active, phase, checkoutId, clientTransactionId and previous sessions; a null
     * text field equals an empty one.
     */
    public static boolean sameDurableState(Models.PendingCardPayment a, Models.PendingCardPayment b) {
        return sameIdentity(a, b) && a.active == b.active && text(a.dojoPhase).equals(text(b.dojoPhase))
                && text(a.checkoutId).equals(text(b.checkoutId))
                && text(a.clientTransactionId).equals(text(b.clientTransactionId))
                && text(a.dojoPreviousSessions).equals(text(b.dojoPreviousSessions));
    }

    /**
     * Amounts are compared as rounded minor units, so 12.34 and 12.3400001 both give 1234.
     * Non-finite amounts or an empty foreignTransactionId on the expected side never match.
     */
    private static boolean sameIdentity(Models.PendingCardPayment expected, Models.PendingCardPayment actual) {
        return expected != null && actual != null && expected.billId == actual.billId && expected.billNo == actual.billNo
                && !text(expected.foreignTransactionId).isEmpty()
                && text(expected.foreignTransactionId).equals(text(actual.foreignTransactionId))
                && text(expected.provider).equalsIgnoreCase(text(actual.provider))
                && Double.isFinite(expected.amount) && Double.isFinite(actual.amount)
                && Math.round(expected.amount * 100.0) == Math.round(actual.amount * 100.0)
                && text(expected.currency).equalsIgnoreCase(text(actual.currency))
                && text(expected.dojoAccount).equals(text(actual.dojoAccount))
                && text(expected.dojoTerminal).equals(text(actual.dojoTerminal))
                && text(expected.dojoEnvironment).equals(text(actual.dojoEnvironment))
                && expected.dojoCloseTestBill == actual.dojoCloseTestBill
                && text(expected.createdAt).equals(text(actual.createdAt));
    }

    /**
     * Snapshot used as the expected value in compare-and-save; it copies every field that
     * sameIdentity and sameDurableState compare.
     */
    private static Models.PendingCardPayment copy(Models.PendingCardPayment source) {
        Models.PendingCardPayment copy = new Models.PendingCardPayment();
        copy.active = source.active;
        copy.billId = source.billId;
        copy.billNo = source.billNo;
        copy.amount = source.amount;
        copy.currency = source.currency;
        copy.provider = source.provider;
        copy.foreignTransactionId = source.foreignTransactionId;
        copy.checkoutId = source.checkoutId;
        copy.clientTransactionId = source.clientTransactionId;
        copy.createdAt = source.createdAt;
        copy.dojoPhase = source.dojoPhase;
        copy.dojoAccount = source.dojoAccount;
        copy.dojoTerminal = source.dojoTerminal;
        copy.dojoPreviousSessions = source.dojoPreviousSessions;
        copy.dojoEnvironment = source.dojoEnvironment;
        copy.dojoCloseTestBill = source.dojoCloseTestBill;
        return copy;
    }

    private static String text(String value) { return value == null ? "" : value; }

    /**
     * checkoutId is compared only once stored; before that, any non-empty intent id is accepted.
     * The intent reference must equal foreignTransactionId.
     */
    private static void verify(Models.PendingCardPayment expected, DojoPaymentsClient.PaymentIntent actual) {
        if (actual == null || actual.id.isEmpty()
                || (!expected.checkoutId.isEmpty() && !expected.checkoutId.equals(actual.id))
                || !expected.foreignTransactionId.equals(actual.reference)
                || Math.round(expected.amount * 100.0) != actual.amountMinor
                || !expected.currency.equalsIgnoreCase(actual.currency)) {
            throw new IllegalStateException("Dojo payment identity/amount differs. Keep pending for review.");
        }
    }
}
