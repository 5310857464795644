package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratebex.AgeCheckPolicy;
import com.dratebex.CurrencyProfile;
import com.dratebex.TenderCancellationPolicy;
import com.dratebex.model.Models;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds two databases: catalog for product settings and sales for bills, tenders, age checks and
 * bookings. Only some methods are synchronized.
 */
public final class MegalDbManager {

    private SQLiteDatabase catalog;

    private SQLiteDatabase sales;

    /**
     * True when the bill has at least one booking arrival not yet in state IMPORTED. A billId of 0
     * or less returns false without a query.
     */
    public synchronized boolean isPendingBookingBill(int billId) {
        return billId > 0 && firstInt(sales,
                "SELECT COUNT(*) FROM booking_arrivals WHERE bill_id=? AND state<>'IMPORTED';",
                args(billId), 0) > 0;
    }

    /**
     * Counts arrivals in any state, so an imported booking still makes this true.
     */
    public synchronized boolean isBookingBill(int billId) {
        return billId > 0 && firstInt(sales,
                "SELECT COUNT(*) FROM booking_arrivals WHERE bill_id=?;",
                args(billId), 0) > 0;
    }

    /**
     * Deposit tenders are stored in major units and summed, then rounded to pence. For example,
     * 12.5 becomes 1250. No deposit rows gives 0 because of the COALESCE.
     */
    public synchronized long bookingDepositPence(int billId) {
        double amount = firstDouble(sales,
                "SELECT COALESCE(SUM(amount),0) FROM bill_tenders WHERE bill_id=? AND tender_code='TENDER_BOOKING_DEPOSIT';",
                args(billId), 0);
        return Math.round(amount * 100d);
    }

    /**
     * The user is checked before anything else, so an unsigned call fails before the date of birth
     * or outcome is read.
     */
    public synchronized void recordAgeCheck(LocalDate dateOfBirth,
                                            boolean identificationSeen,
                                            String documentType,
                                            String documentNumber,
                                            String outcome,
                                            Models.PosUser user,
                                            int localBillId) {
        if (user == null || user.id <= 0) {
            throw new IllegalArgumentException("Sign on before recording an age check.");
        }
        final int age = AgeCheckPolicy.ageOn(dateOfBirth, LocalDate.now());
        String normalisedOutcome = upper(outcome);
        // Outcome is compared after upper-casing, so "approved" is accepted and stored as
        // APPROVED.
        if (!"APPROVED".equals(normalisedOutcome) && !"REFUSED".equals(normalisedOutcome)) {
            throw new IllegalArgumentException("Choose service approved or refused.");
        }
        // When no ID was seen, any supplied type and number are dropped and stored as empty
        // strings.
        String type = identificationSeen ? upper(documentType) : "";
        String number = identificationSeen ? trim(documentNumber) : "";
        if (!type.isEmpty() && !"PASSPORT".equals(type) && !"DRIVING_LICENCE".equals(type)) {
            throw new IllegalArgumentException("Choose passport or driving licence.");
        }
        // A type without a number is accepted. A number without a type, or one longer than 80
        // characters, is rejected.
        if (number.length() > 80 || (!number.isEmpty() && type.isEmpty())) {
            throw new IllegalArgumentException(
                    "Choose the ID type and use at most 80 characters for its number.");
        }
        // A negative localBillId is stored as 0.
        exec(sales,
                "INSERT INTO age_checks (date_of_birth, age_years, id_seen, id_type, id_number, "
                        + "outcome, user_id, user_name, local_bill_id) "
                        + "VALUES (?,?,?,?,?,?,?,?,?);",
                dateOfBirth.toString(), age, identificationSeen ? 1 : 0, type, number,
                normalisedOutcome, user.id, user.displayName, Math.max(0, localBillId));
    }

    public synchronized List<Models.AgeCheckRecord> loadAgeChecks(boolean pendingOnly,
                                                                  int limit) {
        List<Models.AgeCheckRecord> out = new ArrayList<>();
        // The limit is clamped to 1..500, so 0 reads 1 row and 1000 reads 500. Pending rows come
        // oldest first by id; otherwise newest first.
        try (Cursor c = sales.rawQuery("SELECT * FROM age_checks "
                + (pendingOnly ? "WHERE sync_pending=1 ORDER BY id " : "ORDER BY id DESC ")
                + "LIMIT " + Math.max(1, Math.min(500, limit)) + ";", null)) {
            while (c.moveToNext()) {
                Models.AgeCheckRecord record = new Models.AgeCheckRecord();
                record.id = c.getLong(col(c, "id"));
                record.checkedAt = text(c, "checked_at");
                record.dateOfBirth = text(c, "date_of_birth");
                record.ageYears = c.getInt(col(c, "age_years"));
                record.idSeen = c.getInt(col(c, "id_seen")) == 1;
                record.idType = text(c, "id_type");
                record.idNumber = text(c, "id_number");
                record.outcome = text(c, "outcome");
                record.userId = c.getInt(col(c, "user_id"));
                record.userName = text(c, "user_name");
                record.localBillId = c.getInt(col(c, "local_bill_id"));
                out.add(record);
            }
        }
        return out;
    }


    /**
     * The caller treats an empty string as "allowed". A billId of 0 or less, or a bill that is not
     * found, gets the selection message without consulting the policy.
     */
    public synchronized String partialTenderCancellationError(int billId) {
        Models.BillSummary bill = billId > 0 ? loadBillSummary(billId) : null;
        if (bill == null) return "Select an open bill with a partial tender.";
        Models.PendingCardPayment pending = loadPendingCardPayment();
        List<String> tenderCodes = new ArrayList<>();
        for (Models.BillTender tender : loadBillTenders(billId)) tenderCodes.add(tender.tenderCode);
        // The pending card payment counts only when it is active and belongs to this bill. Any
        // recorded card transaction for the bill is passed on as a flag.
        return TenderCancellationPolicy.validationError(
                bill.status, bill.paidAmount, bill.balanceDue,
                pending.active && pending.billId == billId,
                firstInt(sales, "SELECT COUNT(*) FROM card_payment_transactions WHERE bill_id=?;",
                        args(billId), 0) > 0,
                tenderCodes);
    }

    /**
     * The check runs inside the transaction, so the state it validates is the state the delete
     * acts on. A thrown IllegalStateException skips setTransactionSuccessful and rolls everything
     * back.
     */
    public synchronized void cancelPartialTenders(int billId, Models.PosUser user) {
        if (user == null || user.id <= 0) throw new IllegalArgumentException("Sign on before cancelling a tender.");
        sales.beginTransaction();
        try {
            String blocked = partialTenderCancellationError(billId);
            if (!blocked.isEmpty()) throw new IllegalStateException(blocked);
            // The tenders must be copied into cancelled_bill_tenders before the delete below
            // removes them. The original id and creation time are kept.
            exec(sales,
                    "INSERT INTO cancelled_bill_tenders (original_tender_id, bill_id, tender_code, "
                            + "tender_caption, amount, tender_created_at, user_id, user_name) "
                            + "SELECT id, bill_id, tender_code, tender_caption, amount, created_at, ?, ? "
                            + "FROM bill_tenders WHERE bill_id=?;",
                    user.id, user.displayName, billId);
            exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
    }

    /**
     * Only billId 0 is ignored; negative ids are inserted. Zero or negative amounts are dropped
     * silently.
     */
    public void addBillTender(int billId, String code, String caption, double amount) {
        if (billId == 0 || amount <= 0) {
            return;
        }
        exec(sales,
                "INSERT INTO bill_tenders (bill_id, tender_code, tender_caption, amount) VALUES (?,?,?,?);",
                billId, trim(code), trim(caption), amount);
    }

    /**
     * Removes one unit at a time: qty 3 becomes 2, and qty 1.5 becomes 0.5. A qty of 1 or less
     * deletes the line. An unknown line or an online-order bill is left untouched.
     */
    public void removeBillLine(int billLineId) {
        int billId = 0;
        double qty = 0;
        try (Cursor c = sales.rawQuery("SELECT bill_id, qty FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (c.moveToFirst()) {
                billId = c.getInt(col(c, "bill_id"));
                qty = c.getDouble(col(c, "qty"));
            }
        }
        if (billId == 0 || isOnlineOrderBill(billId)) {
            return;
        }

        if (qty > 1) {
            exec(sales, "UPDATE bill_lines SET qty=? WHERE id=?;", qty - 1, billLineId);
            // The line total is recomputed before the bill totals below.
            recalcBillLineTotal(billLineId);
        } else {
            // The line's modifiers are deleted before the line itself so none are left pointing at
            // a missing line.
            exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id=?;", billLineId);
            exec(sales, "DELETE FROM bill_lines WHERE id=?;", billLineId);
        }

        recalcBillTotals(billId);
    }

    /**
     * The join to bill_lines finds the owning bill. A modifier whose line is gone yields no row
     * and returns early.
     */
    public void removeBillLineModifier(int modifierLineId) {
        int billLineId = 0;
        int billId = 0;
        double qty = 0;

        try (Cursor c = sales.rawQuery(
                "SELECT blm.bill_line_id, bl.bill_id, blm.qty "
                    + "FROM bill_line_modifiers blm "
                    + "JOIN bill_lines bl ON bl.id = blm.bill_line_id "
                    + "WHERE blm.id=? LIMIT 1;",
                args(modifierLineId)
        )) {
            if (c.moveToFirst()) {
                billLineId = c.getInt(col(c, "bill_line_id"));
                billId = c.getInt(col(c, "bill_id"));
                qty = c.getDouble(col(c, "qty"));
            }
        }

        if (billLineId == 0 || billId == 0 || isOnlineOrderBill(billId)) {
            return;
        }

        if (qty > 1) {
            exec(sales, "UPDATE bill_line_modifiers SET qty=? WHERE id=?;", qty - 1, modifierLineId);
        } else {
            exec(sales, "DELETE FROM bill_line_modifiers WHERE id=?;", modifierLineId);
        }

        // The parent line total is recomputed whether the modifier was decremented or deleted.
        recalcBillLineTotal(billLineId);
        recalcBillTotals(billId);
    }

    /**
     * Reads the column aliases produced by the summary queries in loadBillSummary and
     * loadOpenBills, so both select lists must keep these names.
     */
    private Models.BillSummary readBillSummary(Cursor c) {
        Models.BillSummary b = new Models.BillSummary();
        b.id = c.getInt(col(c, "id"));
        b.billNo = c.getInt(col(c, "bill_no"));
        b.displayBillNo = c.getInt(col(c, "display_bill_no"));
        b.externalOrderNumber = text(c, "external_order_number");
        b.tableId = c.getInt(col(c, "table_id"));
        b.tableName = text(c, "table_name");
        b.userId = c.getInt(col(c, "user_id"));
        b.userName = text(c, "user_name");
        b.status = text(c, "status");
        b.openedAt = text(c, "opened_at");
        b.closedAt = text(c, "closed_at");
        b.paymentMethod = text(c, "payment_method");
        b.notes = text(c, "notes");
        b.customerName = text(c, "customer_name");
        b.locationId = c.getInt(col(c, "location_id"));
        b.locationName = text(c, "location_name");
        b.discountAmount = c.getDouble(col(c, "discount_amount"));
        b.discountCaption = text(c, "discount_caption");
        b.subtotal = c.getDouble(col(c, "subtotal"));
        b.tax = c.getDouble(col(c, "tax"));
        b.total = c.getDouble(col(c, "total"));
        b.paidAmount = c.getDouble(col(c, "paid_amount"));
        b.balanceDue = c.getDouble(col(c, "balance_due"));
        b.currencyCode = CurrencyProfile.normalize(text(c, "currency_code"));
        return b;
    }

    public Models.BillSummary loadBillSummary(int billId) {
        // display_bill_no falls back to bill_no when not positive. Currency defaults to GBP.
        // balance_due is total minus the tender sum: a total of 20.00 with tenders 5.00 and 7.50
        // gives paid 12.50 and balance 7.50, and it goes negative when overpaid.
        final String sql = "SELECT b.id, b.bill_no, CASE WHEN b.display_bill_no>0 THEN b.display_bill_no ELSE b.bill_no END AS display_bill_no, COALESCE(b.external_order_number,'') AS external_order_number, COALESCE(b.table_id, 0) AS table_id, COALESCE(t.table_name, '') AS table_name, b.user_id, b.user_name, b.status, b.opened_at, COALESCE(b.closed_at, '') AS closed_at, COALESCE(b.payment_method, '') AS payment_method, COALESCE(b.notes, '') AS notes, COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_id, 0) AS location_id, COALESCE(b.location_name, '') AS location_name, COALESCE(b.discount_amount, 0) AS discount_amount, COALESCE(b.discount_caption, '') AS discount_caption, b.subtotal, b.tax, b.total, COALESCE(b.currency_code,'GBP') AS currency_code, COALESCE(bt.paid_amount, 0) AS paid_amount, (b.total - COALESCE(bt.paid_amount, 0)) AS balance_due "
                + "FROM bills b "
                + "LEFT JOIN restaurant_tables t ON t.id = b.table_id "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE b.id=? LIMIT 1;";

        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            if (!c.moveToFirst()) {
                return null;
            }
            return readBillSummary(c);
        }
    }

    /**
     * Status is matched case-insensitively here. Bills without closed_at sort by opened_at, and id
     * breaks ties.
     */
    public Models.BillSummary loadPreviousReceiptBill() {
        // Bills whose notes are "__TRAINING__" are training bills and are skipped.
        final int billId = firstInt(sales,
                "SELECT id FROM bills WHERE UPPER(status) IN ('PAID','REFUND') "
                        + "AND COALESCE(notes,'')<>? ORDER BY COALESCE(closed_at,opened_at) DESC,id DESC LIMIT 1;",
                args("__TRAINING__"), 0);
        return billId == 0 ? null : loadBillSummary(billId);
    }

    /**
     * Returns lines in insertion order, each with its modifiers. Each line runs one extra query.
     */
    public List<Models.BillLine> loadBillLines(int billId) {
        List<Models.BillLine> lines = new ArrayList<>();
        String sql = "SELECT id, COALESCE(original_sale_line_id,0) AS original_sale_line_id, "
                + "COALESCE(stock_disposition,'') AS stock_disposition, product_id, "
                + "product_name, qty, unit_price, "
                + "COALESCE(stock_multiplier,1) AS stock_multiplier, tax_rate, "
                + "COALESCE(discount_amount, 0) AS discount_amount, COALESCE(discount_caption, '') AS discount_caption, line_total "
                + "FROM bill_lines WHERE bill_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            while (c.moveToNext()) {
                Models.BillLine line = new Models.BillLine();
                line.id = c.getInt(col(c, "id"));
                line.originalSaleLineId = c.getInt(col(c, "original_sale_line_id"));
                line.stockDisposition = Models.normalizeRefundStockDisposition(
                        text(c, "stock_disposition"));
                line.productId = c.getInt(col(c, "product_id"));
                line.productName = text(c, "product_name");
                line.qty = c.getDouble(col(c, "qty"));
                line.unitPrice = c.getDouble(col(c, "unit_price"));
                // A null stock_multiplier reads as 1 before validation.
                line.stockMultiplier = validStockMultiplier(c.getDouble(col(c, "stock_multiplier")));
                line.taxRate = c.getDouble(col(c, "tax_rate"));
                // baseLineTotal is the undiscounted qty × unit price, e.g. 2 × 3.50 = 7.00.
                // lineTotal is taken as stored.
                line.baseLineTotal = line.qty * line.unitPrice;
                line.discountAmount = c.getDouble(col(c, "discount_amount"));
                line.discountCaption = text(c, "discount_caption");
                line.lineTotal = c.getDouble(col(c, "line_total"));
                loadModifiersForLine(line);
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Adds onto line.modifierTotal, so calling this twice for the same line would count its
     * modifiers twice.
     */
    private void loadModifiersForLine(Models.BillLine line) {
        String sql = "SELECT id, bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total "
                + "FROM bill_line_modifiers WHERE bill_line_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(line.id))) {
            while (c.moveToNext()) {
                Models.BillLineModifier mod = new Models.BillLineModifier();
                mod.id = c.getInt(col(c, "id"));
                mod.billLineId = c.getInt(col(c, "bill_line_id"));
                mod.modifierId = c.getInt(col(c, "modifier_id"));
                mod.modifierCode = text(c, "modifier_code");
                mod.modifierName = text(c, "modifier_name");
                mod.qty = c.getDouble(col(c, "qty"));
                mod.priceDelta = c.getDouble(col(c, "price_delta"));
                mod.lineTotal = c.getDouble(col(c, "line_total"));
                line.modifierTotal += mod.lineTotal;
                line.modifiers.add(mod);
            }
        }
    }

    public List<Models.BillTender> loadBillTenders(int billId) {
        List<Models.BillTender> out = new ArrayList<>();
        String sql = "SELECT id, bill_id, tender_code, tender_caption, amount, created_at "
                + "FROM bill_tenders WHERE bill_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            while (c.moveToNext()) {
                Models.BillTender t = new Models.BillTender();
                t.id = c.getInt(col(c, "id"));
                t.billId = c.getInt(col(c, "bill_id"));
                t.tenderCode = text(c, "tender_code");
                t.tenderCaption = text(c, "tender_caption");
                t.amount = c.getDouble(col(c, "amount"));
                t.createdAt = text(c, "created_at");
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Lists OPEN and STORED bills, newest first, leaving out training bills.
     */
    public List<Models.BillSummary> loadOpenBills() {
        List<Models.BillSummary> out = new ArrayList<>();
        final String sql = "SELECT b.id, b.bill_no, CASE WHEN b.display_bill_no>0 THEN b.display_bill_no ELSE b.bill_no END AS display_bill_no, COALESCE(b.external_order_number,'') AS external_order_number, COALESCE(b.table_id, 0) AS table_id, COALESCE(t.table_name, '') AS table_name, b.user_id, b.user_name, b.status, b.opened_at, COALESCE(b.closed_at, '') AS closed_at, COALESCE(b.payment_method, '') AS payment_method, COALESCE(b.notes, '') AS notes, COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_id, 0) AS location_id, COALESCE(b.location_name, '') AS location_name, COALESCE(b.discount_amount, 0) AS discount_amount, COALESCE(b.discount_caption, '') AS discount_caption, b.subtotal, b.tax, b.total, COALESCE(b.currency_code,'GBP') AS currency_code, COALESCE(bt.paid_amount, 0) AS paid_amount, (b.total - COALESCE(bt.paid_amount, 0)) AS balance_due "
                + "FROM bills b "
                + "LEFT JOIN restaurant_tables t ON t.id = b.table_id "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE b.status IN ('OPEN','STORED') AND COALESCE(b.notes,'')<>? ORDER BY b.id DESC;";
        try (Cursor c = sales.rawQuery(sql, args("__TRAINING__"))) {
            while (c.moveToNext()) {
                out.add(readBillSummary(c));
            }
        }
        return out;
    }

    /**
     * A table without an open bill gets active_bill_id 0 and balance 0. active_bill_no uses
     * display_bill_no when non-zero, otherwise bill_no, otherwise 0.
     */
    public List<Models.TableSummary> loadRestaurantTables() {
        List<Models.TableSummary> out = new ArrayList<>();
        String sql = "SELECT t.id, t.table_name, t.area_name, t.seats, "
                + "COALESCE(b.id, 0) AS active_bill_id, COALESCE(NULLIF(b.display_bill_no,0),b.bill_no,0) AS active_bill_no, "
                + "COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_name, '') AS location_name, "
                + "(COALESCE(b.total, 0) - COALESCE(bt.paid_amount, 0)) AS balance "
                + "FROM restaurant_tables t "
                + "LEFT JOIN bills b ON b.table_id = t.id AND b.status IN ('OPEN','STORED') AND COALESCE(b.notes,'')<>? "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE t.is_active = 1 ORDER BY t.sort_order, t.table_name;";
        try (Cursor c = sales.rawQuery(sql, args("__TRAINING__"))) {
            while (c.moveToNext()) {
                Models.TableSummary t = new Models.TableSummary();
                t.id = c.getInt(col(c, "id"));
                t.tableName = text(c, "table_name");
                t.areaName = text(c, "area_name");
                t.seats = c.getInt(col(c, "seats"));
                t.activeBillId = c.getInt(col(c, "active_bill_id"));
                t.activeBillNo = c.getInt(col(c, "active_bill_no"));
                t.customerName = text(c, "customer_name");
                t.locationName = text(c, "location_name");
                t.balance = c.getDouble(col(c, "balance"));
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Returns 0 when the table has no open or stored bill; if several exist, the newest id wins.
     */
    public int loadOpenBillByTable(int tableId) {
        return firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') "
                        + "AND COALESCE(notes,'')<>? ORDER BY id DESC LIMIT 1;",
                args(tableId, "__TRAINING__"), 0);
    }

    /**
     * Refuses when a different OPEN or STORED bill already holds the table. Reassigning a bill to
     * its own table succeeds.
     */
    public boolean assignBillToTable(int billId, int tableId) {
        int otherBillId = firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') AND id<>? LIMIT 1;",
                args(tableId, billId), 0);
        if (otherBillId != 0) {
            return false;
        }
        exec(sales, "UPDATE bills SET table_id=? WHERE id=?;", tableId, billId);
        return true;
    }

    /**
     * A blank note is refused because the trimmed note becomes the bill's customer_name.
     */
    public boolean storeBillAtTable(int billId, int tableId, String note) {
        if (billId <= 0 || tableId <= 0 || trim(note).isEmpty()) {
            return false;
        }

        int otherBillId = firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') AND id<>? LIMIT 1;",
                args(tableId, billId), 0);
        if (otherBillId != 0) {
            return false;
        }

        // Only an OPEN bill changes. Storing clears the signed-on user, and a bill with a remote
        // order key is marked PENDING_CLOSE.
        exec(sales,
                "UPDATE bills SET table_id=?, customer_name=?, status='STORED', "
                        + "user_id=0, user_number=0, user_name='', "
                        + "remote_sync_state=CASE WHEN remote_order_key<>'' THEN 'PENDING_CLOSE' ELSE remote_sync_state END "
                        + "WHERE id=? AND status='OPEN';",
                tableId, trim(note), billId);

        // The update reports nothing, so the row is re-read. A bill already STORED at this table
        // also returns true.
        return firstInt(sales,
                "SELECT COUNT(*) FROM bills WHERE id=? AND table_id=? AND status='STORED';",
                args(billId, tableId), 0) > 0;
    }

    public void setBillLocation(int billId, int locationId, String locationName) {
        if (billId == 0) {
            return;
        }
        exec(sales,
                "UPDATE bills SET location_id=?, location_name=? WHERE id=?;",
                locationId, trim(locationName), billId);
    }

    public void addKitchenMessage(int billId, String message) {
        if (billId == 0 || trim(message).isEmpty()) {
            return;
        }
        // Messages are stored trimmed, and blank ones are never inserted.
        exec(sales,
                "INSERT INTO bill_kitchen_messages (bill_id, message_text) VALUES (?,?);",
                billId, trim(message));
    }

    public List<String> loadBillKitchenMessages(int billId) {
        List<String> out = new ArrayList<>();
        if (billId == 0) {
            return out;
        }
        try (Cursor c = sales.rawQuery(
                "SELECT message_text FROM bill_kitchen_messages WHERE bill_id=? ORDER BY id;",
                args(billId)
        )) {
            while (c.moveToNext()) {
                String text = text(c, "message_text");
                // Blank rows are skipped; the rest are returned as read.
                if (!trim(text).isEmpty()) {
                    out.add(text);
                }
            }
        }
        return out;
    }


    /**
     * A product that is not found defaults to allowing discounts, and any non-zero flag counts as
     * allowed.
     */
    private boolean productAllowsDiscount(int productId) {
        return firstInt(catalog,
                "SELECT allow_discount FROM products WHERE id=? LIMIT 1;",
                args(productId), 1) != 0;
    }

}
