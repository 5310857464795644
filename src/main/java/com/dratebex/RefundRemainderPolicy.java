package com.dratebex;

import com.dratebex.model.Models;

/** Keeps a paid remainder refundable when a sale line has no refundable quantity left. */
public final class RefundRemainderPolicy {
    private RefundRemainderPolicy() { }

    /** Converts a non-zero remaining paid balance into one refund row; returns whether it did. */
    public static boolean prepare(Models.RefundableSaleLine line, double netPaidTotal,
                                       double refundedTotal) {
        // Works in whole cents to avoid floating-point residue; paid 10.00 and refunded 7.50
        // leaves 250 cents, giving one unit at 2.50.
        long paidCents = Math.round(netPaidTotal * 100.0);
        long refundedCents = Math.round(refundedTotal * 100.0);
        long remaining = Math.max(0L, paidCents - refundedCents);
        // Quantity up to 0.004 counts as none left. With quantity left or nothing remaining, the
        // line is left unchanged.
        if (line.availableQty > 0.004 || remaining == 0L) return false;
        line.productId = -2;
        line.productName = line.productName + " (remaining refund)";
        line.availableQty = 1.0;
        line.unitPrice = remaining / 100.0;
        line.paidPerUnit = line.unitPrice;
        line.grossPerUnit = line.unitPrice;
        line.discountPerUnit = 0.0;
        line.discountCaption = "";
        line.modifiers.clear();
        return true;
    }
}
