package com.dratebex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/** Rules shared by booking check-in: the location key, item limits, deposits and arrival matching. */
public final class BookingArrivalPolicy {
    private BookingArrivalPolicy() {
    }

    /**
     * SHA-256 of email, licence code and machine hash joined by "|", as 64 lowercase hex
     * characters. The key holds no ':', so a scope "identityKey:siteCustomerId" ends with the
     * site id alone. A null part counts as "".
     */
    public static String identityKey(String email, String licenceCode, String machineHash) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((text(email) + "|"
                    + text(licenceCode) + "|" + text(machineHash)).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte value : digest) out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return out.toString();
        } catch (Exception error) { throw new IllegalStateException(error); }
    }

    /**
     * The bill total is rounded to pence first. A deposit of 1250 against 12.50 is allowed and
     * 1251 is an excess; no deposit is never an excess.
     */
    public static boolean depositExceedsBill(long depositPence, double billTotal) {
        return depositPence > 0L && depositPence > Math.round(billTotal * 100d);
    }

    /**
     * Uses the ranges an online order line is held to: quantity 0.001 to 1000, unit price 0 to
     * 100,000,000 pence and tax rate 0 to 1 (0.2 is 20%). Throws for the first value outside them.
     */
    public static void validateItem(double quantity, long unitPricePence, double taxRate) {
        if (!Double.isFinite(quantity) || quantity < 0.001d || quantity > 1000d) {
            throw new IllegalArgumentException("A booking item quantity is invalid. Update the booking before arrival.");
        }
        if (unitPricePence < 0L || unitPricePence > 100_000_000L) {
            throw new IllegalArgumentException("A booking item price is invalid. Update the booking before arrival.");
        }
        if (!Double.isFinite(taxRate) || taxRate < 0d || taxRate > 1d) {
            throw new IllegalArgumentException("A booking item tax rate is invalid. Update the booking before arrival.");
        }
    }

    /**
     * The saved booking and local bill ids must both be positive, and the response must return
     * exactly those two ids.
     */
    public static boolean matchesArrival(long bookingId, int localBillId, long responseBookingId,
                                         long responseLocalBillId) {
        return bookingId > 0L && localBillId > 0
                && responseBookingId == bookingId && responseLocalBillId == localBillId;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
