package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local database manager for a DRATEBEX terminal, holding separate SQLite
 * connections for core settings, sales, printers and modifiers.
 */
public final class MegalDbManager {
    private SQLiteDatabase core;
    private SQLiteDatabase sales;
    private SQLiteDatabase printers;
    private SQLiteDatabase modifiers;

    /**
     * A null array leaves its table untouched, while a non-null array, even an empty one, replaces
     * the table's contents. All deletes and inserts share one transaction, so a JSONException on
     * any entry rolls back every change.
     */
    private void replaceModifierConfiguration(
            JSONArray addons,
            JSONArray items,
            JSONArray menus,
            JSONArray pages,
            JSONArray buttons) throws JSONException {
        if (addons == null && items == null && menus == null && pages == null && buttons == null) {
            return;
        }
        // Every delete runs before any insert, so explicit ids in the new rows are not inserted
        // next to the old rows.
        modifiers.beginTransaction();
        try {
            if (buttons != null) {
                exec(modifiers, "DELETE FROM modifier_buttons;");
            }
            if (pages != null) {
                exec(modifiers, "DELETE FROM modifier_pages;");
            }
            // Addons and option items share the modifiers table. Each delete is limited by
            // modifier_type, so replacing one kind keeps the other.
            if (addons != null) {
                exec(modifiers, "DELETE FROM modifiers WHERE modifier_type='ADDON';");
            }
            if (items != null) {
                exec(modifiers, "DELETE FROM modifiers WHERE modifier_type='OPTION_ITEM';");
            }
            if (menus != null) {
                exec(modifiers, "DELETE FROM option_menus;");
            }
            if (addons != null) {
                for (int i = 0; i < addons.length(); i++) {
                    JSONObject o = addons.getJSONObject(i);
                    // addon_code takes precedence. modifier_code is used only when addon_code is
                    // absent.
                    String code = o.has("addon_code")
                        ? configText(o, "addon_code", 80)
                        : configText(o, "modifier_code", 80);
                    // A missing id or sort_order defaults to the 1-based position, so the third
                    // entry gets 3. Flags are normalised so that any nonzero value stores 1.
                    // tax_rate defaults to 0.2, and negative stock and discounts default to
                    // allowed.
                    exec(modifiers,
                        "INSERT INTO modifiers (id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        o.optInt("id", i + 1), "ADDON", upper(code), configText(o, "name", 255),
                        o.optDouble("price_delta", 0), o.optDouble("tax_rate", 0.2),
                        configText(o, "button_color", 20), configStockQuantity(o, "current_stock", 0, true),
                        configStockQuantity(o, "minimum_stock_level", 0, false),
                        o.optInt("deduct_stock_when_sold", 0) == 0 ? 0 : 1,
                        o.optInt("allow_negative_stock", 1) == 0 ? 0 : 1,
                        o.optInt("allow_discount", 1) == 0 ? 0 : 1,
                        o.optInt("sort_order", i + 1), o.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    exec(modifiers,
                        "INSERT INTO modifiers (id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        o.optInt("id", i + 1), "OPTION_ITEM", upper(configText(o, "option_item_code", 80)),
                        configText(o, "name", 255), o.optDouble("price_delta", 0), o.optDouble("tax_rate", 0.2),
                        configText(o, "button_color", 20), configStockQuantity(o, "current_stock", 0, true),
                        configStockQuantity(o, "minimum_stock_level", 0, false),
                        o.optInt("deduct_stock_when_sold", 0) == 0 ? 0 : 1,
                        o.optInt("allow_negative_stock", 1) == 0 ? 0 : 1,
                        o.optInt("allow_discount", 1) == 0 ? 0 : 1,
                        o.optInt("sort_order", i + 1), o.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (menus != null) {
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject o = menus.getJSONObject(i);
                    exec(modifiers,
                        "INSERT INTO option_menus (id, menu_code, name, option_item_ids, sort_order, is_active) VALUES (?,?,?,?,?,?);",
                        o.optInt("id", i + 1), upper(configText(o, "menu_code", 80)), configText(o, "name", 255),
                        configText(o, "option_item_ids", 1000), o.optInt("sort_order", i + 1), o.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (pages != null) {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject o = pages.getJSONObject(i);
                    exec(modifiers,
                        "INSERT INTO modifier_pages (page_code, title, sort_order, is_default) VALUES (?,?,?,?);",
                        upper(configText(o, "page_code", 80)), configText(o, "title", 160),
                        o.optInt("sort_order", i + 1), o.optInt("is_default", 0) == 0 ? 0 : 1);
                }
            }
            if (buttons != null) {
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject o = buttons.getJSONObject(i);
                    // Stored as NULL unless the value is a positive integer, so a missing key,
                    // JSON null, 0, a negative number or a non-numeric string all give NULL.
                    Object modifierId = !o.isNull("modifier_id") && o.optInt("modifier_id", 0) > 0
                        ? Integer.valueOf(o.optInt("modifier_id")) : null;
                    exec(modifiers,
                        "INSERT INTO modifier_buttons (id, page_code, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, modifier_id, target_page, function_code, button_color, text_color, sort_order, is_visible) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        o.optInt("id", i + 1), upper(configText(o, "page_code", 80)),
                        upper(configText(o, "zone_code", 20)), Math.max(1, o.optInt("row_idx", 1)),
                        Math.max(1, o.optInt("col_idx", 1)), Math.max(1, o.optInt("row_span", 1)),
                        Math.max(1, o.optInt("col_span", 1)), upper(configText(o, "button_kind", 20)),
                        configText(o, "caption", 160), modifierId, upper(configText(o, "target_page", 80)),
                        upper(configText(o, "function_code", 80)), configText(o, "button_color", 20),
                        configText(o, "text_color", 20), o.optInt("sort_order", i + 1), o.optInt("is_visible", 1) == 0 ? 0 : 1);
                }
            }
            // Without this call, endTransaction in the finally block rolls back everything done
            // since beginTransaction.
            modifiers.setTransactionSuccessful();
        } finally {
            modifiers.endTransaction();
        }
    }


    /**
     * Same null-means-keep rule as the modifier replacement. Lines are deleted before their
     * receipt printers, and the whole replacement is one transaction.
     */
    private void replacePrinterConfiguration(JSONArray receipt, JSONArray lines,
                                             JSONArray kitchen) throws JSONException {
        if (receipt == null && lines == null && kitchen == null) {
            return;
        }
        printers.beginTransaction();
        try {
            if (lines != null) {
                exec(printers, "DELETE FROM receipt_printer_lines;");
            }
            if (receipt != null) {
                exec(printers, "DELETE FROM receipt_printers;");
            }
            if (kitchen != null) {
                exec(printers, "DELETE FROM kitchen_printers;");
            }
            if (receipt != null) {
                for (int i = 0; i < receipt.length(); i++) {
                    JSONObject o = receipt.getJSONObject(i);
                    // When is_default is absent, only the first entry in the array becomes the
                    // default printer. An explicit value on any entry overrides this.
                    exec(printers,
                        "INSERT INTO receipt_printers (id, printer_name, port_name, baud_rate, data_bits, parity, stop_bits, printer_type, cash_drawer_enabled, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, header_logo_path, footer_logo_path, is_default) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        o.optInt("id", i + 1), configText(o, "printer_name", 160),
                        configText(o, "port_name", 160), o.optInt("baud_rate", 9600), o.optInt("data_bits", 8),
                        upper(configText(o, "parity", 8)), o.optInt("stop_bits", 1),
                        upper(configText(o, "printer_type", 20)),
                        o.optInt("cash_drawer_enabled", 1) == 0 ? 0 : 1, configText(o, "network_mac", 40),
                        configText(o, "network_host", 255), o.optInt("network_port", 9100),
                        o.optInt("usb_vendor_id", 0), o.optInt("usb_product_id", 0), configText(o, "usb_device_name", 255),
                        configText(o, "header_logo_path", 500), configText(o, "footer_logo_path", 500),
                        o.optInt("is_default", i == 0 ? 1 : 0) == 0 ? 0 : 1);
                }
            }
            if (lines != null) {
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject o = lines.getJSONObject(i);
                    // A line without printer_id is attached to printer 1.
                    exec(printers,
                        "INSERT INTO receipt_printer_lines (id, printer_id, line_type, line_order, line_text) VALUES (?,?,?,?,?);",
                        o.optInt("id", i + 1), o.optInt("printer_id", 1), upper(configText(o, "line_type", 20)),
                        o.optInt("line_order", i + 1), configText(o, "line_text", 500));
                }
            }
            if (kitchen != null) {
                for (int i = 0; i < kitchen.length(); i++) {
                    JSONObject o = kitchen.getJSONObject(i);
                    exec(printers,
                        "INSERT INTO kitchen_printers (id, printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        o.optInt("id", i + 1), upper(configText(o, "printer_code", 80)),
                        configText(o, "printer_name", 160), upper(configText(o, "printer_type", 20)),
                        configText(o, "location", 160), o.optInt("use_receipt_printer", 0) == 0 ? 0 : 1,
                        configText(o, "network_mac", 40), configText(o, "network_host", 255),
                        o.optInt("network_port", 9100), o.optInt("usb_vendor_id", 0), o.optInt("usb_product_id", 0),
                        configText(o, "usb_device_name", 255), o.optInt("sort_order", i + 1),
                        o.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            printers.setTransactionSuccessful();
        } finally {
            printers.endTransaction();
        }
    }


    /**
     * A null array keeps the current tables, and an empty array clears them. Seats default to 4
     * and are never stored below 1.
     */
    private void replaceTableConfiguration(JSONArray tables) throws JSONException {
        if (tables == null) {
            return;
        }
        sales.beginTransaction();
        try {
            exec(sales, "DELETE FROM restaurant_tables;");
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);
                exec(sales,
                    "INSERT INTO restaurant_tables (id, table_name, area_name, seats, sort_order, is_active) VALUES (?,?,?,?,?,?);",
                    table.optInt("id", i + 1), configText(table, "table_name", 160),
                    configText(table, "area_name", 160), Math.max(1, table.optInt("seats", 4)),
                    table.optInt("sort_order", i + 1), table.optInt("is_active", 1) == 0 ? 0 : 1);
            }
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }



    /**
     * Ignored for a non-positive deployment id. The three settings are written as separate
     * statements.
     */
    public synchronized void recordBackOfficeSettingsFailure(long deploymentId, String message) {
        if (deploymentId <= 0L) {
            return;
        }
        backOfficePutSetting("backoffice_ack_deployment_id", String.valueOf(deploymentId));
        backOfficePutSetting("backoffice_ack_status", "FAILED");
        backOfficePutSetting("backoffice_ack_message", trim(message));
    }


    /**
     * Returns defaultValue when the stored text does not parse as a long.
     */
    private long backOfficeLongSetting(String key, long defaultValue) {
        try {
            return Long.parseLong(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;",
                args(key), String.valueOf(defaultValue)));
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private void backOfficePutSetting(String key, String value) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", key, value);
    }

    /**
     * Rounds rather than truncates because the double product can fall just short of a whole
     * number: 19.99 * 100 is 1998.9999999999998, which rounds to 1999.
     */
    private static long backOfficePence(double amount) {
        return Math.round(amount * 100.0);
    }

    private static String backOfficeUtcDate(String localTimestamp) {
        String value = trim(localTimestamp);
        // Only text shaped like "yyyy-MM-dd HH:mm:ss" (19 chars, space at index 10) is changed, to
        // "yyyy-MM-ddTHH:mm:ssZ". The clock value is kept as given, and any other input comes back
        // trimmed but otherwise unchanged.
        if (value.length() == 19 && value.charAt(10) == ' ') {
            return value.substring(0, 10) + "T" + value.substring(11) + "Z";
        }
        return value;
    }

    private String backOfficeCardReferences(int saleId, boolean refund) {
        // For a refund, the newest refund row for the sale is used. Otherwise, the newest card
        // transaction whose status matches successful, success or paid in any letter case is used.
        // The payment reference falls back to client_transaction_id when foreign_transaction_id is
        // empty.
        String sql = refund
            ? "SELECT COALESCE(transaction_code,''), COALESCE(payment_reference,''), COALESCE(sumup_transaction_id,'') FROM card_payment_refunds WHERE refund_sale_id=? ORDER BY id DESC LIMIT 1;"
            : "SELECT COALESCE(transaction_code,''), COALESCE(NULLIF(foreign_transaction_id,''),client_transaction_id,''), COALESCE(sumup_transaction_id,'') FROM card_payment_transactions WHERE sale_id=? AND LOWER(status) IN ('successful','success','paid') ORDER BY id DESC LIMIT 1;";
        try (Cursor c = sales.rawQuery(sql, args(saleId))) {
            // Returns an empty string when no matching row exists.
            if (!c.moveToFirst()) {
                return "";
            }
            String transactionCode = c.isNull(0) ? "" : trim(c.getString(0));
            String paymentReference = c.isNull(1) ? "" : trim(c.getString(1));
            String sumupTransactionId = c.isNull(2) ? "" : trim(c.getString(2));
            StringBuilder line = new StringBuilder();
            if (!transactionCode.isEmpty()) {
                line.append("SumUp transaction code: ").append(transactionCode);
            }
            if (!paymentReference.isEmpty()) {
                // Newlines are only placed between non-empty parts, so the text has no leading or
                // trailing blank line.
                if (line.length() > 0) line.append('\n');
                line.append("SumUp payment reference: ").append(paymentReference);
            }
            if (!sumupTransactionId.isEmpty()) {
                if (line.length() > 0) line.append('\n');
                line.append("SumUp transaction ID: ").append(sumupTransactionId);
            }
            return line.toString();
        }
    }

    /**
     * Each key is written as its own statement, not inside one transaction.
     */
    public void savePreferences(Models.AppPreferences prefs) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "currency_code", CurrencyProfile.normalize(prefs.currencyCode));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "till_name", trim(prefs.tillName));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "till_location", trim(prefs.tillLocation));
        // Clamped to the range 1..9999. For example, 0 stores 1 and 12000 stores 9999.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "till_group_number", String.valueOf(Math.max(1, Math.min(9999, prefs.tillGroupNumber))));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "backoffice_poll_time", normalizeBackOfficePollTime(prefs.backOfficePollTime));
        // Clamped to the range 0..86400 seconds, which is at most one day.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "clerk_idle_logout_seconds", String.valueOf(Math.max(0, Math.min(86400, prefs.clerkIdleLogoutSeconds))));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "clerk_sign_off_after_order", prefs.clerkSignOffAfterOrder ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "modifier_window_persists", prefs.modifierWindowPersists ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "modifier_menu_enabled", prefs.modifierMenuEnabled ? "1" : "0");
        // Always written as MENU, whatever prefs holds.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "modifier_display_mode", "MENU");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "vat_rate", String.valueOf(prefs.vatRate));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "charge_vat", prefs.chargeVat ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "allow_negative_stock", prefs.allowNegativeStock ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "kiosk_mode", prefs.kioskMode ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "locations_enabled", prefs.locationsEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "daily_reconciliation_enabled", prefs.dailyReconciliationEnabled ? "1" : "0");
        // Makes sure the sale_no row exists, so the UPDATE below always has a row to change.
        exec(core, "INSERT OR IGNORE INTO counters (name, value) VALUES (?, 0);", "sale_no");
        // Stores currentSaleNo minus one, floored at 0. For example, 100 stores 99, and 0 or 1
        // stores 0.
        exec(core, "UPDATE counters SET value=? WHERE name=?;", Math.max(0, prefs.currentSaleNo - 1), "sale_no");
    }

}
