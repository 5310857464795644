package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;

public final class MegalDbManager {
    private SQLiteDatabase sales;

    public Models.CardPaymentRecord findCardPaymentByReference(String value) {
        String wanted = trim(value);
        if (wanted.isEmpty()) return null;
        // Only a successful card payment on a sale paid today, with more than 0.004 left after
        // successful refunds, can match. Text identifiers are compared trimmed and
        // case-insensitively, while sale and bill numbers must equal the trimmed text exactly.
        String sql = "LOWER(c.status) IN ('successful','success','paid') "
                + "AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' "
                + "AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) "
                + "AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004 "
                + "AND (UPPER(TRIM(c.transaction_code))=UPPER(TRIM(?)) OR UPPER(TRIM(c.foreign_transaction_id))=UPPER(TRIM(?)) OR UPPER(TRIM(c.client_transaction_id))=UPPER(TRIM(?)) OR UPPER(TRIM(c.checkout_id))=UPPER(TRIM(?)) OR CAST(c.sale_no AS TEXT)=TRIM(?) OR CAST(c.bill_no AS TEXT)=TRIM(?))";
        // The same reference fills all six placeholders. Newest first and limited to 1, so the
        // latest matching payment wins.
        List<Models.CardPaymentRecord> local = loadCardPayments(sql, args(wanted, wanted, wanted, wanted, wanted, wanted), 1);
        return local.isEmpty() ? null : local.get(0);
    }

    public List<Models.RefundableCashSale> loadRecentRefundableCashSales(int limit) {
        // No extra filter applies, and a limit below 1 becomes 1.
        return loadRefundableCashSales("1=1", null, Math.max(1, limit));
    }

    public Models.RefundableCashSale findRefundableCashSaleById(int saleId) {
        if (saleId <= 0) return null;
        List<Models.RefundableCashSale> found = loadRefundableCashSales("s.id=?", args(saleId), 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public Models.RefundableCashSale findRefundableCashSaleByReference(String value) {
        List<Models.RefundableCashSale> found = findRefundableCashSalesByReference(value);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Models.RefundableCashSale> findRefundableCashSalesByReference(String value) {
        String raw = trim(value);
        if (raw.isEmpty()) return new ArrayList<>();
        // Everything but digits is dropped, so "#B-42" searches 42. Leading zeros are kept, so
        // "0042" does not equal a stored 42.
        String digits = raw.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return new ArrayList<>();
        // A display bill number of 0 counts as absent, and the order number is used instead.
        String where = "(CAST(s.sale_no AS TEXT)=? OR CAST(COALESCE(NULLIF(b.display_bill_no,0),s.order_no) AS TEXT)=?)";
        return loadRefundableCashSales(where, args(digits, digits), 10);
    }

    private List<Models.RefundableCashSale> loadRefundableCashSales(String whereClause, String[] args, int limit) {
        List<Models.RefundableCashSale> out = new ArrayList<>();
        int wanted = Math.max(1, limit);
        // The SQL limit applies before the Java filters drop fully refunded or lineless sales, so
        // many more rows are scanned than returned. A limit of 5 scans 100, and 20 scans 200.
        int scanLimit = Math.max(100, wanted * 10);
        // When a bill has tenders, any tender with CASH in its code or caption qualifies. Only a
        // bill with no tenders falls back to its payment_method. A sale with no joined bill has an
        // empty method and is excluded.
        String cashPredicate = "(EXISTS (SELECT 1 FROM bill_tenders bt WHERE bt.bill_id=b.id AND UPPER(COALESCE(bt.tender_code,'') || ' ' || COALESCE(bt.tender_caption,'')) LIKE '%CASH%') "
                + "OR (NOT EXISTS (SELECT 1 FROM bill_tenders bt WHERE bt.bill_id=b.id) AND UPPER(COALESCE(b.payment_method,'')) LIKE '%CASH%'))";
        String sql = "SELECT s.id, s.sale_no, COALESCE(NULLIF(b.display_bill_no,0),s.order_no,0) AS display_bill_no, s.sale_datetime, " +
                "ABS(s.total) AS total_amount, COALESCE(b.id,0) AS bill_id, COALESCE(s.currency_code,'GBP') AS currency_code, COALESCE(b.payment_method,'') AS payment_method " +
                "FROM sales s LEFT JOIN bills b ON b.bill_no=s.order_no " +
                "WHERE UPPER(s.status)='PAID' AND date(s.sale_datetime,'localtime')=date('now','localtime') AND " + cashPredicate + " AND (" + whereClause + ") " +
                "ORDER BY s.id DESC LIMIT " + scanLimit + ";";
        try (Cursor c = sales.rawQuery(sql, args)) {
            // Reading stops as soon as enough qualifying sales are collected.
            while (c.moveToNext() && out.size() < wanted) {
                Models.RefundableCashSale item = new Models.RefundableCashSale();
                item.saleId = c.getInt(col(c, "id"));
                item.saleNo = c.getInt(col(c, "sale_no"));
                item.billNo = c.getInt(col(c, "display_bill_no"));
                item.billId = c.getInt(col(c, "bill_id"));
                item.saleDateTime = text(c, "sale_datetime");
                item.paymentMethod = text(c, "payment_method");
                item.currencyCode = CurrencyProfile.normalize(text(c, "currency_code"));
                item.totalAmount = Math.max(0.0, c.getDouble(col(c, "total_amount")));
                item.cashPaidAmount = cashAppliedToSale(item.billId, item.totalAmount, item.paymentMethod);
                // Cash already refunded is the sum of refund sales for this sale whose bill
                // payment method names cash.
                item.cashRefundedAmount = Math.max(0.0, firstDouble(sales,
                        "SELECT COALESCE(SUM(ABS(rs.total)),0) FROM sales rs LEFT JOIN bills rb ON rb.bill_no=rs.order_no WHERE UPPER(rs.status)='REFUND' AND rs.original_sale_id=? AND UPPER(COALESCE(rb.payment_method,'')) LIKE '%CASH%';",
                        args(item.saleId), 0.0));
                // 0.004 acts as a sub-penny tolerance, and a sale with no refundable line is never
                // offered.
                if (item.refundableAmount() > 0.004 && !loadRefundableSaleLines(item.saleId).isEmpty()) out.add(item);
            }
        }
        return out;
    }

    /**
     * Tenders are applied in the order loadBillTenders returns them, up to the sale total, so
     * change given is not counted as cash. For a 10.00 total with card 6.00 then cash 20.00, cash
     * is 4.00.
     */
    private double cashAppliedToSale(int billId, double saleTotal, String paymentMethod) {
        double remaining = Math.max(0.0, saleTotal);
        double cash = 0.0;
        List<Models.BillTender> tenders = billId > 0 ? loadBillTenders(billId) : new ArrayList<>();
        for (Models.BillTender tender : tenders) {
            if (remaining <= 0.004) break;
            double applied = Math.min(Math.max(0.0, tender.amount), remaining);
            if (cashTender(tender.tenderCode, tender.tenderCaption)) cash += applied;
            remaining -= applied;
        }
        // With no tenders, the whole total counts as cash when the payment method names cash.
        if (tenders.isEmpty() && cashTender(paymentMethod, "")) cash = Math.max(0.0, saleTotal);
        return Math.round(cash * 100.0) / 100.0;
    }

    public List<Models.RefundableSaleLine> loadRefundableSaleLines(int saleId) {
        List<Models.RefundableSaleLine> out = new ArrayList<>();
        if (!isPaidSaleFromToday(saleId)) return out;
        double saleDiscount = Math.max(0.0, firstDouble(sales,
                "SELECT COALESCE(discount_amount,0) FROM sales WHERE id=? AND status='PAID' LIMIT 1;",
                args(saleId), 0.0));
        // Only positive-quantity lines are summed, the same set the query below loads, so
        // allocated shares add up to the sale discount.
        double saleLineTotal = Math.max(0.0, firstDouble(sales,
                "SELECT COALESCE(SUM(line_total),0) FROM sale_lines WHERE sale_id=? AND qty>0;",
                args(saleId), 0.0));
        // refunded_qty adds the negated negative quantities of refund-sale lines that point back
        // to this line.
        String sql = "SELECT sl.id, sl.sale_id, sl.product_id, sl.product_name, sl.qty, sl.unit_price, COALESCE(sl.stock_multiplier,1) AS stock_multiplier, COALESCE(sl.tax_rate,0) AS tax_rate, COALESCE(sl.discount_caption,'') AS discount_caption, sl.line_total, COALESCE((SELECT SUM(CASE WHEN rsl.qty<0 THEN -rsl.qty ELSE 0 END) FROM sale_lines rsl JOIN sales rs ON rs.id=rsl.sale_id WHERE rs.status='REFUND' AND rs.original_sale_id=sl.sale_id AND rsl.original_sale_line_id=sl.id),0) AS refunded_qty FROM sale_lines sl WHERE sl.sale_id=? AND sl.qty>0 ORDER BY sl.id;";
        try (Cursor c = sales.rawQuery(sql, args(saleId))) {
            while (c.moveToNext()) {
                Models.RefundableSaleLine item = new Models.RefundableSaleLine();
                item.saleLineId = c.getInt(col(c, "id"));
                item.saleId = c.getInt(col(c, "sale_id"));
                item.productId = parseInt(text(c, "product_id"), 0);
                item.productName = text(c, "product_name");
                item.purchasedQty = c.getDouble(col(c, "qty"));
                item.refundedQty = c.getDouble(col(c, "refunded_qty"));
                item.availableQty = Math.max(0.0, item.purchasedQty - item.refundedQty);
                item.unitPrice = c.getDouble(col(c, "unit_price"));
                item.stockMultiplier = validStockMultiplier(c.getDouble(col(c, "stock_multiplier")));
                item.taxRate = c.getDouble(col(c, "tax_rate"));
                item.discountCaption = text(c, "discount_caption");
                double storedLineTotal = Math.max(0.0, c.getDouble(col(c, "line_total")));
                loadSaleLineModifiersForRefund(item);
                double modifierPerUnit = 0.0;
                for (Models.BillLineModifier modifier : item.modifiers) modifierPerUnit += modifier.qty * modifier.priceDelta;
                item.grossPerUnit = Math.max(0.0, item.unitPrice + modifierPerUnit);
                // Keep refund math aligned with the paid sale: the sale-level discount is
                // allocated to each line in proportion to its line total.
                double allocatedSaleDiscount = saleLineTotal > 0.0 ? (storedLineTotal / saleLineTotal) * saleDiscount : 0.0;
                double paidTotal = Math.max(0.0, storedLineTotal - allocatedSaleDiscount);
                item.paidPerUnit = item.purchasedQty > 0.0 ? paidTotal / item.purchasedQty : 0.0;
                // The gross price includes modifier price deltas, so the per-unit discount also
                // covers what was discounted off modifiers.
                item.discountPerUnit = Math.max(0.0, item.grossPerUnit - item.paidPerUnit);
                // Fully refunded lines and lines paid at zero are left out.
                if (item.availableQty > 0.004 && item.paidPerUnit > 0.004) out.add(item);
            }
        }
        return out;
    }

    private void loadSaleLineModifiersForRefund(Models.RefundableSaleLine line) {
        String sql = "SELECT modifier_id, modifier_code, modifier_name, qty, price_delta, line_total FROM sale_line_modifiers WHERE sale_line_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(line.saleLineId))) {
            while (c.moveToNext()) {
                Models.BillLineModifier modifier = new Models.BillLineModifier();
                modifier.modifierId = c.getInt(col(c, "modifier_id"));
                modifier.modifierCode = text(c, "modifier_code");
                modifier.modifierName = text(c, "modifier_name");
                modifier.qty = c.getDouble(col(c, "qty"));
                modifier.priceDelta = c.getDouble(col(c, "price_delta"));
                modifier.lineTotal = c.getDouble(col(c, "line_total"));
                line.modifiers.add(modifier);
            }
        }
    }

    /**
     * Replaces the lines of an open refund bill with the selected quantities and amounts
     * of lines from a single sale paid today. Modifiers are copied with zero prices.
     */
    public boolean replaceRefundBillLines(int billId, List<Models.RefundableSaleLine> lines, double[] quantities, double[] amounts, String[] destinations) {
        try {
            if (billId == 0 || lines == null || quantities == null || amounts == null || destinations == null) return false;
            if (lines.size() != quantities.length || lines.size() != amounts.length || lines.size() != destinations.length) return false;
            // All lines must come from one sale that is still paid and dated today.
            if (lines.isEmpty() || !isPaidSaleFromToday(lines.get(0).saleId)) return false;
            int saleId = lines.get(0).saleId;
            for (Models.RefundableSaleLine line : lines) if (line.saleId != saleId) return false;
            Models.BillSummary bill = loadBillSummary(billId);
            // Only an OPEN bill is rewritten. Every early return above leaves the database
            // untouched.
            if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return false;
            int inserted = 0;
            // Any exception ends the transaction unmarked, which rolls back the deletes. If no
            // line qualifies, the bill is still committed empty and false is returned.
            sales.beginTransaction();
            try {
                exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
                // Modifiers are removed before their lines because they are found through
                // bill_lines.
                exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
                exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
                exec(sales, "UPDATE bills SET discount_amount=0, discount_caption='' WHERE id=?;", billId);
                for (int i = 0; i < lines.size(); i++) {
                    Models.RefundableSaleLine source = lines.get(i);
                    // Quantity is clamped to what is still available, and negative input becomes
                    // 0.
                    double qty = Math.max(0.0, Math.min(quantities[i], source.availableQty));
                    if (qty <= 0.004) continue;
                    // The amount is capped at the value of that quantity and rounded to pennies
                    // before the zero check.
                    double amount = Math.max(0.0, Math.min(amounts[i], source.amountForQty(qty)));
                    amount = Math.round(amount * 100.0) / 100.0;
                    if (amount <= 0.004) continue;
                    // The unit price is derived from the amount, so 10.00 for 3 units gives about
                    // 3.3333 each.
                    double unitRefund = amount / qty;
                    String destination = Models.normalizeRefundStockDisposition(destinations[i]);
                    exec(sales,
                            "INSERT INTO bill_lines (bill_id, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                            billId, source.productId, source.productName, qty, unitRefund,
                            source.stockMultiplier, source.taxRate, 0, "", amount, source.saleLineId, destination);
                    // The new line is taken as the highest id on this bill.
                    int lineId = firstInt(sales, "SELECT id FROM bill_lines WHERE bill_id=? ORDER BY id DESC LIMIT 1;", args(billId), 0);
                    for (Models.BillLineModifier modifier : source.modifiers) {
                        exec(sales,
                                "INSERT INTO bill_line_modifiers (bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                                lineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, modifier.qty, 0, 0);
                    }
                    recalcBillLineTotal(lineId);
                    inserted++;
                }
                recalcBillTotals(billId);
                sales.setTransactionSuccessful();
                return inserted > 0;
            } finally {
                sales.endTransaction();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public boolean isPaidSaleFromToday(int saleId) {
        if (saleId <= 0) return false;
        // Both dates are compared in local time, so "today" follows the device clock.
        return firstInt(sales, "SELECT COUNT(*) FROM sales WHERE id=? AND UPPER(status)='PAID' AND date(sale_datetime,'localtime')=date('now','localtime');", args(saleId), 0) > 0;
    }

    private List<Models.CardPaymentRecord> loadCardPayments(String whereClause, String[] args, int limit) {
        List<Models.CardPaymentRecord> out = new ArrayList<>();
        // The bill number prefers the bill's non-zero display number over the stored one. Only
        // SUCCESSFUL refunds count toward refunded_amount.
        String sql = "SELECT c.id, c.bill_id, COALESCE((SELECT NULLIF(b.display_bill_no,0) FROM bills b WHERE b.id=c.bill_id),c.bill_no) AS bill_no, COALESCE(c.sale_id,0) AS sale_id, COALESCE(c.sale_no,0) AS sale_no, c.provider, c.amount, c.currency, COALESCE(c.sumup_transaction_id,'') AS sumup_transaction_id, c.transaction_code, c.foreign_transaction_id, c.checkout_id, c.client_transaction_id, c.status, c.message, c.created_at, COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0) AS refunded_amount FROM card_payment_transactions c WHERE " + whereClause + " ORDER BY c.id DESC LIMIT " + Math.max(1, limit) + ";";
        try (Cursor c = sales.rawQuery(sql, args)) { while (c.moveToNext()) out.add(readCardPaymentRecord(c)); }
        return out;
    }

    private Models.CardPaymentRecord readCardPaymentRecord(Cursor c) {
        Models.CardPaymentRecord item = new Models.CardPaymentRecord();
        item.id = c.getInt(col(c, "id"));
        item.billId = c.getInt(col(c, "bill_id"));
        item.billNo = c.getInt(col(c, "bill_no"));
        item.saleId = c.getInt(col(c, "sale_id"));
        item.saleNo = c.getInt(col(c, "sale_no"));
        item.provider = text(c, "provider");
        item.amount = c.getDouble(col(c, "amount"));
        item.currency = text(c, "currency");
        item.sumUpTransactionId = text(c, "sumup_transaction_id");
        item.transactionCode = text(c, "transaction_code");
        item.foreignTransactionId = text(c, "foreign_transaction_id");
        item.checkoutId = text(c, "checkout_id");
        item.clientTransactionId = text(c, "client_transaction_id");
        item.status = text(c, "status");
        item.message = text(c, "message");
        item.refundedAmount = c.getDouble(col(c, "refunded_amount"));
        item.createdAt = text(c, "created_at");
        return item;
    }

    public void updateCardPaymentSumUpTransactionId(int cardPaymentId, String sumUpTransactionId) {
        // A zero id or a blank transaction id leaves the row unchanged.
        if (cardPaymentId == 0 || trim(sumUpTransactionId).isEmpty()) return;
        exec(sales, "UPDATE card_payment_transactions SET sumup_transaction_id=?, updated_at=datetime('now') WHERE id=?;", trim(sumUpTransactionId), cardPaymentId);
    }

    public int createCardRefundAttempt(Models.CardPaymentRecord original, int refundBillId, int refundBillNo, double amount, String reason, int userId, String userName) {
        exec(sales, "INSERT INTO card_payment_refunds (card_payment_transaction_id, original_sale_id, original_sale_no, refund_bill_id, refund_bill_no, amount, currency, status, sumup_transaction_id, transaction_code, payment_reference, reason, user_id, user_name, updated_at) VALUES (?,?,?,?,?,?,?,'PENDING',?,?,?,?,?,?,datetime('now'));",
                original.id, original.saleId, original.saleNo, refundBillId, refundBillNo, amount, trim(original.currency), trim(original.sumUpTransactionId), trim(original.transactionCode), trim(original.paymentReference()), trim(reason), userId, trim(userName));
        // The new attempt starts PENDING. Its id is read back as the highest refund id.
        return firstInt(sales, "SELECT id FROM card_payment_refunds ORDER BY id DESC LIMIT 1;", null, 0);
    }

    public void updateCardRefundStatus(int refundId, String status, String message, String sumUpTransactionId) {
        if (refundId == 0) return;
        // Status is stored upper-case, and a blank transaction id keeps the one already stored.
        exec(sales, "UPDATE card_payment_refunds SET status=?, message=?, sumup_transaction_id=CASE WHEN TRIM(?)='' THEN sumup_transaction_id ELSE ? END, updated_at=datetime('now') WHERE id=?;", upper(status), trim(message), trim(sumUpTransactionId), trim(sumUpTransactionId), refundId);
    }

    public void linkCardRefundToSale(int refundId, int refundSaleId) {
        if (refundId == 0 || refundSaleId == 0) return;
        // The refund sale number is 0 when that sale id is not found.
        exec(sales, "UPDATE card_payment_refunds SET refund_sale_id=?, refund_sale_no=?, updated_at=datetime('now') WHERE id=?;", refundSaleId, firstInt(sales, "SELECT sale_no FROM sales WHERE id=? LIMIT 1;", args(refundSaleId), 0), refundId);
    }
}
