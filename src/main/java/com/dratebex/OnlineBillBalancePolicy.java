/*
 * Decides whether an online bill needs a refund by comparing its amounts rounded to whole pence.
 */
package com.dratebex;

/** Money invariants checked for an online bill. */
public final class OnlineBillBalancePolicy {
    private OnlineBillBalancePolicy() {
    }

    public static boolean requiresRefund(double total, double paid,
                                         double online, double cash) {
        long totalPence = Math.round(total * 100);
        long paidPence = Math.round(paid * 100);
        long onlinePence = Math.round(online * 100);
        long cashPence = Math.round(cash * 100);
        long overpaid = paidPence - totalPence;
        // Refund when the online payment exceeds the total or the overpayment exceeds the cash
        // taken; e.g. total 10.00, paid 12.00, cash 1.00 gives 200 > 100, so true, while cash 5.00
        // gives false.
        return onlinePence > totalPence || overpaid > Math.max(0L, cashPence);
    }
}
