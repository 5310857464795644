package com.dratebex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums report figures per currency, for sales that keep the currency they were taken in. Codes go
 * through CurrencyProfile.normalize, so "gbp", a blank code and GBP all add to one GBP row.
 */
public final class HistoricalCurrencyAccumulator {
    private final Map<String, Totals> totals = new LinkedHashMap<>();
    private int transactionCount;

    public static final class Totals {
        public final String currencyCode;
        public final double subtotal;
        public final double tax;
        public final double total;

        private Totals(String currencyCode, double subtotal, double tax, double total) {
            this.currencyCode = currencyCode;
            this.subtotal = subtotal;
            this.tax = tax;
            this.total = total;
        }
    }

    /**
     * Adding 0 transactions still creates the currency's row, so a report can print zero totals.
     */
    public void add(String currencyCode, int transactions, double subtotal, double tax, double total) {
        String code = CurrencyProfile.normalize(currencyCode);
        Totals previous = totals.get(code);
        // Re-putting an existing key keeps its place in the LinkedHashMap.
        totals.put(code, previous == null
                ? new Totals(code, subtotal, tax, total)
                : new Totals(code, previous.subtotal + subtotal, previous.tax + tax, previous.total + total));
        transactionCount += transactions;
    }

    /** One row per currency, in the order each currency was first added. */
    public List<Totals> totals() {
        return new ArrayList<>(totals.values());
    }

    /** Transactions over all currencies. */
    public int transactionCount() {
        return transactionCount;
    }
}
