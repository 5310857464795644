/*
 * Produces the till output for a completed sale as ReceiptWorkQueue work. It optionally opens the
 * cash drawer, prints the receipt, then runs the kitchen work, building one message from each step
 * for the queue's completion callback. The lists are copied at construction, so later changes by
 * the caller do not reach the printout.
 */
package com.dratebex;

import android.content.Context;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;

/** Opens the cash drawer and prints the sale receipt and kitchen output off the UI thread. */
final class SaleReceiptJob implements ReceiptWorkQueue.Work {
    private final Context context;
    private final Models.ReceiptSettings settings;
    private final Models.BillSummary bill;
    private final List<Models.BillLine> lines;
    private final List<Models.BillTender> tenders;
    private final List<Models.CardPaymentRecord> payments;
    private final double balance;
    private final boolean cashDrawer;
    private final KitchenDispatchWork kitchen;

    SaleReceiptJob(Context context, Models.ReceiptSettings settings, Models.BillSummary bill,
                   List<Models.BillLine> lines, List<Models.BillTender> tenders,
                   List<Models.CardPaymentRecord> payments, double balance, boolean cashDrawer,
                   KitchenDispatchWork kitchen) {
        this.context = context;
        this.settings = settings;
        this.bill = bill;
        this.lines = new ArrayList<>(lines);
        this.tenders = new ArrayList<>(tenders);
        this.payments = new ArrayList<>(payments);
        this.balance = balance;
        this.cashDrawer = cashDrawer;
        this.kitchen = kitchen;
    }

    @Override public String run() {
        // A null bill produces no output at all, including no drawer or kitchen step.
        if (bill == null) return "Receipt not printed.";
        StringBuilder result = new StringBuilder();
        // The drawer opens only when the caller asks and the settings enable it; a drawer failure
        // is reported, but the receipt still prints.
        if (cashDrawer && settings.cashDrawerEnabled) {
            try { ReceiptPrinter.openCashDrawer(context, settings); }
            catch (Exception e) { result.append("Cash drawer failed: ").append(detail(e)).append(". "); }
        }
        try {
            ReceiptPrinter.printBillReceipt(context, settings, bill, lines, tenders, payments, balance);
            result.append("Receipt printed.");
        } catch (Exception e) { result.append("Receipt print failed: ").append(detail(e)); }
        // Kitchen text follows the receipt status. Example: "Cash drawer failed: Offline. Receipt
        // printed. " followed by the kitchen message. An unchecked exception from kitchen.run
        // leaves run, and the queue then shows its generic failure message instead.
        if (kitchen != null) result.append(" ").append(kitchen.run());
        return result.toString();
    }

    private static String detail(Exception e) { return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(); }
}
