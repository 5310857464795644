package com.dratebex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class MegalDbManager {
    public static final int LAN_REPLAY_NEW = 1;
    public static final int LAN_REPLAY_SAME = 0;
    public static final int LAN_REPLAY_CONFLICT = -1;

    private static final String TRAINING_BILL_NOTE = "__TRAINING__";
    private static final String BEYOND_RECEIPT_LOGO_PATH = "asset://receipt/beyond_logo.png";

    private static final String ACTION_TEXT_COLOR = "#FFFFFF";
    static final String BACK_OFFICE_CURRENCY_KEY = "currency_code";
    static final String BILL_AUDIT_CURRENCY_DEFINITION = "currency_code TEXT NOT NULL DEFAULT 'GBP'";
    /**
     * A blank or missing currency becomes GBP and others are upper-cased, so " usd " is stored as
     * "USD".
     */
    static final String BILL_AUDIT_NEW_CURRENCY_SQL = "COALESCE(NULLIF(UPPER(TRIM(NEW.currency_code)),''),'GBP')";
    static final String BILL_AUDIT_OLD_CURRENCY_SQL = "COALESCE(NULLIF(UPPER(TRIM(OLD.currency_code)),''),'GBP')";
    static final String BILL_AUDIT_SELECT_CURRENCY_SQL = "COALESCE(NULLIF(UPPER(TRIM(b.currency_code)),''),'GBP')";
    static final String BILL_AUDIT_SYNC_CURRENCY_SQL = "COALESCE(a.currency_code,'GBP') AS audit_currency_code";
    private static final String FRESH_TEMPLATE_VERSION = "ANDROID_BLANK_16X10_V1";
    private static final String FUNCTION_BUTTON_COLOR = "#484848";
    private static final String LAN_STREAM_GROUP_META_KEY = "stream_till_group_number";
    /**
     * A shift is open when clock_out_at is null or blank. Only shifts in the given till group with
     * no LAN attendance event for their shift_id yet are returned, in row insertion order.
     */
    static final String LAN_STREAM_OPEN_GROUP_SHIFTS_SQL = "SELECT a.shift_id,a.user_id,a.user_number,a.user_name,a.clock_in_at,a.till_group_number FROM attendance_entries a WHERE TRIM(COALESCE(a.clock_out_at,''))='' AND a.till_group_number=? AND NOT EXISTS (SELECT 1 FROM lan_attendance_events e WHERE e.entity_id=a.shift_id) ORDER BY a.id;";
    static final String LAN_STREAM_RESET_APPLY_SQL = "DELETE FROM lan_sync_apply_state;";
    static final String LAN_STREAM_RESET_EVENTS_SQL = "DELETE FROM lan_attendance_events;";
    static final String LAN_STREAM_RESET_PEERS_SQL = "DELETE FROM lan_sync_peer_state;";
    static final String LAN_STREAM_RESET_REPLAY_SQL = "DELETE FROM lan_sync_replay;";
    private static final String LAN_STREAM_SITE_META_KEY = "stream_site_id";
    /**
     * Returns 1 when the LAN queue cannot be taken as a fresh local start. That happens if any
     * event is non-local, or belongs to a till group other than the bound one. It also happens if
     * an event's generation differs from lan_sync_meta's event_generation; a missing key compares
     * as empty text. Any row in the peer, apply or replay tables also triggers it. The local queue
     * must run 1..N with no gaps: sequence numbers 1,2,3 give count 3 and max 3 and pass, while
     * 1,2,4 give count 3 and max 4 and are flagged. An empty queue passes that check.
     */
    static final String LAN_STREAM_UNSAFE_INITIAL_QUEUE_SQL = "SELECT CASE WHEN EXISTS(SELECT 1 FROM lan_attendance_events e WHERE e.is_local<>1 OR e.till_group_number<>? OR e.event_generation<>COALESCE((SELECT v FROM lan_sync_meta WHERE k='event_generation' LIMIT 1),'')) OR EXISTS(SELECT 1 FROM (SELECT MIN(event_seq) AS min_seq, COUNT(*) AS event_count, MAX(event_seq) AS max_seq FROM lan_attendance_events WHERE is_local=1) queue WHERE queue.event_count>0 AND (queue.min_seq<>1 OR queue.event_count<>queue.max_seq)) OR EXISTS(SELECT 1 FROM lan_sync_peer_state) OR EXISTS(SELECT 1 FROM lan_sync_apply_state) OR EXISTS(SELECT 1 FROM lan_sync_replay) THEN 1 ELSE 0 END;";
    private static final String MENU_BUTTON_COLOR = "#707070";
    private static final String MENU_LAYOUT_FORMAT = "MEGAL_GRID_16X10_V1";
    private static final String MENU_LAYOUT_INITIALIZED_META = "canonical_menu_layout_initialized";
    private static final String MENU_LAYOUT_ORIENTATION = "LANDSCAPE";
    private static final String MODIFIER_TYPE_ADDON = "ADDON";
    private static final String MODIFIER_TYPE_OPTION_ITEM = "OPTION_ITEM";
    private static final String PRODUCT_BUTTON_COLOR = "#EEF1F4";
    private static final String PRODUCT_BUTTON_TEXT_COLOR = "#111827";
    /**
     * Only GBP, USD and EUR pass through, trimmed and upper-cased. Any other code, blank or null
     * reports as GBP.
     */
    private static final String SALES_REPORT_CURRENCY_SQL = "CASE WHEN UPPER(TRIM(COALESCE(s.currency_code,''))) IN ('GBP','USD','EUR') THEN UPPER(TRIM(s.currency_code)) ELSE 'GBP' END";
    /**
     * This expects the outer query to alias the card table as c. The sale day and today are both
     * compared in device local time.
     */
    private static final String TODAY_PAID_CARD_SALE = "EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' AND date(day_sale.sale_datetime,'localtime')=date('now','localtime'))";
    private static final String[] MANAGED_DATABASE_NAMES = {"core.db", "users.db", "sales.db", "printers.db",
            "catalog.db", "modifiers.db", "attendance.db"};
    private static final String[] CANONICAL_MENU_MIGRATION_KEYS = {"android_grid_18cols_v1", "android_grid_18x11_v1",
            "android_grid_17x10_v1", "android_grid_16x10_v1", "android_register_overlay_v1",
            "android_register_toggle_left_v1", "android_register_4x8_v1", "android_register_bottom_toggle_left_v1",
            "android_grid_fixed_areas_inert_v1", "android_kitchen_text_button_v1", "android_sale_control_strip_v2"};

    private SQLiteDatabase core;
    private SQLiteDatabase users;
    private SQLiteDatabase sales;
    private SQLiteDatabase printers;
    private SQLiteDatabase catalog;
    private SQLiteDatabase modifiers;
    private SQLiteDatabase attendance;
    private boolean brandNewInstallation;
    private final Context context;

    /**
     * The application context is kept so the manager never holds on to the caller's activity.
     */
    public MegalDbManager(Context ctx) { this.context = ctx.getApplicationContext(); }

    /**
     * File existence is recorded before any openDb call, because openOrCreateDatabase creates
     * missing files and would hide which ones existed.
     */
    public synchronized void initAll() {
        int dbCount = MANAGED_DATABASE_NAMES.length;
        boolean[] filesExisted = new boolean[dbCount];
        for (int i = 0; i < dbCount; i++) {
            filesExisted[i] = context.getDatabasePath(MANAGED_DATABASE_NAMES[i]).exists();
        }

        File databaseDirectory = context.getDatabasePath(MANAGED_DATABASE_NAMES[0]).getParentFile();
        if (databaseDirectory == null) {
            throw new IllegalStateException("The till database directory is unavailable");
        }
        try {
            brandNewInstallation = FreshInstallMarker.prepare(databaseDirectory, filesExisted);
        } catch (IOException error) {
            throw new IllegalStateException("Unable to prepare safe first-run initialization", error);
        }

        core = openDb("core.db");
        users = openDb("users.db");
        sales = openDb("sales.db");
        printers = openDb("printers.db");
        catalog = openDb("catalog.db");
        modifiers = openDb("modifiers.db");
        attendance = openDb("attendance.db");

        ensureSchemaCore();
        ensureSchemaUsers();
        ensureSchemaSales();
        ensureSchemaPrinters();
        ensureSchemaCatalog();
        ensureSchemaModifiers();
        ensureSchemaAttendance();

        // The fresh-install marker is cleared only after seeding returns. If seeding throws, the
        // marker stays on disk.
        if (brandNewInstallation) {
            seedPendingFreshInstallTemplate();
            try {
                FreshInstallMarker.clear(databaseDirectory);
            } catch (IOException error) {
                throw new IllegalStateException("Unable to complete safe first-run initialization", error);
            }
        }
    }

    /**
     * Each handle is checked, so this may run before initAll or more than once.
     */
    public synchronized void close() {
        closeDb(core);
        closeDb(users);
        closeDb(sales);
        closeDb(printers);
        closeDb(catalog);
        closeDb(modifiers);
        closeDb(attendance);
    }

    private void closeDb(SQLiteDatabase db) {
        if (db != null && db.isOpen()) db.close();
    }

    private SQLiteDatabase openDb(String fileName) {
        File file = context.getDatabasePath(fileName);
        File parent = file.getParentFile();
        // The directory is created first so openOrCreateDatabase can create the file inside it.
        if (parent != null && !parent.exists()) parent.mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    private static String nowSql() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The time
        // is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
    }
private static String nowReport() { return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(new Date()); }

    /**
     * Strict parsing rejects values such as day 31 in a 30-day month instead of rolling them into
     * the next month.
     */
    private static Date parseReportDate(String raw) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        input.setLenient(false);
        try { return input.parse(trim(raw)); } catch (ParseException e) { throw new IllegalArgumentException("Enter dates as yyyy-mm-dd."); }
    }
    private static Date addDays(Date date, int days) { Calendar cal = Calendar.getInstance(Locale.UK); cal.setTime(date); cal.add(Calendar.DAY_OF_MONTH, days); return cal.getTime(); }
    private static Date addMonths(Date date, int months) { Calendar cal = Calendar.getInstance(Locale.UK); cal.setTime(date); cal.add(Calendar.MONTH, months); return cal.getTime(); }
    private static String reportDate(Date date) { return new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(date); }
    private static String dbStart(Date date) { return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.UK).format(date); }
    /**
     * The end is midnight of the next day, so a range covers start inclusive up to end exclusive.
     */
    private static String dbEndExclusive(Date date) { return dbStart(addDays(date, 1)); }
    /**
     * Overlong text is cut from the end, so "Coffee" at width 3 becomes "Cof".
     */
    private static String padRight(String value, int width) { String s = trim(value); if (s.length() > width) return s.substring(0, width); StringBuilder out = new StringBuilder(s); while (out.length() < width) out.append(' '); return out.toString(); }
    /**
     * Overlong text keeps its rightmost characters, so "12345" at width 3 becomes "345".
     */
    private static String padLeft(String value, int width) { String s = trim(value); if (s.length() > width) return s.substring(s.length() - width); StringBuilder out = new StringBuilder(); while (out.length() + s.length() < width) out.append(' '); out.append(s); return out.toString(); }
    private static String reportLine(String code, String name, String qty, String amount, int codeW, int nameW, int qtyW, int amountW) {
        return padRight(code, codeW) + "  " + padRight(name, nameW) + "  " + padLeft(qty, qtyW) + "  " + padLeft(amount, amountW); }

    /**
     * The value is rounded to 16 significant digits and trailing zeros are stripped, so 2.50 shows
     * "2.5" and 3.0 shows "3". toPlainString keeps 100 as "100" rather than "1E+2".
     */
    private static String qtyText(double value) { return BigDecimal.valueOf(stockQuantity(value)).round(new MathContext(16)).stripTrailingZeros().toPlainString(); }
    private static String reportItemKind(String value) {
        String k = upper(value); if ("PRODUCT".equals(k)) return "PLU"; if ("MODIFIER".equals(k)) return "Modifier"; return trim(value); }

    /**
     * Three formats are tried in order with strict parsing. Blank or unmatched text yields null
     * rather than an error.
     */
    private static Date parseDbDateTime(String raw) { String s = trim(raw); if (s.isEmpty()) return null;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try { SimpleDateFormat format = new SimpleDateFormat(p, Locale.UK); format.setLenient(false); return format.parse(s); } catch (ParseException ignored) { } }
        return null; }
    private static String trim(String value) { return value == null ? "" : value.trim(); }
    private static String upper(String value) { return trim(value).toUpperCase(Locale.UK); }
    private static int parseInteger(String value, int fallback) { try { return Integer.parseInt(trim(value)); } catch (NumberFormatException e) { return fallback; } }

    /**
     * The argument is ignored; every layout is landscape.
     */
    private static String layoutOrientation(String value) { return MENU_LAYOUT_ORIENTATION; }

    private void markCanonicalMenuLayoutInitialized() {
        exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                MENU_LAYOUT_INITIALIZED_META, "1");
    }

    private void runCatalogMigration(String key, Runnable migration) {
        if ("1".equals(firstString(catalog,
                "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;", args(key), ""))) return;
        // This joins a transaction the caller already holds, so the migration and its "1" marker
        // commit or roll back together. When nested, the commit is left to the outer caller. If
        // the migration throws, the marker is not written.
        boolean ownTransaction = !catalog.inTransaction();
        if (ownTransaction) catalog.beginTransaction();
        try {
            migration.run();
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);", key, "1");
            if (ownTransaction) catalog.setTransactionSuccessful();
        } finally {
            if (ownTransaction) catalog.endTransaction();
        }
    }

    private static String normalizeBackOfficePollTime(String value) {
        String text = trim(value);
        // Only 24-hour HH:mm with two-digit hours is accepted, so "7:05" or "24:00" fall back to
        // "03:00".
        if (!text.matches("(?:[01][0-9]|2[0-3]):[0-5][0-9]")) return "03:00";
        return text;
    }
    /**
     * Each value is turned into text with String.valueOf, so a null becomes the text "null".
     */
    private static String[] args(Object... values) { String[] out = new String[values.length]; for (int i = 0; i < values.length; i++) out[i] = String.valueOf(values[i]); return out; }
    /**
     * With no bind values the plain execSQL overload is used.
     */
    private static void exec(SQLiteDatabase db, String sql, Object... values) { if (values == null || values.length == 0) db.execSQL(sql); else db.execSQL(sql, values); }

    private static int firstInt(SQLiteDatabase db, String sql, String[] args, int fallback) { try (Cursor c = db.rawQuery(sql, args)) { return c.moveToFirst() ? c.getInt(0) : fallback; } }
    private static long firstLong(SQLiteDatabase db, String sql, String[] args, long fallback) { try (Cursor c = db.rawQuery(sql, args)) { return c.moveToFirst() ? c.getLong(0) : fallback; } }
    private static double firstDouble(SQLiteDatabase db, String sql, String[] args, double fallback) { try (Cursor c = db.rawQuery(sql, args)) { return c.moveToFirst() ? c.getDouble(0) : fallback; } }
    private static int parseInt(String value, int fallback) { try { return Integer.parseInt(trim(value)); } catch (NumberFormatException e) { return fallback; } }
    private static double parseDouble(String value, double fallback) { try { return Double.parseDouble(trim(value)); } catch (NumberFormatException e) { return fallback; } }
    /**
     * A missing row and a null first column both yield the fallback.
     */
    private static String firstString(SQLiteDatabase db, String sql, String[] args, String fallback) { try (Cursor c = db.rawQuery(sql, args)) { if (!c.moveToFirst()) return fallback; String value = c.getString(0); return value == null ? fallback : value; } }
    /**
     * Column names match case-insensitively.
     */
    private static boolean columnExists(SQLiteDatabase db, String table, String column) { try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ");", null)) { while (c.moveToNext()) { if (column.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name")))) return true; } }
        return false; }
    private static int col(Cursor c, String name) { return c.getColumnIndexOrThrow(name); }
    private static String text(Cursor c, String name) { String v = c.getString(col(c, name)); return v == null ? "" : v; }
    private static boolean bool(Cursor c, String name) { return c.getInt(col(c, name)) != 0; }

    private void ensureSchemaCore() {
        exec(core, "CREATE TABLE IF NOT EXISTS app_settings (k TEXT PRIMARY KEY, v TEXT NOT NULL DEFAULT '');");
        exec(core, "CREATE TABLE IF NOT EXISTS counters (name TEXT PRIMARY KEY, value INTEGER NOT NULL DEFAULT 0);");
        exec(core, "CREATE TABLE IF NOT EXISTS refund_reasons (id INTEGER PRIMARY KEY AUTOINCREMENT, reason_text TEXT NOT NULL DEFAULT '', sort_order INTEGER NOT NULL DEFAULT 0, is_active INTEGER NOT NULL DEFAULT 1);");
        exec(core, "CREATE INDEX IF NOT EXISTS idx_refund_reasons_sort ON refund_reasons(sort_order, reason_text);");
        exec(core, "CREATE TABLE IF NOT EXISTS transfer_locations (id INTEGER PRIMARY KEY AUTOINCREMENT, location_name TEXT NOT NULL DEFAULT '', sort_order INTEGER NOT NULL DEFAULT 0, is_active INTEGER NOT NULL DEFAULT 1);");
        exec(core, "CREATE INDEX IF NOT EXISTS idx_transfer_locations_sort ON transfer_locations(sort_order, location_name);");
        exec(core, "CREATE TABLE IF NOT EXISTS order_locations (id INTEGER PRIMARY KEY AUTOINCREMENT, location_name TEXT NOT NULL DEFAULT '', sort_order INTEGER NOT NULL DEFAULT 0, is_active INTEGER NOT NULL DEFAULT 1);");
        exec(core, "CREATE INDEX IF NOT EXISTS idx_order_locations_sort ON order_locations(sort_order, location_name);");
        // INSERT OR IGNORE only supplies defaults for missing keys and never overwrites a value
        // already set.
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "vat_rate", "20");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "charge_vat", "1");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "allow_negative_stock", "0");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "kiosk_mode", "0");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "locations_enabled", "1");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "till_group_number", "1");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "clerk_idle_logout_seconds", "30");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "clerk_sign_off_after_order", "1");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "modifier_window_persists", "0");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "modifier_display_mode", "MENU");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "modifier_menu_enabled", "1");
        exec(core, "INSERT OR IGNORE INTO app_settings (k, v) VALUES (?, ?);", "daily_reconciliation_enabled", "0");
        exec(core, "INSERT OR IGNORE INTO counters (name, value) VALUES (?, ?);", "sale_no", 0);
        // Seeding runs whenever the table is empty, inactive rows included, so deleting every
        // reason brings the defaults back at the next start.
        if (firstInt(core, "SELECT COUNT(*) FROM refund_reasons;", null, 0) == 0) {
            exec(core, "INSERT INTO refund_reasons (reason_text, sort_order, is_active) VALUES (?,?,?);", "Customer changed mind", 1, 1);
            exec(core, "INSERT INTO refund_reasons (reason_text, sort_order, is_active) VALUES (?,?,?);", "Incorrect item sold", 2, 1);
            exec(core, "INSERT INTO refund_reasons (reason_text, sort_order, is_active) VALUES (?,?,?);", "Quality issue", 3, 1);
            exec(core, "INSERT INTO refund_reasons (reason_text, sort_order, is_active) VALUES (?,?,?);", "Overcharge", 4, 1);
        }
        if (firstInt(core, "SELECT COUNT(*) FROM transfer_locations;", null, 0) == 0) exec(core, "INSERT INTO transfer_locations (location_name, sort_order, is_active) VALUES (?,?,?);", "Offsite Transfer", 1, 1);
        if (firstInt(core, "SELECT COUNT(*) FROM order_locations;", null, 0) == 0) {
            exec(core, "INSERT INTO order_locations (location_name, sort_order, is_active) VALUES (?,?,?);", "Eat In", 1, 1);
            exec(core, "INSERT INTO order_locations (location_name, sort_order, is_active) VALUES (?,?,?);", "Outside", 2, 1);
            exec(core, "INSERT INTO order_locations (location_name, sort_order, is_active) VALUES (?,?,?);", "Take Away", 3, 1);
        }
        // The CHECK pins this table to the single row id 1, which the following insert makes sure
        // exists.
        exec(core, "CREATE TABLE IF NOT EXISTS device_info (id INTEGER PRIMARY KEY CHECK (id = 1), device_id TEXT NOT NULL DEFAULT '', device_name TEXT NOT NULL DEFAULT '', created_at TEXT NOT NULL DEFAULT (datetime('now')));");
        exec(core, "INSERT OR IGNORE INTO device_info (id) VALUES (1);");
    }

}
