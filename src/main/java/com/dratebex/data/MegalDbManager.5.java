package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.UUID;

/**
 * Owns three separate databases: catalog, modifiers and attendance. Each ensureSchema method
 * touches only its own handle and is written to be rerun on every start.
 */
public final class MegalDbManager {
    private SQLiteDatabase catalog;
    private SQLiteDatabase modifiers;
    private SQLiteDatabase attendance;
    private boolean brandNewInstallation;

    /**
     * Every step is idempotent. Tables and indexes use IF NOT EXISTS, and columns are added only
     * when missing. One-time data changes are gated by flags in catalog_meta.
     */
    private void ensureSchemaCatalog() {
        // A key/value store for the "1" flags that mark one-time catalog updates as done.
        exec(catalog, "CREATE TABLE IF NOT EXISTS catalog_meta (k TEXT PRIMARY KEY, v TEXT NOT NULL DEFAULT '');");
        exec(catalog,
                "CREATE TABLE IF NOT EXISTS product_departments ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "dept_code TEXT NOT NULL UNIQUE, "
                        + "dept_name TEXT NOT NULL, "
                        + "page_code TEXT NOT NULL UNIQUE, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "menu_button_color TEXT NOT NULL DEFAULT '#707070', "
                        + "product_button_color TEXT NOT NULL DEFAULT '#EEF1F4', "
                        + "is_active INTEGER NOT NULL DEFAULT 1);");
        exec(catalog,
                "CREATE TABLE IF NOT EXISTS sales_departments ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "department_code TEXT NOT NULL UNIQUE, "
                        + "department_name TEXT NOT NULL, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_active INTEGER NOT NULL DEFAULT 1);");
        exec(catalog,
                "CREATE TABLE IF NOT EXISTS products ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "department_id INTEGER NOT NULL DEFAULT 0, "
                        + "sales_department_id INTEGER NOT NULL DEFAULT 0, "
                        + "sales_department TEXT NOT NULL DEFAULT '', "
                        + "plu_code TEXT NOT NULL UNIQUE, "
                        + "name TEXT NOT NULL, "
                        + "price REAL NOT NULL, "
                        + "tax_rate REAL NOT NULL DEFAULT 0.20, "
                        + "button_color TEXT NOT NULL DEFAULT '#EEF1F4', "
                        + "modifier_ids TEXT NOT NULL DEFAULT '', "
                        + "option_menu_ids TEXT NOT NULL DEFAULT '', "
                        + "current_stock REAL NOT NULL DEFAULT 0, "
                        + "minimum_stock_level REAL NOT NULL DEFAULT 0, "
                        + "deduct_stock_when_sold INTEGER NOT NULL DEFAULT 0, "
                        + "allow_negative_stock INTEGER NOT NULL DEFAULT 1, "
                        + "allow_discount INTEGER NOT NULL DEFAULT 1, "
                        + "available_online INTEGER NOT NULL DEFAULT 0, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_active INTEGER NOT NULL DEFAULT 1);");
        // Tables created before a column existed get it here. Each added NOT NULL column needs its
        // DEFAULT, which also fills every existing row.
        if (!columnExists(catalog, "products", "sales_department_id")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN sales_department_id INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(catalog, "products", "sales_department")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN sales_department TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(catalog, "products", "modifier_ids")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN modifier_ids TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(catalog, "products", "option_menu_ids")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN option_menu_ids TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(catalog, "products", "current_stock")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN current_stock REAL NOT NULL DEFAULT 0;");
        }
        if (!columnExists(catalog, "products", "minimum_stock_level")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN minimum_stock_level REAL NOT NULL DEFAULT 0;");
        }
        if (!columnExists(catalog, "products", "deduct_stock_when_sold")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN deduct_stock_when_sold INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(catalog, "products", "allow_negative_stock")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN allow_negative_stock INTEGER NOT NULL DEFAULT 1;");
        }
        if (!columnExists(catalog, "products", "allow_discount")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN allow_discount INTEGER NOT NULL DEFAULT 1;");
        }
        if (!columnExists(catalog, "products", "available_online")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN available_online INTEGER NOT NULL DEFAULT 0;");
        }
        // open_price is not in the CREATE TABLE above, so every products table, new or old, gets
        // this column only through this ALTER.
        if (!columnExists(catalog, "products", "open_price")) {
            exec(catalog, "ALTER TABLE products ADD COLUMN open_price INTEGER NOT NULL DEFAULT 0;");
        }
        // One-time guess of each product's sales department from keywords in its department's code and name.
        if (!"1".equals(firstString(catalog, "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;", args("sales_department_seeded"), ""))) {
            // DRINK is filled before FOOD, and FOOD only touches rows still blank, so a department
            // whose code or name matches both lists, such as "Food and Drink", ends up DRINK.
            // Matching is by substring, case-insensitive, on "code name".
            exec(catalog, "UPDATE products SET sales_department='DRINK' WHERE sales_department='' AND department_id IN (SELECT id FROM product_departments WHERE LOWER(dept_code || ' ' || dept_name) LIKE '%drink%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%beer%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%wine%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%spirit%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%coffee%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%tea%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%juice%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%water%');");
            exec(catalog, "UPDATE products SET sales_department='FOOD' WHERE sales_department='' AND department_id IN (SELECT id FROM product_departments WHERE LOWER(dept_code || ' ' || dept_name) LIKE '%food%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%starter%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%main%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%dessert%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%side%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%cake%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%snack%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%breakfast%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%lunch%' OR LOWER(dept_code || ' ' || dept_name) LIKE '%set menu%');");
            // The flag is written after both updates. If the app stops in between, the next start
            // repeats them harmlessly, since they only fill rows whose sales_department is still
            // blank.
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);", "sales_department_seeded", "1");
        }
        // Sales departments are only created once products exist, so an empty catalog has none.
        if (firstInt(catalog, "SELECT COUNT(*) FROM products;", null, 0) > 0) {
            exec(catalog, "INSERT OR IGNORE INTO sales_departments (department_code, department_name, sort_order, is_active) VALUES ('FOOD','Food',1,1);");
            exec(catalog, "INSERT OR IGNORE INTO sales_departments (department_code, department_name, sort_order, is_active) VALUES ('DRINK','Drink',2,1);");
            // Adds a department for every distinct sales_department text on products. INSERT OR
            // IGNORE on the unique code keeps existing rows' names and order, and sort_order 100
            // places these after FOOD (1) and DRINK (2).
            exec(catalog, "INSERT OR IGNORE INTO sales_departments (department_code, department_name, sort_order, is_active) SELECT DISTINCT UPPER(TRIM(sales_department)), TRIM(sales_department), 100, 1 FROM products WHERE TRIM(sales_department)<>'';");
        }
        // Must run before the id link below, which compares against department_code exactly; codes
        // are stored upper-case and trimmed, so " drink" becomes "DRINK" here and then matches.
        exec(catalog, "UPDATE products SET sales_department=UPPER(TRIM(sales_department));");
        // Only fills links that are still 0, so an existing link is never moved. A code with no
        // sales_departments row leaves the id at 0 through the COALESCE.
        exec(catalog, "UPDATE products SET sales_department_id=COALESCE((SELECT id FROM sales_departments WHERE department_code=products.sales_department LIMIT 1),0) WHERE sales_department_id=0 AND sales_department<>'';");
        // A missing flag reads as "", which is not "1", so this runs on the first start after the
        // flag was introduced.
        if (!"1".equals(firstString(catalog, "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;", args("tax_rate_standardized"), ""))) {
            // One-time overwrite of every product's rate, whatever was stored. The flag stops it
            // repeating, so rates edited later survive restarts.
            exec(catalog, "UPDATE products SET tax_rate=0.20;");
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);", "tax_rate_standardized", "1");
        }
        exec(catalog, "CREATE INDEX IF NOT EXISTS idx_products_department ON products(department_id, sort_order, name);");
        exec(catalog, "CREATE INDEX IF NOT EXISTS idx_products_sales_department ON products(sales_department_id, sort_order, name);");
        exec(catalog,
                "CREATE TABLE IF NOT EXISTS menu_pages ("
                        + "page_code TEXT PRIMARY KEY, "
                        + "title TEXT NOT NULL, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_default INTEGER NOT NULL DEFAULT 0);");
        exec(catalog,
                "CREATE TABLE IF NOT EXISTS menu_buttons ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "page_code TEXT NOT NULL, "
                        + "layout_orientation TEXT NOT NULL DEFAULT 'LANDSCAPE', "
                        + "zone_code TEXT NOT NULL DEFAULT 'LEFT', "
                        + "row_idx INTEGER NOT NULL, "
                        + "col_idx INTEGER NOT NULL, "
                        + "row_span INTEGER NOT NULL DEFAULT 1, "
                        + "col_span INTEGER NOT NULL DEFAULT 1, "
                        + "button_kind TEXT NOT NULL, "
                        + "caption TEXT NOT NULL, "
                        + "product_id INTEGER, "
                        + "price_override REAL, "
                        + "stock_multiplier REAL NOT NULL DEFAULT 1, "
                        + "target_page TEXT NOT NULL DEFAULT '', "
                        + "function_code TEXT NOT NULL DEFAULT '', "
                        + "button_color TEXT NOT NULL DEFAULT '#EEF1F4', "
                        + "text_color TEXT NOT NULL DEFAULT '#FFFFFF', "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_visible INTEGER NOT NULL DEFAULT 1);");
        if (!columnExists(catalog, "menu_buttons", "layout_orientation")) {
            exec(catalog, "ALTER TABLE menu_buttons ADD COLUMN layout_orientation TEXT NOT NULL DEFAULT 'LANDSCAPE';");
        }
        if (!columnExists(catalog, "menu_buttons", "zone_code")) {
            exec(catalog, "ALTER TABLE menu_buttons ADD COLUMN zone_code TEXT NOT NULL DEFAULT 'LEFT';");
        }
        if (!columnExists(catalog, "menu_buttons", "price_override")) {
            exec(catalog, "ALTER TABLE menu_buttons ADD COLUMN price_override REAL;");
        }
        if (!columnExists(catalog, "menu_buttons", "stock_multiplier")) {
            exec(catalog, "ALTER TABLE menu_buttons ADD COLUMN stock_multiplier REAL NOT NULL DEFAULT 1;");
        }
        exec(catalog, "CREATE INDEX IF NOT EXISTS idx_menu_buttons_page ON menu_buttons(page_code, layout_orientation, row_idx, col_idx, sort_order);");
        // Runs on every start, so a landscape button pointing at the MODIFIERS page is removed
        // again even if it is re-created.
        exec(catalog, "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND target_page=?;", "MODIFIERS");
        // Runs on every start. The match ignores case, and the rewrite always stores the
        // upper-case code STORE_TABLE.
        exec(catalog, "UPDATE menu_buttons SET caption='STORE TABLE', function_code='STORE_TABLE' WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(function_code)='SUSPEND';");
        // Default catalog seeding runs only when brandNewInstallation is false.
        if (!brandNewInstallation) {
            seedDefaultCatalog();
        }
    }

    /**
     * Same pattern as the catalog: idempotent creates, guarded ALTERs, and one-time steps flagged
     * in modifier_meta.
     */
    private void ensureSchemaModifiers() {
        exec(modifiers, "CREATE TABLE IF NOT EXISTS modifier_meta (k TEXT PRIMARY KEY, v TEXT NOT NULL DEFAULT '');");
        exec(modifiers,
                "CREATE TABLE IF NOT EXISTS modifiers ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "modifier_type TEXT NOT NULL DEFAULT 'ADDON', "
                        + "modifier_code TEXT NOT NULL UNIQUE, "
                        + "name TEXT NOT NULL, "
                        + "price_delta REAL NOT NULL DEFAULT 0, "
                        + "tax_rate REAL NOT NULL DEFAULT 0.20, "
                        + "button_color TEXT NOT NULL DEFAULT '#EEF1F4', "
                        + "current_stock REAL NOT NULL DEFAULT 0, "
                        + "minimum_stock_level REAL NOT NULL DEFAULT 0, "
                        + "deduct_stock_when_sold INTEGER NOT NULL DEFAULT 0, "
                        + "allow_negative_stock INTEGER NOT NULL DEFAULT 1, "
                        + "allow_discount INTEGER NOT NULL DEFAULT 1, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_active INTEGER NOT NULL DEFAULT 1);");
        if (!columnExists(modifiers, "modifiers", "modifier_type")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN modifier_type TEXT NOT NULL DEFAULT 'ADDON';");
        }
        // A blank or whitespace-only type is reset to ADDON on every start, including in rows that
        // existed before the column was added.
        exec(modifiers, "UPDATE modifiers SET modifier_type='ADDON' WHERE TRIM(COALESCE(modifier_type,''))='';");
        if (!columnExists(modifiers, "modifiers", "current_stock")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN current_stock REAL NOT NULL DEFAULT 0;");
        }
        if (!columnExists(modifiers, "modifiers", "minimum_stock_level")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN minimum_stock_level REAL NOT NULL DEFAULT 0;");
        }
        if (!columnExists(modifiers, "modifiers", "deduct_stock_when_sold")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN deduct_stock_when_sold INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(modifiers, "modifiers", "allow_negative_stock")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN allow_negative_stock INTEGER NOT NULL DEFAULT 1;");
        }
        if (!columnExists(modifiers, "modifiers", "allow_discount")) {
            exec(modifiers, "ALTER TABLE modifiers ADD COLUMN allow_discount INTEGER NOT NULL DEFAULT 1;");
        }
        if (!"1".equals(firstString(modifiers, "SELECT v FROM modifier_meta WHERE k=? LIMIT 1;", args("tax_rate_standardized"), ""))) {
            // One-time overwrite of every modifier's rate to 0.20, guarded by its own flag in
            // modifier_meta, separate from the catalog flag.
            exec(modifiers, "UPDATE modifiers SET tax_rate=0.20;");
            exec(modifiers, "INSERT OR REPLACE INTO modifier_meta (k, v) VALUES (?,?);", "tax_rate_standardized", "1");
        }
        exec(modifiers, "CREATE INDEX IF NOT EXISTS idx_modifiers_sort ON modifiers(sort_order, name);");
        exec(modifiers, "CREATE INDEX IF NOT EXISTS idx_modifiers_type_sort ON modifiers(modifier_type, sort_order, name);");
        exec(modifiers,
                "CREATE TABLE IF NOT EXISTS option_menus ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "menu_code TEXT NOT NULL UNIQUE, "
                        + "name TEXT NOT NULL, "
                        + "option_item_ids TEXT NOT NULL DEFAULT '', "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_active INTEGER NOT NULL DEFAULT 1);");
        exec(modifiers, "CREATE INDEX IF NOT EXISTS idx_option_menus_sort ON option_menus(sort_order, name);");
        exec(modifiers,
                "CREATE TABLE IF NOT EXISTS modifier_pages ("
                        + "page_code TEXT PRIMARY KEY, "
                        + "title TEXT NOT NULL, "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_default INTEGER NOT NULL DEFAULT 0);");
        exec(modifiers,
                "CREATE TABLE IF NOT EXISTS modifier_buttons ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "page_code TEXT NOT NULL, "
                        + "zone_code TEXT NOT NULL DEFAULT 'LEFT', "
                        + "row_idx INTEGER NOT NULL, "
                        + "col_idx INTEGER NOT NULL, "
                        + "row_span INTEGER NOT NULL DEFAULT 1, "
                        + "col_span INTEGER NOT NULL DEFAULT 1, "
                        + "button_kind TEXT NOT NULL, "
                        + "caption TEXT NOT NULL, "
                        + "modifier_id INTEGER, "
                        + "target_page TEXT NOT NULL DEFAULT '', "
                        + "function_code TEXT NOT NULL DEFAULT '', "
                        + "button_color TEXT NOT NULL DEFAULT '#EEF1F4', "
                        + "text_color TEXT NOT NULL DEFAULT '#FFFFFF', "
                        + "sort_order INTEGER NOT NULL DEFAULT 0, "
                        + "is_visible INTEGER NOT NULL DEFAULT 1);");
        exec(modifiers, "CREATE INDEX IF NOT EXISTS idx_modifier_buttons_page ON modifier_buttons(page_code, row_idx, col_idx, sort_order);");
        // Runs on every start, with no flag around it.
        seedDefaultModifiers();
    }

    /**
     * Creates attendance and LAN sync tables, then the sync meta and the shift id backfill, in
     * that order.
     */
    private void ensureSchemaAttendance() {
        exec(attendance,
                "CREATE TABLE IF NOT EXISTS attendance_entries ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "user_id INTEGER NOT NULL, "
                        + "user_number INTEGER NOT NULL, "
                        + "user_name TEXT NOT NULL DEFAULT '', "
                        + "clock_in_at TEXT NOT NULL, "
                        + "clock_out_at TEXT NOT NULL DEFAULT '', "
                        + "sync_pending INTEGER NOT NULL DEFAULT 1, "
                        + "created_at TEXT NOT NULL DEFAULT (datetime('now')));");
        if (!columnExists(attendance, "attendance_entries", "sync_pending")) {
            exec(attendance, "ALTER TABLE attendance_entries ADD COLUMN sync_pending INTEGER NOT NULL DEFAULT 1;");
        }
        // shift_id is not in the CREATE TABLE, so every attendance table, new or old, gets it from
        // this ALTER, with '' in existing rows.
        if (!columnExists(attendance, "attendance_entries", "shift_id")) {
            exec(attendance, "ALTER TABLE attendance_entries ADD COLUMN shift_id TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(attendance, "attendance_entries", "till_group_number")) {
            // Rows that existed before this column belong to till group 1.
            exec(attendance, "ALTER TABLE attendance_entries ADD COLUMN till_group_number INTEGER NOT NULL DEFAULT 1;");
        }
        exec(attendance, "CREATE TABLE IF NOT EXISTS lan_sync_meta (k TEXT PRIMARY KEY, v TEXT NOT NULL);");
        // A sequence number can appear only once per event generation, and each event_id only once
        // overall.
        exec(attendance,
                "CREATE TABLE IF NOT EXISTS lan_attendance_events ("
                        + "event_id TEXT PRIMARY KEY, "
                        + "origin_device_id TEXT NOT NULL, "
                        + "event_generation TEXT NOT NULL, "
                        + "event_seq INTEGER NOT NULL, "
                        + "event_type TEXT NOT NULL, "
                        + "entity_id TEXT NOT NULL, "
                        + "occurred_at TEXT NOT NULL, "
                        + "user_id INTEGER NOT NULL DEFAULT 0, "
                        + "user_number INTEGER NOT NULL DEFAULT 0, "
                        + "user_name TEXT NOT NULL DEFAULT '', "
                        + "clock_in_at TEXT NOT NULL, "
                        + "clock_out_at TEXT NOT NULL DEFAULT '', "
                        + "till_group_number INTEGER NOT NULL, "
                        + "is_local INTEGER NOT NULL DEFAULT 0, "
                        + "created_at TEXT NOT NULL DEFAULT (datetime('now')), "
                        + "UNIQUE(event_generation,event_seq));");
        exec(attendance,
                "CREATE TABLE IF NOT EXISTS lan_sync_peer_state ("
                        + "peer_instance_id TEXT PRIMARY KEY, "
                        + "peer_device_id TEXT NOT NULL DEFAULT '', "
                        + "peer_boot_nonce TEXT NOT NULL DEFAULT '', "
                        + "peer_event_generation TEXT NOT NULL DEFAULT '', "
                        + "received_through_seq INTEGER NOT NULL DEFAULT 0, "
                        + "local_acked_generation TEXT NOT NULL DEFAULT '', "
                        + "local_acked_through_seq INTEGER NOT NULL DEFAULT 0, "
                        + "updated_at TEXT NOT NULL DEFAULT (datetime('now')));");
        exec(attendance,
                "CREATE TABLE IF NOT EXISTS lan_sync_apply_state ("
                        + "event_generation TEXT PRIMARY KEY, "
                        + "through_event_seq INTEGER NOT NULL DEFAULT 0, "
                        + "updated_at TEXT NOT NULL DEFAULT (datetime('now')));");
        // One row per sender instance, boot nonce and request sequence; the same triple cannot be
        // stored twice.
        exec(attendance,
                "CREATE TABLE IF NOT EXISTS lan_sync_replay ("
                        + "sender_instance_id TEXT NOT NULL, "
                        + "sender_boot_nonce TEXT NOT NULL, "
                        + "request_seq INTEGER NOT NULL, "
                        + "request_digest TEXT NOT NULL, "
                        + "received_at TEXT NOT NULL DEFAULT (datetime('now')), "
                        + "PRIMARY KEY(sender_instance_id,sender_boot_nonce,request_seq));");
        // The partial index exempts blank shift ids, so legacy rows that all hold '' can coexist
        // until the migration below fills them; any non-blank shift id must be unique. The
        // shift_id column has to be added first.
        exec(attendance, "CREATE UNIQUE INDEX IF NOT EXISTS idx_attendance_shift_id ON attendance_entries(shift_id) WHERE TRIM(shift_id)<>'';");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_attendance_user_open ON attendance_entries(user_id, clock_out_at);");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_attendance_number_open ON attendance_entries(user_number, clock_out_at);");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_attendance_clock_in ON attendance_entries(clock_in_at);");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_attendance_sync_pending ON attendance_entries(sync_pending, id);");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_lan_events_local_seq ON lan_attendance_events(is_local,event_generation,event_seq);");
        exec(attendance, "CREATE INDEX IF NOT EXISTS idx_lan_events_entity ON lan_attendance_events(entity_id,event_seq);");
        // The meta rows are created before the migration because the shift ids it writes embed the
        // installation id.
        ensureLanSyncMeta();
        migrateAttendanceShiftIds();
    }

    private void ensureLanSyncMeta() {
        // An existing key is never overwritten, so the installation id and event generation are
        // generated once and then stay fixed across starts.
        if (firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1;", args("installation_id"), "").isEmpty()) {
            exec(attendance, "INSERT OR IGNORE INTO lan_sync_meta (k,v) VALUES (?,?);", "installation_id", UUID.randomUUID().toString());
        }
        if (firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1;", args("event_generation"), "").isEmpty()) {
            exec(attendance, "INSERT OR IGNORE INTO lan_sync_meta (k,v) VALUES (?,?);", "event_generation", "gen_" + UUID.randomUUID().toString());
        }
        // Seeds the counter as the text "0" only when the key is absent; a stored value is left
        // untouched.
        exec(attendance, "INSERT OR IGNORE INTO lan_sync_meta (k,v) VALUES (?,?);", "next_event_seq", "0");
    }

    // Gives every attendance entry without a shift id one built from the installation id and the row id.
    private void migrateAttendanceShiftIds() {
        String installationId = lanInstallationId();
        // TRIM treats whitespace-only ids as blank, which matches the predicate of the partial
        // unique index.
        try (Cursor cursor = attendance.rawQuery("SELECT id FROM attendance_entries WHERE TRIM(COALESCE(shift_id,''))='' ORDER BY id;", null)) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The WHERE clause rechecks blankness, so a row that already has a shift id keeps
                // it. With installation id "abc", row 42 gets "shift_abc_42". Row ids are unique,
                // so the generated ids satisfy the unique index.
                exec(attendance, "UPDATE attendance_entries SET shift_id=? WHERE id=? AND TRIM(COALESCE(shift_id,''))='';", "shift_" + installationId + "_" + id, id);
            }
        }
    }

}
