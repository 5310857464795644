package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.BookingArrivalPolicy;
import com.dratebex.CurrencyProfile;
import com.dratebex.MiscItemPolicy;
import com.dratebex.model.Models;

/**
 * Keeps bills, bill lines and the booking check-in flow in the sales database. Each booking is
 * keyed by a scope of the form "identityKey:siteCustomerId", and every arrival step checks that
 * scope again.
 */
public final class MegalDbManager {
    private SQLiteDatabase sales;

    public int addProductToBill(int billId, int productId, double qty) {
        return addProductToBill(billId, productId, qty, null, 1.0d, "");
    }

    public int addProductToBill(int billId, int productId, double qty, Double priceOverride,
                                double stockMultiplier, String lineCaption) {
        // Online order bills and pending booking bills take no products here. This keeps a
        // reserved booking bill empty, which the import and release steps require.
        if (billId == 0 || qty <= 0.0d || isOnlineOrderBill(billId) || isPendingBookingBill(billId)) {
            return 0;
        }
        Models.PosProduct p = findProduct(productId);
        if (p == null || !p.isActive) return 0;
        Double normalizedOverride = validPriceOverride(priceOverride);
        // A supplied override that fails validation rejects the add rather than falling back to
        // the list price.
        if (priceOverride != null && normalizedOverride == null) return 0;
        double price = normalizedOverride == null ? p.price : normalizedOverride;
        double multiplier = validStockMultiplier(stockMultiplier);
        String name = MiscItemPolicy.saleLineName(p, lineCaption);
        Models.AppPreferences prefs = loadPreferences();
        // vatRate is a percentage. For example, 20 gives a stored tax_rate of 0.2.
        double taxRate = prefs.chargeVat ? prefs.vatRate / 100.0d : 0.0d;
        int lineId = 0;
        // Products without modifiers merge into an existing plain line with the same caption, price and multiplier.
        if (trim(p.modifierIds).isEmpty()) {
            // Prices and multipliers are compared within 0.000001 because they are doubles. The
            // newest matching line wins.
            lineId = firstInt(sales, "SELECT bl.id FROM bill_lines bl WHERE bl.bill_id=? AND bl.product_id=? AND bl.product_name=? AND ABS(bl.unit_price-?)<0.000001 AND ABS(COALESCE(bl.stock_multiplier,1)-?)<0.000001 AND NOT EXISTS (SELECT 1 FROM bill_line_modifiers blm WHERE blm.bill_line_id = bl.id) ORDER BY bl.id DESC LIMIT 1;", args(billId, productId, name, price, multiplier), 0);
        }
        if (lineId != 0) {
            exec(sales, "UPDATE bill_lines SET qty=? WHERE id=?;", firstDouble(sales, "SELECT qty FROM bill_lines WHERE id=? LIMIT 1;", args(lineId), 0.0d) + qty, lineId);
            recalcBillLineTotal(lineId);
        } else {
            // The first total is qty × price before tax. For example, 2 × 3.50 = 7.00.
            exec(sales, "INSERT INTO bill_lines (bill_id, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, line_total) VALUES (?,?,?,?,?,?,?,?);", billId, p.id, name, qty, price, multiplier, taxRate, qty * price);
            // The new line is taken to be the newest row on this bill.
            lineId = firstInt(sales, "SELECT id FROM bill_lines WHERE bill_id=? ORDER BY id DESC LIMIT 1;", args(billId), 0);
        }
        recalcBillTotals(billId);
        return lineId;
    }

    public void addModifierToBillLine(int billLineId, int modifierId, double qty) {
        if (billLineId == 0 || modifierId == 0 || qty <= 0.0d) return;
        Models.PosModifier m = findModifier(modifierId);
        if (m == null || !m.isActive) return;
        int billId = firstInt(sales, "SELECT bill_id FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId), 0);
        if (billId == 0 || isOnlineOrderBill(billId)) return;
        // A repeated modifier adds to the existing qty and refreshes its code, name and price
        // delta from the current modifier.
        int id = firstInt(sales, "SELECT id FROM bill_line_modifiers WHERE bill_line_id=? AND modifier_id=? LIMIT 1;", args(billLineId, modifierId), 0);
        if (id != 0) {
            exec(sales, "UPDATE bill_line_modifiers SET qty=?, modifier_code=?, modifier_name=?, price_delta=? WHERE id=?;", firstDouble(sales, "SELECT qty FROM bill_line_modifiers WHERE id=? LIMIT 1;", args(id), 0.0d) + qty, m.modifierCode, m.name, m.priceDelta, id);
        } else {
            // line_total starts at 0 and is set by recalcBillLineTotal below.
            exec(sales, "INSERT INTO bill_line_modifiers (bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,0);", billLineId, m.id, m.modifierCode, m.name, qty, m.priceDelta);
        }
        recalcBillLineTotal(billLineId);
        recalcBillTotals(billId);
    }

    public synchronized String bookingScope(String identityKey) {
        long site = firstInt(sales, "SELECT site_customer_id FROM booking_sync_state WHERE id=1 AND identity_key=?;", args(identityKey), 0);
        // Returns "" when no site is saved for this identity, and callers treat that as having no
        // booking scope.
        return site > 0 ? identityKey + ':' + site : "";
    }

    public synchronized String bookingCacheSavedAt(String identityKey) {
        return firstString(sales, "SELECT last_sync_at FROM booking_sync_state WHERE id=1 AND identity_key=?;", args(identityKey), "");
    }

    public synchronized String bookingCacheMessage(String identityKey) {
        return firstString(sales, "SELECT sync_message FROM booking_sync_state WHERE id=1 AND identity_key=?;", args(identityKey), "");
    }

    public synchronized void cacheBookings(String identityKey, long siteId, boolean available,
                                           org.json.JSONArray records, String unavailableMessage) throws org.json.JSONException {
        if (siteId <= 0L) return;
        String scope = identityKey + ':' + siteId;
        String previous = firstString(sales,
                "SELECT last_sync_at FROM booking_sync_state WHERE id=1 AND identity_key=? AND site_customer_id=?;",
                args(identityKey, siteId), "");
        // This runs before the transaction, so the failure message is kept even when the snapshot
        // below throws and rolls back. It is replaced only at the end of a fully applied refresh.
        // When the identity or site has changed, previous is "", so the saved time resets.
        exec(sales, "INSERT OR REPLACE INTO booking_sync_state (id,identity_key,site_customer_id,last_sync_at,sync_message) VALUES (1,?,?,?,?);",
                identityKey, siteId, previous, available
                        ? "Booking refresh could not be applied. Showing the last saved snapshot."
                        : boundedOnlineOrderText(unavailableMessage, 500));
        sales.beginTransaction();
        try {
            // A null snapshot or one with more than 20,000 records leaves the cache untouched and
            // keeps the "could not be applied" message.
            if (available && records != null && records.length() <= 20_000) {
                for (int i = 0; i < records.length(); i++) {
                    org.json.JSONObject booking = records.getJSONObject(i);
                    // Every record is checked before anything is deleted. A record with the wrong
                    // site throws, endTransaction then rolls back, and the old cache for this
                    // scope stays in place.
                    if (booking.optLong("id", 0L) <= 0L || booking.optLong("customer_id", 0L) != siteId) {
                        throw new org.json.JSONException("Booking snapshot has the wrong location.");
                    }
                }
                exec(sales, "DELETE FROM booking_cache WHERE scope_key=?;", scope);
                for (int i = 0; i < records.length(); i++) {
                    org.json.JSONObject booking = records.getJSONObject(i);
                    exec(sales, "INSERT OR REPLACE INTO booking_cache (scope_key,booking_id,booking_json) VALUES (?,?,?);",
                            scope, booking.getLong("id"), booking.toString());
                }
                // This is reached only after the whole snapshot is written, so the time and the
                // cleared message always mark a complete refresh.
                exec(sales, "UPDATE booking_sync_state SET last_sync_at=datetime('now'),sync_message='' WHERE id=1; ");
            }
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
    }

    public synchronized java.util.List<Models.BookingEntry> loadBookings(String identityKey) {
        String scope = bookingScope(identityKey);
        java.util.ArrayList<Models.BookingEntry> results = new java.util.ArrayList<>();
        if (scope.isEmpty()) return results;
        // The second branch lists arrivals that are not yet imported and have dropped out of the
        // cached snapshot. That keeps a pending check-in visible after a refresh that no longer
        // includes it.
        try (Cursor c = sales.rawQuery("SELECT c.booking_id,c.booking_json,COALESCE(a.bill_id,0) AS bill_id,COALESCE(a.state,'') AS arrival_state FROM booking_cache c LEFT JOIN booking_arrivals a ON a.scope_key=c.scope_key AND a.booking_id=c.booking_id WHERE c.scope_key=? UNION ALL SELECT a.booking_id,a.booking_json,a.bill_id,a.state AS arrival_state FROM booking_arrivals a WHERE a.scope_key=? AND a.state<>'IMPORTED' AND NOT EXISTS (SELECT 1 FROM booking_cache c WHERE c.scope_key=a.scope_key AND c.booking_id=a.booking_id);",
                args(scope, scope))) {
            while (c.moveToNext()) {
                try {
                    Models.BookingEntry entry = new Models.BookingEntry();
                    entry.scopeKey = scope;
                    entry.bookingId = c.getLong(col(c, "booking_id"));
                    entry.booking = new org.json.JSONObject(text(c, "booking_json"));
                    entry.billId = c.getInt(col(c, "bill_id"));
                    entry.arrivalState = text(c, "arrival_state");
                    results.add(entry);
                } catch (org.json.JSONException ignored) { }
            }
        }
        // starts_at is compared as text, so entries without it sort first.
        results.sort((a, b) -> a.booking.optString("starts_at", "").compareTo(b.booking.optString("starts_at", "")));
        return results;
    }

    private static final class BookingImportLine {
        Models.PosProduct product; String caption; double quantity; long unitPricePence; double taxRate;
    }

    private java.util.List<BookingImportLine> validateBookingItems(org.json.JSONObject booking)
            throws org.json.JSONException {
        if (!CurrencyProfile.sameSupportedCurrency(booking.optString("currency_code", ""), loadPreferences().currencyCode)) {
            throw new IllegalArgumentException("The booking currency does not match this till.");
        }
        org.json.JSONArray items = booking.optJSONArray("items");
        // An empty item list passes, and the booking then imports with no lines.
        if (items == null || items.length() > 200) throw new IllegalArgumentException("The booking item list is missing or too large.");
        java.util.List<BookingImportLine> lines = new java.util.ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            org.json.JSONObject item = items.getJSONObject(i);
            BookingImportLine line = new BookingImportLine();
            String plu = trim(item.optString("plu_code", ""));
            if (plu.isEmpty()) {
                throw new IllegalArgumentException("A booking item is missing its PLU code. Update the booking before arrival.");
            }
            line.product = findProductByPlu(plu);
            // The PLU must match the product found, ignoring case, so a lookup that returns some
            // other product is rejected.
            if (line.product == null || !line.product.isActive || !plu.equalsIgnoreCase(line.product.pluCode)) {
                throw new IllegalArgumentException("Booking PLU " + plu + " is not available on this till. Sync the product menu and retry.");
            }
            line.quantity = item.getDouble("quantity");
            double unitPrice = item.getDouble("unit_price_pence");
            // This check runs before getLong, which would otherwise truncate silently. For
            // example, 150.7 would become 150 pence.
            if (!Double.isFinite(unitPrice) || Math.rint(unitPrice) != unitPrice) {
                throw new IllegalArgumentException("A booking item price is not in whole pence.");
            }
            line.unitPricePence = item.getLong("unit_price_pence");
            line.taxRate = item.getDouble("tax_rate");
            BookingArrivalPolicy.validateItem(line.quantity, line.unitPricePence, line.taxRate);
            // The caption is capped at 255 characters and falls back to the product name when
            // empty.
            line.caption = boundedOnlineOrderText(item.optString("name", line.product.name), 255);
            if (line.caption.isEmpty()) line.caption = line.product.name;
            lines.add(line);
        }
        long deposit = booking.optLong("deposit_paid_pence", 0L);
        // The deposit is limited to 0 to 100,000,000 pence. Callers read it again from the booking
        // themselves.
        if (deposit < 0L || deposit > 100000000L) {
            throw new IllegalArgumentException("The booking deposit amount is invalid.");
        }
        return lines;
    }

    public synchronized org.json.JSONObject prepareBookingArrival(String identityKey, Models.BookingEntry entry,
                                                            Models.PosUser staff, int tableId, String tableName)
            throws org.json.JSONException {
        String scope = bookingScope(identityKey);
        if (scope.isEmpty() || !scope.equals(entry.scopeKey)) {
            throw new IllegalStateException("The booking location has changed. Refresh bookings.");
        }
        if (staff == null || staff.id <= 0) {
            throw new IllegalArgumentException("Sign on before checking in a booking.");
        }
        // An existing request is returned before any status check, so a retry reuses the same
        // arrival key and bill instead of reserving a second one.
        org.json.JSONObject existing = bookingArrivalRequest(scope, entry.bookingId);
        if (existing != null) return existing;
        if (!"CONFIRMED".equalsIgnoreCase(entry.booking.optString("status", ""))) {
            throw new IllegalStateException("This booking is not confirmed.");
        }
        // importBookingArrival writes the arrival object into the cached booking, and this check
        // then blocks a second check-in.
        if (entry.booking.optJSONObject("arrival") != null
                && entry.booking.optJSONObject("arrival").optLong("local_bill_id", 0L) > 0L) {
            throw new IllegalStateException("This booking has already arrived. Open its bill on the till that checked it in.");
        }
        // Items are checked before a bill exists, so a booking that could never be imported
        // reserves nothing.
        validateBookingItems(entry.booking);
        if (tableId > 0 && (firstInt(sales, "SELECT COUNT(*) FROM restaurant_tables WHERE id=? AND is_active=1;",
                args(tableId), 0) != 1 || loadOpenBillByTable(tableId) > 0)) {
            throw new IllegalStateException("This table already has a bill or is unavailable.");
        }
        sales.beginTransaction();
        try {
            // The bill and the arrival row are committed together. Neither exists without the
            // other.
            int billId = createBill(staff.id, staff.userNumber, staff.displayName);
            String arrivalKey = java.util.UUID.randomUUID().toString();
            exec(sales, "UPDATE bills SET table_id=?, customer_name=?, notes=? WHERE id=?;",
                    tableId > 0 ? tableId : null,
                    boundedOnlineOrderText(entry.booking.optString("name", ""), 255),
                    "Booking arrival pending: " + entry.booking.optString("reference", ""), billId);
            exec(sales, "INSERT INTO booking_arrivals (scope_key,booking_id,arrival_key,bill_id,table_id,table_name,booking_json) VALUES (?,?,?,?,?,?,?);",
                    scope, entry.bookingId, arrivalKey, billId, tableId, trim(tableName), entry.booking.toString());
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
        return bookingArrivalRequest(scope, entry.bookingId);
    }

    public synchronized org.json.JSONObject bookingArrivalRequest(String scope, long bookingId)
            throws org.json.JSONException {
        try (Cursor c = sales.rawQuery("SELECT * FROM booking_arrivals WHERE scope_key=? AND booking_id=?;",
                args(scope, bookingId))) {
            if (!c.moveToFirst()) return null;
            org.json.JSONObject request = new org.json.JSONObject();
            request.put("booking_id", bookingId);
            request.put("arrival_key", text(c, "arrival_key"));
            request.put("local_bill_id", c.getLong(col(c, "bill_id")));
            request.put("table_id", c.getInt(col(c, "table_id")));
            request.put("table_name", text(c, "table_name"));
            return request;
        }
    }

    public synchronized void retainBookingArrivalResponse(String identityKey, String scope, long bookingId,
                                                          org.json.JSONObject response) throws org.json.JSONException {
        if (!scope.equals(bookingScope(identityKey))) {
            throw new IllegalStateException("Booking location changed. The arrival was not imported.");
        }
        org.json.JSONObject request = bookingArrivalRequest(scope, bookingId);
        org.json.JSONObject booking = response.optJSONObject("booking");
        org.json.JSONObject arrival = response.optJSONObject("arrival");
        if (request == null || booking == null || arrival == null
                || !BookingArrivalPolicy.matchesArrival(bookingId, request.getInt("local_bill_id"),
                booking.optLong("id", 0L), arrival.optLong("local_bill_id", 0L))
                || !scope.endsWith(":" + booking.optLong("customer_id", 0L))
                || arrival.optInt("table_id", 0) != request.optInt("table_id", 0)) {
            throw new IllegalStateException("The arrival response does not match the saved booking, location or bill.");
        }
        // An IMPORTED state is never downgraded when a response arrives late.
        exec(sales, "UPDATE booking_arrivals SET response_json=?,state=CASE WHEN state='IMPORTED' THEN state ELSE 'CONFIRMED' END WHERE scope_key=? AND booking_id=?;",
                response.toString(), scope, bookingId);
    }

    public synchronized boolean releaseRejectedBookingArrival(String identityKey, String scope, long bookingId,
                                                              org.json.JSONObject response) {
        if (!scope.equals(bookingScope(identityKey))
                || !"BOOKING_ARRIVAL_REJECTED".equals(response.optString("code", ""))
                || !response.optBoolean("safe_to_release_empty_bill", false)) return false;
        sales.beginTransaction();
        try {
            // Only an arrival still PENDING with no stored response can be released.
            int billId = firstInt(sales, "SELECT bill_id FROM booking_arrivals WHERE scope_key=? AND booking_id=? AND state='PENDING' AND response_json='';",
                    args(scope, bookingId), 0);
            Models.BillSummary bill = billId > 0 ? loadBillSummary(billId) : null;
            // The bill is released only while it is still open and empty: no lines, no tenders,
            // zero total, no discount and the pending note.
            if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)
                    || billHasLines(billId) || !loadBillTenders(billId).isEmpty()
                    || Math.abs(bill.total) > 0.004d || bill.discountAmount > 0.004d
                    || !bill.notes.startsWith("Booking arrival pending: ")) return false;
            // The rejection is copied before the arrival row is deleted. With the row gone,
            // prepareBookingArrival can create a new request for the booking.
            exec(sales, "INSERT INTO booking_arrival_rejections (scope_key,booking_id,arrival_key,bill_id,rejection_json) SELECT scope_key,booking_id,arrival_key,bill_id,? FROM booking_arrivals WHERE scope_key=? AND booking_id=?;",
                    response.toString(), scope, bookingId);
            exec(sales, "UPDATE bills SET status='CLOSED',closed_at=datetime('now'),table_id=NULL,notes='Booking arrival declined; empty reservation released' WHERE id=?;", billId);
            exec(sales, "DELETE FROM booking_arrivals WHERE scope_key=? AND booking_id=?;", scope, bookingId);
            sales.setTransactionSuccessful();
            return true;
        } finally { sales.endTransaction(); }
    }

    public synchronized int importBookingArrival(String identityKey, String scope, long bookingId)
            throws org.json.JSONException {
        if (!scope.equals(bookingScope(identityKey))) throw new IllegalStateException("The booking location has changed. Refresh bookings.");
        sales.beginTransaction();
        try {
            int billId; String state; String json;
            try (Cursor c = sales.rawQuery("SELECT bill_id,state,response_json FROM booking_arrivals WHERE scope_key=? AND booking_id=?;",
                    args(scope, bookingId))) {
                if (!c.moveToFirst()) throw new IllegalStateException("No saved arrival request exists for this booking.");
                billId = c.getInt(col(c, "bill_id")); state = text(c, "state"); json = text(c, "response_json");
            }
            Models.BillSummary reservedBill = loadBillSummary(billId);
            // A missing bill stops the import even if the arrival is already imported.
            if (reservedBill == null) {
                throw new IllegalStateException("The original booking bill is missing. Do not create another arrival; contact the manager.");
            }
            // An already imported arrival returns its bill again without adding anything, so
            // repeated imports are harmless.
            if ("IMPORTED".equals(state)) { sales.setTransactionSuccessful(); return billId; }
            if (json.isEmpty()) {
                throw new IllegalStateException("Arrival has not been confirmed online. Retry this saved arrival.");
            }
            org.json.JSONObject response = new org.json.JSONObject(json);
            org.json.JSONObject booking = response.getJSONObject("booking");
            org.json.JSONObject arrival = response.getJSONObject("arrival");
            if (!BookingArrivalPolicy.matchesArrival(bookingId, billId, booking.optLong("id", 0L),
                    arrival.optLong("local_bill_id", 0L)) || !"ARRIVED".equalsIgnoreCase(arrival.optString("state", ""))) {
                throw new IllegalStateException("This booking arrival is already paid or does not match the bill.");
            }
            // The reserved bill must still be empty. Anything added since is kept and the import
            // stops.
            if (!"OPEN".equalsIgnoreCase(reservedBill.status) || billHasLines(billId)
                    || !loadBillTenders(billId).isEmpty()) {
                throw new IllegalStateException("The reserved booking bill changed. Its items and payments were kept; ask the manager to resolve it.");
            }
            // Items are checked again against the current menu and currency, using the booking
            // from the confirmed response.
            java.util.List<BookingImportLine> lines = validateBookingItems(booking);
            for (BookingImportLine line : lines) {
                exec(sales, "INSERT INTO bill_lines (bill_id,product_id,product_name,qty,unit_price,stock_multiplier,tax_rate,line_total) VALUES (?,?,?,?,?,1,?,?);",
                        billId, line.product.id, line.caption, line.quantity,
                        line.unitPricePence / 100.0d, line.taxRate,
                        Math.round(line.quantity * line.unitPricePence) / 100.0d);
            }
            long deposit = booking.optLong("deposit_paid_pence", 0L);
            if (deposit > 0L) {
                // The paid deposit is entered as a tender, so the bill total is reduced by what
                // was already paid.
                exec(sales, "INSERT INTO bill_tenders (bill_id,tender_code,tender_caption,amount) VALUES (?,'TENDER_BOOKING_DEPOSIT','Booking deposit',?);",
                        billId, deposit / 100.0d);
            }
            exec(sales, "UPDATE bills SET customer_name=?,notes=? WHERE id=?;",
                    boundedOnlineOrderText(booking.optString("name", ""), 255),
                    "Booking " + booking.optString("reference", "") + " | " + booking.optInt("party_size", 0)
                            + " people | " + booking.optString("type", ""), billId);
            recalcBillTotals(billId);
            exec(sales, "UPDATE booking_arrivals SET state='IMPORTED',booking_json=? WHERE scope_key=? AND booking_id=?;",
                    booking.toString(), scope, bookingId);
            // Attaching the arrival gives the cached booking a local_bill_id.
            // prepareBookingArrival then refuses it.
            booking.put("arrival", arrival);
            exec(sales, "INSERT OR REPLACE INTO booking_cache (scope_key,booking_id,booking_json) VALUES (?,?,?);",
                    scope, bookingId, booking.toString());
            sales.setTransactionSuccessful();
            return billId;
        } finally { sales.endTransaction(); }
    }

}
