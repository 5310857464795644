package com.dratebex;

import java.util.Locale;

/** Shared rules for cancelling partial tenders on an open or stored bill. */
public final class TenderCancellationPolicy {
  private TenderCancellationPolicy() { }

  /** Only cash and cheque tenders can be cleared without a provider refund/cancellation process. */
  public static boolean canClearLocally(String tenderCode) {
    String code = tenderCode == null ? "" : tenderCode.trim().toUpperCase(Locale.ROOT);
    return "TENDER_CASH".equals(code) || "TENDER_CHEQUE".equals(code);
  }

  /** Returns an empty string when a change is allowed, otherwise a concise operator-facing explanation. */
  public static String validationError(String billStatus, double paidAmount, double balanceDue,
      boolean pendingCardPayment, boolean hasProviderRecord, Iterable<String> tenderCodes) {
    // Checks run in order: bill status, pending card payment, amounts, tender types, then provider
    // record. The first failure wins.
    if (!"OPEN".equalsIgnoreCase(billStatus) && !"STORED".equalsIgnoreCase(billStatus)) {
      return "Select an open bill with a partial tender.";
    }
    if (pendingCardPayment) return "Resolve the pending card payment before changing this bill's tenders.";
    // Both a paid part and an outstanding balance above half a penny are needed, so a fully paid
    // bill is not a partial tender.
    if (!Double.isFinite(paidAmount) || !Double.isFinite(balanceDue)
        || paidAmount <= 0.004 || balanceDue <= 0.004) {
      return "This bill has no partial tender to cancel.";
    }
    boolean hasTender = false;
    // Any tender that is not cash or cheque blocks the change. An empty sequence gives the
    // no-tender message.
    for (String tenderCode : tenderCodes) {
      hasTender = true;
      if (!canClearLocally(tenderCode)) {
        return "This bill includes a card payment, online payment or booking deposit. Resolve that payment or deposit through its refund process; it cannot be cleared here.";
      }
    }
    if (!hasTender) return "This bill has no partial tender to cancel.";
    // This message appears only when every tender is cash or cheque.
    return hasProviderRecord ? "This bill has a card payment record. Resolve it before restarting payment." : "";
  }
}
