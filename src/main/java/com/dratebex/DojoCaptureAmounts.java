package com.dratebex;

import com.dratebex.model.Models;

/** Exact capture arithmetic and reference validation for dynamic gratuities. */
public final class DojoCaptureAmounts {
    private DojoCaptureAmounts() {}

    /** Returns the gratuity captured by Dojo; throws if amounts, currency or reference differ from the pending payment. */
    public static long verifiedTip(DojoPaymentsClient.PaymentIntent intent, Models.PendingCardPayment pending) {
        // The pending amount is in major units: 12.34 becomes 1234.
        long frozen = Math.round(pending.amount * 100);
        // Checks the reference, currency on all three amounts and a non-negative tip, and guards
        // against overflow before adding the tip.
        if (!intent.captured() || !pending.checkoutId.equals(intent.id)
            || !pending.foreignTransactionId.equals(intent.reference)
            || frozen <= 0
            || intent.amountMinor != frozen
            || !CurrencyProfile.sameSupportedCurrency(intent.currency, pending.currency)
            || intent.tipMinor < 0 || !CurrencyProfile.sameSupportedCurrency(intent.tipCurrency, pending.currency)
            || intent.tipMinor > Long.MAX_VALUE - frozen
            || intent.totalMinor != intent.tipMinor + frozen
            || !CurrencyProfile.sameSupportedCurrency(intent.totalCurrency, pending.currency))
            throw new IllegalArgumentException("Dojo captured amounts or reference do not match. Keep this payment pending for review; do not charge again.");
        // With a frozen amount of 1234 and a total of 1434, the gratuity is 200.
        return intent.tipMinor;
    }
}
