package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase attendance;
    private SQLiteDatabase sales;

    public static final class LanPeerSyncState {
        public String peerInstanceId = "";
        public String peerDeviceId = "";
        public String peerBootNonce = "";
        public String peerEventGeneration = "";
        public long receivedThroughSequence;
        public String localAckedGeneration = "";
        public long localAckedThroughSequence;
    }

    public synchronized void recordLanPeerSyncState(LanPeerSyncState state) {
        // A null state or a blank peer instance id writes nothing.
        if (state != null && !trim(state.peerInstanceId).isEmpty()) {
            // The row is created first so that the following UPDATE always has a target. Repeated
            // calls overwrite all stored fields.
            exec(attendance, "INSERT OR IGNORE INTO lan_sync_peer_state (peer_instance_id) VALUES (?);", state.peerInstanceId);
            // Negative sequence numbers are stored as 0.
            exec(attendance, "UPDATE lan_sync_peer_state SET peer_device_id=?,peer_boot_nonce=?,peer_event_generation=?,received_through_seq=?,local_acked_generation=?,local_acked_through_seq=?,updated_at=datetime('now') WHERE peer_instance_id=?;",
                    trim(state.peerDeviceId), trim(state.peerBootNonce), trim(state.peerEventGeneration), Math.max(0L, state.receivedThroughSequence),
                    trim(state.localAckedGeneration), Math.max(0L, state.localAckedThroughSequence), state.peerInstanceId);
        }
    }

    /** Verifies the local LAN attendance stream identity before recording the peer sync state. */
    public synchronized void recordLanPeerSyncStateForStream(String localSiteId, int localTillGroup,
                                                             String localEventGeneration,
                                                             LanPeerSyncState state) {
        // This throws IllegalStateException before any write if the stream identity no longer
        // matches.
        requireLanAttendanceStreamLocked(localSiteId, localTillGroup, localEventGeneration);
        recordLanPeerSyncState(state);
    }

    private void requireLanAttendanceStreamLocked(String localSiteId, int localTillGroup,
                                                  String localEventGeneration) {
        if (!lanAttendanceStreamMatches(localSiteId, localTillGroup, localEventGeneration)) {
            throw new IllegalStateException("LAN attendance stream identity changed.");
        }
    }

    private static String lanDbDate(String timestampUtc) {
        String value = trim(timestampUtc);
        // Only the exact 20-character form yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd HH:mm:ss.
        // Fractional seconds or offsets are returned trimmed but unchanged.
        if (value.length() == 20 && value.charAt(10) == 'T' && value.endsWith("Z")) {
            return value.substring(0, 10) + " " + value.substring(11, 19);
        }
        return value;
    }


    public int createBill(int userId, String userName) {
        return createBill(userId, 0, userName);
    }

    public int createBill(int userId, int userNumber, String userName) {
        return createBill(userId, userNumber, userName, false);
    }

    public int createBill(int userId, int userNumber, String userName, boolean trainingMode) {
        int billNo = nextCounter("bill_no");
        int displayBillNo = nextDisplayBillNumber();
        exec(sales, "INSERT INTO bills (bill_no, display_bill_no, business_date, currency_code, table_id, user_id, user_number, user_name, status, notes, subtotal, tax, total) VALUES (?,?,?,?,NULL,?,?,?,'OPEN','',0,0,0);",
                billNo, displayBillNo, currentBusinessDate(), CurrencyProfile.normalize(loadPreferences().currencyCode), userId, Math.max(0, userNumber), trim(userName));
        // Training bills are marked through notes, and restore and claim exclude that marker.
        if (trainingMode) exec(sales, "UPDATE bills SET notes=? WHERE bill_no=?;", "__TRAINING__", billNo);
        // This returns 0 if the row cannot be found by its bill number.
        return firstInt(sales, "SELECT id FROM bills WHERE bill_no=? LIMIT 1;", args(billNo), 0);
    }

    public JSONObject storeBillForClerk(int billId, Models.PosUser clerk) throws JSONException {
        if (billId <= 0 || clerk == null || clerk.id <= 0 || !billHasLines(billId)) return null;
        String key = firstString(sales, "SELECT remote_order_key FROM bills WHERE id=? LIMIT 1;", args(billId), "");
        // An existing key is reused, so storing the bill again keeps the same remote reference.
        if (key.isEmpty()) key = UUID.randomUUID().toString().toUpperCase(Locale.UK);
        exec(sales, "UPDATE bills SET user_id=?, user_number=?, user_name=?, status='STORED', remote_order_key=?, remote_sync_state='PENDING_STORE' WHERE id=?;",
                clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), key, billId);
        // This returns null when the clerk's user number is not positive, but the bill has already
        // been marked STORED and PENDING_STORE.
        return buildClerkOrderSnapshot(billId);
    }

    public int restoreLocalBillForClerk(Models.PosUser clerk) {
        if (clerk == null || clerk.id <= 0) return 0;
        // OPEN bills win over STORED ones, then the newest id wins. user_id is matched only for
        // bills with no clerk number, and training bills are never restored.
        int billId = firstInt(sales,
                "SELECT id FROM bills WHERE status IN ('OPEN','STORED') AND COALESCE(notes,'')<>? AND (user_number=? OR (user_number=0 AND user_id=?)) " +
                        "ORDER BY CASE status WHEN 'OPEN' THEN 0 ELSE 1 END, id DESC LIMIT 1;",
                args("__TRAINING__", Math.max(0, clerk.userNumber), clerk.id), 0);
        // Any pending state on a keyed bill becomes SYNCED, so a queued store or close for it is
        // no longer picked up by loadPendingClerkOrderActions.
        if (billId != 0) exec(sales, "UPDATE bills SET status='OPEN', user_id=?, user_number=?, user_name=?, remote_sync_state=CASE WHEN remote_order_key<>'' THEN 'SYNCED' ELSE remote_sync_state END WHERE id=?;",
                clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), billId);
        return billId;
    }

    public void claimBillForClerk(int billId, Models.PosUser clerk) {
        if (billId <= 0 || clerk == null || clerk.id <= 0) return;
        // This does nothing unless the bill is OPEN or STORED and not a training bill. The remote
        // sync state is left untouched.
        exec(sales, "UPDATE bills SET status='OPEN', user_id=?, user_number=?, user_name=? WHERE id=? AND status IN ('OPEN','STORED') AND COALESCE(notes,'')<>?;",
                clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), billId, "__TRAINING__");
    }

    public JSONArray loadPendingClerkOrderActions() throws JSONException {
        JSONArray actions = new JSONArray();
        // At most 20 actions are returned per call, oldest bill id first.
        try (Cursor c = sales.rawQuery("SELECT id, remote_order_key, remote_sync_state FROM bills WHERE remote_order_key<>'' AND remote_sync_state IN ('PENDING_STORE','PENDING_CLOSE') ORDER BY id LIMIT 20;", null)) {
            while (c.moveToNext()) {
                int billId = c.getInt(col(c, "id"));
                String key = text(c, "remote_order_key");
                String state = upper(text(c, "remote_sync_state"));
                JSONObject item = new JSONObject();
                item.put("order_key", key);
                // A CLOSE action carries only the order key.
                if ("PENDING_CLOSE".equals(state)) item.put("action", "CLOSE");
                else {
                    JSONObject order = buildClerkOrderSnapshot(billId);
                    // A STORE whose snapshot cannot be built is skipped and stays pending. It
                    // still counts toward the batch of 20 and is read again on the next call.
                    if (order == null) continue;
                    item.put("action", "STORE");
                    item.put("order", order);
                }
                actions.put(item);
            }
        }
        return actions;
    }

    public JSONArray loadTrackedClerkOrderKeys() {
        JSONArray keys = new JSONArray();
        // This lists at most 50 stored bills that are already synced.
        try (Cursor c = sales.rawQuery("SELECT remote_order_key FROM bills WHERE status='STORED' AND remote_order_key<>'' AND remote_sync_state='SYNCED' ORDER BY id LIMIT 50;", null)) {
            while (c.moveToNext()) keys.put(c.getString(0));
        }
        return keys;
    }

    public void markClerkOrderStored(String orderKey) {
        // Only PENDING_STORE moves to SYNCED. A bill already queued for close keeps PENDING_CLOSE.
        exec(sales, "UPDATE bills SET remote_sync_state='SYNCED' WHERE remote_order_key=? AND remote_sync_state='PENDING_STORE';", trim(orderKey));
    }

    public void markClerkOrderClosed(String orderKey) {
        // Only bills without a table are closed here. Table bills keep their status but are still
        // marked CLOSED_SYNCED, whatever their previous sync state.
        exec(sales, "UPDATE bills SET remote_sync_state='CLOSED_SYNCED', status=CASE WHEN COALESCE(table_id,0)=0 AND status IN ('STORED','OPEN') THEN 'CLOSED' ELSE status END, closed_at=CASE WHEN COALESCE(table_id,0)=0 AND status IN ('STORED','OPEN') THEN datetime('now') ELSE closed_at END WHERE remote_order_key=?;", trim(orderKey));
    }

    public String queueClerkOrderClose(int billId) {
        String key = firstString(sales, "SELECT remote_order_key FROM bills WHERE id=? LIMIT 1;", args(billId), "");
        // A bill with no remote key is not queued, and "" is returned.
        if (!key.isEmpty()) exec(sales, "UPDATE bills SET remote_sync_state='PENDING_CLOSE' WHERE id=?;", billId);
        return key;
    }

    public JSONObject buildClerkOrderSnapshot(int billId) throws JSONException {
        Models.BillSummary summary = loadBillSummary(billId);
        if (summary == null) return null;
        String key = firstString(sales, "SELECT remote_order_key FROM bills WHERE id=? LIMIT 1;", args(billId), "");
        int clerkNo = firstInt(sales, "SELECT user_number FROM bills WHERE id=? LIMIT 1;", args(billId), 0);
        // A snapshot needs both a remote key and a positive clerk number. Otherwise null is
        // returned.
        if (key.isEmpty() || clerkNo <= 0) return null;
        JSONObject root = new JSONObject();
        root.put("order_key", key);
        root.put("clerk_user_number", clerkNo);
        root.put("clerk_name", summary.userName);
        JSONObject bill = new JSONObject();
        bill.put("source_bill_no", summary.displayBillNo);
        bill.put("table_name", summary.tableName);
        bill.put("customer_name", summary.customerName);
        bill.put("opened_at", summary.openedAt);
        bill.put("notes", summary.notes);
        bill.put("location_id", summary.locationId);
        bill.put("location_name", summary.locationName);
        bill.put("discount_amount", summary.discountAmount);
        bill.put("discount_caption", summary.discountCaption);
        bill.put("currency_code", summary.currencyCode);
        root.put("bill", bill);
        JSONArray lines = new JSONArray();
        for (Models.BillLine line : loadBillLines(billId)) {
            JSONObject value = new JSONObject();
            value.put("product_id", line.productId);
            value.put("product_name", line.productName);
            value.put("qty", line.qty);
            value.put("unit_price", line.unitPrice);
            value.put("stock_multiplier", line.stockMultiplier);
            value.put("tax_rate", line.taxRate);
            value.put("discount_amount", line.discountAmount);
            value.put("discount_caption", line.discountCaption);
            value.put("line_total", line.lineTotal);
            value.put("original_sale_line_id", line.originalSaleLineId);
            JSONArray modifiers = new JSONArray();
            for (Models.BillLineModifier modifier : line.modifiers) {
                JSONObject m = new JSONObject();
                m.put("modifier_id", modifier.modifierId);
                m.put("modifier_code", modifier.modifierCode);
                m.put("modifier_name", modifier.modifierName);
                m.put("qty", modifier.qty);
                m.put("price_delta", modifier.priceDelta);
                m.put("line_total", modifier.lineTotal);
                modifiers.put(m);
            }
            value.put("modifiers", modifiers);
            lines.put(value);
        }
        root.put("lines", lines);
        JSONArray tenders = new JSONArray();
        for (Models.BillTender tender : loadBillTenders(billId)) {
            JSONObject value = new JSONObject();
            value.put("tender_code", tender.tenderCode);
            value.put("tender_caption", tender.tenderCaption);
            value.put("amount", tender.amount);
            tenders.put(value);
        }
        root.put("tenders", tenders);
        JSONArray messages = new JSONArray();
        for (String message : loadBillKitchenMessages(billId)) messages.put(message);
        root.put("kitchen_messages", messages);
        return root;
    }

    public int importClerkOrder(Models.PosUser clerk, JSONObject order) throws JSONException {
        if (clerk == null || clerk.id <= 0 || order == null) return 0;
        String key = trim(order.optString("order_key", ""));
        // Order keys must be 36 to 64 characters of uppercase hex digits and hyphens, so the
        // uppercased UUID that storeBillForClerk creates (36 characters) passes, but a lowercase
        // key is rejected.
        if (!key.matches("[A-F0-9-]{36,64}")) throw new JSONException("The stored order reference is not valid.");
        JSONArray lines = order.optJSONArray("lines");
        // An order needs 1 to 500 lines.
        if (lines == null || lines.length() == 0 || lines.length() > 500) throw new JSONException("The stored order does not contain valid items.");
        JSONObject bill = order.optJSONObject("bill");
        if (bill == null) bill = new JSONObject();
        int billId = firstInt(sales, "SELECT id FROM bills WHERE remote_order_key=? LIMIT 1;", args(key), 0);
        if (billId != 0) {
            String status = upper(firstString(sales, "SELECT status FROM bills WHERE id=? LIMIT 1;", args(billId), ""));
            // A bill that is already closed or in any other state is never overwritten, and 0 is
            // returned.
            if (!"OPEN".equals(status) && !"STORED".equals(status)) return 0;
        }
        String tableName = trim(bill.optString("table_name", ""));
        int tableId = tableName.isEmpty() ? 0 : firstInt(sales, "SELECT id FROM restaurant_tables WHERE table_name=? AND is_active=1 LIMIT 1;", args(tableName), 0);
        // A table that already holds another OPEN or STORED bill is dropped, and the order is
        // imported without a table. Bills with no remote key also count as holding the table.
        if (tableId != 0 && firstInt(sales, "SELECT COUNT(*) FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') AND remote_order_key<>?;", args(tableId, key), 0) > 0) tableId = 0;
        // Everything from here to the totals recalculation commits together. On any exception the
        // transaction ends without being marked successful, so none of the row changes are kept.
        sales.beginTransaction();
        try {
            // A missing currency falls back to the currency in the preferences, and both are
            // normalised.
            String currency = CurrencyProfile.normalize(bill.optString("currency_code", loadPreferences().currencyCode));
            if (billId == 0) {
                int billNo = nextCounter("bill_no");
                int displayBillNo = nextDisplayBillNumber();
                exec(sales, "INSERT INTO bills (bill_no, display_bill_no, business_date, currency_code, table_id, user_id, user_number, user_name, status, notes, customer_name, location_id, location_name, discount_amount, discount_caption, subtotal, tax, total, remote_order_key, remote_sync_state) VALUES (?,?,?,?,?,?,?,?,'OPEN',?,?,?,?,?,?,0,0,0,?,'SYNCED');",
                        billNo, displayBillNo, currentBusinessDate(), currency, tableId == 0 ? null : tableId, clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), trim(bill.optString("notes", "")), trim(bill.optString("customer_name", "")), Math.max(0, bill.optInt("location_id", 0)), trim(bill.optString("location_name", "")), Math.max(0d, bill.optDouble("discount_amount", 0d)), trim(bill.optString("discount_caption", "")), key);
                billId = firstInt(sales, "SELECT id FROM bills WHERE remote_order_key=? LIMIT 1;", args(key), 0);
            } else {
                // An existing bill is rebuilt from the payload. Modifiers are deleted before lines
                // because they are found through a subquery on bill_lines.
                exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
                exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
                exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
                exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
                exec(sales, "UPDATE bills SET currency_code=?, table_id=?, user_id=?, user_number=?, user_name=?, status='OPEN', closed_at=NULL, payment_method='', notes=?, customer_name=?, location_id=?, location_name=?, discount_amount=?, discount_caption=?, subtotal=0, tax=0, total=0, remote_sync_state='SYNCED' WHERE id=?;",
                        currency, tableId == 0 ? null : tableId, clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), trim(bill.optString("notes", "")), trim(bill.optString("customer_name", "")), Math.max(0, bill.optInt("location_id", 0)), trim(bill.optString("location_name", "")), Math.max(0d, bill.optDouble("discount_amount", 0d)), trim(bill.optString("discount_caption", "")), billId);
            }
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                // Quantity is kept in 0.001..100,000, so zero or negative values become 0.001. The
                // tax rate is a fraction in 0..1.
                double qty = Math.max(0.001d, Math.min(100000d, line.optDouble("qty", 1d)));
                double unit = Math.max(0d, Math.min(1_000_000d, line.optDouble("unit_price", 0d)));
                double multiplier = validStockMultiplier(line.optDouble("stock_multiplier", 1d));
                double taxRate = Math.max(0d, Math.min(1d, line.optDouble("tax_rate", 0d)));
                double discount = Math.max(0d, Math.min(1_000_000d, line.optDouble("discount_amount", 0d)));
                // The line total defaults to qty * unit, for example 2 * 3.50 = 7.00, and is then
                // clamped to 0..100,000,000.
                double total = Math.max(0d, Math.min(100_000_000d, line.optDouble("line_total", qty * unit)));
                exec(sales, "INSERT INTO bill_lines (bill_id, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id) VALUES (?,?,?,?,?,?,?,?,?,?,?);",
                        billId, Math.max(0, line.optInt("product_id", 0)), trim(line.optString("product_name", "Item")), qty, unit, multiplier, taxRate, discount, trim(line.optString("discount_caption", "")), total, Math.max(0, line.optInt("original_sale_line_id", 0)));
                // This must be read right after the line insert, before any modifier insert, or it
                // would return a modifier row id.
                int lineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                JSONArray modifiers = line.optJSONArray("modifiers");
                // A list over the cap is dropped whole, not cut short, and the line itself is
                // still kept. Tenders over 50 and kitchen messages over 100 are handled the same
                // way.
                if (modifiers != null && modifiers.length() <= 100) for (int m = 0; m < modifiers.length(); m++) {
                    JSONObject modifier = modifiers.getJSONObject(m);
                    exec(sales, "INSERT INTO bill_line_modifiers (bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                            lineId, Math.max(0, modifier.optInt("modifier_id", 0)), trim(modifier.optString("modifier_code", "")), trim(modifier.optString("modifier_name", "Modifier")), Math.max(0.001d, Math.min(100000d, modifier.optDouble("qty", 1d))), Math.max(0d, Math.min(1_000_000d, modifier.optDouble("price_delta", 0d))), Math.max(0d, Math.min(100_000_000d, modifier.optDouble("line_total", 0d))));
                }
            }
            JSONArray tenders = order.optJSONArray("tenders");
            if (tenders != null && tenders.length() <= 50) for (int i = 0; i < tenders.length(); i++) {
                JSONObject tender = tenders.getJSONObject(i);
                exec(sales, "INSERT INTO bill_tenders (bill_id, tender_code, tender_caption, amount) VALUES (?,?,?,?);",
                        billId, trim(tender.optString("tender_code", "")), trim(tender.optString("tender_caption", "")), Math.max(0d, Math.min(100_000_000d, tender.optDouble("amount", 0d))));
            }
            JSONArray messages = order.optJSONArray("kitchen_messages");
            if (messages != null && messages.length() <= 100) for (int i = 0; i < messages.length(); i++) {
                String message = trim(messages.optString(i, ""));
                // Blank messages are skipped, and longer ones are cut to 500 characters.
                if (!message.isEmpty()) exec(sales, "INSERT INTO bill_kitchen_messages (bill_id, message_text) VALUES (?,?);", billId, message.length() > 500 ? message.substring(0, 500) : message);
            }
            // Totals come from the inserted rows. The payload carries no subtotal, tax or total,
            // and both branches first set them to 0.
            recalcBillTotals(billId);
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
        return billId;
    }

    public JSONArray loadPendingOnlineOrderAcknowledgements() throws JSONException {
        JSONArray values = new JSONArray();
        // At most 50 receipts are returned, oldest first, with the order key breaking ties.
        try (Cursor c = sales.rawQuery("SELECT order_key, status, local_bill_id, message FROM online_order_receipts WHERE ack_pending=1 ORDER BY received_at, order_key LIMIT 50;", null)) {
            while (c.moveToNext()) {
                JSONObject value = new JSONObject();
                value.put("order_key", text(c, "order_key"));
                value.put("status", text(c, "status"));
                value.put("local_bill_id", c.getInt(col(c, "local_bill_id")));
                value.put("message", text(c, "message"));
                values.put(value);
            }
        }
        return values;
    }

    public void markOnlineOrderAcknowledgementsAccepted(JSONArray acknowledgements) {
        if (acknowledgements == null) return;
        for (int i = 0; i < acknowledgements.length(); i++) {
            Object raw = acknowledgements.opt(i);
            // Entries may be objects carrying order_key or plain key strings. Blank keys are
            // skipped.
            String key = raw instanceof JSONObject ? ((JSONObject) raw).optString("order_key", "") : acknowledgements.optString(i, "");
            key = trim(key);
            if (!key.isEmpty()) exec(sales, "UPDATE online_order_receipts SET ack_pending=0, updated_at=datetime('now') WHERE order_key=?;", key);
        }
    }

    public int claimPendingOnlineOrderPrint() {
        int billId = firstInt(sales, "SELECT local_bill_id FROM online_order_receipts " +
                "WHERE status='RECEIVED' AND print_state='PENDING' AND local_bill_id>0 " +
                "ORDER BY received_at, order_key LIMIT 1;", null, 0);
        if (billId <= 0) return 0;
        // Only a receipt still PENDING is moved to ATTEMPTING. The read-back returns the bill id
        // only if the stored state is ATTEMPTING, and 0 otherwise.
        exec(sales, "UPDATE online_order_receipts SET print_state='ATTEMPTING', " +
                "print_message='Kitchen ticket printing started; outcome is not yet confirmed.', " +
                "updated_at=datetime('now') WHERE local_bill_id=? AND print_state='PENDING';", billId);
        return "ATTEMPTING".equals(firstString(sales,
                "SELECT print_state FROM online_order_receipts WHERE local_bill_id=? LIMIT 1;",
                args(billId), "")) ? billId : 0;
    }
}
