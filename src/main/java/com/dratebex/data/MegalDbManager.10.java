package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {

    private SQLiteDatabase catalog;

    private SQLiteDatabase core;

    private SQLiteDatabase modifiers;

    private SQLiteDatabase printers;

    private SQLiteDatabase sales;

    private SQLiteDatabase users;

    //region Option menus and modifiers
    public List<Models.OptionMenu> loadOptionMenus(boolean activeOnly) {
        List<Models.OptionMenu> out = new ArrayList<>();
        String sql = "SELECT id, menu_code, name, option_item_ids, sort_order, is_active FROM option_menus " +
                (activeOnly ? "WHERE is_active=1 " : "") + "ORDER BY sort_order, name, id;";
        try (Cursor c = modifiers.rawQuery(sql, null)) { while (c.moveToNext()) out.add(readOptionMenu(c)); }
        return out;
    }

    public Models.OptionMenu findOptionMenu(int menuId) {
        try (Cursor c = modifiers.rawQuery("SELECT id, menu_code, name, option_item_ids, sort_order, is_active FROM option_menus WHERE id=? LIMIT 1;", args(menuId))) {
            // Returns null when no menu has this id.
            return c.moveToFirst() ? readOptionMenu(c) : null;
        }
    }

    public int saveOptionMenu(Models.OptionMenu menu) {
        // A sort order of zero or less, on insert or update, puts the menu after all others: with
        // a current maximum of 4 it becomes 5, and an empty table gives 1.
        int order = menu.sortOrder > 0 ? menu.sortOrder : firstInt(modifiers, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM option_menus;", null, 1);
        if (menu.id == 0) {
            exec(modifiers, "INSERT INTO option_menus (menu_code, name, option_item_ids, sort_order, is_active) VALUES (?,?,?,?,?);", upper(menu.menuCode), trim(menu.name), trim(menu.optionItemIds), order, menu.isActive ? 1 : 0);
            // The new id is found again by menu code, so this returns the first row with that
            // code, or 0 if none is found.
            return firstInt(modifiers, "SELECT id FROM option_menus WHERE menu_code=? LIMIT 1;", args(upper(menu.menuCode)), 0);
        }
        exec(modifiers, "UPDATE option_menus SET menu_code=?, name=?, option_item_ids=?, sort_order=?, is_active=? WHERE id=?;", upper(menu.menuCode), trim(menu.name), trim(menu.optionItemIds), order, menu.isActive ? 1 : 0, menu.id);
        return menu.id;
    }

    public void deleteOptionMenu(int menuId) {
        if (menuId <= 0) return;
        // The id is taken out of products' option_menu_ids before the menu row is deleted. These
        // are separate databases, so the two steps do not commit together.
        removeIdFromCsvColumn(catalog, "products", "option_menu_ids", menuId);
        exec(modifiers, "DELETE FROM option_menus WHERE id=?;", menuId);
    }

    /**
     * Menus the product lists but which are missing or inactive are skipped.
     */
    public List<Models.OptionMenu> loadActiveOptionMenusForProduct(int productId) {
        List<Models.OptionMenu> out = new ArrayList<>();
        Models.PosProduct p = findProduct(productId);
        if (p == null) return out;
        for (Integer id : parseIdList(p.optionMenuIds)) {
            Models.OptionMenu m = findOptionMenu(id);
            if (m != null && m.isActive) out.add(m);
        }
        // Display order comes from each menu's sort order, then id, not from the order of the
        // product's list.
        out.sort((a, b) -> { int c = Integer.compare(a.sortOrder, b.sortOrder); return c != 0 ? c : Integer.compare(a.id, b.id); });
        return out;
    }

    /**
     * Only active modifiers of type OPTION_ITEM are returned; add-on ids in the list are skipped.
     */
    public List<Models.PosModifier> loadActiveOptionItemsForMenu(Models.OptionMenu menu) {
        List<Models.PosModifier> out = new ArrayList<>();
        if (menu == null) return out;
        for (Integer id : parseIdList(menu.optionItemIds)) {
            Models.PosModifier m = findModifier(id);
            if (m != null && m.isActive && "OPTION_ITEM".equals(m.modifierType)) out.add(m);
        }
        out.sort((a, b) -> { int c = Integer.compare(a.sortOrder, b.sortOrder); return c != 0 ? c : Integer.compare(a.id, b.id); });
        return out;
    }

    /**
     * Splits a comma list into positive, distinct ids in first-seen order; blanks, non-numbers,
     * zero and negatives are dropped, so "3, 5,x,3,0" gives [3, 5].
     */
    private List<Integer> parseIdList(String value) {
        List<Integer> ids = new ArrayList<>();
        for (String part : trim(value).split(",")) {
            try { int id = Integer.parseInt(part.trim()); if (id > 0 && !ids.contains(id)) ids.add(id); } catch (NumberFormatException ignored) {}
        }
        return ids;
    }

    public void deleteModifier(int modifierId) {
        if (modifierId <= 0) return;
        removeIdFromCsvColumn(catalog, "products", "modifier_ids", modifierId);
        removeIdFromCsvColumn(modifiers, "option_menus", "option_item_ids", modifierId);
        // Catalog buttons of kind MODIFIER keep the modifier id in product_id, so this matches on
        // product_id.
        exec(catalog, "DELETE FROM menu_buttons WHERE product_id=? AND UPPER(button_kind)='MODIFIER';", modifierId);
        // The button rows and the modifier row are in the same database and go in one transaction.
        // The two comma-list clean-ups above ran earlier, in their own transactions.
        modifiers.beginTransaction();
        try {
            exec(modifiers, "DELETE FROM modifier_buttons WHERE modifier_id=?;", modifierId);
            exec(modifiers, "DELETE FROM modifiers WHERE id=?;", modifierId);
            modifiers.setTransactionSuccessful();
        } finally { modifiers.endTransaction(); }
    }

    /**
     * Removes one id from a comma-list column in every row of the table. The table and column
     * names go into the SQL text unbound; callers pass fixed identifiers.
     */
    private void removeIdFromCsvColumn(SQLiteDatabase database, String table, String column, int removedId) {
        List<Integer> rowIds = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // All rows are read and the cursor closed before any write, so updates never run while the
        // result set is still being walked.
        try (Cursor c = database.rawQuery("SELECT id," + column + " FROM " + table + ";", null)) {
            while (c.moveToNext()) {
                // A NULL column is read as "", so it compares equal to its rewritten value and is
                // left alone.
                String old = c.isNull(1) ? "" : c.getString(1);
                String next = CatalogReferencePolicy.withoutId(old, removedId);
                if (!next.equals(old)) {
                    rowIds.add(c.getInt(0));
                    values.add(next);
                }
            }
        }
        // Nothing referenced the id, so no transaction is opened.
        if (rowIds.isEmpty()) return;
        // One transaction covers every changed row, so the column is rewritten either for all rows
        // or for none.
        database.beginTransaction();
        try {
            for (int i = 0; i < rowIds.size(); i++) {
                exec(database, "UPDATE " + table + " SET " + column + "=? WHERE id=?;", values.get(i), rowIds.get(i));
            }
            database.setTransactionSuccessful();
        } finally { database.endTransaction(); }
    }
    //endregion

    //region Settings and export
    public Models.AppPreferences loadPreferences() {
        // Reads each setting from app_settings and clamps or defaults it. Missing keys take the
        // default passed alongside.
        Models.AppPreferences p = new Models.AppPreferences();
        p.currencyCode = CurrencyProfile.normalize(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("currency_code"), "GBP"));
        p.tillName = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("till_name"), "");
        p.tillLocation = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("till_location"), "");
        // The till group is kept within 1..9999, whatever is stored.
        p.tillGroupNumber = Math.max(1, Math.min(9999, firstInt(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("till_group_number"), 1)));
        p.backOfficePollTime = normalizeBackOfficePollTime(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_poll_time"), "03:00"));
        p.clerkIdleLogoutSeconds = firstInt(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("clerk_idle_logout_seconds"), 30);
        // A negative timeout falls back to 30 seconds; anything longer is capped at 86400, one
        // day.
        if (p.clerkIdleLogoutSeconds < 0) p.clerkIdleLogoutSeconds = 30; else if (p.clerkIdleLogoutSeconds > 86400) p.clerkIdleLogoutSeconds = 86400;
        // A flag is on for any stored value other than "0". The default shown applies only when
        // the key is absent.
        p.clerkSignOffAfterOrder = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("clerk_sign_off_after_order"), "1"));
        p.modifierWindowPersists = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("modifier_window_persists"), "0"));
        p.modifierMenuEnabled = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("modifier_menu_enabled"), "1"));
        // An unparseable or negative VAT rate becomes 20.0. Zero is kept.
        try { p.vatRate = Double.parseDouble(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("vat_rate"), "20")); } catch (NumberFormatException ignored) { p.vatRate = 20.0; }
        if (p.vatRate < 0) p.vatRate = 20.0;
        p.chargeVat = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("charge_vat"), "1"));
        p.allowNegativeStock = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("allow_negative_stock"), "0"));
        p.kioskMode = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("kiosk_mode"), "0"));
        p.locationsEnabled = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("locations_enabled"), "1"));
        p.dailyReconciliationEnabled = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("daily_reconciliation_enabled"), "0"));
        // Loading preferences writes here: it makes sure the sale_no counter row exists, starting
        // at 0.
        exec(core, "INSERT OR IGNORE INTO counters (name, value) VALUES (?, 0);", "sale_no");
        // The counter holds the last used sale number, so this is the next one: stored 41 gives
        // 42.
        p.currentSaleNo = firstInt(core, "SELECT value FROM counters WHERE name=? LIMIT 1;", args("sale_no"), 0) + 1;
        if (p.currentSaleNo < 1) p.currentSaleNo = 1;
        return p;
    }

    /**
     * Every setting is written twice, once nested under "preferences" and once at the top level.
     * current_sale_no appears only in the nested copy.
     */
    private JSONObject buildBackOfficeConfiguration() throws JSONException {
        Models.AppPreferences p = loadPreferences();
        JSONObject config = new JSONObject();
        config.put("schema_version", 9);
        config.put("menu_layout_format", "MEGAL_GRID_16X10_V1");
        JSONObject settings = new JSONObject();
        settings.put("till_name", p.tillName);
        settings.put("till_location", p.tillLocation);
        settings.put("till_group_number", p.tillGroupNumber);
        settings.put("backoffice_poll_time", p.backOfficePollTime);
        settings.put("clerk_idle_logout_seconds", p.clerkIdleLogoutSeconds);
        settings.put("clerk_sign_off_after_order", p.clerkSignOffAfterOrder);
        settings.put("modifier_window_persists", p.modifierWindowPersists);
        settings.put("modifier_menu_enabled", p.modifierMenuEnabled);
        settings.put("modifier_display_mode", "MENU");
        settings.put("vat_rate", p.vatRate);
        settings.put("charge_vat", p.chargeVat);
        settings.put("allow_negative_stock", p.allowNegativeStock);
        settings.put("current_sale_no", p.currentSaleNo);
        settings.put("kiosk_mode", p.kioskMode);
        settings.put("locations_enabled", p.locationsEnabled);
        settings.put("daily_reconciliation_enabled", p.dailyReconciliationEnabled);
        settings.put("currency_code", CurrencyProfile.normalize(p.currencyCode));
        config.put("preferences", settings);
        config.put("till_name", p.tillName);
        config.put("till_location", p.tillLocation);
        config.put("till_group_number", p.tillGroupNumber);
        config.put("backoffice_poll_time", p.backOfficePollTime);
        config.put("clerk_idle_logout_seconds", p.clerkIdleLogoutSeconds);
        config.put("clerk_sign_off_after_order", p.clerkSignOffAfterOrder);
        config.put("modifier_window_persists", p.modifierWindowPersists);
        config.put("modifier_menu_enabled", p.modifierMenuEnabled);
        config.put("modifier_display_mode", "MENU");
        config.put("vat_rate", p.vatRate);
        config.put("charge_vat", p.chargeVat);
        config.put("allow_negative_stock", p.allowNegativeStock);
        config.put("kiosk_mode", p.kioskMode);
        config.put("locations_enabled", p.locationsEnabled);
        config.put("daily_reconciliation_enabled", p.dailyReconciliationEnabled);
        config.put("currency_code", CurrencyProfile.normalize(p.currencyCode));
        config.put("users", jsonRows(users, "SELECT id, user_number, login_code, display_name, user_type, is_manager, is_active, allow_refunds, allow_x_read, allow_y_read, allow_no_sale, compulsory_clock_in FROM users ORDER BY user_number, id;", "id", "user_number", "login_code", "display_name", "user_type", "is_manager", "is_active", "allow_refunds", "allow_x_read", "allow_y_read", "allow_no_sale", "compulsory_clock_in"));
        config.put("refund_reasons", jsonRows(core, "SELECT id, reason_text, sort_order, is_active FROM refund_reasons ORDER BY sort_order, id;", "id", "reason_text", "sort_order", "is_active"));
        config.put("order_locations", jsonRows(core, "SELECT id, location_name, sort_order, is_active FROM order_locations ORDER BY sort_order, id;", "id", "location_name", "sort_order", "is_active"));
        config.put("transfer_locations", jsonRows(core, "SELECT id, location_name, sort_order, is_active FROM transfer_locations ORDER BY sort_order, id;", "id", "location_name", "sort_order", "is_active"));
        JSONArray groups = jsonRows(catalog, "SELECT id, dept_code, dept_name, page_code, sort_order, menu_button_color, product_button_color, is_active FROM product_departments ORDER BY sort_order, id;", "id", "dept_code", "dept_name", "page_code", "sort_order", "menu_button_color", "product_button_color", "is_active");
        // "groups" and "departments" share one JSONArray instance, so they carry the same rows.
        config.put("groups", groups);
        config.put("departments", groups);
        config.put("sales_departments", jsonRows(catalog, "SELECT id, department_code, department_name, sort_order, is_active FROM sales_departments ORDER BY sort_order, id;", "id", "department_code", "department_name", "sort_order", "is_active"));
        // modifier_ids is exported a second time as addon_ids.
        config.put("products", jsonRows(catalog, "SELECT id, department_id, sales_department_id, sales_department, plu_code, name, price, tax_rate, button_color, modifier_ids, modifier_ids AS addon_ids, option_menu_ids, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, available_online, open_price, sort_order, is_active FROM products ORDER BY department_id, sort_order, id;", "id", "department_id", "sales_department_id", "sales_department", "plu_code", "name", "price", "tax_rate", "button_color", "modifier_ids", "addon_ids", "option_menu_ids", "current_stock", "minimum_stock_level", "deduct_stock_when_sold", "allow_negative_stock", "allow_discount", "available_online", "open_price", "sort_order", "is_active"));
        // Only ADDON modifiers go here, with modifier_code repeated as addon_code. The same array
        // is published as both "addons" and "modifiers".
        JSONArray addons = jsonRows(modifiers, "SELECT id, modifier_code, modifier_code AS addon_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE modifier_type='ADDON' ORDER BY sort_order, id;", "id", "modifier_code", "addon_code", "name", "price_delta", "tax_rate", "button_color", "current_stock", "minimum_stock_level", "deduct_stock_when_sold", "allow_negative_stock", "allow_discount", "sort_order", "is_active");
        config.put("addons", addons);
        config.put("modifiers", addons);
        // Option items export their code only as option_item_code.
        config.put("option_items", jsonRows(modifiers, "SELECT id, modifier_code AS option_item_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE modifier_type='OPTION_ITEM' ORDER BY sort_order, id;", "id", "option_item_code", "name", "price_delta", "tax_rate", "button_color", "current_stock", "minimum_stock_level", "deduct_stock_when_sold", "allow_negative_stock", "allow_discount", "sort_order", "is_active"));
        config.put("option_menus", jsonRows(modifiers, "SELECT id, menu_code, name, option_item_ids, sort_order, is_active FROM option_menus ORDER BY sort_order, id;", "id", "menu_code", "name", "option_item_ids", "sort_order", "is_active"));
        config.put("menu_pages", jsonRows(catalog, "SELECT page_code, title, sort_order, is_default FROM menu_pages ORDER BY sort_order, page_code;", "page_code", "title", "sort_order", "is_default"));
        // Only landscape buttons are exported, and the orientation is written as the literal
        // 'LANDSCAPE'.
        config.put("menu_buttons", jsonRows(catalog, "SELECT id, page_code, 'LANDSCAPE' AS layout_orientation, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, product_id, price_override, stock_multiplier, target_page, function_code, button_color, text_color, sort_order, is_visible FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' ORDER BY page_code, sort_order, id;", "id", "page_code", "layout_orientation", "zone_code", "row_idx", "col_idx", "row_span", "col_span", "button_kind", "caption", "product_id", "price_override", "stock_multiplier", "target_page", "function_code", "button_color", "text_color", "sort_order", "is_visible"));
        config.put("modifier_pages", jsonRows(modifiers, "SELECT page_code, title, sort_order, is_default FROM modifier_pages ORDER BY sort_order, page_code;", "page_code", "title", "sort_order", "is_default"));
        config.put("modifier_buttons", jsonRows(modifiers, "SELECT id, page_code, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, modifier_id, target_page, function_code, button_color, text_color, sort_order, is_visible FROM modifier_buttons ORDER BY page_code, sort_order, id;", "id", "page_code", "zone_code", "row_idx", "col_idx", "row_span", "col_span", "button_kind", "caption", "modifier_id", "target_page", "function_code", "button_color", "text_color", "sort_order", "is_visible"));
        // The default printer comes first, then the rest by id.
        config.put("receipt_printers", jsonRows(printers, "SELECT id, printer_name, port_name, baud_rate, data_bits, parity, stop_bits, printer_type, cash_drawer_enabled, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, header_logo_path, footer_logo_path, is_default FROM receipt_printers ORDER BY is_default DESC, id;", "id", "printer_name", "port_name", "baud_rate", "data_bits", "parity", "stop_bits", "printer_type", "cash_drawer_enabled", "network_mac", "network_host", "network_port", "usb_vendor_id", "usb_product_id", "usb_device_name", "header_logo_path", "footer_logo_path", "is_default"));
        config.put("receipt_printer_lines", jsonRows(printers, "SELECT id, printer_id, line_type, line_order, line_text FROM receipt_printer_lines ORDER BY printer_id, line_type, line_order, id;", "id", "printer_id", "line_type", "line_order", "line_text"));
        config.put("kitchen_printers", jsonRows(printers, "SELECT id, printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, sort_order, is_active FROM kitchen_printers ORDER BY sort_order, id;", "id", "printer_code", "printer_name", "printer_type", "location", "use_receipt_printer", "network_mac", "network_host", "network_port", "usb_vendor_id", "usb_product_id", "usb_device_name", "sort_order", "is_active"));
        config.put("restaurant_tables", jsonRows(sales, "SELECT id, table_name, area_name, seats, sort_order, is_active FROM restaurant_tables ORDER BY sort_order, id;", "id", "table_name", "area_name", "seats", "sort_order", "is_active"));
        return config;
    }

    /**
     * Turns each row into a JSON object keyed by the given names. These must match the selected
     * column names or aliases. SQL NULL becomes JSONObject.NULL, so the key is still present.
     */
    private JSONArray jsonRows(SQLiteDatabase database, String sql, String... columns) throws JSONException {
        JSONArray out = new JSONArray();
        try (Cursor c = database.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (String name : columns) {
                    int i = col(c, name);
                    if (c.isNull(i)) row.put(name, JSONObject.NULL);
                    else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) row.put(name, c.getLong(i));
                    else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) row.put(name, c.getDouble(i));
                    else row.put(name, c.getString(i));
                }
                out.put(row);
            }
        }
        return out;
    }
    //endregion

}
