package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase sales;

    /* Online order import and finalisation. */

    /**
     * Updates the receipt record with the outcome of an automatic kitchen print.
     */
    public void finishOnlineOrderPrint(int billId, boolean printed, String message) {
        // Rejected-order receipts store local_bill_id 0, so non-positive ids never name an
        // imported bill.
        if (billId <= 0) {
            return;
        }
        String safeMessage = boundedOnlineOrderText(message, 500);
        // Only a print still marked ATTEMPTING is settled. A repeated call after the outcome is
        // recorded changes nothing, so the message is not appended twice. print_message is
        // replaced, while message accumulates.
        exec(sales,
                "UPDATE online_order_receipts " +
                "SET print_state=?, print_message=?, " +
                "message=CASE WHEN message='' THEN ? ELSE message || ' ' || ? END, " +
                "ack_pending=1, updated_at=datetime('now') " +
                "WHERE local_bill_id=? AND print_state='ATTEMPTING';",
                printed ? "PRINTED" : "FAILED",
                safeMessage, safeMessage, safeMessage, billId);
    }

    /**
     * Returns warnings for orders whose automatic print outcome is unknown and marks
     * those prints as failed.
     */
    public String consumeUnknownOnlinePrintWarnings() {
        List<Integer> ids = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Ids are collected first so that the updates run after the cursor is closed.
        try (Cursor cursor = sales.rawQuery(
                "SELECT r.local_bill_id, " +
                        "COALESCE(NULLIF(b.external_order_number,''), r.order_key) AS order_reference " +
                        "FROM online_order_receipts r " +
                        "LEFT JOIN bills b ON b.id=r.local_bill_id " +
                        "WHERE r.print_state='FAILED_UNKNOWN' " +
                        "ORDER BY r.received_at,r.order_key;",
                null)) {
            while (cursor.moveToNext()) {
                int billId = cursor.getInt(col(cursor, "local_bill_id"));
                ids.add(billId);
                warnings.add("Online order " + text(cursor, "order_reference")
                        + ": the previous automatic print outcome is unknown. "
                        + "The order remains in Open Bills and will not be printed again automatically.");
            }
        }
        for (int billId : ids) {
            // The state is rechecked so that a row that left FAILED_UNKNOWN meanwhile is not
            // overwritten. Each warning is therefore returned only once.
            exec(sales,
                    "UPDATE online_order_receipts SET print_state='FAILED', updated_at=datetime('now') " +
                            "WHERE local_bill_id=? AND print_state='FAILED_UNKNOWN';",
                    billId);
        }
        StringBuilder out = new StringBuilder();
        for (String warning : warnings) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(warning);
        }
        // An empty string means there are no unknown outcomes.
        return out.toString();
    }

    /**
     * Stores a rejected-order record, or marks the acknowledgement of an existing
     * record as pending.
     */
    public void rejectOnlineOrder(String orderKey, String serverOrderId, String message) {
        String key = trim(orderKey);
        // An invalid key is ignored without writing any record.
        if (!validOnlineOrderKey(key)) {
            return;
        }
        String storedMessage = boundedOnlineOrderText(message, 500);
        String safeOrderId = boundedOnlineOrderText(serverOrderId, 100);
        String status = firstString(sales,
                "SELECT status FROM online_order_receipts WHERE order_key=? LIMIT 1;",
                args(key), "");
        if (status.isEmpty()) {
            exec(sales,
                    "INSERT INTO online_order_receipts " +
                            "(order_key, server_order_id, local_bill_id, status, message, ack_pending, received_at, updated_at) " +
                            "VALUES (?,?,0,'REJECTED',?,1,datetime('now'),datetime('now'));",
                    key, safeOrderId, storedMessage);
        } else if ("RECEIVED".equalsIgnoreCase(status)) {
            // A successful import is terminal; a rejection must never replace an
            // imported order.
            exec(sales,
                    "UPDATE online_order_receipts SET ack_pending=1, updated_at=datetime('now') WHERE order_key=?;",
                    key);
        } else {
            // A non-received record is overwritten with the new rejection. The stored server id is
            // kept when the new one is empty.
            exec(sales,
                    "UPDATE online_order_receipts " +
                            "SET server_order_id=CASE WHEN ?<>'' THEN ? ELSE server_order_id END, " +
                            "status='REJECTED', message=?, ack_pending=1, updated_at=datetime('now') WHERE order_key=?;",
                    safeOrderId, safeOrderId, storedMessage, key);
        }
    }

    /**
     * Imports an online order snapshot as a stored bill.
     *
     * @return positive bill id for a new import;
     * negative bill id for an order that was already received;
     * 0 for an order already recorded as not received, or when no till session is open.
     */
    public int importOnlineOrder(JSONObject envelope) throws JSONException {
        if (envelope == null) {
            throw new JSONException("The online order is empty.");
        }
        // A missing payload means a flat envelope, and the envelope itself is read.
        JSONObject payload = envelope.optJSONObject("payload");
        if (payload == null) {
            payload = envelope;
        }
        // Envelope fields take precedence over payload fields.
        String orderKey = trim(envelope.optString("order_key", payload.optString("order_key", "")));
        String orderId = trim(envelope.optString("order_id", payload.optString("order_id", "")));
        if (!validOnlineOrderKey(orderKey)) {
            throw new JSONException("The online order reference is not valid.");
        }

        try (Cursor existing = sales.rawQuery(
                "SELECT status, local_bill_id FROM online_order_receipts WHERE order_key=? LIMIT 1;",
                args(orderKey))) {
            // This lookup runs before the lines and totals are checked. A repeated delivery
            // therefore gets its acknowledgement queued again even if its payload would now fail
            // validation.
            if (existing.moveToFirst()) {
                // An order seen before only gets its acknowledgement queued again.
                exec(sales,
                        "UPDATE online_order_receipts SET ack_pending=1, updated_at=datetime('now') WHERE order_key=?;",
                        orderKey);
                int existingBillId = existing.getInt(col(existing, "local_bill_id"));
                String status = text(existing, "status");
                if ("RECEIVED".equalsIgnoreCase(status)) {
                    // A receipt recorded as received with a local_bill_id of 0 still returns -1
                    // rather than 0, so callers can always tell an earlier import from "not
                    // received".
                    return -Math.max(1, existingBillId);
                }
                return 0;
            }
        }

        JSONArray lines = payload.optJSONArray("lines");
        // An order must have between 1 and 100 lines.
        if (lines == null || lines.length() == 0 || lines.length() > 100) {
            throw new JSONException("The online order does not contain valid items.");
        }

        JSONObject bill = payload.optJSONObject("bill");
        if (bill == null) {
            bill = new JSONObject();
        }
        // When the bill object has the key, its value wins even if it is not a number. It then
        // reads as -1, and the payload value is not consulted.
        long rawExactSubtotal = bill.has("subtotal_pence")
                ? bill.optLong("subtotal_pence", -1)
                : payload.optLong("subtotal_pence", -1);
        long rawExactTax = bill.has("tax_pence")
                ? bill.optLong("tax_pence", -1)
                : payload.optLong("tax_pence", -1);
        long rawExactTotal = bill.has("total_pence")
                ? bill.optLong("total_pence", -1)
                : payload.optLong("total_pence", -1);
        // Reject every negative or inconsistent exact-money value.
        // Missing exact totals are stored as -1.

        boolean exactTotalsSupplied = rawExactSubtotal >= 0
                || rawExactTax >= 0
                || rawExactTotal >= 0;
        long exactSubtotal = rawExactSubtotal;
        long exactTax = rawExactTax;
        long exactTotal = rawExactTotal;
        long maxExactPence = 100_000_000_000L; // 1,000,000,000.00
        if (exactTotalsSupplied
                && (exactSubtotal < 0 || exactTax < 0 || exactTotal < 0
                || exactSubtotal > maxExactPence || exactTax > maxExactPence || exactTotal > maxExactPence
                || exactSubtotal + exactTax != exactTotal)) {
            throw new JSONException("The online order exact totals are invalid.");
        }


        Models.AppPreferences preferences = loadPreferences();
        String orderCurrency = upper(bill.optString("currency_code",
                payload.optString("currency_code", preferences.currencyCode)));
        if (!CurrencyProfile.isSupported(orderCurrency)) {
            throw new JSONException("The online order currency must be GBP, USD or EUR.");
        }
        if (!CurrencyProfile.sameSupportedCurrency(preferences.currencyCode, orderCurrency)) {
            throw new JSONException("The online order currency does not match this till.");
        }
        // The till's own normalized code is stored, whatever spelling the order used.
        orderCurrency = CurrencyProfile.normalize(preferences.currencyCode);
        // Returning here writes no receipt, so a later delivery with the same key is imported in
        // full. The currency checks above run first, so a wrong currency throws even while the
        // till is closed.
        if (!preferences.dailyReconciliationEnabled || loadOpenTillSession() == null) {
            return 0;
        }

        String confirmationCode = boundedOnlineOrderText(
                envelope.optString("confirmation_code", payload.optString("confirmation_code", "")), 40);
        String externalOrderNumber = boundedOnlineOrderText(
                envelope.optString("external_order_number", payload.optString("external_order_number", confirmationCode)), 100);
        // An explicitly blank external number also falls back to the confirmation code.
        if (externalOrderNumber.isEmpty()) {
            externalOrderNumber = confirmationCode;
        }
        JSONObject customer = payload.optJSONObject("customer");
        String customerName = boundedOnlineOrderText(
                bill.optString("customer_name", customer == null ? "" : customer.optString("name", "")), 160);
        String customerPhone = boundedOnlineOrderText(
                customer == null ? "" : customer.optString("phone", ""), 80);
        String orderNotes = boundedOnlineOrderText(bill.optString("notes", ""), 1000);
        JSONObject fulfilment = payload.optJSONObject("fulfilment");
        if (fulfilment == null) {
            fulfilment = payload.optJSONObject("fulfillment");
        }
        String fulfilmentType = fulfilment == null
                ? upper(payload.optString("fulfilment", payload.optString("fulfillment", "PICKUP")))
                : upper(fulfilment.optString("type", "PICKUP"));
        // Any fulfilment type other than DELIVERY is treated as collection.
        if (!"DELIVERY".equals(fulfilmentType)) {
            fulfilmentType = "PICKUP";
        }
        JSONObject payment = payload.optJSONObject("payment");
        if (payment == null) {
            payment = envelope.optJSONObject("payment");
        }
        // Only mode ONLINE with status PAID counts as prepaid. Any mode other than PAY_ON_DELIVERY
        // is noted as cash on collection.
        String paymentMode = payment == null ? "PAY_ON_COLLECTION" : upper(payment.optString("mode", "PAY_ON_COLLECTION"));
        String paymentStatus = payment == null ? "DUE" : upper(payment.optString("status", "DUE"));
        String paymentProvider = payment == null ? "" : boundedOnlineOrderText(payment.optString("provider", ""), 80);
        String paymentReference = payment == null ? "" : boundedOnlineOrderText(
                payment.optString("provider_transaction_id", payment.optString("transaction_id", "")), 160);
        StringBuilder combinedNotes = new StringBuilder();
        if (!confirmationCode.isEmpty()) {
            combinedNotes.append("Online order ").append(confirmationCode);
        }
        if (!customerPhone.isEmpty()) {
            if (combinedNotes.length() > 0) {
                combinedNotes.append('\n');
            }
            combinedNotes.append("Phone: ").append(customerPhone);
        }
        if (combinedNotes.length() > 0) {
            combinedNotes.append('\n');
        }
        combinedNotes.append("DELIVERY".equals(fulfilmentType) ? "Delivery order" : "Collection order");
        // With a plain string fulfilment (no object), no address or instructions are read.
        if (fulfilment != null && "DELIVERY".equals(fulfilmentType)) {
            // A structured address is preferred. A plain address string is used only when the
            // structure yields nothing.
            String address = onlineOrderAddress(fulfilment.optJSONObject("address"));
            if (address.isEmpty()) {
                address = boundedOnlineOrderText(fulfilment.optString("address", ""), 500);
            }
            if (!address.isEmpty()) {
                combinedNotes.append('\n').append(address);
            }
            String deliveryInstructions = boundedOnlineOrderText(fulfilment.optString("instructions", ""), 500);
            if (!deliveryInstructions.isEmpty()) {
                combinedNotes.append('\n').append("Delivery instructions: ").append(deliveryInstructions);
            }
        }
        if ("ONLINE".equals(paymentMode) && "PAID".equals(paymentStatus)) {
            combinedNotes.append('\n').append("Paid online");
            if (!paymentProvider.isEmpty()) {
                combinedNotes.append(" via ").append(paymentProvider);
            }
            if (!paymentReference.isEmpty()) {
                combinedNotes.append('\n').append("Payment reference: ").append(paymentReference);
            }
        } else if ("PAY_ON_DELIVERY".equals(paymentMode)) {
            combinedNotes.append('\n').append("Payment due: cash on delivery");
        } else {
            combinedNotes.append('\n').append("Payment due: cash on collection");
        }
        if (!orderNotes.isEmpty()) {
            if (combinedNotes.length() > 0) {
                combinedNotes.append('\n');
            }
            combinedNotes.append(orderNotes);
        }
        // The caller's notes come last, so the 1200-character cap trims them first.
        orderNotes = boundedOnlineOrderText(combinedNotes.toString(), 1200);
        String defaultLocationName = "DELIVERY".equals(fulfilmentType) ? "Online Delivery" : "Online Collection";
        String locationName = boundedOnlineOrderText(bill.optString("location_name", defaultLocationName), 160);
        if (locationName.isEmpty()) {
            locationName = defaultLocationName;
        }

        sales.beginTransaction();
        try {
            // Recheck inside the transaction in case the till session closed meanwhile.
            if (!preferences.dailyReconciliationEnabled || loadOpenTillSession() == null) {
                // Returning without setTransactionSuccessful makes endTransaction roll back, so
                // nothing is kept.
                return 0;
            }
            int billNumber = nextCounter("bill_no");
            int displayNumber = nextDisplayBillNumber();
            // Subtotal, tax and total start at 0 and are filled from the lines by recalcBillTotals
            // after all lines are inserted.
            exec(sales,
                    "INSERT INTO bills " +
                            "(bill_no, display_bill_no, business_date, currency_code, table_id, user_id, user_number, user_name, " +
                            "status, notes, customer_name, location_id, location_name, discount_amount, discount_caption, " +
                            "subtotal, tax, total, online_order_key, external_order_number, " +
                            "online_subtotal_pence, online_tax_pence, online_total_pence) " +
                            "VALUES (?,?,?,?,NULL,0,0,'ONLINE','STORED',?,?,?,?,?,?,0,0,0,?,?,?,?,?);",
                    billNumber,
                    displayNumber,
                    currentBusinessDate(),
                    orderCurrency,
                    orderNotes,
                    customerName,
                    Math.max(0, bill.optInt("location_id", 0)),
                    locationName,
                    onlineOrderMoney(bill, "discount_amount", "discount_pence", 0.0),
                    boundedOnlineOrderText(bill.optString("discount_caption", ""), 160),
                    orderKey,
                    externalOrderNumber,
                    exactTotalsSupplied ? exactSubtotal : -1,
                    exactTotalsSupplied ? exactTax : -1,
                    exactTotalsSupplied ? exactTotal : -1);
            // The bill is found by its order key rather than by rowid. An id of 0 throws, which
            // rolls the transaction back.
            int billId = firstInt(sales,
                    "SELECT id FROM bills WHERE online_order_key=? LIMIT 1;", args(orderKey), 0);
            if (billId <= 0) {
                throw new SQLiteException("The stored online bill could not be created.");
            }

            for (int index = 0; index < lines.length(); index++) {
                JSONObject line = lines.getJSONObject(index);
                // Clamped to 0.001..1000. "qty" is preferred over "quantity", with 1 used when
                // both are missing.
                double qty = Math.max(0.001, Math.min(1000.0,
                        line.optDouble("qty", line.optDouble("quantity", 1.0))));
                double unitPrice = Math.max(0.0, Math.min(1_000_000.0,
                        onlineOrderMoney(line, "unit_price", "unit_price_pence", 0.0)));
                double multiplier = validStockMultiplier(line.optDouble("stock_multiplier", 1.0));
                double taxRate = Math.max(0.0, Math.min(1.0, line.optDouble("tax_rate", 0.0)));
                double discount = Math.max(0.0, Math.min(1_000_000.0,
                        onlineOrderMoney(line, "discount_amount", "discount_pence", 0.0)));
                // A supplied line total overrides the computed one and is not checked against it.
                // Computed example: qty 2, unit price 3.50 and discount 1.00 give 6.00, floored at
                // 0.
                double lineTotal = Math.max(0.0, Math.min(100_000_000.0,
                        onlineOrderMoney(line, "line_total", "line_total_pence", Math.max(0.0, qty * unitPrice - discount))));
                String productName = boundedOnlineOrderText(line.optString("product_name", line.optString("name", "Item")), 255);
                if (productName.isEmpty()) {
                    productName = "Item";
                }
                exec(sales,
                        "INSERT INTO bill_lines (bill_id, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, " +
                                "discount_amount, discount_caption, line_total, original_sale_line_id) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?,0);",
                        billId, Math.max(0, line.optInt("product_id", 0)), productName, qty, unitPrice,
                        multiplier, taxRate, discount,
                        boundedOnlineOrderText(line.optString("discount_caption", ""), 160), lineTotal);
                // This must be read straight after the line insert, before any modifier insert
                // changes the last rowid.
                int billLineId = firstInt(sales,
                        "SELECT last_insert_rowid();", null, 0);
                JSONArray modifiers = line.optJSONArray("modifiers");
                if (modifiers != null) {
                    // Throwing inside the transaction rolls back the whole order, including lines
                    // already inserted.
                    if (modifiers.length() > 50) {
                        throw new JSONException("An online order item has too many choices.");
                    }
                    for (int modifierIndex = 0; modifierIndex < modifiers.length(); modifierIndex++) {
                        JSONObject modifier = modifiers.getJSONObject(modifierIndex);
                        double modifierQty = Math.max(0.001, Math.min(1000.0,
                                modifier.optDouble("qty", modifier.optDouble("quantity", 1.0))));
                        double delta = Math.max(0.0, Math.min(1_000_000.0,
                                onlineOrderMoney(modifier, "price_delta", "price_delta_pence", 0.0)));
                        // The default multiplies by the parent line qty. For example, line qty 2,
                        // modifier qty 1 and delta 0.50 give 1.00.
                        double modifierLineTotal = Math.max(0.0, Math.min(100_000_000.0,
                                onlineOrderMoney(modifier, "line_total", "line_total_pence", qty * modifierQty * delta)));
                        exec(sales,
                                "INSERT INTO bill_line_modifiers (bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                                billLineId,
                                Math.max(0, modifier.optInt("modifier_id", 0)),
                                boundedOnlineOrderText(modifier.optString("modifier_code", ""), 80),
                                boundedOnlineOrderText(modifier.optString("modifier_name", modifier.optString("name", "Modifier")), 255),
                                modifierQty, delta, modifierLineTotal);
                    }
                }
            }

            JSONArray kitchenMessages = payload.optJSONArray("kitchen_messages");
            if (kitchenMessages != null) {
                if (kitchenMessages.length() > 50) {
                    throw new JSONException("The online order has too many kitchen messages.");
                }
                for (int index = 0; index < kitchenMessages.length(); index++) {
                    // Blank messages are skipped. Non-string entries are converted to text.
                    String message = boundedOnlineOrderText(kitchenMessages.optString(index, ""), 500);
                    if (!message.isEmpty()) {
                        exec(sales,
                                "INSERT INTO bill_kitchen_messages (bill_id, message_text) VALUES (?,?);",
                                billId, message);
                    }
                }
            }
            recalcBillTotals(billId);
            if (payment != null && "ONLINE".equals(paymentMode) && "PAID".equals(paymentStatus)) {
                // The paid amount defaults to the recalculated bill total. A supplied amount of 0
                // or less (clamped to 0) also falls back to that total.
                double paidAmount = firstDouble(sales,
                        "SELECT total FROM bills WHERE id=? LIMIT 1;", args(billId), 0.0);
                paidAmount = Math.max(0.0, Math.min(100_000_000.0,
                        onlineOrderMoney(payment, "amount", "amount_pence", paidAmount)));
                // If the bill total is itself 0, the tender is stored as 0 and isPrepaidOnlineBill
                // reports false.
                if (paidAmount <= 0.0) {
                    paidAmount = firstDouble(sales,
                            "SELECT total FROM bills WHERE id=? LIMIT 1;", args(billId), 0.0);
                }
                exec(sales,
                        "INSERT INTO bill_tenders (bill_id, tender_code, tender_caption, amount) VALUES (?,'TENDER_ONLINE',?,?);",
                        billId,
                        boundedOnlineOrderText(paymentProvider.isEmpty() ? "Online payment" : "Online - " + paymentProvider, 160),
                        paidAmount);
                exec(sales, "UPDATE bills SET payment_method='ONLINE' WHERE id=?;", billId);
            }
            // The receipt is written last, in the same transaction as the bill. Any exception
            // before setTransactionSuccessful leaves neither row, and the same order key can be
            // imported again.
            exec(sales,
                    "INSERT INTO online_order_receipts " +
                            "(order_key, server_order_id, local_bill_id, status, message, print_state, print_message, ack_pending, received_at, updated_at) " +
                            "VALUES (?,?,?,'RECEIVED','','PENDING','',1,datetime('now'),datetime('now'));",
                    orderKey, boundedOnlineOrderText(orderId, 100), billId);
            sales.setTransactionSuccessful();
            return billId;
        } finally {
            sales.endTransaction();
        }
    }

    private static boolean validOnlineOrderKey(String value) {
        // The key is trimmed, then must be 16 to 100 letters, digits, '.', '_', ':' or '-'.
        return trim(value).matches("[A-Za-z0-9._:-]{16,100}");
    }

    private static String boundedOnlineOrderText(String value, int max) {
        String clean = trim(value);
        // The length is counted in Java chars, not code points.
        return clean.length() <= max ? clean : clean.substring(0, max);
    }

    private static double onlineOrderMoney(JSONObject object, String decimalName,
                                           String centName, double fallback) {
        // A decimal field wins over its pence field, even when the decimal value is not numeric
        // and the fallback is used.
        if (object.has(decimalName)) {
            return object.optDouble(decimalName, fallback);
        }
        if (object.has(centName)) {
            // Pence are divided by 100, so 1250 gives 12.50. A non-numeric pence value yields the
            // fallback.
            return object.optLong(centName, Math.round(fallback * 100.0)) / 100.0;
        }
        return fallback;
    }

    private static String onlineOrderAddress(JSONObject address) {
        if (address == null) {
            return "";
        }
        // For each address part, the first non-empty alias is used. Parts are joined with ", " and
        // the result is capped at 500 characters.
        String[][] namePairs = {
                {"company"},
                {"line1", "address_1"},
                {"line2", "address_2"},
                {"town", "city"},
                {"county", "state"},
                {"postcode", "postal_code"}
        };
        StringBuilder out = new StringBuilder();
        for (String[] names : namePairs) {
            String value = "";
            for (String name : names) {
                value = boundedOnlineOrderText(address.optString(name, ""), 160);
                if (!value.isEmpty()) {
                    break;
                }
            }
            if (!value.isEmpty()) {
                if (out.length() > 0) {
                    out.append(", ");
                }
                out.append(value);
            }
        }
        return boundedOnlineOrderText(out.toString(), 500);
    }

    /** True when the bill was imported from an online order. */
    public boolean isOnlineOrderBill(int billId) {
        // A non-positive id returns false without a query.
        return billId > 0 && !firstString(sales,
                "SELECT online_order_key FROM bills WHERE id=? LIMIT 1;",
                args(billId), "").isEmpty();
    }

    /** True only when the online order bill has a positive online tender. */
    public boolean isPrepaidOnlineBill(int billId) {
        // A zero-amount online tender does not make the bill prepaid.
        return isOnlineOrderBill(billId) && firstInt(sales,
                "SELECT COUNT(*) FROM bill_tenders WHERE bill_id=? AND tender_code='TENDER_ONLINE' AND amount>0;",
                args(billId), 0) > 0;
    }

    /** Caption of the online tender, or a generic text. */
    public String onlinePaymentCaption(int billId) {
        // The earliest online tender is used. The default caption is returned when there is none.
        return firstString(sales,
                "SELECT tender_caption FROM bill_tenders WHERE bill_id=? AND tender_code='TENDER_ONLINE' ORDER BY id LIMIT 1;",
                args(billId), "Online payment");
    }

    /**
     * Returns the stored print message of a received online order whose kitchen print
     * failed or has an unknown outcome, or an empty string.
     */
    public String manualOnlineOrderPrintWarning(int billId) {
        if (billId <= 0) {
            return "";
        }
        // print_message is preferred, falling back to message. When both are empty this returns
        // "", which also blocks a manual retry.
        return firstString(sales,
                "SELECT COALESCE(NULLIF(print_message,''),message) FROM online_order_receipts " +
                        "WHERE local_bill_id=? AND status='RECEIVED' " +
                        "AND print_state IN ('FAILED','FAILED_UNKNOWN') LIMIT 1;",
                args(billId), "");
    }

    /**
     * Marks a failed online order print as being retried manually.
     *
     * Returns true when the receipt is now in the ATTEMPTING state.
     */
    public boolean beginManualOnlineOrderPrint(int billId) {
        // Only received orders whose print failed or is unknown, and which have a non-empty
        // message, can be retried.
        if (billId <= 0 || manualOnlineOrderPrintWarning(billId).isEmpty()) {
            return false;
        }
        String marker = "Manual kitchen ticket reprint started; outcome is not yet confirmed.";
        // ATTEMPTING is the only state finishOnlineOrderPrint will settle.
        exec(sales,
                "UPDATE online_order_receipts " +
                        "SET print_state='ATTEMPTING', print_message=?, " +
                        "message=CASE WHEN message='' THEN ? ELSE message || ' ' || ? END, " +
                        "ack_pending=1, updated_at=datetime('now') " +
                        "WHERE local_bill_id=? AND status='RECEIVED' " +
                        "AND print_state IN ('FAILED','FAILED_UNKNOWN');",
                marker, marker, marker, billId);
        // Report the database's post-update state to the caller.
        return "ATTEMPTING".equals(firstString(sales,
                "SELECT print_state FROM online_order_receipts WHERE local_bill_id=? LIMIT 1;",
                args(billId), ""));
    }

    /** True when the bill has at least one line. */
    public boolean billHasLines(int billId) {
        return firstInt(sales,
                "SELECT COUNT(*) FROM bill_lines WHERE bill_id=?;", args(billId), 0) > 0;
    }

}
