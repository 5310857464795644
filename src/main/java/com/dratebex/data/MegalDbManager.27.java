package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.BookingArrivalPolicy;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.List;

public final class MegalDbManager {

    /**
     * Stock level of a product before and after a refund line is applied, stored on that refund
     * line.
     */
    private static final class StockOutcome {
        final double before;
        final double after;

        StockOutcome(double before, double after) {
            this.before = before;
            this.after = after;
        }
    }

    private SQLiteDatabase core;
    private SQLiteDatabase catalog;
    private SQLiteDatabase modifiers;
    private SQLiteDatabase sales;

    /**
     * Empties every sales-side table and resets the sale and bill counters. Returns the number of
     * sales rows counted before deletion.
     */
    public synchronized int resetLocalSalesData() {
        // Counted before the deletes, since afterwards the table is empty.
        int removedBills = firstInt(sales, "SELECT COUNT(*) FROM sales;", null, 0);
        sales.beginTransaction();
        try {
            exec(sales, "DELETE FROM backoffice_upload_queue;");
            exec(sales, "DELETE FROM card_payment_refunds;");
            exec(sales, "DELETE FROM card_payment_transactions;");
            exec(sales, "DELETE FROM sale_line_modifiers;");
            exec(sales, "DELETE FROM sale_lines;");
            exec(sales, "DELETE FROM bill_line_modifiers;");
            exec(sales, "DELETE FROM bill_kitchen_messages;");
            exec(sales, "DELETE FROM bill_tenders;");
            exec(sales, "DELETE FROM bill_lines;");
            exec(sales, "DELETE FROM cash_reconciliation_movements;");
            exec(sales, "DELETE FROM cash_reconciliation_sessions;");
            exec(sales, "DELETE FROM z_reads;");
            exec(sales, "DELETE FROM sales;");
            exec(sales, "DELETE FROM bills;");
            exec(sales, "DELETE FROM bill_audit;");
            // After the wipe the upload queue is marked initialised, with an empty queue.
            exec(sales, "INSERT OR REPLACE INTO backoffice_upload_queue_meta (id, initialised) VALUES (1, 1);");
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
        // Counters and settings live in the core database, so they are reset in a second
        // transaction once the sales one has committed.
        core.beginTransaction();
        try {
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('sale_no', 0);");
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('bill_no', 0);");
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('daily_bill_no', 0);");
            exec(core, "DELETE FROM app_settings WHERE k='bill_sequence_date';");
            exec(core, "DELETE FROM app_settings WHERE k LIKE 'pending_card_%';");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_pending', '0');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_target_sale_id', '0');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_scheduled_date', '');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_last_provider_payment_id', '0');");
            core.setTransactionSuccessful();
        } finally {
            core.endTransaction();
        }
        return removedBills;
    }

    // ---------- Z READ / FINALIZE BILL ----------
    public Models.ReadSummary loadCurrentReadSummary() {
        Models.ReadSummary s = new Models.ReadSummary();

        // Always follow the currently configured currency.
        s.currencyCode = CurrencyProfile.normalize(loadPreferences().currencyCode);
        int fromExclusiveId = 0;
        try (Cursor lastZ = sales.rawQuery("SELECT read_at, to_sale_id FROM z_reads ORDER BY id DESC LIMIT 1;", null)) {
            if (lastZ.moveToFirst()) {
                s.lastZReadAt = text(lastZ, "read_at");
                fromExclusiveId = lastZ.getInt(col(lastZ, "to_sale_id"));
            }
        }
        s.periodStartAt = s.lastZReadAt.isEmpty() ? "Beginning" : s.lastZReadAt;
        s.periodEndAt = nowSql();
        // The range starts just after the last Z read. toSaleId begins one below fromSaleId, so
        // with no new sales the range is empty: last Z up to 120 gives from 121, to 120.
        s.fromSaleId = fromExclusiveId + 1;
        s.toSaleId = fromExclusiveId;

        String sql =
                "SELECT s.id, s.order_no, s.total, s.sale_datetime, s.status, " +
                "COALESCE(b.id, 0) AS bill_id, COALESCE(b.payment_method, '') AS payment_method " +
                "FROM sales s LEFT JOIN bills b ON b.bill_no = s.order_no " +
                "WHERE s.id > ? AND UPPER(s.status) IN ('PAID','REFUND') ORDER BY s.id;";
        try (Cursor c = sales.rawQuery(sql, args(fromExclusiveId))) {
            while (c.moveToNext()) {
                int saleId = c.getInt(col(c, "id"));
                int orderNo = c.getInt(col(c, "order_no"));
                boolean refund = "REFUND".equalsIgnoreCase(text(c, "status"));
                // Refund totals are stored negative. The sign is dropped here and applied again
                // from the status so every bucket can be handled the same way.
                double total = Math.abs(c.getDouble(col(c, "total")));
                double remaining = total;
                int billId = c.getInt(col(c, "bill_id"));
                String paymentMethod = upper(text(c, "payment_method"));

                s.transactionCount++;
                s.totalSales += refund ? -total : total;
                s.toSaleId = saleId;
                // With no earlier Z read, the period starts at the first counted sale instead of
                // "Beginning".
                if (s.lastZReadAt.isEmpty() && s.transactionCount == 1) {
                    s.periodStartAt = text(c, "sale_datetime");
                }

                if (billId == 0) {
                    billId = firstInt(sales, "SELECT id FROM bills WHERE bill_no=? LIMIT 1;", args(orderNo), 0);
                }
                if (billId != 0) {
                    for (Models.BillTender tender : loadBillTenders(billId)) {
                        if (remaining <= 0.0) {
                            break;
                        }
                        // Each tender counts only up to what is still unallocated, so overpayment
                        // is not counted. Total 10 paid with 6 card and 6 cash gives card 6 and
                        // cash 4, and a single 20 cash tender gives cash 10.
                        double allocation = Math.min(Math.abs(tender.amount), remaining);
                        String code = upper(tender.tenderCode);
                        String caption = upper(tender.tenderCaption);
                        // Online is checked first, so a tender whose code or caption holds both
                        // "ONLINE" and "CARD" counts as online. Anything matching neither counts
                        // as cash.
                        boolean online = code.contains("ONLINE") || caption.contains("ONLINE");
                        boolean card = !online && (code.contains("CARD") || caption.contains("CARD"));
                        if (online) {
                            if (refund) {
                                s.onlineTotal -= allocation;
                                s.onlineRefundTotal += allocation;
                            } else {
                                s.onlineTotal += allocation;
                            }
                        } else if (card) {
                            if (refund) {
                                s.cardTotal -= allocation;
                                s.cardRefundTotal += allocation;
                            } else {
                                s.cardTotal += allocation;
                            }
                        } else {
                            if (refund) {
                                s.cashTotal -= allocation;
                                s.cashRefundTotal += allocation;
                            } else {
                                s.cashTotal += allocation;
                            }
                        }
                        remaining -= allocation;
                    }
                }
                // Whatever the tenders did not cover goes to the bill's payment method, with cash
                // as the fallback. When no bill is found the whole total lands here.
                if (remaining > 0.0) {
                    if (paymentMethod.contains("ONLINE")) {
                        if (refund) {
                            s.onlineTotal -= remaining;
                            s.onlineRefundTotal += remaining;
                        } else {
                            s.onlineTotal += remaining;
                        }
                    } else if (paymentMethod.contains("CARD")) {
                        if (refund) {
                            s.cardTotal -= remaining;
                            s.cardRefundTotal += remaining;
                        } else {
                            s.cardTotal += remaining;
                        }
                    } else {
                        if (refund) {
                            s.cashTotal -= remaining;
                            s.cashRefundTotal += remaining;
                        } else {
                            s.cashTotal += remaining;
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Refused while any user in this till group is still clocked in. read_at comes from the
     * database clock, not from summary.periodEndAt.
     */
    public void saveZRead(int userId, String userName, Models.ReadSummary summary) {
        int groupNo = loadPreferences().tillGroupNumber;
        if (countOpenAttendanceShifts(groupNo) > 0) {
            throw new IllegalStateException("Clock out every user in this till group before the Z read.");
        }
        exec(sales,
                "INSERT INTO z_reads (read_at, user_id, user_name, currency_code, last_z_read_at, period_start_at, period_end_at, from_sale_id, to_sale_id, transaction_count, cash_total, cash_refund_total, card_total, card_refund_total, online_total, online_refund_total, total_sales) VALUES (datetime('now'),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                userId, trim(userName), CurrencyProfile.normalize(summary.currencyCode), summary.lastZReadAt, summary.periodStartAt, summary.periodEndAt,
                summary.fromSaleId, summary.toSaleId, summary.transactionCount, summary.cashTotal, summary.cashRefundTotal,
                summary.cardTotal, summary.cardRefundTotal, summary.onlineTotal, summary.onlineRefundTotal, summary.totalSales);
    }

    /**
     * Returns 0 without writing anything when the bill is missing, not OPEN, or has no lines;
     * otherwise returns the new sales row id.
     */
    public int finalizeBillAsPaid(int billId, int userId, String userName, String paymentMethod, String notes) {
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) {
            return 0;
        }
        // Totals are recalculated and the bill reloaded so the booking and balance checks below
        // see current figures.
        recalcBillTotals(billId);
        bill = loadBillSummary(billId);
        // A booking bill settles only when it is confirmed, its balance is paid to within 0.004,
        // and the deposit does not exceed the bill total.
        if (isBookingBill(billId) && (isPendingBookingBill(billId)
                || bill.balanceDue > 0.004
                || BookingArrivalPolicy.depositExceedsBill(bookingDepositPence(billId), bill.total))) {
            throw new IllegalStateException("The booking bill must be confirmed and fully covered, without an excess deposit, before settlement.");
        }
        List<Models.BillLine> lines = loadBillLines(billId);
        if (lines.isEmpty()) {
            return 0;
        }
        // Stock is checked before a sale number is taken and before any row is written.
        validateStock(lines);
        int saleNo = nextCounter("sale_no");
        exec(sales,
                "INSERT INTO sales (sale_no, order_no, sale_datetime, user_id, currency_code, subtotal, tax, total, discount_amount, location_id, location_name, status, notes) VALUES (?,?,datetime('now'),?,?,?,?,?,?,?,?,'PAID',?);",
                saleNo, bill.billNo, userId, bill.currencyCode, bill.subtotal, bill.tax, bill.total, bill.discountAmount,
                bill.locationId, bill.locationName, trim(notes));
        // last_insert_rowid is per connection, so this is the sales row just inserted on the sales
        // database.
        int saleId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
        for (Models.BillLine line : lines) {
            exec(sales,
                    "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                    saleId, bill.billNo, String.valueOf(line.productId), line.productName, line.qty, line.unitPrice, line.stockMultiplier,
                    line.taxRate, line.discountAmount, line.discountCaption, line.lineTotal, line.originalSaleLineId);
            int saleLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
            for (Models.BillLineModifier modifier : line.modifiers) {
                exec(sales,
                        "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                        saleLineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, modifier.qty, modifier.priceDelta, modifier.lineTotal);
            }
        }
        // Stock is deducted only after the sale and all its lines are written.
        deductStock(lines);
        exec(sales, "UPDATE bills SET status='PAID', closed_at=datetime('now'), payment_method=?, notes=?, user_id=?, user_name=? WHERE id=?;",
                trim(paymentMethod), trim(notes), userId, trim(userName), billId);
        return saleId;
    }

    public int finalizeBillAsRefund(
            int billId,
            int userId,
            String userName,
            String paymentMethod,
            String refundReason,
            String notes
    ) {
        return finalizeBillAsRefund(billId, userId, userName, paymentMethod, refundReason, notes, 0, 0);
    }

    /**
     * Writes the refund as a sales row with status REFUND and every amount negated, copies each
     * bill line and modifier negated, applies stock per line disposition and closes the bill.
     * Returns 0 without writing when the bill is missing, not OPEN, or empty.
     */
    public int finalizeBillAsRefund(
            int billId,
            int userId,
            String userName,
            String paymentMethod,
            String refundReason,
            String notes,
            int originalSaleId,
            int originalSaleNo
    ) {
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) {
            return 0;
        }
        recalcBillTotals(billId);
        bill = loadBillSummary(billId);
        List<Models.BillLine> lines = loadBillLines(billId);
        if (lines.isEmpty()) {
            return 0;
        }

        // The refund takes its number from the same sale_no counter as sales, before the
        // transaction begins.
        int refundNo = nextCounter("sale_no");
        // Transactions are opened on sales, catalog and modifiers in that order and ended in
        // reverse by the nested finally blocks. An exception before the setTransactionSuccessful
        // calls rolls back all three.
        sales.beginTransaction();
        try {
            catalog.beginTransaction();
            try {
                modifiers.beginTransaction();
                try {
                    exec(sales,
                            "INSERT INTO sales (sale_no, order_no, sale_datetime, user_id, currency_code, subtotal, tax, total, discount_amount, location_id, location_name, status, notes, original_sale_id, original_sale_no, refund_reason) VALUES (?,?,datetime('now'),?,?,?,?,?,?,?,?,'REFUND',?,?,?,?);",
                            refundNo, bill.billNo, userId, bill.currencyCode, -bill.subtotal, -bill.tax, -bill.total,
                            -bill.discountAmount, bill.locationId, bill.locationName, trim(notes),
                            originalSaleId, originalSaleNo, trim(refundReason));
                    int refundSaleId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                    int wasteBatchId = 0;
                    // At most one waste batch is created per refund, and only when some line is
                    // sent to waste and has tracked stock. Otherwise wasteBatchId stays 0 and no
                    // waste lines are written.
                    for (Models.BillLine line : lines) {
                        if ("ITEM_IN_WASTE".equals(Models.normalizeRefundStockDisposition(line.stockDisposition))
                                && refundLineHasTrackedStock(line)) {
                            exec(sales,
                                    "INSERT INTO waste_batches (waste_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                                    userId, trim(userName), "Refund sale " + refundNo + ": " + trim(refundReason));
                            wasteBatchId = firstInt(sales, "SELECT id FROM waste_batches ORDER BY id DESC LIMIT 1;", null, 0);
                            break;
                        }
                    }
                    for (Models.BillLine line : lines) {
                        String stockDisposition = Models.normalizeRefundStockDisposition(line.stockDisposition);
                        StockOutcome stock = applyRefundProductStock(line, stockDisposition, wasteBatchId);
                        exec(sales,
                                "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                refundSaleId, bill.billNo, String.valueOf(line.productId), line.productName, -line.qty, line.unitPrice,
                                line.stockMultiplier, line.taxRate, -line.discountAmount, line.discountCaption, -line.lineTotal,
                                line.originalSaleLineId, stockDisposition, stock.before, stock.after);
                        int refundLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                        for (Models.BillLineModifier modifier : line.modifiers) {
                            // Modifier stock is applied using the parent line's quantity as well
                            // as the modifier's own.
                            applyRefundModifierStock(line.qty, modifier, stockDisposition, wasteBatchId);
                            exec(sales,
                                    "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                                    refundLineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, -modifier.qty,
                                    modifier.priceDelta, -modifier.lineTotal);
                        }
                    }
                    // The stored payment method becomes e.g. "REFUND_CARD". The read summary
                    // matches methods by substring, so it still sorts this bill into card.
                    exec(sales, "UPDATE bills SET status='REFUND', closed_at=datetime('now'), payment_method=?, notes=?, user_id=?, user_name=? WHERE id=?;",
                            "REFUND_" + upper(paymentMethod), "Reason: " + trim(refundReason), userId, trim(userName), billId);
                    modifiers.setTransactionSuccessful();
                    catalog.setTransactionSuccessful();
                    sales.setTransactionSuccessful();
                    return refundSaleId;
                } finally {
                    modifiers.endTransaction();
                }
            } finally {
                catalog.endTransaction();
            }
        } finally {
            sales.endTransaction();
        }
    }

    /**
     * Puts stock back for ITEM_RETURNED lines and logs a waste line for ITEM_IN_WASTE lines. The
     * returned before/after values are saved on the refund sale line.
     */
    private StockOutcome applyRefundProductStock(Models.BillLine line, String stockDisposition, int wasteBatchId) {
        Models.PosProduct product = findProduct(line.productId);
        // Products that do not deduct stock on sale report 0/0 and are never changed.
        if (product == null || !product.deductStockWhenSold) {
            return new StockOutcome(0.0, 0.0);
        }
        double stockUnits = stockUnitsForVariant(line.qty, line.stockMultiplier);
        double before = product.currentStock;
        double after = before;
        if (stockUnits > 0.0 && "ITEM_RETURNED".equals(stockDisposition)) {
            after = stockAdd(before, returnedRefundStockDelta(line.qty, line.stockMultiplier));
            exec(catalog, "UPDATE products SET current_stock=? WHERE id=?;", after, product.id);
        }
        // Waste leaves current_stock as it is, so this waste line records before equal to after.
        // Nothing is logged when no batch was created.
        if (stockUnits > 0.0
                && wasteBatchId != 0
                && "ITEM_IN_WASTE".equals(stockDisposition)) {
            exec(sales,
                    "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                    wasteBatchId, "PRODUCT", line.productId, product.pluCode, line.productName,
                    stockUnits, before, after);
        }
        return new StockOutcome(before, after);
    }
}
