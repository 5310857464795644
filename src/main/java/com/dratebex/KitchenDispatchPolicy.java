/*
 * Turns bills into kitchen-ticket snapshots and works out what a new ticket must print by
 * comparing two snapshots. snapshot merges bill lines into items keyed by a hash of their code,
 * name and sorted modifiers; validateSnapshot checks a stored snapshot; delta compares a previous
 * and a current snapshot into cancel lines, add lines and messages; readDelta then turns that
 * result into a KitchenDispatchBatch for printing. targetKey reduces a printer's settings to a
 * hashed identifier, so printers on the same device share one key. No state is kept between calls.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Pure kitchen-ticket rules. */
public final class KitchenDispatchPolicy {
    private KitchenDispatchPolicy() {}

    /**
     * Null becomes an empty string, so snapshots and keys never hold null text, and stray
     * whitespace does not change a hash.
     */
    private static String text(String value) { return value == null ? "" : value.trim(); }

    /** The kitchen printer's own device as printer settings, or the receipt printer's when it shares that one. */
    static Models.ReceiptSettings target(Models.KitchenPrinter printer, Models.ReceiptSettings receipt) {
        // A shared printer returns the receipt settings object itself, which may be null;
        // targetKey checks for that.
        if (printer.useReceiptPrinter) return receipt;
        Models.ReceiptSettings target = new Models.ReceiptSettings();
        target.printerName = printer.printerName;
        target.printerType = printer.printerType;
        target.networkMac = printer.networkMac;
        target.networkHost = printer.networkHost;
        target.networkPort = printer.networkPort;
        target.usbVendorId = printer.usbVendorId;
        target.usbProductId = printer.usbProductId;
        target.usbDeviceName = printer.usbDeviceName;
        return target;
    }

    /**
     * Printers configured for the same physical device produce the same key, which is how callers
     * deduplicate printers.
     */
    public static String targetKey(Models.KitchenPrinter printer, Models.ReceiptSettings receipt) {
        if (printer == null) throw new IllegalArgumentException("Kitchen printer is missing.");
        Models.ReceiptSettings target = target(printer, receipt);
        if (target == null) throw new IllegalArgumentException("Receipt printer settings are missing.");
        String type = text(target.printerType).toUpperCase(Locale.ROOT);
        // A port of zero or below falls back to 9100.
        int port = target.networkPort > 0 ? target.networkPort : 9100;
        String physical;
        if (type.equals("IP") || type.equals("MAC") || type.equals("NETWORK")) {
            // Colons and dashes are stripped and the result uppercased, so aa:bb:cc:dd:ee:ff
            // becomes AABBCCDDEEFF and passes the 12-hex-digit check below.
            String mac = text(target.networkMac).replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
            // A valid MAC identifies the device even if its host changes, giving
            // NETMAC:AABBCCDDEEFF:9100 for the example above; without one the lowercased host is
            // used instead.
            physical = mac.matches("[0-9A-F]{12}")
                    ? "NETMAC:" + mac + ":" + port
                    : "NET:" + text(target.networkHost).toLowerCase(Locale.ROOT) + ":" + port;
        } else {
            // Any printer type other than the three network names is treated as USB.
            physical = "USB:" + target.usbVendorId + ":" + target.usbProductId
                    + ":" + text(target.usbDeviceName);
        }
        // Printer settings can contain MAC/IP details; expose only a hashed target identifier.
        return "kitchen:" + LanGroupReplicaPolicy.hash(physical);
    }

    /**
     * The field names written here are the ones readBill reads back, so renaming one needs the
     * same change in both methods.
     */
    public static JSONObject bill(Models.BillSummary bill) throws JSONException {
        return new JSONObject().put("id", bill.id).put("bill_no", bill.billNo)
                .put("display_bill_no", bill.displayBillNo)
                .put("check_number", bill.checkNumber).put("external", bill.externalOrderNumber)
                .put("table_id", bill.tableId).put("table", bill.tableName)
                .put("clerk", bill.userName).put("customer", bill.customerName)
                .put("covers", bill.covers).put("location", bill.locationName)
                .put("notes", bill.notes).put("status", bill.status)
                .put("currency", bill.currencyCode).put("opened_at", bill.openedAt)
                .put("closed_at", bill.closedAt).put("total", bill.total);
    }

    public static Models.BillSummary readBill(JSONObject row) {
        Models.BillSummary bill = new Models.BillSummary();
        bill.id = row.optInt("id");
        bill.billNo = row.optInt("bill_no");
        bill.displayBillNo = row.optInt("display_bill_no");
        bill.checkNumber = row.optInt("check_number");
        bill.externalOrderNumber = row.optString("external");
        bill.tableId = row.optInt("table_id");
        bill.tableName = row.optString("table");
        bill.userName = row.optString("clerk");
        bill.customerName = row.optString("customer");
        bill.covers = row.optInt("covers");
        bill.locationName = row.optString("location");
        bill.notes = row.optString("notes");
        bill.status = row.optString("status");
        // A missing currency falls back to GBP, and a missing total becomes NaN through optDouble.
        bill.currencyCode = row.optString("currency", "GBP");
        bill.openedAt = row.optString("opened_at");
        bill.closedAt = row.optString("closed_at");
        bill.total = row.optDouble("total");
        return bill;
    }

    /**
     * Quantity is not part of the content, so lines with the same product and modifiers produce
     * equal objects and merge in snapshot.
     */
    public static JSONObject line(Models.BillLine line, String productCode) throws JSONException {
        JSONArray mods = new JSONArray();
        List<String> canonicalMods = new ArrayList<>();
        for (Models.BillLineModifier mod : line.modifiers) {
            canonicalMods.add(LanGroupReplicaPolicy.canonical(new JSONObject()
                    .put("code", text(mod.modifierCode)).put("name", text(mod.modifierName))
                    .put("qty", mod.qty)));
        }
        // Sorting the canonical strings makes the modifiers array independent of the order in
        // which the modifiers were added.
        Collections.sort(canonicalMods);
        for (String mod : canonicalMods) mods.put(new JSONObject(mod));
        return new JSONObject().put("code", text(productCode)).put("name", text(line.productName)).put("modifiers", mods);
    }

    public static JSONObject snapshot(Models.BillSummary bill, List<Models.BillLine> lines,
                                      List<String> productCodes, List<String> messages) throws JSONException {
        // Each line needs a product code at the same index.
        if (lines.size() != productCodes.size()) {
            throw new IllegalArgumentException("Missing kitchen item codes.");
        }
        LinkedHashMap<String, JSONObject> byKey = new LinkedHashMap<>();
        for (int index = 0; index < lines.size(); index++) {
            Models.BillLine line = lines.get(index);
            // Lines with zero or negative quantity, or a negative product ID, are left off the
            // ticket.
            if (line.qty <= 0 || line.productId < 0) continue;
            JSONObject content = line(line, productCodes.get(index));
            String key = LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(content));
            JSONObject existing = byKey.get(key);
            // Repeated content adds up: two Burger lines with the same modifiers, qty 1 and qty 2,
            // become one item with qty 3 at the first line's position.
            double quantity = line.qty + (existing == null ? 0 : existing.getDouble("qty"));
            // Catches a sum that overflows to infinity and a NaN quantity.
            if (!Double.isFinite(quantity)) throw new IllegalArgumentException("Invalid kitchen quantity.");
            byKey.put(key, new JSONObject().put("key", key).put("qty", quantity).put("content", content));
        }
        JSONArray items = new JSONArray();
        for (JSONObject item : byKey.values()) items.put(item);
        JSONArray messageArray = new JSONArray();
        for (String message : messages) messageArray.put(text(message));
        return new JSONObject().put("version", 1).put("bill", bill(bill)).put("items", items).put("messages", messageArray);
    }

    public static void validateSnapshot(JSONObject snapshot) throws JSONException {
        // An empty object stands for no earlier history and passes.
        if (snapshot.length() == 0) return;
        if (snapshot.optInt("version") != 1) throw new JSONException("Unsupported kitchen history version.");
        JSONArray items = snapshot.getJSONArray("items");
        JSONArray messages = snapshot.getJSONArray("messages");
        // Called only so that a missing bill object throws.
        snapshot.getJSONObject("bill");
        // The size limits are checked before the per-item loop, so an oversized history is
        // rejected without hashing every item.
        if (items.length() > 500 || messages.length() > 100 || snapshot.toString().length() > 1_000_000) {
            throw new JSONException("Kitchen history is too large.");
        }
        Set<String> keys = new HashSet<>();
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            JSONObject content = item.getJSONObject("content");
            String key = item.getString("key");
            double quantity = item.getDouble("qty");
            // Requiring each key to be unique and to match a fresh hash of its content lets items
            // and delta index entries by key without one entry hiding another.
            if (!Double.isFinite(quantity) || quantity <= 0 || quantity > 100_000 || !keys.add(key)
                    || !key.equals(LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(content)))) {
                throw new JSONException("Invalid kitchen item history.");
            }
            if (content.getJSONArray("modifiers").length() > 100) {
                throw new JSONException("Too many kitchen modifiers.");
            }
        }
    }

    private static LinkedHashMap<String, JSONObject> items(JSONObject snapshot) throws JSONException {
        LinkedHashMap<String, JSONObject> result = new LinkedHashMap<>();
        JSONArray items = snapshot.optJSONArray("items");
        // A snapshot without items, such as the empty first history, yields an empty map, so every
        // current item counts as added.
        if (items == null) return result;
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            // A repeated key would overwrite the earlier entry while keeping its position;
            // validateSnapshot rejects such input.
            result.put(item.getString("key"), item);
        }
        return result;
    }

    private static JSONObject outputLine(JSONObject item, double quantity, boolean cancel) throws JSONException {
        return new JSONObject().put("qty", quantity).put("cancel", cancel).put("content", item.getJSONObject("content"));
    }

    /**
     * Cancel lines for all reduced items come first, then add lines, each group in snapshot order.
     */
    public static JSONObject delta(JSONObject before, JSONObject after) throws JSONException {
        LinkedHashMap<String, JSONObject> oldItems = items(before);
        LinkedHashMap<String, JSONObject> newItems = items(after);
        JSONArray lines = new JSONArray();
        JSONArray messages = new JSONArray();
        boolean hasCancel = false;
        boolean hasAdd = false;
        for (String key : oldItems.keySet()) {
            // An item whose quantity dropped is cancelled by the difference: old 3 and new 1 give
            // a cancel line for 2; an item missing from after cancels its whole quantity.
            double cancelled = oldItems.get(key).getDouble("qty")
                    - (newItems.containsKey(key) ? newItems.get(key).getDouble("qty") : 0);
            // The small threshold ignores floating-point leftovers, so equal quantities print
            // nothing.
            if (cancelled > 0.000_001) {
                lines.put(outputLine(oldItems.get(key), cancelled, true));
                hasCancel = true;
            }
        }
        for (String key : newItems.keySet()) {
            double added = newItems.get(key).getDouble("qty")
                    - (oldItems.containsKey(key) ? oldItems.get(key).getDouble("qty") : 0);
            if (added > 0.000_001) {
                lines.put(outputLine(newItems.get(key), added, false));
                hasAdd = true;
            }
        }
        // The explanatory message is added only when a ticket mixes cancellations and additions.
        if (hasCancel && hasAdd) {
            messages.put("AMENDMENT: cancel the marked items; prepare only the added items below.");
        }
        // previous acts as a multiset: each current message removes one matching earlier copy, so
        // an unchanged message is not reprinted, a new message or extra duplicate is printed, and
        // whatever is left over prints as a removal note.
        List<String> previous = new ArrayList<>();
        JSONArray oldMessages = before.optJSONArray("messages");
        JSONArray currentMessages = after.optJSONArray("messages");
        if (oldMessages != null) {
            for (int index = 0; index < oldMessages.length(); index++) previous.add(oldMessages.getString(index));
        }
        if (currentMessages != null) {
            for (int index = 0; index < currentMessages.length(); index++) {
                String message = currentMessages.getString(index);
                if (!previous.remove(message)) messages.put(message);
            }
        }
        for (String removed : previous) messages.put("REMOVE NOTE: " + removed);
        JSONObject oldBill = before.optJSONObject("bill");
        JSONObject newBill = after.getJSONObject("bill");
        // With no earlier bill, as for a first ticket, detail changes are not reported.
        if (oldBill != null) {
            String[] fields = {"table", "check_number", "customer", "covers", "location", "notes"};
            for (String field : fields) {
                // Note changes are ignored once the bill is paid.
                if ("notes".equals(field) && "PAID".equals(newBill.optString("status"))) continue;
                // String.valueOf turns a missing field into "null", so a field that appears or
                // disappears counts as a change; the break keeps the notice to one line.
                if (!String.valueOf(oldBill.opt(field)).equals(String.valueOf(newBill.opt(field)))) {
                    messages.put("ORDER DETAILS UPDATED: use the details on this ticket.");
                    break;
                }
            }
        }
        return new JSONObject().put("bill", newBill).put("lines", lines).put("messages", messages);
    }

    /**
     * True when the delta has neither lines nor messages, meaning there is nothing to print.
     */
    public static boolean empty(JSONObject delta) throws JSONException {
        return delta.getJSONArray("lines").length() == 0 && delta.getJSONArray("messages").length() == 0;
    }

    public static void readDelta(JSONObject delta, KitchenDispatchBatch batch) throws JSONException {
        batch.bill = readBill(delta.getJSONObject("bill"));
        JSONArray source = delta.getJSONArray("lines");
        for (int index = 0; index < source.length(); index++) {
            JSONObject row = source.getJSONObject(index);
            JSONObject content = row.getJSONObject("content");
            Models.BillLine line = new Models.BillLine();
            line.qty = row.getDouble("qty");
            // The cancel flag reaches the printer only as a CANCEL: prefix on the product name.
            line.productName = (row.optBoolean("cancel") ? "CANCEL: " : "") + content.getString("name");
            JSONArray modifiers = content.getJSONArray("modifiers");
            for (int modIndex = 0; modIndex < modifiers.length(); modIndex++) {
                JSONObject entry = modifiers.getJSONObject(modIndex);
                Models.BillLineModifier modifier = new Models.BillLineModifier();
                modifier.modifierCode = entry.getString("code");
                modifier.modifierName = entry.getString("name");
                modifier.qty = entry.getDouble("qty");
                line.modifiers.add(modifier);
            }
            // Lines and messages are appended to whatever the batch already holds.
            batch.lines.add(line);
        }
        JSONArray messages = delta.getJSONArray("messages");
        for (int index = 0; index < messages.length(); index++) batch.messages.add(messages.getString(index));
    }
}
