/*
 * Sorts a tender into DEPOSIT, VOUCHER, ONLINE, CASH, CARD or OTHER by testing exact codes first
 * and then substrings of the upper-cased code and caption joined by a space.
 */
package com.dratebex;

import java.util.Locale;

public final class TenderReportingPolicy {
    private TenderReportingPolicy() {
    }

    /**
     * Order decides ties: a caption "Online card" gives ONLINE because ONLINE is tested before
     * CARD, and "CASH CARD" gives CASH. Deposit and voucher depend on the code alone.
     */
    public static String category(String tenderCode, String tenderCaption) {
        String code = value(tenderCode);
        String text = code + " " + value(tenderCaption);
        if (code.equals("TENDER_BOOKING_DEPOSIT")) {
            return "DEPOSIT";
        }
        if (code.equals("TENDER_VOUCHER") || code.equals("TENDER_LEGACY_VOUCHER")
                || code.equals("VOUCHER") || code.equals("REFUND_VOUCHER")) {
            return "VOUCHER";
        }
        if (text.contains("ONLINE")) {
            return "ONLINE";
        }
        if (text.contains("CASH")) {
            return "CASH";
        }
        if (text.contains("CARD") || text.contains("SUMUP") || text.contains("DOJO")
                || text.contains("WORLDPAY") || text.contains("PDQ") || text.contains("VISA")
                || text.contains("MASTERCARD")) {
            return "CARD";
        }
        return "OTHER";
    }

    /**
     * Null becomes empty, and Locale.ROOT keeps upper-casing independent of the device locale.
     */
    private static String value(String text) {
        return text == null ? "" : text.trim().toUpperCase(Locale.ROOT);
    }
}
