/*
 * Returns the first reason a forced update must wait, checked in a fixed priority order, or an
 * empty string when nothing blocks it.
 */
package com.dratebex;

final class ForcedUpdatePolicy {
    static String blocked(boolean refund, boolean cashCount, boolean cashTender,
            boolean keypadEntry, boolean cardInProgress, boolean acceptedAttempt) {
        if (refund) return "Finish or leave the refund screen before the forced update.";
        if (cashCount || cashTender) return "Finish or cancel the cash entry before the forced update.";
        if (keypadEntry) return "Save or clear the keypad entry before the forced update.";
        // A card payment blocks only until its attempt has been accepted.
        if (cardInProgress && !acceptedAttempt) {
            return "Waiting for the current payment request to be saved before updating.";
        }
        return "";
    }
}
