package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase attendance;
    private SQLiteDatabase core;
    private SQLiteDatabase sales;

    /**
     * Moves local sale ids above the highest id the back office has accepted, so new local sales
     * cannot reuse ids it already holds. Non-positive maxima are ignored. For example, a remote
     * maximum of 500 with local ids 1..120 renumbers them to 501..620 and sets the sequence to
     * 620. With no local rows, the sequence is set to 500, so the next sale gets 501.
     */
    private void alignRestartedSaleSequence(long acceptedRemoteMaximum) {
        if (acceptedRemoteMaximum <= 0L) return;
        long localNextExclusive = firstLong(
                sales,
                "SELECT COALESCE(MAX(id),0) FROM sales;",
                null,
                0L
        );
        long tableRowsThroughId = firstLong(
                sales,
                "SELECT COALESCE(seq,0) FROM sqlite_sequence WHERE name='sales' LIMIT 1;",
                null,
                0L
        );
        // Nothing to do once either the highest row id or the AUTOINCREMENT counter has reached
        // the remote maximum. Past this point the offset is always greater than top, so shifted
        // ids never overlap the unshifted range.
        if (localNextExclusive >= acceptedRemoteMaximum || tableRowsThroughId >= acceptedRemoteMaximum) return;

        long next = acceptedRemoteMaximum;
        // All renumbering and the sequence reset commit together or not at all; a partial shift
        // would leave references pointing at the wrong sales.
        sales.beginTransaction();
        try {
            if (localNextExclusive > 0L) {
                // Shift local sale ids and every reference to them above the uploaded id.
                long offset = acceptedRemoteMaximum;
                long top = localNextExclusive;
                // Every referencing column is shifted before sales.id itself. Each uses the same
                // 1..top range, so values outside that range are left alone.
                exec(sales, "UPDATE sale_lines SET sale_id=sale_id+? WHERE sale_id BETWEEN 1 AND ?;", offset, top);
                exec(sales, "UPDATE card_payment_transactions SET sale_id=sale_id+? WHERE sale_id BETWEEN 1 AND ?;", offset, top);
                // These tables have two sale columns each, so a CASE updates both in one pass
                // instead of a WHERE on one column.
                exec(sales, "UPDATE card_payment_refunds SET original_sale_id=CASE WHEN original_sale_id BETWEEN 1 AND ? THEN original_sale_id+? ELSE original_sale_id END, refund_sale_id=CASE WHEN refund_sale_id BETWEEN 1 AND ? THEN refund_sale_id+? ELSE refund_sale_id END;", top, offset, top, offset);
                exec(sales, "UPDATE sales SET original_sale_id=original_sale_id+? WHERE original_sale_id BETWEEN 1 AND ?;", offset, top);
                exec(sales, "UPDATE z_reads SET from_sale_id=CASE WHEN from_sale_id BETWEEN 1 AND ? THEN from_sale_id+? ELSE from_sale_id END, to_sale_id=CASE WHEN to_sale_id BETWEEN 1 AND ? THEN to_sale_id+? ELSE to_sale_id END;", top, offset, top, offset);
                exec(sales, "UPDATE cash_reconciliation_sessions SET opening_sale_id=opening_sale_id+? WHERE opening_sale_id BETWEEN 1 AND ?;", offset, top);
                exec(sales, "UPDATE backoffice_upload_queue SET sale_id=sale_id+? WHERE sale_id BETWEEN 1 AND ?;", offset, top);
                exec(sales, "UPDATE sales SET id=id+? WHERE id BETWEEN 1 AND ?;", offset, top);
                next = acceptedRemoteMaximum + localNextExclusive;
            }
            // SQLite gives the next AUTOINCREMENT id as seq+1. Deleting first leaves exactly one
            // 'sales' row.
            exec(sales, "DELETE FROM sqlite_sequence WHERE name='sales';");
            exec(sales, "INSERT INTO sqlite_sequence (name, seq) VALUES ('sales', ?);", next);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    /**
     * batchTable, lineTable, dateColumn and quantityColumn are spliced into the SQL text, so they
     * must be identifiers, not data. Rows come in l.id order after afterId, so the caller can page
     * by passing the last local_line_id it received.
     */
    private void appendBackOfficeStockMovements(JSONArray output, String movementTypeLog, String batchTable, String lineTable, String dateColumn, String quantityColumn, long afterId, int limit, boolean transfer) throws JSONException {
        // Non-transfer movements have no location and report 0 and ''.
        String locationSelect = transfer
                ? "COALESCE(b.transfer_location_id,0) AS location_id, COALESCE(b.transfer_location_name,'') AS location_name, "
                : "0 AS location_id, '' AS location_name, ";
        String sql = "SELECT l.id AS local_line_id, l.batch_id AS local_batch_id, b." + dateColumn
                + " AS movement_datetime, COALESCE(b.user_id,0) AS user_id, COALESCE(b.user_name,'') AS user_name, "
                + "l.item_kind, l.item_id, COALESCE(l.item_code,'') AS item_code, COALESCE(l.item_name,'') AS item_name, "
                + "l." + quantityColumn + " AS quantity, l.stock_before, l.stock_after, " +
                locationSelect + "COALESCE(b.notes,'') AS notes FROM " + lineTable + " l "
                + "INNER JOIN " + batchTable + " b ON b.id=l.batch_id WHERE l.id>? ORDER BY l.id LIMIT " + limit + ";";
        try (Cursor c = sales.rawQuery(sql, args(afterId))) {
            while (c.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("movement_type", movementTypeLog);
                item.put("local_line_id", c.getLong(col(c, "local_line_id")));
                item.put("local_batch_id", c.getLong(col(c, "local_batch_id")));
                item.put("movement_datetime", backOfficeUtcDate(text(c, "movement_datetime")));
                item.put("user_id", c.getLong(col(c, "user_id")));
                item.put("user_name", text(c, "user_name"));
                item.put("item_kind", text(c, "item_kind"));
                item.put("item_id", c.getLong(col(c, "item_id")));
                item.put("item_code", text(c, "item_code"));
                item.put("item_name", text(c, "item_name"));
                item.put("quantity", c.getDouble(col(c, "quantity")));
                item.put("stock_before", c.getDouble(col(c, "stock_before")));
                item.put("stock_after", c.getDouble(col(c, "stock_after")));
                item.put("location_id", c.getLong(col(c, "location_id")));
                item.put("location_name", text(c, "location_name"));
                item.put("notes", text(c, "notes"));
                output.put(item);
            }
        }
    }

    /**
     * The cursor only moves forward; repeated or stale acknowledgements leave it unchanged.
     */
    public synchronized void markBackOfficeSalesAccepted(long lastId) {
        long existing = backOfficeLongSetting("backoffice_last_sale_id", 0L);
        if (lastId > existing) backOfficePutSetting("backoffice_last_sale_id", String.valueOf(lastId));
    }

    public synchronized void markBackOfficeAgeChecksAccepted(JSONArray ids) {
        if (ids == null) return;
        sales.beginTransaction();
        try {
            for (int i = 0; i < ids.length(); i++) {
                // Non-numeric or non-positive entries read as 0 and are skipped.
                long id = ids.optLong(i, 0L);
                if (id > 0) exec(sales, "UPDATE age_checks SET sync_pending=0 WHERE id=?;", id);
            }
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    public synchronized void markBackOfficeBillsAccepted(JSONArray ids) {
        if (ids == null || ids.length() == 0) return;
        sales.beginTransaction();
        try {
            for (int i = 0; i < ids.length(); i++) {
                long id = ids.optLong(i, 0L);
                if (id > 0) exec(sales, "UPDATE bill_audit SET sync_pending=0 WHERE local_bill_id=?;", id);
            }
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    public synchronized void markBackOfficeProviderPaymentsAccepted(long lastPaymentId) {
        long existing = backOfficeLongSetting("backoffice_last_provider_payment_id", 0L);
        if (lastPaymentId > existing) {
            backOfficePutSetting("backoffice_last_provider_payment_id", String.valueOf(lastPaymentId));
        }
    }

    public synchronized JSONObject prepareBackOfficeArchivePoll() throws JSONException {
        // While a request is pending, the same stored target and date are returned again rather
        // than taking a new snapshot.
        if ("1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_archive_pending"), "0"))) {
            return new JSONObject()
                    .put("requested", true)
                    .put("through_sale_id", backOfficeLongSetting("backoffice_archive_target_sale_id", 0L))
                    .put("scheduled_date", firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_archive_scheduled_date"), ""));
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
        // At most one request is prepared per calendar day. The attempt date is not cleared by
        // failBackOfficeArchivePoll, so a failed run is not retried that day.
        String lastPreparedDate = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_archive_attempt_date"), "");
        if (date.equals(lastPreparedDate)) return null;
        String timeNow = new SimpleDateFormat("HH:mm", Locale.UK).format(new Date());
        String poll = loadPreferences().backOfficePollTime;
        // A plain string compare works because both sides are zero-padded 24-hour "HH:mm". The
        // poll time must use that format.
        if (timeNow.compareTo(poll) < 0) return null;
        // The target is fixed at preparation time; sales queued later stay for the next archive.
        long target = firstLong(sales, "SELECT COALESCE(MAX(sale_id),0) FROM backoffice_upload_queue;", null, 0L);
        backOfficePutSetting("backoffice_archive_target_sale_id", String.valueOf(target));
        backOfficePutSetting("backoffice_archive_scheduled_date", date);
        backOfficePutSetting("backoffice_archive_pending", "1");
        backOfficePutSetting("backoffice_archive_attempt_date", date);
        return new JSONObject().put("requested", true).put("through_sale_id", target).put("scheduled_date", date);
    }

    public synchronized void failBackOfficeArchivePoll() {
        backOfficePutSetting("backoffice_archive_pending", "0");
        backOfficePutSetting("backoffice_archive_target_sale_id", "0");
        backOfficePutSetting("backoffice_archive_scheduled_date", "");
    }

    public synchronized void completeBackOfficeArchivePoll(long archivedThroughSaleId) {
        // An id of 0 or less deletes nothing but still clears the pending request.
        if (archivedThroughSaleId > 0)
            exec(sales, "DELETE FROM backoffice_upload_queue WHERE sale_id<=?;", archivedThroughSaleId);
        backOfficePutSetting("backoffice_archive_pending", "0");
        backOfficePutSetting("backoffice_archive_target_sale_id", "0");
        backOfficePutSetting("backoffice_archive_scheduled_date", "");
        backOfficePutSetting("backoffice_archive_last_completed_at", nowSql());
    }

    public synchronized void markBackOfficeAttendanceAccepted(long lastId) {
        if (lastId > 0)
            exec(attendance, "UPDATE attendance_entries SET sync_pending=0 WHERE sync_pending=1 AND id<=?;", lastId);
        long existing = backOfficeLongSetting("backoffice_last_attendance_id", 0L);
        if (lastId > existing)
            backOfficePutSetting("backoffice_last_attendance_id", String.valueOf(lastId));
    }

    public synchronized void markBackOfficeStockMovementsAccepted(JSONObject cursors) {
        if (cursors == null) return;
        // A missing key reads as 0 and leaves that cursor unchanged.
        markBackOfficeCursor("backoffice_stock_in_cursor", cursors.optLong("stock_in", 0L));
        markBackOfficeCursor("backoffice_waste_cursor", cursors.optLong("waste", 0L));
        markBackOfficeCursor("backoffice_transfer_cursor", cursors.optLong("transfer", 0L));
    }

    public synchronized void markBackOfficeReconciliationAccepted(JSONArray sessionIds, JSONArray movementIds) {
        if (sessionIds != null) {
            for (int i = 0; i < sessionIds.length(); i++) {
                long id = sessionIds.optLong(i, 0L);
                if (id > 0) exec(sales, "UPDATE cash_reconciliation_sessions SET sync_pending=0 WHERE id=?;", id);
            }
        }
        if (movementIds != null) {
            for (int i = 0; i < movementIds.length(); i++) {
                long id = movementIds.optLong(i, 0L);
                if (id > 0) exec(sales, "UPDATE cash_reconciliation_movements SET sync_pending=0 WHERE id=?;", id);
            }
        }
    }

    private void markBackOfficeCursor(String key, long lastId) {
        long existing = backOfficeLongSetting(key, 0L);
        if (lastId > existing) backOfficePutSetting(key, String.valueOf(lastId));
    }

    public synchronized void clearBackOfficeSettingsAck(long deploymentId) {
        // Clears only when the stored acknowledgement belongs to this deployment, so a newer
        // pending acknowledgement is not wiped.
        if (deploymentId > 0 && backOfficeLongSetting("backoffice_ack_deployment_id", 0L) == deploymentId) {
            backOfficePutSetting("backoffice_ack_deployment_id", "0");
            backOfficePutSetting("backoffice_ack_status", "");
            backOfficePutSetting("backoffice_ack_message", "");
        }
    }

    public synchronized void applyBackOfficeSettings(long deploymentId, JSONObject configuration) throws JSONException {
        // Rejected before any setting is written.
        if (deploymentId <= 0 || configuration == null)
            throw new JSONException("The settings deployment is invalid.");
        long currentVersion = backOfficeLongSetting("backoffice_settings_version", 0L);
        // The configuration is applied only for a newer deployment. The acknowledgement below is
        // still written for a repeated or older one, so redeliveries are answered without
        // reapplying.
        if (deploymentId > currentVersion) {
            applyBackOfficeConfiguration(configuration);
            backOfficePutSetting("backoffice_settings_version", String.valueOf(deploymentId));
        }
        backOfficePutSetting("backoffice_ack_deployment_id", String.valueOf(deploymentId));
        backOfficePutSetting("backoffice_ack_status", "APPLIED");
        backOfficePutSetting("backoffice_ack_message", "Configuration applied by Android till.");
    }
}
