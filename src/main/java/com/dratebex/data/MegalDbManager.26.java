package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.HistoricalCurrencyAccumulator;
import com.dratebex.model.Models;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase sales;
    private SQLiteDatabase attendance;

    private String reportMoney(double value) {
        return CurrencyProfile.format(value, loadPreferences().currencyCode);
    }

    private String reportMoney(double value, String historicalCurrencyCode) {
        return CurrencyProfile.format(value, historicalCurrencyCode);
    }

    private double productSalesQty(int productId, String fromText, String toText) {
        // A null stock_multiplier counts as 1. Only PAID sales are included, so refunds are not
        // subtracted.
        return firstDouble(sales,
                "SELECT COALESCE(SUM(sl.qty * COALESCE(sl.stock_multiplier,1)),0) AS qty " +
                "FROM sale_lines sl JOIN sales s ON s.id = sl.sale_id " +
                "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? " +
                "AND sl.product_id=?;",
                args(fromText, toText, productId), 0);
    }

    private double modifierSalesQty(int modifierId, String fromText, String toText) {
        // Each modifier quantity is multiplied by its line quantity. For example, 2 lines × 3
        // modifiers = 6.
        return firstDouble(sales,
                "SELECT COALESCE(SUM(sl.qty * slm.qty),0) AS qty " +
                "FROM sale_line_modifiers slm JOIN sale_lines sl ON sl.id = slm.sale_line_id " +
                "JOIN sales s ON s.id = sl.sale_id " +
                "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? " +
                "AND slm.modifier_id=?;",
                args(fromText, toText, modifierId), 0);
    }

    private List<String> buildSalesReport(Date from, Date to) {
        List<String> lines = new ArrayList<>();
        String fromText = dbStart(from);
        // The end bound is exclusive and is compared as text against sale_datetime. This depends
        // on both using the same sortable format.
        String toText = dbEndExclusive(to);
        HistoricalCurrencyAccumulator currencyTotals = new HistoricalCurrencyAccumulator();
        int count = 0;

        lines.add("Sales Report");
        lines.add("From: " + reportDate(from) + "   To: " + reportDate(to));
        lines.add("");
        lines.add(reportLine("Date/Time", "Sale", "Subtotal", "Total", 18, 10, 12, 12));
        lines.add(repeat('-', 60));

        // A sale with no currency_code is reported as GBP. Totals are grouped per currency rather
        // than mixed.
        try (Cursor c = sales.rawQuery("SELECT sale_no, sale_datetime, subtotal, tax, total, COALESCE(currency_code,'GBP') AS currency_code " +
                "FROM sales WHERE status='PAID' AND sale_datetime >= ? AND sale_datetime < ? ORDER BY sale_datetime, sale_no;",
                args(fromText, toText))) {
            while (c.moveToNext()) {
                count++;
                String currency = text(c, "currency_code");
                currencyTotals.add(currency, 1, c.getDouble(col(c, "subtotal")), c.getDouble(col(c, "tax")),
                        c.getDouble(col(c, "total")));
                String when = text(c, "sale_datetime");
                // Only the first 16 characters are kept, so the value fits the 18-wide column.
                if (when.length() > 16) when = when.substring(0, 16);
                lines.add(reportLine(
                        when,
                        String.valueOf(c.getInt(col(c, "sale_no"))),
                        reportMoney(c.getDouble(col(c, "subtotal")), currency),
                        reportMoney(c.getDouble(col(c, "total")), currency),
                        18, 10, 12, 12));
            }
        }

        if (count == 0) lines.add("No paid sales found for this date range.");

        lines.add("");
        lines.add("Transactions : " + count);
        // With no paid sales, a zero row in the preference currency is added so the total lines
        // still print.
        if (currencyTotals.totals().isEmpty()) {
            currencyTotals.add(loadPreferences().currencyCode, 0, 0, 0, 0);
        }
        for (HistoricalCurrencyAccumulator.Totals totals : currencyTotals.totals()) {
            // The currency heading is printed only when more than one currency appears.
            if (currencyTotals.totals().size() > 1) {
                lines.add("Currency     : " + totals.currencyCode);
            }
            lines.add("Subtotal     : " + reportMoney(totals.subtotal, totals.currencyCode));
            lines.add("Tax          : " + reportMoney(totals.tax, totals.currencyCode));
            lines.add("Total Sales  : " + reportMoney(totals.total, totals.currencyCode));
        }
        lines.add("");
        lines.add("Items Sold");
        lines.add(padRight("Product", 26) + "  " + padLeft("Each", 12) + "  " + padLeft("Qty", 10) + "  " + padLeft("Base Sales", 12));
        lines.add(repeat('-', 66));
        addProductSalesItemsQuery(lines, fromText, toText, "No items sold for this date range.", 26);
        lines.add("");
        lines.add("Modifiers Sold");
        lines.add(padRight("Modifier", 38) + "  " + padLeft("Qty", 10) + "  " + padLeft("Sales", 12));
        lines.add(repeat('-', 64));
        addSalesItemsQuery(lines, fromText, toText, "modifier_name", "modifier_name", "slm.line_total",
                "FROM sale_line_modifiers slm " +
                        "JOIN sale_lines sl ON sl.id = slm.sale_line_id " +
                        "JOIN sales s ON s.id = sl.sale_id",
                "No modifiers sold for this date range.", 38);

        return lines;
    }

    private List<String> buildAttendanceReport() {
        List<String> lines = new ArrayList<>();
        lines.add("Time & Attendance");
        lines.add("Generated: " + nowReport());
        lines.add("");

        String currentUser = "";
        double userHours = 0.0;
        // The rows are ordered by user, which lets a change of user_number mark the end of one
        // clerk's block. The last clerk's total is written after the loop.
        try (Cursor c = attendance.rawQuery("SELECT user_number, user_name, clock_in_at, clock_out_at FROM attendance_entries ORDER BY user_number, clock_in_at;", null)) {
            while (c.moveToNext()) {
                String user = String.valueOf(c.getInt(col(c, "user_number")));
                if (!user.equals(currentUser)) {
                    if (!currentUser.isEmpty()) {
                        lines.add("Total hours worked: " + String.format(Locale.UK, "%.2f", userHours));
                        lines.add("");
                    }
                    currentUser = user;
                    userHours = 0.0;
                    lines.add("Clerk " + currentUser + " - " + text(c, "user_name"));
                    lines.add(padRight("Date", 12) + "  " + padRight("Clock In", 10) + "  " + padRight("Clock Out", 10) + "  " + padLeft("Hours", 8));
                    lines.add(repeat('-', 48));
                }

                Date clockIn = parseDbDateTime(text(c, "clock_in_at"));
                // A row with an unreadable clock-in is skipped, but its clerk header may already
                // have been printed.
                if (clockIn == null) continue;

                Date clockOut = parseDbDateTime(text(c, "clock_out_at"));
                String clockOutText;
                if (clockOut == null) {
                    // Still clocked in: count hours up to now.
                    clockOut = new Date();
                    clockOutText = "OPEN";
                } else {
                    clockOutText = new SimpleDateFormat("HH:mm", Locale.UK).format(clockOut);
                }

                // Negative durations are clamped to 0, and there are 3600000 ms in an hour. For
                // example, 30600000 ms gives 8.50 hours.
                double hours = Math.max(0.0, (clockOut.getTime() - clockIn.getTime()) / 3600000.0);
                userHours += hours;
                lines.add(padRight(new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(clockIn), 12)
                        + "  " + padRight(new SimpleDateFormat("HH:mm", Locale.UK).format(clockIn), 10)
                        + "  " + padRight(clockOutText, 10)
                        + "  " + padLeft(String.format(Locale.UK, "%.2f", hours), 8));
            }
        }
        if (!currentUser.isEmpty()) {
            lines.add("Total hours worked: " + String.format(Locale.UK, "%.2f", userHours));
            lines.add("");
        } else {
            lines.add("No time and attendance entries were found.");
        }
        return lines;
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(c);
        return sb.toString();
    }

    public List<String> loadRecentSalesReportLines() {
        List<String> lines = new ArrayList<>();
        // This returns the latest 20 sales by id, of any status, each in its own stored currency.
        try (Cursor c = sales.rawQuery("SELECT sale_no, sale_datetime, total, status, COALESCE(currency_code,'GBP') AS currency_code FROM sales ORDER BY id DESC LIMIT 20;", null)) {
            while (c.moveToNext()) {
                lines.add("#" + c.getInt(col(c, "sale_no")) + "  " + text(c, "sale_datetime") + "  " + reportMoney(c.getDouble(col(c, "total")), text(c, "currency_code")) + "  " + text(c, "status"));
            }
        }
        return lines;
    }

    // Writes each count under both its slot index and its denomination key.
    private static String cashCountJson(Models.CashCount count) {
        JSONObject root = new JSONObject();
        Models.CashCount safe = count == null ? new Models.CashCount() : count;
        try {
            // Writing both key schemes lets cashCountFromJson read the result whichever scheme it
            // looks for. Negative counts are stored as 0.
            for (int index = 0; index < Models.CASH_DENOMINATIONS_PENCE.length; index++) {
                root.put("slot_" + index, Math.max(0L, safe.amountsPence[index]));
                root.put(String.valueOf(Models.CASH_DENOMINATIONS_PENCE[index]),
                        Math.max(0L, safe.amountsPence[index]));
            }
        } catch (JSONException ignored) { }
        return root.toString();
    }

    private static JSONObject jsonObjectOrEmpty(String source) {
        // Blank or malformed input yields an empty object, never null and never an exception.
        if (source == null || source.trim().isEmpty()) return new JSONObject();
        try {
            return new JSONObject(source);
        } catch (JSONException ignored) {
            return new JSONObject();
        }
    }

    private static Models.CashCount cashCountFromJson(String source) {
        Models.CashCount count = new Models.CashCount();
        try {
            JSONObject root = new JSONObject(source == null || source.trim().isEmpty() ? "{}" : source);
            // Either key scheme is read: slot keys when slot_0 is present, otherwise denomination
            // keys. Negative counts are clamped to 0. Malformed JSON leaves the remaining slots at
            // zero.
            boolean slotKeys = root.has("slot_0");
            for (int index = 0; index < Models.CASH_DENOMINATIONS_PENCE.length; index++) {
                String key = slotKeys
                        ? "slot_" + index
                        : String.valueOf(Models.CASH_DENOMINATIONS_PENCE[index]);
                count.amountsPence[index] = Math.max(0L, root.optLong(key, 0L));
            }
        } catch (JSONException ignored) { }
        return count;
    }

    private Models.TillSession tillSessionFromCursor(Cursor cursor) {
        Models.TillSession session = new Models.TillSession();
        // Every column read here must be present in the cursor. loadOpenTillSession selects all
        // columns to meet this.
        session.id = cursor.getInt(col(cursor, "id"));
        session.status = text(cursor, "status");
        session.currencyCode = CurrencyProfile.normalize(text(cursor, "currency_code"));
        session.openedAt = text(cursor, "opened_at");
        session.openedByUserId = cursor.getInt(col(cursor, "opened_by_user_id"));
        session.openedByUserName = text(cursor, "opened_by_user_name");
        session.openingFloatPence = cursor.getLong(col(cursor, "opening_float_pence"));
        session.openingCount = cashCountFromJson(text(cursor, "opening_count_json"));
        session.openingSaleId = cursor.getInt(col(cursor, "opening_sale_id"));
        session.closedAt = text(cursor, "closed_at");
        session.closedByUserId = cursor.getInt(col(cursor, "closed_by_user_id"));
        session.closedByUserName = text(cursor, "closed_by_user_name");
        session.netCashSalesPence =
                cursor.getLong(col(cursor, "net_cash_sales_pence"));
        session.cashInPence = cursor.getLong(col(cursor, "cash_in_pence"));
        session.cashOutPence = cursor.getLong(col(cursor, "cash_out_pence"));
        session.expectedCashPence =
                cursor.getLong(col(cursor, "expected_cash_pence"));
        session.closingCountPence =
                cursor.getLong(col(cursor, "closing_count_pence"));
        session.closingCount = cashCountFromJson(text(cursor, "closing_count_json"));
        session.variancePence = cursor.getLong(col(cursor, "variance_pence"));
        session.retainedFloatPence =
                cursor.getLong(col(cursor, "retained_float_pence"));
        session.retainedFloat = cashCountFromJson(text(cursor, "retained_count_json"));
        session.removedCashPence = cursor.getLong(col(cursor, "removed_cash_pence"));
        session.addedFloatPence = cursor.getLong(col(cursor, "added_float_pence"));
        return session;
    }

    public Models.TillSession loadOpenTillSession() {
        try (Cursor cursor = sales.rawQuery(
                "SELECT * FROM cash_reconciliation_sessions WHERE status='OPEN' ORDER BY id DESC LIMIT 1;",
                null)) {
            return cursor.moveToFirst() ? tillSessionFromCursor(cursor) : null;
        }
    }

    public Models.CashCount loadLastRetainedCashCount() {
        // Only CLOSED sessions are read. When there are none, an all-zero count is returned, never
        // null.
        try (Cursor cursor = sales.rawQuery(
                "SELECT retained_count_json FROM cash_reconciliation_sessions " +
                        "WHERE status='CLOSED' ORDER BY id DESC LIMIT 1;",
                null)) {
            return cursor.moveToFirst()
                    ? cashCountFromJson(text(cursor, "retained_count_json"))
                    : new Models.CashCount();
        }
    }

    public synchronized Models.TillSession openTillSession(
            int userId, String userName, Models.CashCount openingCount) {
        // Both checks run before the insert, so at most one OPEN session is created through this
        // method.
        if (loadOpenTillSession() != null) {
            throw new IllegalStateException("The till is already open.");
        }
        if (hasOpenBills()) {
            throw new IllegalStateException("Close all open or stored orders before opening the till.");
        }
        Models.CashCount count = openingCount == null ? new Models.CashCount() : openingCount;
        // The highest sale id at the moment the till opens marks the start of this session. Later
        // sales have a greater id. With no sales, the value is 0, so every sale counts.
        long openingSaleId = firstLong(sales,
                "SELECT COALESCE(MAX(id),0) FROM sales;", null, 0L);
        exec(sales, "INSERT INTO cash_reconciliation_sessions " +
                        "(status, opened_at, opened_by_user_id, opened_by_user_name, " +
                        "opening_float_pence, opening_count_json, opening_sale_id, currency_code, sync_pending, updated_at) " +
                        "VALUES ('OPEN',datetime('now'),?,?,?,?,?,?,1,datetime('now'));",
                userId, trim(userName), count.totalPence(), cashCountJson(count),
                openingSaleId, CurrencyProfile.normalize(loadPreferences().currencyCode));
        return loadOpenTillSession();
    }

    public synchronized long recordCashMovement(
            String type, int userId, String userName, Models.CashCount count, String reason) {
        Models.TillSession session = loadOpenTillSession();
        if (session == null) throw new IllegalStateException("The till is closed.");
        String movementType = upper(type);
        if (!"CASH_IN".equals(movementType) && !"CASH_OUT".equals(movementType)) {
            throw new IllegalArgumentException("Unsupported cash movement.");
        }
        Models.CashCount movement = count == null ? new Models.CashCount() : count;
        // Zero and negative totals are rejected. The movement type alone gives the direction, and
        // the stored amount is always positive.
        if (movement.totalPence() <= 0L) {
            throw new IllegalArgumentException("Enter a cash amount greater than zero.");
        }
        // The movement row and the session's sync flag are written in one transaction, so neither
        // can be saved without the other.
        sales.beginTransaction();
        try {
            exec(sales, "INSERT INTO cash_reconciliation_movements " +
                            "(session_id, movement_type, movement_at, user_id, user_name, amount_pence, count_json, reason, sync_pending) " +
                            "VALUES (?,?,datetime('now'),?,?,?,?,?,1);",
                    session.id, movementType, userId, trim(userName),
                    movement.totalPence(), cashCountJson(movement), trim(reason));
            exec(sales, "UPDATE cash_reconciliation_sessions " +
                            "SET sync_pending=1, updated_at=datetime('now') WHERE id=?;",
                    session.id);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
        return movement.totalPence();
    }

    public boolean openTillHasActivity() {
        Models.TillSession session = loadOpenTillSession();
        if (session == null) return false;
        return firstInt(sales, "SELECT COUNT(*) FROM sales WHERE id>?;",
                args(session.openingSaleId), 0) > 0
                || firstInt(sales,
                        "SELECT COUNT(*) FROM cash_reconciliation_movements WHERE session_id=?;",
                        args(session.id), 0) > 0;
    }

    public synchronized void cancelOpenTillSession(int userId, String userName) {
        Models.TillSession session = loadOpenTillSession();
        if (session == null) throw new IllegalStateException("The till is already closed.");
        if (hasOpenBills() || openTillHasActivity()) {
            throw new IllegalStateException(
                    "This till has trading activity. Close it through the Z read instead.");
        }
        // CANCELLED rather than CLOSED keeps this session out of loadLastRetainedCashCount, so a
        // cancelled open never supplies the next opening float.
        exec(sales, "UPDATE cash_reconciliation_sessions " +
                        "SET status='CANCELLED', closed_at=datetime('now'), " +
                        "closed_by_user_id=?, closed_by_user_name=?, sync_pending=1, " +
                        "updated_at=datetime('now') WHERE id=?;",
                userId, trim(userName), session.id);
    }

    private static boolean cashTender(String code, String caption) {
        // The match is a plain substring test on the upper-cased code and caption together. Any
        // tender whose code or caption contains CASH counts as cash.
        String key = upper((code == null ? "" : code) + " " + (caption == null ? "" : caption));
        return key.contains("CASH");
    }

    // Cash taken (minus cash refunded) for sales recorded after the given sale id.
    private long netCashSalesPence(int openingSaleId) {
        long pence = 0L;
        String sql = "SELECT s.id, s.order_no, s.total, s.status, COALESCE(b.id,0) AS bill_id, " +
                "COALESCE(b.payment_method,'') AS payment_method " +
                "FROM sales s " +
                "LEFT JOIN bills b ON b.bill_no=s.order_no " +
                "WHERE s.id>? AND UPPER(s.status) IN ('PAID','REFUND') ORDER BY s.id;";
        try (Cursor cursor = sales.rawQuery(sql, args(openingSaleId))) {
            while (cursor.moveToNext()) {
                boolean refund = "REFUND".equalsIgnoreCase(text(cursor, "status"));
                // Both the sale total and each tender amount are taken as absolute values, so a
                // refund stored with negative amounts is handled the same way as a sale. The sign
                // is applied only through the refund flag.
                long saleCashPence = Math.abs(backOfficePence(
                        cursor.getDouble(col(cursor, "total"))));
                long remainingCash = saleCashPence;
                int billId = cursor.getInt(col(cursor, "bill_id"));
                boolean appliedTenderAllocation = false;
                if (billId > 0) {
                    // Tenders are applied in the order they are loaded, and each one is capped at
                    // what is left of the sale total. For example, a 1000 pence sale paid with 600
                    // card and then 500 cash counts only 400 as cash. The extra 100 is the change
                    // handed back, so it never reaches the drawer.
                    for (Models.BillTender tender : loadBillTenders(billId)) {
                        // The loop breaks before the allocation flag is set. A zero-total sale
                        // therefore counts as having no tender allocation and falls through to the
                        // payment_method check, which adds nothing.
                        if (remainingCash <= 0L) break;
                        appliedTenderAllocation = true;
                        long amount = Math.min(remainingCash,
                                Math.abs(backOfficePence(tender.amount)));
                        if (cashTender(tender.tenderCode, tender.tenderCaption)) {
                            pence += refund ? -amount : amount;
                        }
                        remainingCash -= amount;
                    }
                }
                // The bill's single payment_method is used only when the sale has no bill or no
                // tender rows. This keeps a split-tender sale from being counted twice.
                if (!appliedTenderAllocation
                        && cashTender(text(cursor, "payment_method"), "")) {
                    pence += refund ? -saleCashPence : saleCashPence;
                }
            }
        }
        return pence;
    }

    public Models.ReconciliationSummary loadCurrentReconciliationSummary() {
        Models.TillSession session = loadOpenTillSession();
        if (session == null) return null;
        session.netCashSalesPence = netCashSalesPence(session.openingSaleId);
        session.cashInPence = firstLong(sales,
                "SELECT COALESCE(SUM(amount_pence),0) FROM cash_reconciliation_movements " +
                        "WHERE session_id=? AND movement_type='CASH_IN';",
                args(session.id), 0L);
        session.cashOutPence = firstLong(sales,
                "SELECT COALESCE(SUM(amount_pence),0) FROM cash_reconciliation_movements " +
                        "WHERE session_id=? AND movement_type='CASH_OUT';",
                args(session.id), 0L);
        // Expected cash is the float plus net cash sales plus cash in minus cash out. For example,
        // 10000 + 25000 + 2000 - 5000 = 32000 pence. These values are recomputed live and are not
        // taken from the stored session columns.
        session.expectedCashPence = session.openingFloatPence
                + session.netCashSalesPence
                + session.cashInPence
                - session.cashOutPence;

        Models.ReconciliationSummary summary = new Models.ReconciliationSummary();
        summary.session = session;
        summary.readSummary = loadCurrentReadSummary();
        return summary;
    }

    public synchronized Models.ReconciliationSummary closeTillSession(
            int userId, String userName, Models.CashCount closingCount,
            Models.CashCount retainedCount) {
        int tillGroup = loadPreferences().tillGroupNumber;
        // The attendance check comes first, so the clock-out error is raised even when the till is
        // already closed.
        if (countOpenAttendanceShifts(tillGroup) > 0) {
            throw new IllegalStateException(
                    "Clock out every user in this till group before the Z read.");
        }
        Models.ReconciliationSummary summary = loadCurrentReconciliationSummary();
        if (summary == null) throw new IllegalStateException("The till is closed.");
        if (hasOpenBills()) {
            throw new IllegalStateException(
                    "Close all open or stored orders before the Z read.");
        }
        Models.CashCount counted = closingCount == null ? new Models.CashCount() : closingCount;
        Models.CashCount retained = retainedCount == null ? new Models.CashCount() : retainedCount;
        Models.TillSession session = summary.session;
        session.closingCount = counted.copy();
        session.closingCountPence = counted.totalPence();
        // A positive variance means more cash was counted than expected, and a negative one means
        // less. Only one of removed and added can be non-zero. For example, counted 32500 and
        // retained 10000 gives removed 22500 and added 0.
        session.variancePence = session.closingCountPence - session.expectedCashPence;
        session.retainedFloat = retained.copy();
        session.retainedFloatPence = retained.totalPence();
        session.removedCashPence = Math.max(0L,
                session.closingCountPence - session.retainedFloatPence);
        session.addedFloatPence = Math.max(0L,
                session.retainedFloatPence - session.closingCountPence);

        Models.ReadSummary read = summary.readSummary;
        // The Z read and the session close commit together. If either one fails, the session stays
        // OPEN with no Z read saved.
        sales.beginTransaction();
        try {
            saveZRead(userId, userName, read);
            // This must run right after saveZRead's insert with no other insert in between,
            // because last_insert_rowid returns the id of the most recent insert on this
            // connection.
            long zReadId = firstLong(sales, "SELECT last_insert_rowid();", null, 0L);
            exec(sales, "UPDATE cash_reconciliation_sessions " +
                            "SET status='CLOSED', closed_at=datetime('now'), " +
                            "closed_by_user_id=?, closed_by_user_name=?, " +
                            "net_cash_sales_pence=?, cash_in_pence=?, cash_out_pence=?, " +
                            "expected_cash_pence=?, closing_count_pence=?, closing_count_json=?, " +
                            "variance_pence=?, retained_float_pence=?, retained_count_json=?, " +
                            "removed_cash_pence=?, added_float_pence=?, z_read_id=?, " +
                            "sync_pending=1, updated_at=datetime('now') WHERE id=?;",
                    userId, trim(userName), session.netCashSalesPence,
                    session.cashInPence, session.cashOutPence, session.expectedCashPence,
                    session.closingCountPence, cashCountJson(counted), session.variancePence,
                    session.retainedFloatPence, cashCountJson(retained),
                    session.removedCashPence, session.addedFloatPence, zReadId, session.id);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
        // This runs only after the commit. If it throws, the session has already been closed.
        resetBillNumberAfterZRead();
        // The in-memory session is updated here to match the row instead of being read back from
        // the database.
        session.status = "CLOSED";
        session.closedAt = nowSql();
        session.closedByUserId = userId;
        session.closedByUserName = trim(userName);
        summary.session = session;
        return summary;
    }

    // Training bills are excluded from the open-bill check.
    public boolean hasOpenBills() {
        return firstInt(sales,
                "SELECT COUNT(*) FROM bills WHERE status IN ('OPEN','STORED') AND COALESCE(notes,'')<>?;",
                args("__TRAINING__"), 0) > 0;
    }

}
