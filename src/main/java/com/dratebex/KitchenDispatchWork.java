/*
 * Prints one bill's outstanding kitchen tickets to each configured kitchen printer as a job on the
 * receipt work queue. prepare or prepareRetry groups active printers by target key and has the
 * database prepare dispatch jobs for each key; run then opens its own database connection, stops
 * if any outstanding job belongs to an unknown key, and for each target claims, prints and
 * completes jobs in the order the database returns them. run collects failures and the printed
 * count in the instance, and allTargetsAccepted, printedCount and warning report them afterwards.
 */
package com.dratebex;

import android.content.Context;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KitchenDispatchWork implements ReceiptWorkQueue.Work {
    private final Context context;
    private final int billId;
    private final Models.ReceiptSettings settings;
    /**
     * Insertion-ordered map from target key to the first active printer with that key; run prints
     * the targets in this order.
     */
    private final Map<String, Models.KitchenPrinter> targets;
    /**
     * One readable message per problem; warning joins them with semicolons.
     */
    private final List<String> failures = new ArrayList<>();
    private int printed;

    private KitchenDispatchWork(Context context, int billId, Models.ReceiptSettings settings,
                                Map<String, Models.KitchenPrinter> targets) {
        // The application context is kept so that queued work does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext(); this.billId = billId;
        this.settings = settings; this.targets = targets;
    }

    public static List<String> targetKeys(Models.ReceiptSettings settings,
                                          List<Models.KitchenPrinter> printers) {
        List<String> result = new ArrayList<>();
        for (Models.KitchenPrinter printer : printers) {
            if (!printer.isActive) continue;
            String key = KitchenDispatchPolicy.targetKey(printer, settings);
            // Printers that share a device collapse to one key, kept in first-seen order.
            if (!result.contains(key)) result.add(key);
        }
        return result;
    }

    public static KitchenDispatchWork prepare(Context context, MegalDbManager db, int billId,
                                              String clerk, Models.ReceiptSettings settings,
                                              List<Models.KitchenPrinter> printers) {
        Map<String, Models.KitchenPrinter> targets = new LinkedHashMap<>();
        for (Models.KitchenPrinter printer : printers) {
            // putIfAbsent keeps the first printer for a shared key, so that printer's name and
            // settings are used when printing.
            if (printer.isActive) targets.putIfAbsent(KitchenDispatchPolicy.targetKey(printer, settings), printer);
        }
        // No new tickets are prepared while an outstanding job belongs to a printer that is no longer configured.
        boolean oldTargetMissing = false;
        for (KitchenDispatchBatch pending : db.loadOutstandingKitchenDispatch(billId)) {
            if (!targets.containsKey(pending.targetKey)) oldTargetMissing = true;
        }
        // The work is returned even when nothing was prepared, so that run can report the missing
        // printer.
        if (!oldTargetMissing) {
            for (String key : targets.keySet()) db.prepareKitchenDispatch(billId, key, clerk);
        }
        return new KitchenDispatchWork(context, billId, settings, targets);
    }

    /**
     * Requeues tickets whose output state is UNKNOWN on a configured active printer, then prepares the bill
     * again.
     */
    public static KitchenDispatchWork prepareRetry(Context context, MegalDbManager db, int billId,
                                                   String clerk, Models.ReceiptSettings settings,
                                                   List<Models.KitchenPrinter> printers) {
        // Refuses while the queue is busy, so a job is not requeued while it may still be
        // printing.
        if (ReceiptWorkQueue.INSTANCE.isBusy()) {
            throw new IllegalStateException("Wait for printing to finish before retrying.");
        }
        for (KitchenDispatchBatch warning : db.loadKitchenDispatchWarnings(billId)) {
            boolean configured = false;
            for (Models.KitchenPrinter printer : printers) {
                if (printer.isActive && KitchenDispatchPolicy.targetKey(printer, settings)
                        .equals(warning.targetKey)) configured = true;
            }
            // Only jobs in the UNKNOWN state on an active, configured printer are requeued; the
            // others stay as warnings.
            if (configured && "UNKNOWN".equals(warning.state)) db.retryKitchenDispatch(warning.jobId);
        }
        return prepare(context, db, billId, clerk, settings, printers);
    }

    @Override public String run() {
        MegalDbManager db = new MegalDbManager(context);
        try {
            // The database is opened here rather than reused from prepare, and the finally block
            // closes it on every path.
            db.initAll();
            for (KitchenDispatchBatch pending : db.loadOutstandingKitchenDispatch(billId)) {
                if (!targets.containsKey(pending.targetKey)) {
                    failures.add("An earlier kitchen ticket belongs to a printer that is disabled or "
                            + "has different settings. Restore its printer settings and review the ticket before retrying.");
                    return "Kitchen print needs attention: " + warning();
                }
            }
            for (Map.Entry<String, Models.KitchenPrinter> target : targets.entrySet()) {
                // Jobs for one target print one after another until none remain or one cannot be
                // printed; stopping one target does not stop the others.
                for (;;) {
                    KitchenDispatchBatch batch = db.loadNextKitchenDispatch(billId, target.getKey());
                    if (batch == null) break;
                    // A job that is not PENDING has an uncertain earlier outcome, so this target
                    // stops and the clerk is asked to check the kitchen.
                    if (!"PENDING".equals(batch.state)) {
                        failures.add(name(target.getValue()) + ": previous output is uncertain. "
                                + "Check the kitchen before retrying.");
                        break;
                    }
                    // A failed claim means an earlier attempt still holds the job, so this target
                    // stops.
                    if (!db.claimKitchenDispatch(batch.jobId)) {
                        failures.add(name(target.getValue()) + ": ticket is waiting for an earlier print attempt.");
                        break;
                    }
                    try {
                        ReceiptPrinter.printKitchenReceipt(context, target.getValue(), settings,
                                batch.bill, batch.lines, batch.messages);
                        // Success records only that the transport finished, not that the paper
                        // came out.
                        db.completeKitchenDispatch(batch.jobId, true,
                                "Printer transport completed; paper output is not independently confirmed.");
                        printed++;
                    } catch (Exception error) {
                        // A null exception message falls back to the exception's class name.
                        String message = error.getMessage() == null
                                ? error.getClass().getSimpleName() : error.getMessage();
                        db.completeKitchenDispatch(batch.jobId, false, message);
                        failures.add(name(target.getValue()) + ": " + message
                                + ". Check for a partial ticket before retrying.");
                        break;
                    }
                }
            }
        } catch (Exception error) {
            failures.add(error.getMessage() == null ? "Kitchen print state could not be checked."
                    : error.getMessage());
        } finally {
            db.close();
        }
        // Failures take precedence over the other outcomes, then the absence of printers, then the
        // printed count.
        if (!failures.isEmpty()) return "Kitchen print needs attention: " + warning();
        if (targets.isEmpty()) return "No active kitchen printer is configured.";
        return printed == 0 ? "No new kitchen items to print."
                : printed == 1 ? "Kitchen ticket sent." : printed + " kitchen tickets sent.";
    }

    public boolean allTargetsAccepted() { return failures.isEmpty(); }
    public int printedCount() { return printed; }
    public String warning() { return String.join("; ", failures); }

    private static String name(Models.KitchenPrinter printer) {
        return printer.printerName == null || printer.printerName.trim().isEmpty()
                ? printer.printerCode : printer.printerName;
    }
}
