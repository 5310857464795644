package com.dratebex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads booking deposit markers from payment notes and settles bills against the deposit. */
public final class BookingDepositAccounting {
    /**
     * Both patterns are anchored at the start of the notes. Leading-zero-free amounts of at most
     * nine digits always fit a long.
     */
    private static final Pattern RECEIVED = Pattern.compile("^\\[BOOKING_DEPOSIT_RECEIPT:([1-9][0-9]{0,8})\\]");
    /**
     * Only the first number is read as the redeemed amount; the second may be 0.
     */
    private static final Pattern REDEEMED = Pattern.compile("^\\[BOOKING_DEPOSIT_REDEEMED:([1-9][0-9]{0,8}):([0-9]{1,9})\\]");

    private BookingDepositAccounting() {}

    /** Original confirmed deposit represented by this payment row; 0 for every ordinary payment. */
    public static long receivedPence(String notes) { return amount(RECEIVED, notes); }

    /** Amount taken from that deposit by the terminal bill. */
    public static long redeemedPence(String notes) { return amount(REDEEMED, notes); }

    private static long amount(Pattern pattern, String notes) {
        // Null notes become "", so they and any unmarked note give 0.
        Matcher match = pattern.matcher(notes == null ? "" : notes);
        return match.find() ? Long.parseLong(match.group(1)) : 0;
    }

    /** Customer money or CASH movement represented by a terminal payment row. */
    public static long paymentBasis(long recordedTotal, String notes) {
        // A refund row of -1200 that redeemed 500 from a deposit gives 1700.
        return Math.abs(recordedTotal) + redeemedPence(notes);
    }

    /**
     * @return net, VAT and balance retained for non-negative customer gross.
     */
    public static long[] settlement(long billGross, long billVat,
            long depositGross, long depositVat) {
        // A positive deposit must carry VAT strictly below its gross; the deposit can never exceed
        // the bill gross.
        if (billGross < 0 || billVat < 0 || billVat > billGross || depositGross < 0
                || depositGross > billGross || depositVat < 0 || depositVat > billVat
                || depositGross > 0L && depositVat >= depositGross)
            throw new IllegalArgumentException("Review the booking deposit and VAT before settling this bill.");
        long gross = billGross - depositGross; long vat = billVat - depositVat;
        // Bill 12000 gross with 2000 VAT less a 3000 deposit with 500 VAT gives net 7500, VAT
        // 1500, balance 9000.
        return new long[]{gross - vat, vat, gross};
    }
}
