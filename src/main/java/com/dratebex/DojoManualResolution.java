/*
 * Lets a manager record a pending card payment as paid from a terminal receipt, returning the
 * extra amount taken above the sale in minor units.
 */
package com.dratebex;

import com.dratebex.model.Models;

/** Verifies identity, currency and receipt data before a pending payment is marked paid. */
public final class DojoManualResolution {
    private DojoManualResolution() {}

    public static long validate(boolean managerProof, String receiptReference, long terminalTotalMinor,
        Models.PendingCardPayment pending, DojoPaymentsClient.TerminalSession session,
        DojoPaymentsClient.PaymentIntent intent) {
        if (!managerProof || receiptReference == null || receiptReference.trim().length() < 3
            || receiptReference.trim().length() > 120)
            throw new IllegalArgumentException("A manager and the terminal receipt reference are required.");
        // The pending row must still be active and match the session, intent, reference, currency
        // (ignoring case) and amount; 12.34 rounds to 1234 minor units.
        if (!pending.active || !pending.clientTransactionId.equals(session.id)
            || !pending.checkoutId.equals(intent.id)
            || !pending.foreignTransactionId.equals(intent.reference)
            || !pending.currency.equalsIgnoreCase(intent.currency)
            || Math.round(pending.amount * 100) != intent.amountMinor)
            throw new IllegalArgumentException("Pending payment identity differs. Keep it pending for review.");
        // Manual entry is allowed only when the session has expired and the intent is still
        // Created; any other pair means the service holds its own result.
        if (!"Expired".equalsIgnoreCase(session.status) || !"Created".equalsIgnoreCase(intent.status))
            throw new IllegalArgumentException("Dojo has a different result. Recheck the pending payment instead of recording it manually.");
        if (terminalTotalMinor < intent.amountMinor)
            throw new IllegalArgumentException("The terminal receipt total cannot be less than the sale amount.");
        // A receipt total of 1500 against 1234 gives 266; subtractExact throws ArithmeticException
        // instead of wrapping on overflow.
        return Math.subtractExact(terminalTotalMinor, intent.amountMinor);
    }
}
