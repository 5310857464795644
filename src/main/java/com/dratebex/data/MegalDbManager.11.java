package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase core;
    private SQLiteDatabase users;
    private SQLiteDatabase sales;
    private SQLiteDatabase attendance;

    /**
     * Builds one upload payload from the core, users, sales and attendance databases. It echoes
     * the cursor and version settings it read, and the shown code neither advances those settings
     * nor clears any sync_pending flag. Synchronized, so only one build runs at a time on this
     * instance.
     */
    public synchronized JSONObject buildBackOfficeSyncData(int batchLimit) throws JSONException {
        // Clamps the batch size to 1..100 (0 or -5 gives 1, 500 gives 100). Because it is an int,
        // it can be concatenated into the LIMIT clauses.
        int safeLimit = Math.max(1, Math.min(100, batchLimit));
        long lastSaleId = backOfficeLongSetting("backoffice_last_sale_id", 0L);
        // Runs before the sales query, so whatever it changes is in place when rows above
        // lastSaleId are read.
        alignRestartedSaleSequence(lastSaleId);
        long lastProviderPaymentId = backOfficeLongSetting("backoffice_last_provider_payment_id", 0L);
        long settingsVersion = backOfficeLongSetting("backoffice_settings_version", 0L);

        JSONObject data = new JSONObject();
        data.put("last_sale_id", lastSaleId);
        data.put("last_provider_payment_id", lastProviderPaymentId);
        data.put("settings_version", settingsVersion);
        data.put("settings_snapshot", buildBackOfficeConfiguration());
        long ackDeploymentId = backOfficeLongSetting("backoffice_ack_deployment_id", 0L);
        // A zero (the default when the setting is absent) means there is nothing to acknowledge,
        // so settings_ack is left out of the payload.
        if (ackDeploymentId > 0L) {
            JSONObject ack = new JSONObject();
            ack.put("deployment_id", ackDeploymentId);
            // When no status row exists, the acknowledgement reports "APPLIED".
            ack.put("status", firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_ack_status"), "APPLIED"));
            ack.put("message", firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_ack_message"), ""));
            data.put("settings_ack", ack);
        }

        JSONArray salesArray = new JSONArray();
        // Only sales listed in backoffice_upload_queue with an id above the cursor are sent, in id
        // order, so the highest id in a batch can serve as the next cursor. NULLIF turns a zero
        // display_bill_no into NULL, so order_no falls back to the sale's own order_no, then to 0.
        String salesSql = "SELECT s.id, s.sale_no, COALESCE(NULLIF(b.display_bill_no,0),s.order_no,0) AS order_no, s.sale_datetime, s.user_id, COALESCE(s.currency_code,'GBP') AS currency_code, s.subtotal, s.tax, s.total, COALESCE(s.discount_amount,0) AS discount_amount, COALESCE(s.location_id,0) AS location_id, COALESCE(s.location_name,'') AS location_name, s.status, COALESCE(s.notes,'') AS notes, COALESCE(s.refund_reason,'') AS refund_reason, COALESCE(b.id,0) AS bill_id, COALESCE(b.payment_method,'') AS payment_method FROM backoffice_upload_queue uq INNER JOIN sales s ON s.id=uq.sale_id LEFT JOIN bills b ON b.bill_no=s.order_no WHERE s.id>? ORDER BY s.id LIMIT " + safeLimit + ";";
        try (Cursor sc = sales.rawQuery(salesSql, args(Long.valueOf(lastSaleId)))) {
            while (sc.moveToNext()) {
                int saleId = sc.getInt(col(sc, "id"));
                // The status comparison ignores case, so "refund" and "Refund" also mark the sale
                // as a refund for the card references and tender signs.
                boolean refund = "REFUND".equalsIgnoreCase(text(sc, "status"));
                JSONObject sale = new JSONObject();
                sale.put("local_sale_id", saleId);
                sale.put("sale_no", sc.getLong(col(sc, "sale_no")));
                sale.put("order_no", sc.getLong(col(sc, "order_no")));
                sale.put("sale_datetime", backOfficeUtcDate(text(sc, "sale_datetime")));
                sale.put("user_id", sc.getLong(col(sc, "user_id")));
                sale.put("currency_code", CurrencyProfile.normalize(text(sc, "currency_code")));
                // Clerk names live in the separate users database, so each sale costs one extra
                // lookup. A missing user gives an empty name.
                sale.put("clerk_name", firstString(users, "SELECT display_name FROM users WHERE id=? LIMIT 1;", args(sc.getLong(col(sc, "user_id"))), ""));
                sale.put("subtotal_pence", backOfficePence(sc.getDouble(col(sc, "subtotal"))));
                sale.put("tax_pence", backOfficePence(sc.getDouble(col(sc, "tax"))));
                sale.put("total_pence", backOfficePence(sc.getDouble(col(sc, "total"))));
                sale.put("discount_pence", backOfficePence(sc.getDouble(col(sc, "discount_amount"))));
                sale.put("location_id", sc.getLong(col(sc, "location_id")));
                sale.put("location_name", text(sc, "location_name"));
                sale.put("status", text(sc, "status"));
                String notes = text(sc, "notes");
                String refundReason = text(sc, "refund_reason");
                // A newline is added only when earlier notes exist. For example, empty notes plus
                // reason "Damaged" gives "Refund reason: Damaged".
                if (!refundReason.isEmpty()) notes = notes + (notes.isEmpty() ? "" : "\n") + "Refund reason: " + refundReason;
                // Card references are appended after any refund reason, separated by the same
                // newline rule.
                String cardReferences = backOfficeCardReferences(saleId, refund);
                if (!cardReferences.isEmpty()) notes = notes + (notes.isEmpty() ? "" : "\n") + cardReferences;
                sale.put("notes", notes);
                sale.put("payment_method", text(sc, "payment_method"));

                JSONArray lines = new JSONArray();
                try (Cursor lc = sales.rawQuery("SELECT id, product_id, product_name, qty, unit_price, COALESCE(stock_multiplier,1) AS stock_multiplier, COALESCE(stock_before,0) AS stock_before, COALESCE(stock_after,0) AS stock_after, COALESCE(tax_rate,0) AS tax_rate, COALESCE(discount_amount,0) AS discount_amount, COALESCE(discount_caption,'') AS discount_caption, line_total FROM sale_lines WHERE sale_id=? ORDER BY id;", args(saleId))) {
                    while (lc.moveToNext()) {
                        JSONObject line = new JSONObject();
                        line.put("local_line_id", lc.getLong(col(lc, "id")));
                        line.put("product_id", text(lc, "product_id"));
                        line.put("product_name", text(lc, "product_name"));
                        double quantityValue = lc.getDouble(col(lc, "qty"));
                        // A NULL multiplier reaches here as 1 via the COALESCE in the query.
                        double stockMultiplier = validStockMultiplier(lc.getDouble(col(lc, "stock_multiplier")));
                        line.put("quantity", quantityValue);
                        line.put("stock_multiplier", stockMultiplier);
                        // The stock quantity is derived from the sold quantity and the multiplier,
                        // so with qty 2 and multiplier 6 it comes from 2 and 6.
                        line.put("stock_quantity", stockMultiply(quantityValue, stockMultiplier));
                        line.put("stock_before", lc.getDouble(col(lc, "stock_before")));
                        line.put("stock_after", lc.getDouble(col(lc, "stock_after")));
                        line.put("unit_price_pence", backOfficePence(lc.getDouble(col(lc, "unit_price"))));
                        line.put("tax_rate", lc.getDouble(col(lc, "tax_rate")));
                        line.put("discount_pence", backOfficePence(lc.getDouble(col(lc, "discount_amount"))));
                        line.put("discount_caption", text(lc, "discount_caption"));
                        line.put("line_total_pence", backOfficePence(lc.getDouble(col(lc, "line_total"))));
                        lines.put(line);
                    }
                }
                sale.put("lines", lines);

                JSONArray tenders = new JSONArray();
                // bill_id is 0 when the LEFT JOIN found no bill for the sale's order_no. Such a
                // sale is sent with an empty tenders array.
                int billId = sc.getInt(col(sc, "bill_id"));
                if (billId > 0) {
                    try (Cursor tc = sales.rawQuery("SELECT id, tender_code, tender_caption, amount FROM bill_tenders WHERE bill_id=? ORDER BY id;", args(billId))) {
                        while (tc.moveToNext()) {
                            JSONObject tender = new JSONObject();
                            tender.put("local_tender_id", tc.getLong(col(tc, "id")));
                            tender.put("tender_code", text(tc, "tender_code"));
                            tender.put("tender_caption", text(tc, "tender_caption"));
                            double tenderAmount = tc.getDouble(col(tc, "amount"));
                            // Tenders of a refund are always reported as negative amounts.
                            tender.put("amount_pence", backOfficePence(refund ? -Math.abs(tenderAmount) : tenderAmount));
                            tenders.put(tender);
                        }
                    }
                }
                sale.put("tenders", tenders);
                salesArray.put(sale);
            }
        }
        data.put("sales", salesArray);

        JSONArray billsArray = new JSONArray();
        // Unlike sales and payments, bills are picked by sync_pending rather than an id cursor, so
        // a bill is returned again on every call while its flag stays 1.
        String billsSql = "SELECT a.*, COALESCE(t.table_name,'') AS table_name, COALESCE(a.currency_code,'GBP') AS audit_currency_code FROM bill_audit a LEFT JOIN restaurant_tables t ON t.id=a.table_id WHERE a.sync_pending=1 ORDER BY a.local_bill_id LIMIT " + safeLimit + ";";
        try (Cursor bc = sales.rawQuery(billsSql, null)) {
            while (bc.moveToNext()) {
                JSONObject bill = new JSONObject();
                bill.put("local_bill_id", bc.getLong(col(bc, "local_bill_id")));
                bill.put("bill_no", bc.getLong(col(bc, "bill_no")));
                bill.put("business_date", text(bc, "business_date"));
                bill.put("opened_at", backOfficeUtcDate(text(bc, "opened_at")));
                String closedAt = text(bc, "closed_at");
                // An empty closed_at, as on a bill still open, is sent as "" and not passed to the
                // date conversion.
                bill.put("closed_at", closedAt.isEmpty() ? "" : backOfficeUtcDate(closedAt));
                bill.put("user_id", bc.getLong(col(bc, "user_id")));
                bill.put("clerk_name", text(bc, "user_name"));
                bill.put("table_name", text(bc, "table_name"));
                bill.put("customer_name", text(bc, "customer_name"));
                bill.put("location_name", text(bc, "location_name"));
                bill.put("status", text(bc, "status"));
                bill.put("currency_code", CurrencyProfile.normalize(text(bc, "audit_currency_code")));
                bill.put("payment_method", text(bc, "payment_method"));
                String billNotes = text(bc, "notes");
                // The "__TRAINING__" marker note is sent as an empty string, while any other note
                // passes through unchanged.
                bill.put("notes", "__TRAINING__".equals(billNotes) ? "" : billNotes);
                bill.put("subtotal_pence", backOfficePence(bc.getDouble(col(bc, "subtotal"))));
                bill.put("tax_pence", backOfficePence(bc.getDouble(col(bc, "tax"))));
                bill.put("total_pence", backOfficePence(bc.getDouble(col(bc, "total"))));
                bill.put("sale_no", bc.getLong(col(bc, "sale_no")));
                billsArray.put(bill);
            }
        }
        data.put("bills", billsArray);

        JSONArray paymentsArray = new JSONArray();
        // Payments with sale_id 0 or below are never sent. provider_transaction_id comes from the
        // sumup_transaction_id column.
        String paymentSql = "SELECT id, sale_id, provider, amount, currency, status, COALESCE(sumup_transaction_id,'') AS provider_transaction_id, COALESCE(transaction_code,'') AS transaction_code, COALESCE(foreign_transaction_id,'') AS foreign_transaction_id, COALESCE(checkout_id,'') AS checkout_id, COALESCE(client_transaction_id,'') AS client_transaction_id, created_at FROM card_payment_transactions WHERE id>? AND sale_id>0 ORDER BY id LIMIT " + safeLimit + ";";
        try (Cursor pc = sales.rawQuery(paymentSql, args(Long.valueOf(lastProviderPaymentId)))) {
            while (pc.moveToNext()) {
                JSONObject payment = new JSONObject();
                payment.put("local_payment_id", pc.getLong(col(pc, "id")));
                payment.put("local_sale_id", pc.getLong(col(pc, "sale_id")));
                payment.put("provider", text(pc, "provider"));
                payment.put("amount_pence", backOfficePence(pc.getDouble(col(pc, "amount"))));
                payment.put("currency", text(pc, "currency"));
                payment.put("status", text(pc, "status"));
                payment.put("provider_transaction_id", text(pc, "provider_transaction_id"));
                payment.put("transaction_code", text(pc, "transaction_code"));
                payment.put("foreign_transaction_id", text(pc, "foreign_transaction_id"));
                payment.put("checkout_id", text(pc, "checkout_id"));
                payment.put("client_transaction_id", text(pc, "client_transaction_id"));
                // The confirmation time sent is the row's created_at.
                payment.put("confirmed_at", backOfficeUtcDate(text(pc, "created_at")));
                paymentsArray.put(payment);
            }
        }
        data.put("provider_payments", paymentsArray);

        JSONArray ageChecksArray = new JSONArray();
        for (Models.AgeCheckRecord record : loadAgeChecks(true, safeLimit)) {
            JSONObject check = new JSONObject();
            check.put("local_age_check_id", record.id);
            check.put("checked_at", backOfficeUtcDate(record.checkedAt));
            check.put("date_of_birth", record.dateOfBirth);
            check.put("age_years", record.ageYears);
            check.put("id_seen", record.idSeen);
            check.put("id_type", record.idType);
            check.put("id_number", record.idNumber);
            check.put("outcome", record.outcome);
            check.put("user_id", record.userId);
            check.put("user_name", record.userName);
            check.put("local_bill_id", record.localBillId);
            ageChecksArray.put(check);
        }
        data.put("age_checks", ageChecksArray);

        // This value is only echoed in the payload; the attendance query below selects by
        // sync_pending, not by this id.
        long lastAttendanceId = backOfficeLongSetting("backoffice_last_attendance_id", 0L);
        data.put("last_attendance_id", lastAttendanceId);
        JSONArray attendanceArray = new JSONArray();
        String attendanceSql = "SELECT id, user_id, user_number, user_name, clock_in_at, COALESCE(clock_out_at,'') AS clock_out_at, COALESCE(shift_id,'') AS shift_id, till_group_number FROM attendance_entries WHERE sync_pending=1 ORDER BY id LIMIT " + safeLimit + ";";
        try (Cursor atc = attendance.rawQuery(attendanceSql, null)) {
            while (atc.moveToNext()) {
                JSONObject entry = new JSONObject();
                entry.put("local_entry_id", atc.getLong(col(atc, "id")));
                entry.put("user_id", atc.getLong(col(atc, "user_id")));
                entry.put("user_number", atc.getLong(col(atc, "user_number")));
                entry.put("user_name", text(atc, "user_name"));
                entry.put("clock_in_at", backOfficeUtcDate(text(atc, "clock_in_at")));
                String clockOut = text(atc, "clock_out_at");
                // An open entry with no clock-out is sent as "" and not converted.
                entry.put("clock_out_at", clockOut.isEmpty() ? "" : backOfficeUtcDate(clockOut));
                entry.put("shift_id", text(atc, "shift_id"));
                entry.put("till_group_number", atc.getInt(col(atc, "till_group_number")));
                attendanceArray.put(entry);
            }
        }
        data.put("attendance", attendanceArray);

        // The cursors are echoed under stock_cursors and also bound the movement queries, so the
        // receiver sees the starting point of each list.
        long stockInCursor = backOfficeLongSetting("backoffice_stock_in_cursor", 0L);
        long wasteCursor = backOfficeLongSetting("backoffice_waste_cursor", 0L);
        long transferCursor = backOfficeLongSetting("backoffice_transfer_cursor", 0L);
        JSONObject stockCursors = new JSONObject();
        stockCursors.put("stock_in", stockInCursor);
        stockCursors.put("waste", wasteCursor);
        stockCursors.put("transfer", transferCursor);
        data.put("stock_cursors", stockCursors);

        JSONArray stockMovements = new JSONArray();
        appendBackOfficeStockMovements(stockMovements, "STOCK_IN", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", stockInCursor, safeLimit, false);
        appendBackOfficeStockMovements(stockMovements, "WASTE", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", wasteCursor, safeLimit, false);
        // Only the transfer call passes true for the final flag.
        appendBackOfficeStockMovements(stockMovements, "TRANSFER", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", transferCursor, safeLimit, true);
        data.put("stock_movements", stockMovements);

        JSONArray reconciliationSessions = new JSONArray();
        // This batch is fixed at 20 rows and ignores batchLimit.
        try (Cursor sc = sales.rawQuery("SELECT * FROM cash_reconciliation_sessions WHERE sync_pending=1 ORDER BY id LIMIT 20;", null)) {
            while (sc.moveToNext()) {
                JSONObject session = new JSONObject();
                session.put("local_session_id", sc.getLong(col(sc, "id")));
                session.put("status", text(sc, "status"));
                session.put("currency_code", CurrencyProfile.normalize(text(sc, "currency_code")));
                session.put("opened_at", backOfficeUtcDate(text(sc, "opened_at")));
                session.put("opened_by_user_id", sc.getLong(col(sc, "opened_by_user_id")));
                session.put("opened_by_user_name", text(sc, "opened_by_user_name"));
                // Reconciliation amounts are already stored as integer pence, so they are read
                // with getLong and not passed through backOfficePence like the sale and bill
                // amounts.
                session.put("opening_float_pence", sc.getLong(col(sc, "opening_float_pence")));
                // Stored count JSON is parsed into an object. jsonObjectOrEmpty supplies the value
                // used when the stored text is empty.
                session.put("opening_count", jsonObjectOrEmpty(text(sc, "opening_count_json")));
                session.put("opening_sale_id", sc.getLong(col(sc, "opening_sale_id")));
                String closedAt = text(sc, "closed_at");
                session.put("closed_at", closedAt.isEmpty() ? "" : backOfficeUtcDate(closedAt));
                session.put("closed_by_user_id", sc.getLong(col(sc, "closed_by_user_id")));
                session.put("closed_by_user_name", text(sc, "closed_by_user_name"));
                session.put("net_cash_sales_pence", sc.getLong(col(sc, "net_cash_sales_pence")));
                session.put("cash_in_pence", sc.getLong(col(sc, "cash_in_pence")));
                session.put("cash_out_pence", sc.getLong(col(sc, "cash_out_pence")));
                session.put("expected_cash_pence", sc.getLong(col(sc, "expected_cash_pence")));
                session.put("closing_count_pence", sc.getLong(col(sc, "closing_count_pence")));
                session.put("closing_count", jsonObjectOrEmpty(text(sc, "closing_count_json")));
                session.put("variance_pence", sc.getLong(col(sc, "variance_pence")));
                session.put("retained_float_pence", sc.getLong(col(sc, "retained_float_pence")));
                session.put("retained_count", jsonObjectOrEmpty(text(sc, "retained_count_json")));
                session.put("removed_cash_pence", sc.getLong(col(sc, "removed_cash_pence")));
                session.put("added_float_pence", sc.getLong(col(sc, "added_float_pence")));
                reconciliationSessions.put(session);
            }
        }
        data.put("reconciliation_sessions", reconciliationSessions);

        JSONArray reconciliationMovements = new JSONArray();
        // Fixed at 100 rows, independent of batchLimit. A movement whose session row is missing
        // gets GBP from the COALESCE before reconciliationMovementCurrency sees it.
        try (Cursor mc = sales.rawQuery("SELECT m.*, COALESCE(s.currency_code,'GBP') AS currency_code FROM cash_reconciliation_movements m LEFT JOIN cash_reconciliation_sessions s ON s.id=m.session_id WHERE m.sync_pending=1 ORDER BY m.id LIMIT 100;", null)) {
            while (mc.moveToNext()) {
                JSONObject movement = new JSONObject();
                movement.put("local_movement_id", mc.getLong(col(mc, "id")));
                movement.put("local_session_id", mc.getLong(col(mc, "session_id")));
                movement.put("movement_type", text(mc, "movement_type"));
                movement.put("movement_at", backOfficeUtcDate(text(mc, "movement_at")));
                movement.put("user_id", mc.getLong(col(mc, "user_id")));
                movement.put("user_name", text(mc, "user_name"));
                movement.put("amount_pence", mc.getLong(col(mc, "amount_pence")));
                movement.put("currency_code", reconciliationMovementCurrency(text(mc, "currency_code")));
                movement.put("count", jsonObjectOrEmpty(text(mc, "count_json")));
                movement.put("reason", text(mc, "reason"));
                reconciliationMovements.put(movement);
            }
        }
        data.put("reconciliation_movements", reconciliationMovements);
        return data;
    }

}
