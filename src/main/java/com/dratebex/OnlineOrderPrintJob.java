/*
 * Prints the kitchen output and the customer receipt for one stored online order, then saves
 * whether both printers accepted them. A static prepare call loads everything the job needs while
 * holding the database manager's lock: the bill, settings, lines, tenders, card payments and a
 * KitchenDispatchWork. The job implements ReceiptWorkQueue.Work, so run prints both outputs on the
 * worker thread and stores the outcome through a fresh database manager. It then returns the
 * message for the completion callback. succeeded() and warning() only reflect a finished run.
 */
package com.dratebex;

import android.content.Context;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;

/** Prints the kitchen ticket and customer receipt for one stored online order and records the outcome. */
final class OnlineOrderPrintJob implements ReceiptWorkQueue.Work {
    private final Context context;
    private final int billId;
    private final Models.ReceiptSettings settings;
    private final Models.BillSummary bill;
    private final List<Models.BillLine> lines;
    private final List<Models.BillTender> tenders;
    private final List<Models.CardPaymentRecord> payments;
    private final KitchenDispatchWork kitchen;
    /**
     * Stays empty after a successful run; after a failed one it holds the same text that run
     * returns.
     */
    private String warning = "";
    private boolean succeeded;

    private OnlineOrderPrintJob(Context context, int billId, Models.ReceiptSettings settings, Models.BillSummary bill,
                                  List<Models.BillLine> lines, List<Models.BillTender> tenders,
                                  List<Models.CardPaymentRecord> payments, KitchenDispatchWork kitchen) {
        // Keeps the application context so the job, which runs later on a worker thread, does not
        // hold on to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.billId = billId;
        this.settings = settings;
        this.bill = bill;
        // Copies the lists so later changes to the caller's lists do not alter what is printed.
        this.lines = new ArrayList<>(lines);
        this.tenders = new ArrayList<>(tenders);
        this.payments = new ArrayList<>(payments);
        this.kitchen = kitchen;
    }

    /**
     * First print: there is no clerk override, and the kitchen work comes from
     * KitchenDispatchWork.prepare rather than its retry variant.
     */
    static OnlineOrderPrintJob prepare(Context context, MegalDbManager db, int billId) throws Exception {
        return prepare(context, db, billId, "", false);
    }

    /** Prepares a deliberate retry of the output for one stored order. */
    static OnlineOrderPrintJob prepareRetry(Context context, MegalDbManager db, int billId, String reprintClerk)
            throws Exception {
        return prepare(context, db, billId, reprintClerk, true);
    }

    private static OnlineOrderPrintJob prepare(Context context, MegalDbManager db, int billId,
                                                  String reprintClerk, boolean retry) throws Exception {
        // Holds the manager's lock for every load, so other code synchronizing on the same manager
        // cannot slip writes in between them.
        synchronized (db) {
            Models.BillSummary bill = db.loadBillSummary(billId);
            if (bill == null) throw new IllegalStateException("The stored online order could not be loaded for printing.");
            // A non-blank clerk name replaces the bill's user name, which then flows into both the
            // kitchen work and the printed receipt; a blank or null name keeps the stored one.
            if (reprintClerk != null && !reprintClerk.trim().isEmpty()) bill.userName = reprintClerk.trim();
            Models.ReceiptSettings settings = db.loadReceiptSettings();
            List<Models.KitchenPrinter> printers = new ArrayList<>();
            for (Models.KitchenPrinter printer : db.loadKitchenPrinters()) {
                if (printer.isActive) printers.add(printer);
            }
            // With no active kitchen printer, a single target that uses the till receipt printer
            // is added, so the kitchen ticket still has an output.
            if (printers.isEmpty()) {
                Models.KitchenPrinter receiptOutput = new Models.KitchenPrinter();
                receiptOutput.printerCode = "RECEIPT";
                receiptOutput.printerName = "Till receipt printer";
                receiptOutput.useReceiptPrinter = true;
                receiptOutput.isActive = true;
                printers.add(receiptOutput);
            }
            KitchenDispatchWork kitchen = retry
                    ? KitchenDispatchWork.prepareRetry(context, db, billId, bill.userName, settings, printers)
                    : KitchenDispatchWork.prepare(context, db, billId, bill.userName, settings, printers);
            return new OnlineOrderPrintJob(context, billId, settings, bill,
                    db.loadBillLines(billId), db.loadBillTenders(billId),
                    db.loadCardPaymentsForBill(billId), kitchen);
        }
    }

    boolean succeeded() { return succeeded; }
    String warning() { return warning; }

    /**
     * The kitchen output runs before the receipt, and each has its own try, so a failure in one
     * still lets the other print; each failure adds one message. Example: a kitchen timeout plus a
     * paper error gives "WARNING: Kitchen: timeout; Customer receipt: paper out".
     */
    @Override public String run() {
        List<String> failures = new ArrayList<>();
        try {
            kitchen.run();
            // A kitchen run that finishes without throwing still counts as a failure unless every
            // kitchen target accepted the output.
            if (!kitchen.allTargetsAccepted()) {
                failures.add(kitchen.warning().isEmpty() ? "Kitchen output needs review before retrying."
                        : kitchen.warning());
            }
        } catch (Exception error) { failures.add("Kitchen: " + detail(error)); }
        try {
            ReceiptPrinter.printBillReceipt(context, settings, bill, lines, tenders, payments, bill.balanceDue);
        } catch (Exception error) { failures.add("Customer receipt: " + detail(error)); }

        // The trimmed external order number names the order in messages; when it is null or blank,
        // "bill " plus the display bill number is used instead.
        String reference = bill.externalOrderNumber == null || bill.externalOrderNumber.trim().isEmpty()
                ? "bill " + bill.displayBillNo : bill.externalOrderNumber.trim();
        succeeded = failures.isEmpty();
        String outcome = succeeded ? "Kitchen/order ticket and customer receipt accepted by their configured printers."
                : "WARNING: " + String.join("; ", failures);
        // A new manager is opened, initialised with initAll, used once and closed in finally, all
        // on the worker thread rather than reusing the one given to prepare.
        MegalDbManager db = new MegalDbManager(context);
        try {
            db.initAll();
            db.finishOnlineOrderPrint(billId, succeeded, outcome);
        } catch (Exception error) {
            // If the outcome cannot be stored, the run counts as failed even when both printers
            // accepted, and the save error is appended to the outcome.
            succeeded = false;
            outcome += " Print outcome could not be saved: " + detail(error);
        } finally {
            try { db.close(); } catch (Exception ignored) { }
        }
        // The warning says the order stays saved and will only print again through a deliberate
        // retry, which goes through prepareRetry.
        if (!succeeded) warning = "Online order " + reference + ": " + outcome
                + ". The order remains saved. Check the kitchen and printer before a deliberate retry; it will not be printed again automatically.";
        return succeeded ? "Online order " + reference + " output completed." : warning;
    }

    /**
     * Falls back to the exception's simple class name when it has no message, so every failure
     * entry has some text.
     */
    private static String detail(Exception error) {
        return error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
    }
}
