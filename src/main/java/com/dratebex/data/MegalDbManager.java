package com.dratebex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.dratebex.AgeCheckPolicy;
import com.dratebex.BookingArrivalPolicy;
import com.dratebex.CardProviderPolicy;
import com.dratebex.CurrencyProfile;
import com.dratebex.KitchenDispatchBatch;
import com.dratebex.KitchenDispatchPolicy;
import com.dratebex.HistoricalCurrencyAccumulator;
import com.dratebex.LanAttendanceEvent;
import com.dratebex.MiscItemPolicy;
import com.dratebex.TenderCancellationPolicy;
import com.dratebex.WorldpayIpsSettingsPolicy;
import com.dratebex.DojoTerminalNotes;
import com.dratebex.FloorPlan;
import com.dratebex.LicenseManager;
import com.dratebex.TillFullBackup;
import com.dratebex.TillSettingsBackup;
import com.dratebex.model.Models;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    /** Voucher requests and cache in the sales database (package-visible for tests that prepare a request). */
    VoucherStore vouchers;
    /** Set once the process's first open has marked the prints that the last stop interrupted. */
    private static boolean interruptedPrintsMarked;
    private LanGroupReplicaStore replicas;

    /**
     * The application context is kept so the manager never holds on to the caller's activity.
     */
    public MegalDbManager(Context ctx) { this.context = ctx.getApplicationContext(); }

    /**
     * File existence is recorded before any openDb call, because openOrCreateDatabase creates
     * missing files and would hide which ones existed. Print jobs open their own manager on
     * another thread, so one schema setup runs at a time in the process.
     */
    public synchronized void initAll() {
        synchronized (MegalDbManager.class) {
            openAndPrepare();
        }
    }

    private void openAndPrepare() {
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
        vouchers = new VoucherStore(sales);
        LocalBookingStore.schema(sales);
        replicas = new LanGroupReplicaStore(context);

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
        if (replicas != null) { replicas.close(); replicas = null; }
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
    /**
     * The local midnight starting the day, in UTC as datetime('now') stores sale and stock batch
     * times.
     */
    private static String dbStart(Date date) { return utcSql(new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.UK).format(date)); }
    /**
     * A local time as nowSql writes it, in UTC; text that parseDbDateTime can't read comes back
     * unchanged.
     */
    private static String utcSql(String localTimestamp) {
        Date date = parseDbDateTime(localTimestamp);
        if (date == null) return localTimestamp;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }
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
        // Dojo payments set aside from the single pending slot, keyed by their attempt
        // (foreignTransactionId), and a provider's pending_card_* keys parked as key/value rows.
        exec(core, "CREATE TABLE IF NOT EXISTS deferred_dojo_payments (attempt_key TEXT PRIMARY KEY, bill_id INTEGER NOT NULL DEFAULT 0, payment_json TEXT NOT NULL, deferred_at TEXT NOT NULL DEFAULT (datetime('now')));");
        exec(core, "CREATE TABLE IF NOT EXISTS parked_card_payments (provider TEXT NOT NULL, k TEXT NOT NULL, v TEXT NOT NULL DEFAULT '', PRIMARY KEY(provider,k));");
    }

    /**
     * Every step is guarded or idempotent, so rerunning leaves the schema and flags unchanged.
     */
    private void ensureSchemaUsers() {
        exec(users, "CREATE TABLE IF NOT EXISTS users (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_number INTEGER NOT NULL UNIQUE, " +
                "display_name TEXT NOT NULL DEFAULT '', " +
                "is_manager INTEGER NOT NULL DEFAULT 0, " +
                "is_active INTEGER NOT NULL DEFAULT 1, " +
                "created_at TEXT NOT NULL DEFAULT (datetime('now')) " +
                ");");
        // Migration-safe
        if (!columnExists(users, "users", "user_type")) {
            // Each ALTER is guarded by columnExists because SQLite has no ADD COLUMN IF NOT
            // EXISTS. A NOT NULL column needs the DEFAULT to be added.
            exec(users, "ALTER TABLE users ADD COLUMN user_type TEXT NOT NULL DEFAULT 'STANDARD';");
        }
        if (!columnExists(users, "users", "allow_refunds")) {
            exec(users, "ALTER TABLE users ADD COLUMN allow_refunds INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(users, "users", "allow_x_read")) {
            exec(users, "ALTER TABLE users ADD COLUMN allow_x_read INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(users, "users", "allow_y_read")) {
            exec(users, "ALTER TABLE users ADD COLUMN allow_y_read INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(users, "users", "allow_no_sale")) {
            exec(users, "ALTER TABLE users ADD COLUMN allow_no_sale INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(users, "users", "login_code")) {
            exec(users, "ALTER TABLE users ADD COLUMN login_code TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(users, "users", "compulsory_clock_in")) {
            exec(users, "ALTER TABLE users ADD COLUMN compulsory_clock_in INTEGER NOT NULL DEFAULT 0;");
        }

        exec(users, "CREATE INDEX IF NOT EXISTS idx_users_active ON users(is_active);");

        seedDefaultUser();

        // Keep role/capability flags consistent for older rows and newly added columns.
        exec(users, "UPDATE users SET user_type = "
                + "CASE WHEN user_number = 1 THEN 'ADMIN' "
                + "WHEN is_manager <> 0 AND (TRIM(COALESCE(user_type, '')) = '' OR UPPER(user_type) = 'STANDARD') THEN 'MANAGER' "
                + "WHEN TRIM(COALESCE(user_type, '')) = '' THEN 'STANDARD' "
                + "ELSE UPPER(user_type) END;");
        // Runs after user_type is normalised, so is_manager follows the final role. For example,
        // user_number 1 always ends with 1.
        exec(users, "UPDATE users SET is_manager = CASE WHEN UPPER(user_type) IN ('ADMIN','MANAGER') THEN 1 ELSE 0 END;");
        exec(users, "UPDATE users SET login_code = CAST(user_number AS TEXT) WHERE TRIM(COALESCE(login_code, '')) = '';");
        exec(users, "UPDATE users SET allow_refunds = 1, allow_x_read = 1, allow_y_read = 1, allow_no_sale = 1 WHERE UPPER(user_type) = 'ADMIN';");
        // Managers only gain refunds and X reads. Existing non-zero values stay, and Y reads and
        // no-sale keep their stored values.
        exec(users, "UPDATE users SET allow_refunds = CASE WHEN allow_refunds = 0 THEN 1 ELSE allow_refunds END, "
                + "allow_x_read = CASE WHEN allow_x_read = 0 THEN 1 ELSE allow_x_read END "
                + "WHERE UPPER(user_type) = 'MANAGER';");
        // Built only after the login_code backfill above. Created earlier, rows sharing the empty
        // default would break uniqueness and the index would fail.
        exec(users, "CREATE UNIQUE INDEX IF NOT EXISTS idx_users_login_code ON users(login_code);");
    }

    /*
     * Owns the sales database schema. Every step in ensureSchemaSales can be repeated: tables and
     * indexes use IF NOT EXISTS, columns are added only when missing, and each backfill either matches
     * nothing once done or writes the same values again.
     */

    /**
     * Creates the sales, bill, booking, stock, cash reconciliation and card payment schema
     * objects, adding any columns that older databases lack.
     */
    private void ensureSchemaSales() {
        // New columns must be added both here and as a guarded ALTER below, because this statement
        // does nothing when the table exists.
        exec(sales, "CREATE TABLE IF NOT EXISTS sales (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sale_no INTEGER NOT NULL, " +
                "order_no INTEGER, " +
                "sale_datetime TEXT NOT NULL, " +
                "user_id INTEGER NOT NULL, " +
                "subtotal REAL NOT NULL DEFAULT 0, " +
                "tax REAL NOT NULL DEFAULT 0, " +
                "total REAL NOT NULL DEFAULT 0, " +
                "discount_amount REAL NOT NULL DEFAULT 0, " +
                "location_id INTEGER NOT NULL DEFAULT 0, " +
                "location_name TEXT NOT NULL DEFAULT '', " +
                "status TEXT NOT NULL DEFAULT 'PAID', " +
                "notes TEXT NOT NULL DEFAULT ''" +
                ");");
        // CREATE TABLE IF NOT EXISTS leaves an older table untouched, so each later column is
        // added here only when missing. SQLite rejects ADD COLUMN with NOT NULL unless a non-null
        // DEFAULT is given, and existing rows take that default.
        if (!columnExists(sales, "sales", "discount_amount")) exec(sales, "ALTER TABLE sales ADD COLUMN discount_amount REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sales", "location_id")) exec(sales, "ALTER TABLE sales ADD COLUMN location_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sales", "location_name")) exec(sales, "ALTER TABLE sales ADD COLUMN location_name TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "sales", "original_sale_id")) exec(sales, "ALTER TABLE sales ADD COLUMN original_sale_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sales", "original_sale_no")) exec(sales, "ALTER TABLE sales ADD COLUMN original_sale_no INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sales", "refund_reason")) exec(sales, "ALTER TABLE sales ADD COLUMN refund_reason TEXT NOT NULL DEFAULT '';");
        // Every sale created before this column existed is recorded as GBP.
        if (!columnExists(sales, "sales", "currency_code")) exec(sales, "ALTER TABLE sales ADD COLUMN currency_code TEXT NOT NULL DEFAULT 'GBP';");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_sales_datetime ON sales(sale_datetime);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_sales_sale_no ON sales(sale_no);");

        exec(sales, "CREATE TABLE IF NOT EXISTS sale_lines (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sale_id INTEGER NOT NULL, " +
                "order_no INTEGER, " +
                "product_id TEXT NOT NULL, " +
                "product_name TEXT NOT NULL, " +
                "qty REAL NOT NULL, " +
                "unit_price REAL NOT NULL, " +
                "stock_multiplier REAL NOT NULL DEFAULT 1, " +
                "tax_rate REAL NOT NULL DEFAULT 0, " +
                "discount_amount REAL NOT NULL DEFAULT 0, " +
                "discount_caption TEXT NOT NULL DEFAULT '', " +
                "line_total REAL NOT NULL, " +
                "original_sale_line_id INTEGER NOT NULL DEFAULT 0" +
                ");");
        if (!columnExists(sales, "sale_lines", "discount_amount")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN discount_amount REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sale_lines", "discount_caption")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN discount_caption TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "sale_lines", "tax_rate")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN tax_rate REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sale_lines", "original_sale_line_id")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN original_sale_line_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sale_lines", "stock_multiplier")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN stock_multiplier REAL NOT NULL DEFAULT 1;");
        if (!columnExists(sales, "sale_lines", "stock_disposition")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN stock_disposition TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "sale_lines", "stock_before")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN stock_before REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "sale_lines", "stock_after")) exec(sales, "ALTER TABLE sale_lines ADD COLUMN stock_after REAL NOT NULL DEFAULT 0;");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_sale_lines_sale_id ON sale_lines(sale_id);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_sale_lines_original ON sale_lines(original_sale_line_id);");

        // Restaurant tables and bills.
        exec(sales, "CREATE TABLE IF NOT EXISTS restaurant_tables (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "table_name TEXT NOT NULL UNIQUE, " +
                "area_name TEXT NOT NULL DEFAULT 'Main Floor', " +
                "seats INTEGER NOT NULL DEFAULT 4, " +
                "sort_order INTEGER NOT NULL DEFAULT 0, " +
                "is_active INTEGER NOT NULL DEFAULT 1" +
                ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_restaurant_tables_active ON restaurant_tables(is_active);");

        // table_id and closed_at may be null. The audit triggers store them as 0 and ''.
        exec(sales, "CREATE TABLE IF NOT EXISTS bills (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bill_no INTEGER NOT NULL UNIQUE, " +
                "table_id INTEGER, " +
                "user_id INTEGER NOT NULL, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "status TEXT NOT NULL DEFAULT 'OPEN', " +
                "opened_at TEXT NOT NULL DEFAULT (datetime('now')), " +
                "closed_at TEXT, " +
                "payment_method TEXT NOT NULL DEFAULT '', " +
                "notes TEXT NOT NULL DEFAULT '', " +
                "customer_name TEXT NOT NULL DEFAULT '', " +
                "location_id INTEGER NOT NULL DEFAULT 0, " +
                "location_name TEXT NOT NULL DEFAULT '', " +
                "discount_amount REAL NOT NULL DEFAULT 0, " +
                "discount_caption TEXT NOT NULL DEFAULT '', " +
                "subtotal REAL NOT NULL DEFAULT 0, " +
                "tax REAL NOT NULL DEFAULT 0, " +
                "total REAL NOT NULL DEFAULT 0" +
                ");");
        if (!columnExists(sales, "bills", "location_id")) exec(sales, "ALTER TABLE bills ADD COLUMN location_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bills", "location_name")) exec(sales, "ALTER TABLE bills ADD COLUMN location_name TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "discount_amount")) exec(sales, "ALTER TABLE bills ADD COLUMN discount_amount REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bills", "discount_caption")) exec(sales, "ALTER TABLE bills ADD COLUMN discount_caption TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "customer_name")) exec(sales, "ALTER TABLE bills ADD COLUMN customer_name TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "user_number")) exec(sales, "ALTER TABLE bills ADD COLUMN user_number INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bills", "remote_order_key")) exec(sales, "ALTER TABLE bills ADD COLUMN remote_order_key TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "remote_sync_state")) exec(sales, "ALTER TABLE bills ADD COLUMN remote_sync_state TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "online_order_key")) exec(sales, "ALTER TABLE bills ADD COLUMN online_order_key TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "external_order_number")) exec(sales, "ALTER TABLE bills ADD COLUMN external_order_number TEXT NOT NULL DEFAULT '';");
        // Existing and new rows hold -1 until a value is written, so an unset figure is
        // distinguishable from a stored 0.
        if (!columnExists(sales, "bills", "online_subtotal_pence"))
            exec(sales, "ALTER TABLE bills ADD COLUMN online_subtotal_pence INTEGER NOT NULL DEFAULT -1;");
        if (!columnExists(sales, "bills", "online_tax_pence"))
            exec(sales, "ALTER TABLE bills ADD COLUMN online_tax_pence INTEGER NOT NULL DEFAULT -1;");
        if (!columnExists(sales, "bills", "online_total_pence"))
            exec(sales, "ALTER TABLE bills ADD COLUMN online_total_pence INTEGER NOT NULL DEFAULT -1;");
        if (!columnExists(sales, "bills", "display_bill_no"))
            exec(sales, "ALTER TABLE bills ADD COLUMN display_bill_no INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bills", "business_date"))
            exec(sales, "ALTER TABLE bills ADD COLUMN business_date TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bills", "currency_code"))
            exec(sales, "ALTER TABLE bills ADD COLUMN currency_code TEXT NOT NULL DEFAULT 'GBP';");
        if (!columnExists(sales, "bills", "covers"))
            exec(sales, "ALTER TABLE bills ADD COLUMN covers INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bills", "check_number"))
            exec(sales, "ALTER TABLE bills ADD COLUMN check_number INTEGER NOT NULL DEFAULT 0;");
        // Fills the new columns on rows that predate them. date() keeps only the date part of
        // opened_at. Bill triggers left by an earlier call already exist at this point. They fire
        // for each matched row and rewrite its audit row with sync_pending=1.
        exec(sales, "UPDATE bills SET display_bill_no=bill_no WHERE display_bill_no<=0;");
        // Bills with no business date take the date part of opened_at.
        exec(sales, "UPDATE bills SET business_date=date(opened_at) WHERE business_date='';");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bills_status ON bills(status);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bills_table_status ON bills(table_id, status);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bills_bill_no ON bills(bill_no);");
        // Pairs each business date with its display number, so the same display number can recur
        // on different dates.
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bills_business_number "
                + "ON bills(business_date, display_bill_no);");
        // Partial unique index, so any number of bills may keep the empty default while a
        // non-empty key belongs to one bill only. Inserting a second bill with the same key fails.
        exec(sales, "CREATE UNIQUE INDEX IF NOT EXISTS idx_bills_remote_order_key "
                + "ON bills(remote_order_key) WHERE remote_order_key <> '';");
        // Same rule as the remote key: empty is unrestricted, and each non-empty online key is
        // unique.
        exec(sales, "CREATE UNIQUE INDEX IF NOT EXISTS idx_bills_online_order_key "
                + "ON bills(online_order_key) WHERE online_order_key <> '';");
        exec(sales, "CREATE TABLE IF NOT EXISTS online_order_receipts ("
                + "order_key TEXT PRIMARY KEY, "
                + "server_order_id TEXT NOT NULL DEFAULT '', "
                + "local_bill_id INTEGER NOT NULL DEFAULT 0, "
                + "status TEXT NOT NULL DEFAULT 'RECEIVED', "
                + "message TEXT NOT NULL DEFAULT '', "
                + "print_state TEXT NOT NULL DEFAULT 'NOT_REQUIRED', "
                + "print_message TEXT NOT NULL DEFAULT '', "
                + "ack_pending INTEGER NOT NULL DEFAULT 1, "
                + "received_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "updated_at TEXT NOT NULL DEFAULT (datetime('now')));");
        if (!columnExists(sales, "online_order_receipts", "print_state"))
            exec(sales, "ALTER TABLE online_order_receipts ADD COLUMN print_state "
                            + "TEXT NOT NULL DEFAULT 'NOT_REQUIRED';");
        if (!columnExists(sales, "online_order_receipts", "print_message"))
            exec(sales, "ALTER TABLE online_order_receipts ADD COLUMN print_message "
                            + "TEXT NOT NULL DEFAULT '';");
        // A receipt still in ATTEMPTING at the process's first open was mid-print when the app last
        // stopped, so it is marked FAILED_UNKNOWN and will not be printed automatically again (later
        // opens, such as the print job's own, leave a print under way alone). ack_pending is set
        // back to 1 so the outcome is reported. The message gets a note: '' becomes 'Automatic
        // print outcome unknown.', and 'X' becomes 'X Automatic print outcome unknown.'. This must
        // follow the print_state and print_message ALTERs above.
        if (!interruptedPrintsMarked) exec(sales, "UPDATE online_order_receipts "
                        + "SET print_state='FAILED_UNKNOWN', "
                        + "print_message='The previous automatic print outcome is unknown; "
                        + "it will not be printed again automatically.', "
                        + "message=CASE WHEN message='' "
                        + "THEN 'Automatic print outcome unknown.' "
                        + "ELSE message || ' Automatic print outcome unknown.' END, "
                        + "ack_pending=1, updated_at=datetime('now') "
                        + "WHERE print_state='ATTEMPTING';");
        interruptedPrintsMarked = true;
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_online_order_receipts_pending "
                + "ON online_order_receipts(ack_pending, received_at);");

        // One row per local bill id, with no link enforced to bills. That lets a row survive its
        // bill's deletion. sync_pending starts at 1 and every trigger write sets it back to 1.
        exec(sales, "CREATE TABLE IF NOT EXISTS bill_audit (" +
                "local_bill_id INTEGER PRIMARY KEY, " +
                "internal_bill_no INTEGER NOT NULL DEFAULT 0, " +
                "bill_no INTEGER NOT NULL DEFAULT 0, " +
                "business_date TEXT NOT NULL DEFAULT '', " +
                "currency_code TEXT NOT NULL DEFAULT 'GBP', " +
                "opened_at TEXT NOT NULL DEFAULT '', " +
                "closed_at TEXT NOT NULL DEFAULT '', " +
                "user_id INTEGER NOT NULL DEFAULT 0, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "table_id INTEGER NOT NULL DEFAULT 0, " +
                "customer_name TEXT NOT NULL DEFAULT '', " +
                "location_name TEXT NOT NULL DEFAULT '', " +
                "status TEXT NOT NULL DEFAULT 'OPEN', " +
                "payment_method TEXT NOT NULL DEFAULT '', " +
                "notes TEXT NOT NULL DEFAULT '', " +
                "subtotal REAL NOT NULL DEFAULT 0, " +
                "tax REAL NOT NULL DEFAULT 0, " +
                "total REAL NOT NULL DEFAULT 0, " +
                "sale_no INTEGER NOT NULL DEFAULT 0, " +
                "sync_pending INTEGER NOT NULL DEFAULT 1, " +
                "updated_at TEXT NOT NULL DEFAULT (datetime('now'))" +
                ");");
        if (!columnExists(sales, "bill_audit", "currency_code")) {
            exec(sales, "ALTER TABLE bill_audit ADD COLUMN currency_code TEXT NOT NULL DEFAULT 'GBP';");
        }
        // Brings each audit row's currency into line with its bill, for bills that still exist.
        // Both sides are trimmed, upper-cased and default to GBP when empty. SET expressions read
        // the pre-update values, so sync_pending is compared against the old audit currency. For
        // example, audit 'gbp' against bill 'EUR' sets sync_pending=1 and the currency to 'EUR'.
        // Audit ' gbp ' against bill 'GBP' only rewrites the currency to 'GBP' and leaves
        // sync_pending as it was. This needs currency_code on both bills and bill_audit, so it
        // comes after both ALTERs.
        exec(sales, "UPDATE bill_audit "
                + "SET sync_pending=CASE WHEN COALESCE(NULLIF(UPPER(TRIM(currency_code)),''),'GBP')<>"
                + "COALESCE(NULLIF(UPPER(TRIM((SELECT b.currency_code FROM bills b WHERE b.id=bill_audit.local_bill_id))),''),'GBP') "
                + "THEN 1 ELSE sync_pending END, "
                + "currency_code=COALESCE(NULLIF(UPPER(TRIM((SELECT b.currency_code FROM bills b WHERE b.id=bill_audit.local_bill_id))),''),"
                + "NULLIF(UPPER(TRIM(currency_code)),''),'GBP') "
                + "WHERE EXISTS (SELECT 1 FROM bills b WHERE b.id=bill_audit.local_bill_id);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_audit_pending ON bill_audit(sync_pending, local_bill_id);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_audit_date_number ON bill_audit(business_date, bill_no);");

        // The three audit triggers are dropped and recreated on every call, so an edited trigger
        // body reaches existing databases as well. They are recreated after all bill column ALTERs
        // and backfills, because the bodies read display_bill_no, business_date and currency_code.
        exec(sales, "DROP TRIGGER IF EXISTS trg_bills_audit_insert;");
        exec(sales, "DROP TRIGGER IF EXISTS trg_bills_audit_update;");
        exec(sales, "DROP TRIGGER IF EXISTS trg_bills_audit_delete;");
        // Writes a full audit row for every new bill, keyed on local_bill_id, with sync_pending=1.
        // Audit bill_no is display_bill_no when positive, otherwise bill_no; internal_bill_no
        // keeps bill_no. Notes of exactly '__TRAINING__' give status TRAINING whatever the bill
        // status is. CLOSED becomes CANCELLED, and any other status is stored upper-cased. sale_no
        // comes from the highest-id sale whose order_no equals the internal bill_no, or 0 if there
        // is none.
        exec(sales, "CREATE TRIGGER trg_bills_audit_insert AFTER INSERT ON bills BEGIN "
                + "INSERT OR REPLACE INTO bill_audit (local_bill_id, internal_bill_no, bill_no, business_date, currency_code, opened_at, closed_at, user_id, user_name, table_id, customer_name, location_name, status, payment_method, notes, subtotal, tax, total, sale_no, sync_pending, updated_at) "
                + "VALUES (NEW.id, NEW.bill_no, CASE WHEN NEW.display_bill_no>0 THEN NEW.display_bill_no ELSE NEW.bill_no END, CASE WHEN NEW.business_date<>'' THEN NEW.business_date ELSE date(NEW.opened_at) END, COALESCE(NULLIF(UPPER(TRIM(NEW.currency_code)),''),'GBP'), NEW.opened_at, COALESCE(NEW.closed_at,''), NEW.user_id, COALESCE(NEW.user_name,''), COALESCE(NEW.table_id,0), COALESCE(NEW.customer_name,''), COALESCE(NEW.location_name,''), "
                + "CASE WHEN COALESCE(NEW.notes,'')='__TRAINING__' THEN 'TRAINING' WHEN UPPER(NEW.status)='CLOSED' THEN 'CANCELLED' ELSE UPPER(NEW.status) END, COALESCE(NEW.payment_method,''), COALESCE(NEW.notes,''), NEW.subtotal, NEW.tax, NEW.total, "
                + "COALESCE((SELECT sale_no FROM sales WHERE order_no=NEW.bill_no ORDER BY id DESC LIMIT 1),0), 1, datetime('now')); END;");
        // Identical to the insert trigger except for the event. Keep this trigger, the insert
        // trigger and the backfill below in step.
        exec(sales, "CREATE TRIGGER trg_bills_audit_update AFTER UPDATE ON bills BEGIN "
                + "INSERT OR REPLACE INTO bill_audit (local_bill_id, internal_bill_no, bill_no, business_date, currency_code, opened_at, closed_at, user_id, user_name, table_id, customer_name, location_name, status, payment_method, notes, subtotal, tax, total, sale_no, sync_pending, updated_at) "
                + "VALUES (NEW.id, NEW.bill_no, CASE WHEN NEW.display_bill_no>0 THEN NEW.display_bill_no ELSE NEW.bill_no END, CASE WHEN NEW.business_date<>'' THEN NEW.business_date ELSE date(NEW.opened_at) END, COALESCE(NULLIF(UPPER(TRIM(NEW.currency_code)),''),'GBP'), NEW.opened_at, COALESCE(NEW.closed_at,''), NEW.user_id, COALESCE(NEW.user_name,''), COALESCE(NEW.table_id,0), COALESCE(NEW.customer_name,''), COALESCE(NEW.location_name,''), "
                + "CASE WHEN COALESCE(NEW.notes,'')='__TRAINING__' THEN 'TRAINING' WHEN UPPER(NEW.status)='CLOSED' THEN 'CANCELLED' ELSE UPPER(NEW.status) END, COALESCE(NEW.payment_method,''), COALESCE(NEW.notes,''), NEW.subtotal, NEW.tax, NEW.total, "
                + "COALESCE((SELECT sale_no FROM sales WHERE order_no=NEW.bill_no ORDER BY id DESC LIMIT 1),0), 1, datetime('now')); END;");
        // Runs before the bill row goes, so the audit row outlives it. Only PAID and REFUND
        // survive as statuses; OPEN, CLOSED and anything else are recorded as CANCELLED, unless
        // the notes mark training. An empty or null closed_at becomes the time of deletion.
        exec(sales, "CREATE TRIGGER trg_bills_audit_delete BEFORE DELETE ON bills BEGIN "
                + "INSERT OR REPLACE INTO bill_audit (local_bill_id, internal_bill_no, bill_no, business_date, currency_code, opened_at, closed_at, user_id, user_name, table_id, customer_name, location_name, status, payment_method, notes, subtotal, tax, total, sale_no, sync_pending, updated_at) "
                + "VALUES (OLD.id, OLD.bill_no, CASE WHEN OLD.display_bill_no>0 THEN OLD.display_bill_no ELSE OLD.bill_no END, CASE WHEN OLD.business_date<>'' THEN OLD.business_date ELSE date(OLD.opened_at) END, COALESCE(NULLIF(UPPER(TRIM(OLD.currency_code)),''),'GBP'), OLD.opened_at, CASE WHEN COALESCE(OLD.closed_at,'')<>'' THEN OLD.closed_at ELSE datetime('now') END, OLD.user_id, COALESCE(OLD.user_name,''), COALESCE(OLD.table_id,0), COALESCE(OLD.customer_name,''), COALESCE(OLD.location_name,''), "
                + "CASE WHEN COALESCE(OLD.notes,'')='__TRAINING__' THEN 'TRAINING' WHEN UPPER(OLD.status) IN ('PAID','REFUND') THEN UPPER(OLD.status) ELSE 'CANCELLED' END, COALESCE(OLD.payment_method,''), COALESCE(OLD.notes,''), OLD.subtotal, OLD.tax, OLD.total, "
                + "COALESCE((SELECT sale_no FROM sales WHERE order_no=OLD.bill_no ORDER BY id DESC LIMIT 1),0), 1, datetime('now')); END;");

        // Backfills audit rows for bills written before these triggers existed, using the insert
        // trigger's mapping. OR IGNORE keeps existing audit rows and their sync_pending as they
        // are. Only bills with no audit row get a new one, flagged pending.
        exec(sales, "INSERT OR IGNORE INTO bill_audit "
                + "(local_bill_id, internal_bill_no, bill_no, business_date, currency_code, opened_at, closed_at, user_id, user_name, table_id, customer_name, location_name, status, payment_method, notes, subtotal, tax, total, sale_no, sync_pending, updated_at) "
                + "SELECT b.id, b.bill_no, CASE WHEN b.display_bill_no>0 THEN b.display_bill_no ELSE b.bill_no END, CASE WHEN b.business_date<>'' THEN b.business_date ELSE date(b.opened_at) END, COALESCE(NULLIF(UPPER(TRIM(b.currency_code)),''),'GBP'), b.opened_at, COALESCE(b.closed_at,''), b.user_id, COALESCE(b.user_name,''), COALESCE(b.table_id,0), COALESCE(b.customer_name,''), COALESCE(b.location_name,''), "
                + "CASE WHEN COALESCE(b.notes,'')='__TRAINING__' THEN 'TRAINING' WHEN UPPER(b.status)='CLOSED' THEN 'CANCELLED' ELSE UPPER(b.status) END, COALESCE(b.payment_method,''), COALESCE(b.notes,''), b.subtotal, b.tax, b.total, "
                + "COALESCE((SELECT s.sale_no FROM sales s WHERE s.order_no=b.bill_no ORDER BY s.id DESC LIMIT 1),0), 1, datetime('now') FROM bills b;");

        exec(sales, "CREATE TABLE IF NOT EXISTS bill_lines (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bill_id INTEGER NOT NULL, " +
                "product_id INTEGER NOT NULL, " +
                "product_name TEXT NOT NULL, " +
                "qty REAL NOT NULL DEFAULT 1, " +
                "unit_price REAL NOT NULL, " +
                "stock_multiplier REAL NOT NULL DEFAULT 1, " +
                "tax_rate REAL NOT NULL DEFAULT 0.20, " +
                "discount_amount REAL NOT NULL DEFAULT 0, " +
                "discount_caption TEXT NOT NULL DEFAULT '', " +
                "line_total REAL NOT NULL DEFAULT 0, " +
                "original_sale_line_id INTEGER NOT NULL DEFAULT 0" +
                ");");
        if (!columnExists(sales, "bill_lines", "discount_amount")) exec(sales, "ALTER TABLE bill_lines ADD COLUMN discount_amount REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bill_lines", "discount_caption")) exec(sales, "ALTER TABLE bill_lines ADD COLUMN discount_caption TEXT NOT NULL DEFAULT '';");
        if (!columnExists(sales, "bill_lines", "original_sale_line_id")) exec(sales, "ALTER TABLE bill_lines ADD COLUMN original_sale_line_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "bill_lines", "stock_multiplier")) exec(sales, "ALTER TABLE bill_lines ADD COLUMN stock_multiplier REAL NOT NULL DEFAULT 1;");
        if (!columnExists(sales, "bill_lines", "stock_disposition")) exec(sales, "ALTER TABLE bill_lines ADD COLUMN stock_disposition TEXT NOT NULL DEFAULT '';");
        // The tax-rate copy below joins bill lines through bill_id. It compares product_id as text
        // because bill_lines stores it as INTEGER and sale_lines as TEXT, so 42 matches '42'. The
        // copy runs on every call and writes the same rates again once they match.
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_lines_bill_id ON bill_lines(bill_id);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_lines_original_sale_line ON bill_lines(original_sale_line_id);");

        // Copy the tax rate of the matching bill line onto each original (non-refund)
        // sale line, keeping the current rate where no bill line matches.
        exec(sales, "UPDATE sale_lines SET tax_rate=COALESCE("
                + "(SELECT bl.tax_rate FROM bill_lines bl JOIN bills b ON b.id=bl.bill_id "
                + "WHERE b.bill_no=sale_lines.order_no AND CAST(bl.product_id AS TEXT)="
                + "sale_lines.product_id ORDER BY bl.id LIMIT 1),tax_rate) "
                + "WHERE original_sale_line_id=0;");

        exec(sales, "CREATE TABLE IF NOT EXISTS bill_line_modifiers (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bill_line_id INTEGER NOT NULL, " +
                "modifier_id INTEGER NOT NULL, " +
                "modifier_code TEXT NOT NULL DEFAULT '', " +
                "modifier_name TEXT NOT NULL, " +
                "qty REAL NOT NULL DEFAULT 1, " +
                "price_delta REAL NOT NULL DEFAULT 0, " +
                "line_total REAL NOT NULL DEFAULT 0" +
                ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_line_modifiers_line ON bill_line_modifiers(bill_line_id);");

        exec(sales, "CREATE TABLE IF NOT EXISTS bill_tenders (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bill_id INTEGER NOT NULL, " +
                "tender_code TEXT NOT NULL DEFAULT '', " +
                "tender_caption TEXT NOT NULL DEFAULT '', " +
                "amount REAL NOT NULL DEFAULT 0, " +
                "created_at TEXT NOT NULL DEFAULT (datetime('now'))" +
                ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_tenders_bill_id ON bill_tenders(bill_id);");

        // Age-check register, linked to the local bill.
        exec(sales, "CREATE TABLE IF NOT EXISTS age_checks ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "checked_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "date_of_birth TEXT NOT NULL, "
                + "age_years INTEGER NOT NULL, "
                + "id_seen INTEGER NOT NULL, "
                + "id_type TEXT NOT NULL DEFAULT '', "
                + "id_number TEXT NOT NULL DEFAULT '', "
                + "outcome TEXT NOT NULL, "
                + "user_id INTEGER NOT NULL, "
                + "user_name TEXT NOT NULL, "
                + "local_bill_id INTEGER NOT NULL DEFAULT 0, "
                + "sync_pending INTEGER NOT NULL DEFAULT 1"
                + ");");
        // Serves reads of pending checks in id order.
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_age_checks_pending "
                + "ON age_checks(sync_pending, id);");

        // CHECK(id=1) limits the table to a single row.
        exec(sales, "CREATE TABLE IF NOT EXISTS booking_sync_state (id INTEGER PRIMARY KEY CHECK(id=1), identity_key TEXT NOT NULL, site_customer_id INTEGER NOT NULL, last_sync_at TEXT NOT NULL DEFAULT '', sync_message TEXT NOT NULL DEFAULT '');");
        if (!columnExists(sales, "booking_sync_state", "sync_message"))
            exec(sales, "ALTER TABLE booking_sync_state ADD COLUMN sync_message TEXT NOT NULL DEFAULT '';");
        // One cached entry per booking within each scope. Writing the same pair twice needs OR
        // REPLACE or an UPDATE.
        exec(sales, "CREATE TABLE IF NOT EXISTS booking_cache (scope_key TEXT NOT NULL, booking_id INTEGER NOT NULL, booking_json TEXT NOT NULL, PRIMARY KEY(scope_key,booking_id));");
        // One arrival per booking within a scope. Each arrival_key and each bill_id can appear in
        // only one arrival.
        exec(sales, "CREATE TABLE IF NOT EXISTS booking_arrivals (scope_key TEXT NOT NULL, booking_id INTEGER NOT NULL, arrival_key TEXT NOT NULL UNIQUE, bill_id INTEGER NOT NULL UNIQUE, table_id INTEGER NOT NULL DEFAULT 0, table_name TEXT NOT NULL DEFAULT '', booking_json TEXT NOT NULL, response_json TEXT NOT NULL DEFAULT '', state TEXT NOT NULL DEFAULT 'PENDING', created_at TEXT NOT NULL DEFAULT (datetime('now')), PRIMARY KEY(scope_key,booking_id));");
        exec(sales, "CREATE TABLE IF NOT EXISTS booking_arrival_rejections (id INTEGER PRIMARY KEY AUTOINCREMENT, scope_key TEXT NOT NULL, booking_id INTEGER NOT NULL, arrival_key TEXT NOT NULL, bill_id INTEGER NOT NULL, rejection_json TEXT NOT NULL, rejected_at TEXT NOT NULL DEFAULT (datetime('now')));");
        // Booking deposits taken at the counter while offline, kept PENDING until Back Office
        // acknowledges their keys.
        exec(sales, "CREATE TABLE IF NOT EXISTS booking_counter_deposits (scope_key TEXT NOT NULL, deposit_key TEXT NOT NULL, booking_id INTEGER NOT NULL, bill_id INTEGER NOT NULL, amount_pence INTEGER NOT NULL, vat_pence INTEGER NOT NULL DEFAULT 0, deposit_json TEXT NOT NULL, state TEXT NOT NULL DEFAULT 'PENDING', created_at TEXT NOT NULL DEFAULT (datetime('now')), PRIMARY KEY(scope_key,deposit_key));");
        // The takeaway check number a counter or online bill holds, with its source and fulfilment.
        exec(sales, "CREATE TABLE IF NOT EXISTS takeaway_checks (bill_id INTEGER PRIMARY KEY, check_number INTEGER NOT NULL, source TEXT NOT NULL DEFAULT 'COUNTER', fulfilment TEXT NOT NULL DEFAULT '', created_at TEXT NOT NULL DEFAULT (datetime('now')));");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_takeaway_checks_number ON takeaway_checks(check_number);");
        // An online order cancellation is recorded before the request is sent, because the
        // server may cancel without a reply reaching the till.
        exec(sales, "CREATE TABLE IF NOT EXISTS online_cancellations (bill_id INTEGER PRIMARY KEY, order_key TEXT NOT NULL, state TEXT NOT NULL DEFAULT 'PENDING', user_id INTEGER NOT NULL DEFAULT 0, user_name TEXT NOT NULL DEFAULT '', refunded INTEGER NOT NULL DEFAULT 0, started_at TEXT NOT NULL DEFAULT (datetime('now')), finished_at TEXT NOT NULL DEFAULT '');");
        // One saved, retryable refund request per online order adjustment.
        exec(sales, "CREATE TABLE IF NOT EXISTS online_adjustment_refunds (adjustment_id INTEGER PRIMARY KEY, bill_id INTEGER NOT NULL DEFAULT 0, order_key TEXT NOT NULL DEFAULT '', request_key TEXT NOT NULL UNIQUE, amount_pence INTEGER NOT NULL DEFAULT 0, user_id INTEGER NOT NULL DEFAULT 0, user_name TEXT NOT NULL DEFAULT '', state TEXT NOT NULL DEFAULT 'PENDING', request_json TEXT NOT NULL DEFAULT '', response_json TEXT NOT NULL DEFAULT '', created_at TEXT NOT NULL DEFAULT (datetime('now')), updated_at TEXT NOT NULL DEFAULT (datetime('now')));");
        // Kitchen dispatch: the last snapshot sent to each printer target per bill, and the queued
        // tickets (the delta from that snapshot) with their output state.
        exec(sales, "CREATE TABLE IF NOT EXISTS kitchen_dispatch_state (bill_id INTEGER NOT NULL, target_key TEXT NOT NULL, snapshot_json TEXT NOT NULL, updated_at TEXT NOT NULL DEFAULT (datetime('now')), PRIMARY KEY(bill_id,target_key));");
        exec(sales, "CREATE TABLE IF NOT EXISTS kitchen_dispatch_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT, bill_id INTEGER NOT NULL, target_key TEXT NOT NULL, state TEXT NOT NULL DEFAULT 'PENDING', delta_json TEXT NOT NULL, warning TEXT NOT NULL DEFAULT '', created_at TEXT NOT NULL DEFAULT (datetime('now')), updated_at TEXT NOT NULL DEFAULT (datetime('now')));");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_kitchen_dispatch_jobs_bill ON kitchen_dispatch_jobs(bill_id, target_key, id);");

        // Mirrors bill_tenders fields, plus the original tender id, the cancel time and the user
        // who cancelled. Unlike bill_tenders, its text and amount columns have no defaults, so
        // every value must be supplied.
        exec(sales, "CREATE TABLE IF NOT EXISTS cancelled_bill_tenders (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "original_tender_id INTEGER NOT NULL, " +
                "bill_id INTEGER NOT NULL, " +
                "tender_code TEXT NOT NULL, " +
                "tender_caption TEXT NOT NULL, " +
                "amount REAL NOT NULL, " +
                "tender_created_at TEXT NOT NULL, " +
                "cancelled_at TEXT NOT NULL DEFAULT (datetime('now')), " +
                "user_id INTEGER NOT NULL, " +
                "user_name TEXT NOT NULL" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS bill_kitchen_messages (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bill_id INTEGER NOT NULL, " +
                "message_text TEXT NOT NULL DEFAULT '', " +
                "created_at TEXT NOT NULL DEFAULT (datetime('now'))" +
                ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_bill_kitchen_messages_bill_id ON bill_kitchen_messages(bill_id, id);");

        exec(sales, "CREATE TABLE IF NOT EXISTS sale_line_modifiers (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sale_line_id INTEGER NOT NULL, " +
                "modifier_id INTEGER NOT NULL, " +
                "modifier_code TEXT NOT NULL DEFAULT '', " +
                "modifier_name TEXT NOT NULL, " +
                "qty REAL NOT NULL DEFAULT 1, " +
                "price_delta REAL NOT NULL DEFAULT 0, " +
                "line_total REAL NOT NULL DEFAULT 0" +
                ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_sale_line_modifiers_line ON sale_line_modifiers(sale_line_id);");

        // Backoffice upload queue, filled by a trigger on every new sale.
        exec(sales, "CREATE TABLE IF NOT EXISTS backoffice_upload_queue (" +
                "sale_id INTEGER PRIMARY KEY, " +
                "queued_at TEXT NOT NULL DEFAULT (datetime('now'))" +
                ");");

        // Single-row table, as CHECK(id=1) allows only id 1. Its initialised flag makes the queue
        // backfill below happen once.
        exec(sales, "CREATE TABLE IF NOT EXISTS backoffice_upload_queue_meta (" +
                "id INTEGER PRIMARY KEY CHECK (id=1), " +
                "initialised INTEGER NOT NULL DEFAULT 0" +
                ");");

        // Created only when absent, so an edited body here reaches only new databases. The sale_id
        // primary key with OR IGNORE queues each sale at most once.
        exec(sales, "CREATE TRIGGER IF NOT EXISTS trg_sales_backoffice_upload_queue " +
                "AFTER INSERT ON sales BEGIN " +
                "INSERT OR IGNORE INTO backoffice_upload_queue (sale_id) VALUES (NEW.id); " +
                "END;");

        // One-time backfill of the existing sales.
        int initialised = firstInt(sales, "SELECT initialised FROM backoffice_upload_queue_meta WHERE id=1 LIMIT 1;", null, 0);
        // Queues every existing sale once. firstInt gives 0 when the meta row is missing. If the
        // process stops between the two statements, the backfill repeats, which OR IGNORE makes
        // harmless. Once the flag is 1, sales removed from the queue are never re-queued by this
        // method.
        if (initialised == 0) {
            exec(sales, "INSERT OR IGNORE INTO backoffice_upload_queue (sale_id) SELECT id FROM sales;");
            exec(sales, "INSERT OR REPLACE INTO backoffice_upload_queue_meta (id, initialised) VALUES (1, 1);");
        }

        exec(sales, "CREATE TABLE IF NOT EXISTS stock_in_batches (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "stock_in_datetime TEXT NOT NULL DEFAULT (datetime('now')), " +
                "user_id INTEGER NOT NULL DEFAULT 0, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "notes TEXT NOT NULL DEFAULT ''" +
                ");");
        exec(sales, "CREATE TABLE IF NOT EXISTS stock_in_lines (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "batch_id INTEGER NOT NULL, " +
                "item_kind TEXT NOT NULL, " +
                "item_id INTEGER NOT NULL, " +
                "item_code TEXT NOT NULL DEFAULT '', " +
                "item_name TEXT NOT NULL DEFAULT '', " +
                "qty_received REAL NOT NULL DEFAULT 0, " +
                "stock_before REAL NOT NULL DEFAULT 0, " +
                "stock_after REAL NOT NULL DEFAULT 0" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS waste_batches (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "waste_datetime TEXT NOT NULL DEFAULT (datetime('now')), " +
                "user_id INTEGER NOT NULL DEFAULT 0, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "notes TEXT NOT NULL DEFAULT ''" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS waste_lines (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "batch_id INTEGER NOT NULL, " +
                "item_kind TEXT NOT NULL, " +
                "item_id INTEGER NOT NULL, " +
                "item_code TEXT NOT NULL DEFAULT '', " +
                "item_name TEXT NOT NULL DEFAULT '', " +
                "qty_wasted REAL NOT NULL DEFAULT 0, " +
                "stock_before REAL NOT NULL DEFAULT 0, " +
                "stock_after REAL NOT NULL DEFAULT 0" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS stock_transfer_batches (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transfer_datetime TEXT NOT NULL DEFAULT (datetime('now')), " +
                "user_id INTEGER NOT NULL DEFAULT 0, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "transfer_location_id INTEGER NOT NULL DEFAULT 0, " +
                "transfer_location_name TEXT NOT NULL DEFAULT '', " +
                "notes TEXT NOT NULL DEFAULT ''" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS stock_transfer_lines (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "batch_id INTEGER NOT NULL, " +
                "item_kind TEXT NOT NULL, " +
                "item_id INTEGER NOT NULL, " +
                "item_code TEXT NOT NULL DEFAULT '', " +
                "item_name TEXT NOT NULL DEFAULT '', " +
                "qty_transferred REAL NOT NULL DEFAULT 0, " +
                "stock_before REAL NOT NULL DEFAULT 0, " +
                "stock_after REAL NOT NULL DEFAULT 0" +
                ");");

        exec(sales, "CREATE TABLE IF NOT EXISTS z_reads (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "read_at TEXT NOT NULL DEFAULT (datetime('now')), " +
                "user_id INTEGER NOT NULL DEFAULT 0, " +
                "user_name TEXT NOT NULL DEFAULT '', " +
                "last_z_read_at TEXT NOT NULL DEFAULT '', " +
                "period_start_at TEXT NOT NULL DEFAULT '', " +
                "period_end_at TEXT NOT NULL DEFAULT '', " +
                "from_sale_id INTEGER NOT NULL DEFAULT 0, " +
                "to_sale_id INTEGER NOT NULL DEFAULT 0, " +
                "transaction_count INTEGER NOT NULL DEFAULT 0, " +
                "cash_total REAL NOT NULL DEFAULT 0, " +
                "cash_refund_total REAL NOT NULL DEFAULT 0, " +
                "card_total REAL NOT NULL DEFAULT 0, " +
                "card_refund_total REAL NOT NULL DEFAULT 0, " +
                "online_total REAL NOT NULL DEFAULT 0, " +
                "online_refund_total REAL NOT NULL DEFAULT 0, " +
                "total_sales REAL NOT NULL DEFAULT 0" +
                ");");

        if (!columnExists(sales, "z_reads", "cash_refund_total")) exec(sales, "ALTER TABLE z_reads ADD COLUMN cash_refund_total REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "z_reads", "card_refund_total")) exec(sales, "ALTER TABLE z_reads ADD COLUMN card_refund_total REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "z_reads", "online_total")) exec(sales, "ALTER TABLE z_reads ADD COLUMN online_total REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "z_reads", "online_refund_total")) exec(sales, "ALTER TABLE z_reads ADD COLUMN online_refund_total REAL NOT NULL DEFAULT 0;");
        if (!columnExists(sales, "z_reads", "currency_code")) exec(sales, "ALTER TABLE z_reads ADD COLUMN currency_code TEXT NOT NULL DEFAULT 'GBP';");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_z_reads_read_at ON z_reads(read_at);");

        // Money here is whole pence in INTEGER columns, for example 1234 for 12.34, unlike the
        // REAL amounts in bills and sales.
        exec(sales, "CREATE TABLE IF NOT EXISTS cash_reconciliation_sessions ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "status TEXT NOT NULL DEFAULT 'OPEN', "
                + "opened_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "opened_by_user_id INTEGER NOT NULL DEFAULT 0, "
                + "opened_by_user_name TEXT NOT NULL DEFAULT '', "
                + "opening_float_pence INTEGER NOT NULL DEFAULT 0, "
                + "opening_count_json TEXT NOT NULL DEFAULT '{}', "
                + "opening_sale_id INTEGER NOT NULL DEFAULT 0, "
                + "closed_at TEXT NOT NULL DEFAULT '', "
                + "closed_by_user_id INTEGER NOT NULL DEFAULT 0, "
                + "closed_by_user_name TEXT NOT NULL DEFAULT '', "
                + "net_cash_sales_pence INTEGER NOT NULL DEFAULT 0, "
                + "cash_in_pence INTEGER NOT NULL DEFAULT 0, "
                + "cash_out_pence INTEGER NOT NULL DEFAULT 0, "
                + "expected_cash_pence INTEGER NOT NULL DEFAULT 0, "
                + "closing_count_pence INTEGER NOT NULL DEFAULT 0, "
                + "closing_count_json TEXT NOT NULL DEFAULT '{}', "
                + "variance_pence INTEGER NOT NULL DEFAULT 0, "
                + "retained_float_pence INTEGER NOT NULL DEFAULT 0, "
                + "retained_count_json TEXT NOT NULL DEFAULT '{}', "
                + "removed_cash_pence INTEGER NOT NULL DEFAULT 0, "
                + "z_read_id INTEGER NOT NULL DEFAULT 0, "
                + "sync_pending INTEGER NOT NULL DEFAULT 1, "
                + "updated_at TEXT NOT NULL DEFAULT (datetime('now'))"
                + ");");
        // Sessions opened before this column existed read 0 added float.
        if (!columnExists(sales, "cash_reconciliation_sessions", "added_float_pence")) {
            exec(sales, "ALTER TABLE cash_reconciliation_sessions ADD COLUMN added_float_pence INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(sales, "cash_reconciliation_sessions", "currency_code")) {
            exec(sales, "ALTER TABLE cash_reconciliation_sessions ADD COLUMN currency_code TEXT NOT NULL DEFAULT 'GBP';");
        }
        // At most one session can have status exactly 'OPEN'. Opening another fails with a
        // constraint error. A status in other case, such as 'open', is not covered.
        exec(sales, "CREATE UNIQUE INDEX IF NOT EXISTS idx_cash_reconciliation_open ON cash_reconciliation_sessions(status) WHERE status='OPEN';");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_cash_reconciliation_dates ON cash_reconciliation_sessions(opened_at, closed_at);");
        exec(sales, "CREATE TABLE IF NOT EXISTS cash_reconciliation_movements ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "session_id INTEGER NOT NULL, "
                + "movement_type TEXT NOT NULL, "
                + "movement_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "user_id INTEGER NOT NULL DEFAULT 0, "
                + "user_name TEXT NOT NULL DEFAULT '', "
                + "amount_pence INTEGER NOT NULL DEFAULT 0, "
                + "count_json TEXT NOT NULL DEFAULT '{}', "
                + "reason TEXT NOT NULL DEFAULT '', "
                + "sync_pending INTEGER NOT NULL DEFAULT 1"
                + ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_cash_reconciliation_movements_session ON cash_reconciliation_movements(session_id, id);");

        // Card terminal transactions, kept against the local bill and, once linked,
        // the completed sale.
        exec(sales, "CREATE TABLE IF NOT EXISTS card_payment_transactions ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "bill_id INTEGER NOT NULL DEFAULT 0, "
                + "bill_no INTEGER NOT NULL DEFAULT 0, "
                + "provider TEXT NOT NULL DEFAULT '', "
                + "amount REAL NOT NULL DEFAULT 0, "
                + "currency TEXT NOT NULL DEFAULT '', "
                + "foreign_transaction_id TEXT NOT NULL DEFAULT '', "
                + "checkout_id TEXT NOT NULL DEFAULT '', "
                + "client_transaction_id TEXT NOT NULL DEFAULT '', "
                + "status TEXT NOT NULL DEFAULT '', "
                + "message TEXT NOT NULL DEFAULT '', "
                + "transaction_code TEXT NOT NULL DEFAULT '', "
                + "created_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "updated_at TEXT NOT NULL DEFAULT (datetime('now'))"
                + ");");
        if (!columnExists(sales, "card_payment_transactions", "sale_id")) {
            exec(sales, "ALTER TABLE card_payment_transactions ADD COLUMN sale_id INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(sales, "card_payment_transactions", "sale_no")) {
            exec(sales, "ALTER TABLE card_payment_transactions ADD COLUMN sale_no INTEGER NOT NULL DEFAULT 0;");
        }
        if (!columnExists(sales, "card_payment_transactions", "sumup_transaction_id")) {
            exec(sales, "ALTER TABLE card_payment_transactions ADD COLUMN sumup_transaction_id TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(sales, "card_payment_transactions", "environment")) {
            exec(sales, "ALTER TABLE card_payment_transactions ADD COLUMN environment TEXT NOT NULL DEFAULT '';");
        }
        if (!columnExists(sales, "card_payment_transactions", "gratuity_amount")) {
            exec(sales, "ALTER TABLE card_payment_transactions ADD COLUMN gratuity_amount REAL NOT NULL DEFAULT 0;");
        }
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_transactions_bill ON card_payment_transactions(bill_id, created_at);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_transactions_sale ON card_payment_transactions(sale_id, sale_no);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_transactions_code ON card_payment_transactions(transaction_code);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_transactions_foreign ON card_payment_transactions(foreign_transaction_id);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_transactions_client ON card_payment_transactions(client_transaction_id);");

        // Link successful card payments that have no sale yet to the latest paid sale
        // of their bill, then fill in the sale number.
        exec(sales, "UPDATE card_payment_transactions SET sale_id="
                + "COALESCE((SELECT s.id FROM sales s WHERE s.order_no=card_payment_transactions.bill_no "
                + "AND s.status='PAID' ORDER BY s.id DESC LIMIT 1),0) "
                + "WHERE sale_id=0 AND LOWER(status) IN ('successful','success','paid');");
        // Runs after the link above and fills only rows that are linked but still unnumbered.
        // Status matching there ignores case, so 'SUCCESSFUL' and 'Paid' both count. Payments
        // whose bill has no PAID sale stay at 0 and are tried again on the next call.
        exec(sales, "UPDATE card_payment_transactions SET sale_no="
                + "COALESCE((SELECT s.sale_no FROM sales s WHERE s.id=card_payment_transactions.sale_id LIMIT 1),0) "
                + "WHERE sale_id<>0 AND sale_no=0;");
        exec(sales, "CREATE TABLE IF NOT EXISTS card_payment_refunds ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "card_payment_transaction_id INTEGER NOT NULL DEFAULT 0, "
                + "original_sale_id INTEGER NOT NULL DEFAULT 0, "
                + "original_sale_no INTEGER NOT NULL DEFAULT 0, "
                + "refund_bill_id INTEGER NOT NULL DEFAULT 0, "
                + "refund_bill_no INTEGER NOT NULL DEFAULT 0, "
                + "refund_sale_id INTEGER NOT NULL DEFAULT 0, "
                + "refund_sale_no INTEGER NOT NULL DEFAULT 0, "
                + "amount REAL NOT NULL DEFAULT 0, "
                + "currency TEXT NOT NULL DEFAULT '', "
                + "status TEXT NOT NULL DEFAULT '', "
                + "message TEXT NOT NULL DEFAULT '', "
                + "sumup_transaction_id TEXT NOT NULL DEFAULT '', "
                + "transaction_code TEXT NOT NULL DEFAULT '', "
                + "payment_reference TEXT NOT NULL DEFAULT '', "
                + "reason TEXT NOT NULL DEFAULT '', "
                + "user_id INTEGER NOT NULL DEFAULT 0, "
                + "user_name TEXT NOT NULL DEFAULT '', "
                + "created_at TEXT NOT NULL DEFAULT (datetime('now')), "
                + "updated_at TEXT NOT NULL DEFAULT (datetime('now'))"
                + ");");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_refunds_payment ON card_payment_refunds(card_payment_transaction_id, status);");
        exec(sales, "CREATE INDEX IF NOT EXISTS idx_card_payment_refunds_sale ON card_payment_refunds(refund_sale_id, refund_sale_no);");

        // Runs last, once every table, column and index above exists.
        repairSalesMissingLines();
    }

    private static final class SaleLineRepairCandidate {
        final int saleId;
        final int orderNo;
        final boolean refund;

        SaleLineRepairCandidate(int saleId, int orderNo, boolean refund) {
            this.saleId = saleId;
            this.orderNo = orderNo;
            this.refund = refund;
        }
    }

    /**
     * Rebuilds missing sale_lines for PAID or REFUND sales by copying the lines of the newest PAID
     * or REFUND bill whose bill_no equals the sale's order_no. Each sale commits or rolls back on
     * its own, so one bad sale does not undo the others.
     */
    private void repairSalesMissingLines() {
        // Candidates are collected and the cursor is closed before any transaction starts, so the
        // inserts below never run while the query is still being read.
        List<SaleLineRepairCandidate> candidates = new ArrayList<>();
        try (Cursor c = sales.rawQuery("SELECT s.id, COALESCE(s.order_no,0) AS order_no, s.status FROM sales s WHERE UPPER(s.status) IN ('PAID','REFUND') AND NOT EXISTS (SELECT 1 FROM sale_lines sl WHERE sl.sale_id=s.id) ORDER BY s.id;", null)) {
            while (c.moveToNext()) {
                int orderNo = c.getInt(col(c, "order_no"));
                // A missing order_no is coalesced to 0, and a sale with no positive order number
                // has no bill to copy from, so it is skipped.
                if (orderNo <= 0) continue;
                candidates.add(new SaleLineRepairCandidate(c.getInt(col(c, "id")), orderNo, "REFUND".equalsIgnoreCase(text(c, "status"))));
            }
        }
        // Integer.MAX_VALUE marks that no sale has been repaired yet.
        int firstRepairedSaleId = Integer.MAX_VALUE;
        for (SaleLineRepairCandidate candidate : candidates) {
            // If several bills share the number, the highest id wins. Bills without lines are
            // excluded so a match always has something to copy.
            int billId = firstInt(sales, "SELECT b.id FROM bills b WHERE b.bill_no=? AND UPPER(b.status) IN ('PAID','REFUND') AND EXISTS (SELECT 1 FROM bill_lines bl WHERE bl.bill_id=b.id) ORDER BY b.id DESC LIMIT 1;", args(candidate.orderNo), 0);
            if (billId <= 0) continue;
            int copied = 0;
            boolean ok = false;
            sales.beginTransaction();
            try {
                // A missing stock_multiplier defaults to 1, so the copied line still scales stock
                // by one unit.
                try (Cursor bl = sales.rawQuery("SELECT id, product_id, product_name, qty, unit_price, COALESCE(stock_multiplier,1) AS stock_multiplier, COALESCE(tax_rate,0) AS tax_rate, COALESCE(discount_amount,0) AS discount_amount, COALESCE(discount_caption,'') AS discount_caption, line_total, COALESCE(original_sale_line_id,0) AS original_sale_line_id, COALESCE(stock_disposition,'') AS stock_disposition FROM bill_lines WHERE bill_id=? ORDER BY id;", args(billId))) {
                    while (bl.moveToNext()) {
                        int billLineId = bl.getInt(col(bl, "id"));
                        double qty = bl.getDouble(col(bl, "qty"));
                        double discount = bl.getDouble(col(bl, "discount_amount"));
                        double total = bl.getDouble(col(bl, "line_total"));
                        // Refund lines are forced negative whatever sign the bill stored, so 2 and
                        // -2 both become -2. Unit price and tax rate keep their sign.
                        if (candidate.refund) {
                            qty = -Math.abs(qty);
                            discount = -Math.abs(discount);
                            total = -Math.abs(total);
                        }
                        exec(sales, "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,0,0);", candidate.saleId, candidate.orderNo, text(bl, "product_id"), text(bl, "product_name"), qty, bl.getDouble(col(bl, "unit_price")), bl.getDouble(col(bl, "stock_multiplier")), bl.getDouble(col(bl, "tax_rate")), discount, text(bl, "discount_caption"), total, bl.getInt(col(bl, "original_sale_line_id")), text(bl, "stock_disposition"));
                        // This must run right after the sale line insert, because the modifier
                        // inserts below would change last_insert_rowid.
                        int saleLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                        try (Cursor m = sales.rawQuery("SELECT modifier_id, modifier_code, modifier_name, qty, price_delta, line_total FROM bill_line_modifiers WHERE bill_line_id=? ORDER BY id;", args(billLineId))) {
                            while (m.moveToNext()) {
                                double mQty = m.getDouble(col(m, "qty"));
                                double mTotal = m.getDouble(col(m, "line_total"));
                                if (candidate.refund) {
                                    mQty = -Math.abs(mQty);
                                    mTotal = -Math.abs(mTotal);
                                }
                                exec(sales, "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);", saleLineId, m.getInt(col(m, "modifier_id")), text(m, "modifier_code"), text(m, "modifier_name"), mQty, m.getDouble(col(m, "price_delta")), mTotal);
                            }
                        }
                        copied++;
                    }
                }
                // If no line was copied, the transaction ends without being marked successful, so
                // nothing is committed and the sale is not queued.
                if (copied > 0) {
                    // OR IGNORE keeps a constraint conflict on an already queued sale from rolling
                    // back the copied lines.
                    exec(sales, "INSERT OR IGNORE INTO backoffice_upload_queue (sale_id) VALUES (?);", candidate.saleId);
                    sales.setTransactionSuccessful();
                    ok = true;
                }
            } catch (RuntimeException ignored) {
                // A sale whose lines cannot be copied is rolled back and left as it is.
            } finally {
                sales.endTransaction();
            }
            // Only sales that actually committed count toward rewinding the upload position.
            if (ok) firstRepairedSaleId = Math.min(firstRepairedSaleId, candidate.saleId);
        }
        if (firstRepairedSaleId != Integer.MAX_VALUE) {
            long lastUploaded = backOfficeLongSetting("backoffice_last_sale_id", 0L);
            // Moves the upload position back so repaired sales are sent again. With 120 uploaded
            // and 115 as the first repaired sale, it becomes 114. If the position is below the
            // first repaired id, those sales are still pending and it is left unchanged.
            if (lastUploaded >= firstRepairedSaleId) backOfficePutSetting("backoffice_last_sale_id", String.valueOf(firstRepairedSaleId - 1L));
        }
    }

    /**
     * Safe to run on every start. New databases get every column from CREATE TABLE, and older
     * tables gain missing columns one at a time.
     */
    private void ensureSchemaPrinters() {
        exec(printers, "CREATE TABLE IF NOT EXISTS receipt_printers (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_name TEXT NOT NULL DEFAULT 'Main Receipt Printer', port_name TEXT NOT NULL DEFAULT 'COM1', baud_rate INTEGER NOT NULL DEFAULT 9600, data_bits INTEGER NOT NULL DEFAULT 8, parity TEXT NOT NULL DEFAULT 'N', stop_bits INTEGER NOT NULL DEFAULT 1, printer_type TEXT NOT NULL DEFAULT 'USB', cash_drawer_enabled INTEGER NOT NULL DEFAULT 1, network_mac TEXT NOT NULL DEFAULT '', network_host TEXT NOT NULL DEFAULT '', network_port INTEGER NOT NULL DEFAULT 9100, usb_vendor_id INTEGER NOT NULL DEFAULT 0, usb_product_id INTEGER NOT NULL DEFAULT 0, usb_device_name TEXT NOT NULL DEFAULT '', header_logo_path TEXT NOT NULL DEFAULT '', footer_logo_path TEXT NOT NULL DEFAULT '', is_default INTEGER NOT NULL DEFAULT 1);");
        // SQLite rejects adding a column that already exists, and a NOT NULL column it adds must
        // have a non-null default. That is why each ALTER is guarded and every column has a
        // default.
        if (!columnExists(printers, "receipt_printers", "printer_type")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN printer_type TEXT NOT NULL DEFAULT 'USB';");
        if (!columnExists(printers, "receipt_printers", "cash_drawer_enabled")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN cash_drawer_enabled INTEGER NOT NULL DEFAULT 1;");
        if (!columnExists(printers, "receipt_printers", "network_host")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_host TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "network_mac")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_mac TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "network_port")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_port INTEGER NOT NULL DEFAULT 9100;");
        if (!columnExists(printers, "receipt_printers", "usb_vendor_id")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_vendor_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "receipt_printers", "usb_product_id")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_product_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "receipt_printers", "usb_device_name")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_device_name TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "header_logo_path")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN header_logo_path TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "footer_logo_path")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN footer_logo_path TEXT NOT NULL DEFAULT '';");
        exec(printers, "CREATE TABLE IF NOT EXISTS receipt_printer_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_id INTEGER NOT NULL, line_type TEXT NOT NULL, line_order INTEGER NOT NULL, line_text TEXT NOT NULL DEFAULT '');");
        exec(printers, "CREATE INDEX IF NOT EXISTS idx_rpl_printer_type_order ON receipt_printer_lines(printer_id, line_type, line_order);");
        exec(printers, "CREATE TABLE IF NOT EXISTS kitchen_printers (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_code TEXT NOT NULL UNIQUE, printer_name TEXT NOT NULL DEFAULT '', printer_type TEXT NOT NULL DEFAULT 'USB', location TEXT NOT NULL DEFAULT '', use_receipt_printer INTEGER NOT NULL DEFAULT 0, network_mac TEXT NOT NULL DEFAULT '', network_host TEXT NOT NULL DEFAULT '', network_port INTEGER NOT NULL DEFAULT 9100, usb_vendor_id INTEGER NOT NULL DEFAULT 0, usb_product_id INTEGER NOT NULL DEFAULT 0, usb_device_name TEXT NOT NULL DEFAULT '', sort_order INTEGER NOT NULL DEFAULT 0, is_active INTEGER NOT NULL DEFAULT 1);");
        if (!columnExists(printers, "kitchen_printers", "use_receipt_printer")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN use_receipt_printer INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "network_mac")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_mac TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "kitchen_printers", "network_host")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_host TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "kitchen_printers", "network_port")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_port INTEGER NOT NULL DEFAULT 9100;");
        if (!columnExists(printers, "kitchen_printers", "usb_vendor_id")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_vendor_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "usb_product_id")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_product_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "usb_device_name")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_device_name TEXT NOT NULL DEFAULT '';");
        exec(printers, "CREATE INDEX IF NOT EXISTS idx_kitchen_printers_sort ON kitchen_printers(sort_order, printer_code);");
        // Seeding runs last so the default printer row is written against the full column set.
        seedDefaultPrinter();
    }

    /*
     * Owns three separate databases: catalog, modifiers and attendance. Each ensureSchema method
     * touches only its own handle and is written to be rerun on every start.
     */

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

    private void seedDefaultUser() {
        // Seeds only into an empty users table, so existing users are never touched.
        if (firstInt(users, "SELECT COUNT(*) FROM users;", null, 0) != 0) return;
        exec(users,
                "INSERT INTO users (user_number, login_code, display_name, is_manager, is_active, user_type, allow_refunds, allow_x_read, allow_y_read, allow_no_sale) VALUES (?,?,?,?,?,?,?,?,?,?);",
                1, "1", "Admin", 1, 1, "ADMIN", 1, 1, 1, 1);
    }

    private void seedDefaultPrinter() {
        ensureDefaultReceiptPrinterId();
    }

    /**
     * Fills only missing line_order slots from 1 to count. Existing lines and their text are kept,
     * and a count of 0 or less inserts nothing.
     */
    private void seedPrinterLines(int printerId, String lineType, int count) {
        for (int i = 1; i <= count; i++) {
            int exists = firstInt(printers,
                    "SELECT id FROM receipt_printer_lines WHERE printer_id=? AND line_type=? AND line_order=? LIMIT 1;",
                    args(printerId, lineType, i), 0);
            if (exists != 0) continue;
            exec(printers,
                    "INSERT INTO receipt_printer_lines (printer_id, line_type, line_order, line_text) VALUES (?,?,?,?);",
                    printerId, lineType, i, "");
        }
    }

    /**
     * Returns 0 if no default printer exists even after the insert. In that case logo migration
     * and line seeding are skipped.
     */
    private int ensureDefaultReceiptPrinterId() {
        int id = firstInt(printers,
                "SELECT id FROM receipt_printers WHERE is_default = 1 LIMIT 1;",
                null, 0);
        if (id == 0) {
            exec(printers,
                    "INSERT INTO receipt_printers (printer_name, port_name, baud_rate, data_bits, parity, stop_bits, printer_type, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, is_default) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    "Main Receipt Printer", "COM1", 9600, 8, "N", 1, "USB", "", 9100, 0, 0, "", 1);
            // The id is re-read from the database rather than taken from the insert.
            id = firstInt(printers, "SELECT id FROM receipt_printers WHERE is_default = 1 LIMIT 1;", null, 0);
        }
        // Runs on every call. Both steps only change what is missing or matches, so repeating them
        // is harmless.
        if (id != 0) {
            migrateBeyondReceiptLogo(id);
            seedPrinterLines(id, "HEADER", 10);
            seedPrinterLines(id, "FOOTER", 10);
        }
        return id;
    }

    /** Points a header logo path ending in "beyond logo.png" at the bundled receipt asset. */
    private void migrateBeyondReceiptLogo(int printerId) {
        String current = firstString(printers,
                "SELECT header_logo_path FROM receipt_printers WHERE id=? LIMIT 1;",
                args(printerId), "");
        // Locale.UK keeps lowercasing independent of the device locale. For example
        // "C:\Pics\Beyond Logo.png " becomes "c:/pics/beyond logo.png", which matches. "xbeyond
        // logo.png" does not match.
        String normalized = current == null ? "" : current.trim().replace('\\', '/').toLowerCase(Locale.UK);
        if (!normalized.equals("beyond logo.png")
                && !normalized.endsWith("/beyond logo.png")) return;
        exec(printers,
                "UPDATE receipt_printers SET header_logo_path=? WHERE id=?;",
                "asset://receipt/beyond_logo.png", printerId);
    }

    private int findProductIdByPlu(String pluCode) {
        return firstInt(catalog, "SELECT id FROM products WHERE plu_code=? LIMIT 1;",
                args(pluCode), 0);
    }

    private void addSeedButton(String pageCode, int rowIndex, int colIndex, int rowSpan, int colSpan,
                               String buttonKind, String caption, int productId, String targetPage,
                               String functionCode, String buttonColor, String textColor, String zoneCode, int sortOrder) {
        // A productId of 0 or less is stored as NULL, marking a button with no product.
        Integer productValue = productId <= 0 ? null : productId;
        // zoneCode is the last Java parameter but the second column, so argument order differs
        // from the parameter list.
        exec(catalog,
                "INSERT INTO menu_buttons (page_code, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, product_id, target_page, function_code, button_color, text_color, sort_order, is_visible) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                pageCode, zoneCode, rowIndex, colIndex, rowSpan, colSpan, buttonKind, caption,
                productValue, targetPage, functionCode, buttonColor, textColor, sortOrder, 1);
    }

    /**
     * The table name is concatenated into the SQL because identifiers cannot be bound as
     * parameters, so callers pass only fixed table names.
     */
    private static boolean hasRows(SQLiteDatabase database, String table) {
        return firstInt(database, "SELECT EXISTS(SELECT 1 FROM " + table + " LIMIT 1);",
                null, 0) != 0;
    }

    /**
     * Returns true if anything differs from what the default seeders create. An empty users table
     * also returns true, because the count must be exactly 1.
     */
    private boolean pendingFreshInstallContainsCustomerData() {
        boolean containsData = hasRows(catalog, "product_departments")
                || hasRows(catalog, "sales_departments") || hasRows(catalog, "products")
                || hasRows(catalog, "menu_pages") || hasRows(catalog, "menu_buttons")
                || hasRows(modifiers, "modifiers") || hasRows(modifiers, "option_menus")
                || hasRows(modifiers, "modifier_pages") || hasRows(modifiers, "modifier_buttons")
                || hasRows(sales, "sales") || hasRows(sales, "bills")
                || hasRows(sales, "bill_audit") || hasRows(sales, "age_checks")
                || hasRows(sales, "booking_arrivals") || hasRows(sales, "cancelled_bill_tenders")
                || hasRows(sales, "restaurant_tables") || hasRows(sales, "online_order_receipts")
                || hasRows(sales, "stock_in_batches") || hasRows(sales, "waste_batches")
                || hasRows(sales, "stock_transfer_batches") || hasRows(sales, "z_reads")
                || hasRows(sales, "cash_reconciliation_sessions")
                || hasRows(sales, "cash_reconciliation_movements")
                || hasRows(sales, "card_payment_transactions")
                || hasRows(sales, "card_payment_refunds")
                || hasRows(attendance, "attendance_entries")
                || hasRows(attendance, "lan_attendance_events");
        if (containsData) return true;
        // Anything other than the single default Admin user and default receipt printer counts as customer data.
        if (firstInt(users, "SELECT COUNT(*) FROM users;", null, 0) != 1) return true;
        // These values must match seedDefaultUser. Changing one without the other makes every
        // install count as customer data.
        if (firstInt(users,
                "SELECT COUNT(*) FROM users WHERE user_number=1 AND display_name='Admin' AND login_code='1' AND UPPER(user_type)='ADMIN';",
                null, 0) != 1) return true;
        if (firstInt(printers, "SELECT COUNT(*) FROM receipt_printers;", null, 0) != 1) return true;
        // These values must match the insert in ensureDefaultReceiptPrinterId.
        if (firstInt(printers,
                "SELECT COUNT(*) FROM receipt_printers WHERE printer_name='Main Receipt Printer' AND port_name='COM1' AND is_default=1;",
                null, 0) != 1) return true;
        if (hasRows(printers, "kitchen_printers")) return true;
        // seedPrinterLines inserts empty line_text, so seeded blank lines do not count.
        // Whitespace-only or NULL text also counts as blank.
        if (firstInt(printers,
                "SELECT COUNT(*) FROM receipt_printer_lines WHERE TRIM(COALESCE(line_text,''))<>'';",
                null, 0) != 0) return true;
        // A device_info row whose id and name are both blank does not count.
        return firstInt(core,
                "SELECT COUNT(*) FROM device_info WHERE TRIM(COALESCE(device_id,''))<>'' OR TRIM(COALESCE(device_name,''))<>'';",
                null, 0) != 0;
    }

    private void seedPendingFreshInstallTemplate() {
        // A template marker means the blank menu was already seeded, so this returns before
        // opening a transaction or scanning every table.
        if ("ANDROID_BLANK_16X10_V1".equals(firstString(catalog,
                "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;", args("fresh_install_template"), ""))) {
            return;
        }
        if (pendingFreshInstallContainsCustomerData()) return;

        catalog.beginTransaction();
        try {
            if ("ANDROID_BLANK_16X10_V1".equals(firstString(catalog,
                    "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;",
                    args("fresh_install_template"), ""))) {
                // Marking the transaction successful on an early return lets endTransaction commit
                // an empty transaction instead of rolling back and logging a failed one.
                catalog.setTransactionSuccessful();
                return;
            }
            // Re-check inside the transaction before seeding.
            if (pendingFreshInstallContainsCustomerData()) {
                catalog.setTransactionSuccessful();
                return;
            }
            // This seeding must stay the same as the seeding in seedDefaultCatalog, since either
            // path can build the first menu.
            exec(catalog, "INSERT INTO menu_pages (page_code, title, sort_order, is_default) VALUES (?,?,1,1);",
                    "MAIN", "Main");
            for (FreshMenuTemplate.Button button : FreshMenuTemplate.buttons()) {
                addSeedButton("MAIN", button.row, button.column, button.rowSpan, button.columnSpan,
                        "FUNCTION", button.caption, 0, "", button.functionCode, button.buttonColor,
                        "#FFFFFF", button.zoneCode, button.sortOrder);
            }
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                    "screen_layout_version", "8");
            markCanonicalMenuMigrationsApplied();
            markCanonicalMenuLayoutInitialized();
            // The marker is written last and inside the same transaction, so a failure part-way
            // rolls back the seeded rows, the marker stays absent and the next start tries again.
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                    "fresh_install_template", "ANDROID_BLANK_16X10_V1");
            catalog.setTransactionSuccessful();
        } finally {
            catalog.endTransaction();
        }
    }

    private void seedDefaultCatalog() {
        boolean canonicalLayoutInitialized = "1".equals(firstString(catalog,
                "SELECT v FROM catalog_meta WHERE k=? LIMIT 1;",
                args("canonical_menu_layout_initialized"), ""));
        int landscapeMenuButtons = firstInt(catalog,
                "SELECT COUNT(*) FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE';",
                null, 0);
        int anyMenuButtons = firstInt(catalog, "SELECT COUNT(*) FROM menu_buttons;",
                null, 0);
        int menuPages = firstInt(catalog, "SELECT COUNT(*) FROM menu_pages;",
                null, 0);
        boolean restoredOrCorruptCanonicalLayout =
                CanonicalMenuLayoutPolicy.shouldSeed(canonicalLayoutInitialized,
                        landscapeMenuButtons, menuPages, anyMenuButtons);
        boolean seedCanonicalLayout = FreshInstallPolicy.shouldCreateInitialMenu(
                brandNewInstallation, restoredOrCorruptCanonicalLayout);
        // Rename the old VIEW_PLU function button to PRICE QUERY.
        exec(catalog,
                "UPDATE menu_buttons SET caption='PRICE QUERY', function_code='PRICE_QUERY' WHERE UPPER(layout_orientation)='LANDSCAPE' AND button_kind='FUNCTION' AND function_code='VIEW_PLU';");
        if (!seedCanonicalLayout) {
            // The migration order matters. Each step assumes the grid shape left by the one
            // before: 18 columns, then 11 rows, then 17x10, then 16x10, then the register changes.
            if (landscapeMenuButtons > 0) {
                migrateCatalogGridTo18Columns();
                migrateCatalogRowsTo11();
                migrateCatalogGridTo17x10();
                migrateCatalogGridTo16x10();
                migrateCatalogRegisterOverlay();
                migrateCatalogRegisterToggleLeft();
                migrateCatalogRegister4x8();
                migrateCatalogRegisterBottomRowToggleLeft();
                migrateCatalogFixedAreasInert();
                migrateKitchenTextButtons();
                migratePermanentSaleControlStrip();
            }
            // Existing layouts are marked initialized, but not marked as having had the canonical
            // migrations applied.
            exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                    "screen_layout_version", "8");
            markCanonicalMenuLayoutInitialized();
            return;
        }
        exec(catalog, "INSERT INTO menu_pages (page_code, title, sort_order, is_default) VALUES (?,?,1,1);",
                "MAIN", "Main");
        for (FreshMenuTemplate.Button button : FreshMenuTemplate.buttons()) {
            addSeedButton("MAIN", button.row, button.column, button.rowSpan, button.columnSpan,
                    "FUNCTION", button.caption, 0, "", button.functionCode, button.buttonColor,
                    "#FFFFFF", button.zoneCode, button.sortOrder);
        }
        exec(catalog, "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                "screen_layout_version", "8");
        markCanonicalMenuMigrationsApplied();
        markCanonicalMenuLayoutInitialized();
    }

    private void migrateCatalogGridTo18Columns() {
        runCatalogMigration("android_grid_18cols_v1", () -> {
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT' AND col_idx > 12;");
            // Clamps spans to the 12-column left zone. For example, col 11 with span 3 becomes
            // span 2 (12 - 11 + 1).
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_idx + col_span - 1 > 12 " +
                            "THEN 12 - col_idx + 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT';");
            // Deleting column 1 must come before the shift. Otherwise buttons moved from column 2
            // to column 1 would be deleted too.
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND col_idx = 1;");
            exec(catalog,
                    "UPDATE menu_buttons SET col_idx=col_idx - 1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND col_idx > 1;");
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_idx + col_span - 1 > 6 " +
                            "THEN 6 - col_idx + 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT';");
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND (" +
                            "col_span < 1 OR row_span < 1 OR " +
                            "(UPPER(zone_code)='LEFT' AND col_idx > 12) OR " +
                            "(UPPER(zone_code)='RIGHT' AND col_idx > 6));");
        });
    }

    private void migrateCatalogRowsTo11() {
        runCatalogMigration("android_grid_18x11_v1", () -> {
            // Removes row 7. A button above it that reaches into row 7 is cut to end at row 6. For
            // example, row 5 with span 3 becomes span 2 (7 - 5).
            exec(catalog,
                    "UPDATE menu_buttons SET row_span=CASE WHEN row_idx < 7 AND row_idx + row_span - 1 >= 7 " +
                            "THEN 7 - row_idx ELSE row_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE';");
            exec(catalog,
                    "UPDATE menu_buttons SET row_idx=row_idx - 1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND row_idx > 7;");
            // Clamps to 11 rows. For example, row 10 with span 3 becomes span 2.
            exec(catalog,
                    "UPDATE menu_buttons SET row_span=CASE WHEN row_idx + row_span - 1 > 11 THEN 11 - row_idx + 1 ELSE row_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE';");
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND " +
                            "(row_span < 1 OR row_idx < 1 OR row_idx > 11);");
        });
    }

    private void migrateCatalogGridTo17x10() {
        runCatalogMigration("android_grid_17x10_v1", () -> {
            // CANCEL and ERROR_CORR are pinned to row 5 before the rows collapse, so later steps
            // see them at their final place.
            exec(catalog,
                    "UPDATE menu_buttons SET row_idx=5, col_idx=1, row_span=1, col_span=1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='CANCEL';");
            exec(catalog,
                    "UPDATE menu_buttons SET row_idx=5, col_idx=2, row_span=1, col_span=1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='ERROR_CORR';");
            // Row 6 buttons are moved to row 7 first. Row 6 is then dropped, and the shift below
            // brings them back to row 6, so they survive.
            exec(catalog,
                    "UPDATE menu_buttons SET row_idx=7 WHERE UPPER(layout_orientation)='LANDSCAPE' AND row_idx=6;");
            exec(catalog,
                    "UPDATE menu_buttons SET row_span=CASE WHEN row_idx < 6 AND row_idx + row_span - 1 >= 6 " +
                            "THEN 6 - row_idx ELSE row_span END WHERE UPPER(layout_orientation)='LANDSCAPE';");
            // After this step, row 8 becomes 7 and row 10 becomes 9.
            exec(catalog,
                    "UPDATE menu_buttons SET row_idx=row_idx - 1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND row_idx > 6;");
            // Clamps to 10 rows. For example, row 9 with span 3 becomes span 2.
            exec(catalog,
                    "UPDATE menu_buttons SET row_span=CASE WHEN row_idx + row_span - 1 > 10 THEN 10 - row_idx + 1 ELSE row_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE';");
            // Removes left column 1. A wider button at column 1 gives up one span, for example
            // span 3 becomes 2. A single-width button stays at column 1.
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_span > 1 THEN col_span - 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT' AND col_idx=1;");
            // Shifts the rest of the left zone by one, for example column 4 becomes column 3.
            exec(catalog,
                    "UPDATE menu_buttons SET col_idx=col_idx - 1 WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT' AND col_idx > 1;");
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_idx + col_span - 1 > 11 THEN 11 - col_idx + 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT';");
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_idx + col_span - 1 > 6 " +
                            "THEN 6 - col_idx + 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT';");
            // The reflow runs before the final delete, so placed category buttons are checked
            // against the 11-column, 10-row bounds.
            reflowLeftMenuButtonsFor17Columns();
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND (row_span < 1 OR col_span < 1 OR " +
                            "row_idx < 1 OR row_idx > 10 OR " +
                            "(UPPER(zone_code)='LEFT' AND col_idx > 11) OR " +
                            "(UPPER(zone_code)='RIGHT' AND col_idx > 6));");
        });
    }

    /** Places the known category menu buttons in the first two rows as double-width cells. */
    private void reflowLeftMenuButtonsFor17Columns() {
        // Only landscape left-zone MENU buttons whose target_page matches are moved. Row 1 fills
        // columns 1 to 10 and row 2 fills columns 1 to 8.
        String left = "UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT' AND UPPER(button_kind)='MENU'";
        exec(catalog, "UPDATE menu_buttons SET row_idx=1, col_idx=1, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='COFTEA';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=1, col_idx=3, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='HOTCHOCO';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=1, col_idx=5, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='HOTMATCHA';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=1, col_idx=7, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='ICED';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=1, col_idx=9, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='NONICED';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=2, col_idx=1, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='PROTEIN';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=2, col_idx=3, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='WHOLESALE';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=2, col_idx=5, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='TOASTCHIA';");
        exec(catalog, "UPDATE menu_buttons SET row_idx=2, col_idx=7, row_span=1, col_span=2 WHERE " + left + " AND UPPER(target_page)='YOGURTS';");
    }

    /** Clamps left-zone landscape buttons to 10 columns. */
    private void migrateCatalogGridTo16x10() {
        runCatalogMigration("android_grid_16x10_v1", () -> {
            // Buttons past column 10 are moved to column 10 with span 1 rather than deleted.
            exec(catalog,
                    "UPDATE menu_buttons SET col_idx=10, col_span=1 " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT' AND col_idx > 10;");
            // For example, col 9 with span 3 becomes span 2 (10 - 9 + 1).
            exec(catalog,
                    "UPDATE menu_buttons SET col_span=CASE WHEN col_idx + col_span - 1 > 10 " +
                            "THEN 10 - col_idx + 1 ELSE col_span END " +
                            "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='LEFT';");
            exec(catalog,
                    "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND " +
                            "(col_span < 1 OR (UPPER(zone_code)='LEFT' AND col_idx > 10));");
        });
    }

    private void migrateCatalogRegisterOverlay() {
        runCatalogMigration("android_register_overlay_v1", () -> {
            // SUBTOTAL is pinned to row 9, column 3 of the right zone, and its caption is reset.
            exec(catalog, "UPDATE menu_buttons SET caption='SUBTOTAL', row_idx=9, col_idx=3, row_span=1, col_span=1 " +
                    "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='SUBTOTAL';");
            exec(catalog, "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='KEY_BACKSPACE';");
        });
    }

    /*
     * This holds separate SQLite handles for core settings and counters, the menu catalog, sales,
     * users and modifiers. Each query goes to the handle that owns its table.
     */

    private void migrateCatalogRegisterToggleLeft() {
        runCatalogMigration("android_register_toggle_left_v1", () -> {
            // Row 10 becomes cash in columns 2-3, card in 4-5 and no sale in 6. These migrations
            // all move the same NO_SALE button, so whichever is applied last decides its cell.
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=2, row_span=1, col_span=2 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='TENDER_CASH';");
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=4, row_span=1, col_span=2 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='CARD';");
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=6, row_span=1, col_span=1 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='NO_SALE';");
        });
    }

    private void migrateCatalogRegister4x8() {
        runCatalogMigration("android_register_4x8_v1", () -> {
            // This puts no sale in row 10, column 1.
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=1, row_span=1, col_span=1 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='NO_SALE';");
        });
    }

    private void migrateCatalogRegisterBottomRowToggleLeft() {
        runCatalogMigration("android_register_bottom_toggle_left_v1", () -> {
            // Row 10 becomes no sale in column 2, cash in 3-4 and card in 5-6.
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=2, row_span=1, col_span=1 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='NO_SALE';");
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=3, row_span=1, col_span=2 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='TENDER_CASH';");
            exec(catalog, "UPDATE menu_buttons SET row_idx=10, col_idx=5, row_span=1, col_span=2 "
                    + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND UPPER(function_code)='CARD';");
        });
    }

    /**
     * Hides the visible landscape right-zone buttons that lie in the fixed areas.
     */
    private void migrateCatalogFixedAreasInert() {
        runCatalogMigration("android_grid_fixed_areas_inert_v1", this::makeCanonicalFixedAreasDormantInPlace);
    }

    private void makeCanonicalFixedAreasDormantInPlace() {
        // Hides buttons that overlap row 1, or rows 2-9 within columns 3-6.
        exec(catalog,
                "UPDATE menu_buttons SET is_visible=0 "
                        + "WHERE UPPER(layout_orientation)='LANDSCAPE' AND UPPER(zone_code)='RIGHT' AND is_visible<>0 "
                        + "AND ("
                        + "(row_idx<=1 AND row_idx+row_span-1>=1) "
                        + "OR (row_idx<=9 AND row_idx+row_span-1>=2 AND col_idx<=6 AND col_idx+col_span-1>=3)"
                        + ");");
    }

    private void migrateKitchenTextButtons() {
        runCatalogMigration("android_kitchen_text_button_v1", () -> {
            List<String> pages = new ArrayList<>();
            try (Cursor cursor = catalog.rawQuery("SELECT page_code FROM menu_pages ORDER BY sort_order, page_code;", null)) {
                while (cursor.moveToNext()) pages.add(text(cursor, "page_code"));
            }
            addKitchenTextButtons(pages, "LANDSCAPE", 10, 10);
        });
    }

    private void addKitchenTextButtons(List<String> pages, String orientation, int gridCols, int gridRows) {
        // Computed once over all pages, so every page gets the kitchen button in the same cell
        // when one is free everywhere. It is not recomputed after inserts, because each insert
        // occupies that cell only on its own page.
        int[] commonFreeCell = findFreeMenuCell(orientation, null, gridCols, gridRows);
        for (String page : pages) {
            // orientation is compared with UPPER(layout_orientation), so callers must pass it in
            // upper case. A page that already has a visible kitchen button is left alone.
            int exists = firstInt(catalog, "SELECT COUNT(*) FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=? "
                            + "AND UPPER(function_code)='KITCHEN_MESSAGE' AND is_visible=1;",
                    args(page, orientation), 0);
            if (exists != 0) continue;
            // Without a cell free on all pages, each page falls back to its own lowest-right free
            // cell. A page with no free cell is skipped.
            int[] free = commonFreeCell != null ? commonFreeCell : findFreeMenuCell(orientation, page, gridCols, gridRows);
            if (free == null) continue;
            // This is one past the page's highest sort_order. On a page with no buttons it is 1.
            int sort = firstInt(catalog, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=?;",
                    args(page, orientation), 1);
            exec(catalog, "INSERT INTO menu_buttons "
                            + "(page_code, layout_orientation, zone_code, row_idx, col_idx, row_span, col_span, button_kind, "
                            + "caption, product_id, target_page, function_code, button_color, text_color, sort_order, is_visible) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);",
                    page, orientation, "LEFT", free[1], free[0], 1, 1, "FUNCTION", "TEXT", null, "",
                    "KITCHEN_MESSAGE", "#484848", "#FFFFFF", sort);
        }
    }

    /**
     * Installs the permanent sale command column on every landscape page.
     * The last button, TEXT, is the kitchen-message function.
     */
    private void migratePermanentSaleControlStrip() {
        runCatalogMigration("android_sale_control_strip_v2", () -> {
            List<String> pages = new ArrayList<>();
            try (Cursor cursor = catalog.rawQuery(
                    "SELECT page_code FROM menu_pages ORDER BY sort_order, page_code;", null)) {
                while (cursor.moveToNext()) pages.add(text(cursor, "page_code"));
            }
            for (String page : pages) {
                installSaleControlStrip(page, "LANDSCAPE", 10);
            }
        });
    }

    private void installSaleControlStrip(String pageCode, String orientation, int bottomRow) {
        // With bottomRow=10 the strip fills rows 4-10 of column 10, with TEXT in row 10. Each call
        // clears its own cell first, so any earlier button there is trimmed or hidden.
        ensureSaleControlButton(pageCode, orientation, bottomRow - 6, "CLOCK\nIN/OUT", "CLOCK_IN_OUT");
        ensureSaleControlButton(pageCode, orientation, bottomRow - 5, "10%", "DISCOUNT:10");
        ensureSaleControlButton(pageCode, orientation, bottomRow - 4, "20%", "DISCOUNT:20");
        ensureSaleControlButton(pageCode, orientation, bottomRow - 3, "25%", "DISCOUNT:25");
        ensureSaleControlButton(pageCode, orientation, bottomRow - 2, "50%", "DISCOUNT:50");
        ensureSaleControlButton(pageCode, orientation, bottomRow - 1, "SUBTOTAL", "SUBTOTAL");
        // A KITCHEN_MESSAGE button already placed elsewhere on the page is moved into this cell
        // instead of being duplicated.
        ensureSaleControlButton(pageCode, orientation, bottomRow, "TEXT", "KITCHEN_MESSAGE");
    }

    private void ensureSaleControlButton(String pageCode, String orientation, int row,
                                         String caption, String functionCode) {
        // A visible match is preferred, then the lowest id. 0 means no button has this function
        // yet. The code is uppercased with Locale.UK so it compares against UPPER(function_code)
        // the same on every device locale.
        int existingId = firstInt(catalog,
                "SELECT id FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=? "
                        + "AND UPPER(function_code)=? ORDER BY is_visible DESC, id LIMIT 1;",
                args(pageCode, orientation, functionCode.toUpperCase(Locale.UK)), 0);
        // The cell is cleared before both the update path and the insert path. existingId is
        // passed so the button being reused is never shortened or hidden by the clearing itself.
        makeSaleControlCellAvailable(pageCode, orientation, row, existingId);
        if (existingId != 0) {
            exec(catalog, "UPDATE menu_buttons SET zone_code='LEFT', row_idx=?, col_idx=10, row_span=1, col_span=1, "
                            + "button_kind='FUNCTION', caption=?, function_code=?, "
                            + "button_color=?, text_color=?, is_visible=1 WHERE id=?;",
                    row, caption, functionCode,
                    "#484848", "#FFFFFF", existingId);
            return;
        }
        int sort = firstInt(catalog,
                "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=?;",
                args(pageCode, orientation), 1);
        exec(catalog, "INSERT INTO menu_buttons (page_code, layout_orientation, zone_code, row_idx, col_idx, "
                        + "row_span, col_span, button_kind, caption, product_id, target_page, function_code, "
                        + "button_color, text_color, sort_order, is_visible) "
                        + "VALUES (?,?,?,?,?,1,1,'FUNCTION',?,NULL,'',?,?,?,?,1);",
                pageCode, orientation, "LEFT", row, 10,
                caption, functionCode, "#484848", "#FFFFFF", sort);
    }

    /**
     * Frees column 10 of the given row: buttons reaching into it from the left are
     * shortened to end before it, buttons starting in it are hidden.
     */
    private void makeSaleControlCellAvailable(String pageCode, String orientation, int row, int selectedId) {
        // This shortens buttons that start left of column 10 and reach into it, so they end at
        // column 9. For example, col_idx=8 and col_span=3 covers 8-10 and becomes span 2. The new
        // span applies to every row the button covers, not only this one. The id<>? test keeps the
        // button being placed from being trimmed or hidden.
        exec(catalog, "UPDATE menu_buttons SET col_span=10-col_idx "
                        + "WHERE page_code=? AND UPPER(layout_orientation)=? AND UPPER(zone_code)='LEFT' "
                        + "AND is_visible<>0 AND id<>? AND row_idx<=? AND row_idx+row_span-1>=? "
                        + "AND col_idx<10 AND col_idx+col_span-1>=10;",
                pageCode, orientation, selectedId, row, row);
        // Buttons that start in column 10 and overlap the row are hidden rather than deleted. Only
        // visible LEFT-zone buttons of this page and orientation are touched.
        exec(catalog, "UPDATE menu_buttons SET is_visible=0 "
                        + "WHERE page_code=? AND UPPER(layout_orientation)=? AND UPPER(zone_code)='LEFT' "
                        + "AND is_visible<>0 AND id<>? AND row_idx<=? AND row_idx+row_span-1>=? "
                        + "AND col_idx>=10 AND col_idx<=10;",
                pageCode, orientation, selectedId, row, row);
    }

    /**
     * When pageCode is null, buttons from every page are merged, so a free cell is free on all
     * pages. Only visible LEFT-zone buttons count. Spans below 1 count as 1. Parts outside
     * 1..gridRows and 1..gridCols are ignored.
     */
    private int[] findFreeMenuCell(String orientation, String pageCode, int gridCols, int gridRows) {
        // Indices are 1-based to match row_idx and col_idx; row 0 and column 0 stay unused.
        boolean[][] occupied = new boolean[gridRows + 1][gridCols + 1];
        String sql = "SELECT row_idx, col_idx, row_span, col_span FROM menu_buttons "
                + "WHERE UPPER(layout_orientation)=? AND UPPER(zone_code)='LEFT' AND is_visible=1"
                + (pageCode == null ? ";" : " AND page_code=?;");
        String[] bindArgs = pageCode == null ? args(orientation) : args(orientation, pageCode);
        try (Cursor cursor = catalog.rawQuery(sql, bindArgs)) {
            while (cursor.moveToNext()) {
                int row = cursor.getInt(col(cursor, "row_idx"));
                int column = cursor.getInt(col(cursor, "col_idx"));
                int rowSpan = Math.max(1, cursor.getInt(col(cursor, "row_span")));
                int colSpan = Math.max(1, cursor.getInt(col(cursor, "col_span")));
                for (int r = Math.max(1, row); r <= Math.min(gridRows, row + rowSpan - 1); r++) {
                    for (int c = Math.max(1, column); c <= Math.min(gridCols, column + colSpan - 1); c++) {
                        occupied[r][c] = true;
                    }
                }
            }
        }
        // Scan from the lower-right corner; the result is {column, row}.
        for (int row = gridRows; row >= 1; row--) {
            for (int column = gridCols; column >= 1; column--) {
                if (!occupied[row][column]) return new int[]{column, row};
            }
        }
        return null;
    }

    private void seedDefaultModifiers() {
        // Only the layout version marker is seeded here.
        exec(modifiers, "INSERT OR IGNORE INTO modifier_meta (k, v) VALUES (?,?);",
                "screen_layout_version", "1");
    }

    /**
     * INSERT OR IGNORE creates the counter at 0 only if it is missing, so existing values survive.
     */
    private int nextCounter(String name) {
        exec(core, "INSERT OR IGNORE INTO counters (name, value) VALUES (?, 0);", name);
        int value = firstInt(core, "SELECT value FROM counters WHERE name=? LIMIT 1;", args(name), 0);
        // sale_no and bill_no never fall behind numbers already stored. A counter at 5 with
        // MAX(bill_no)=12 returns 13.
        if ("sale_no".equals(name)) value = Math.max(value, firstInt(sales, "SELECT COALESCE(MAX(sale_no),0) FROM sales;", null, 0));
        if ("bill_no".equals(name)) value = Math.max(value, firstInt(sales, "SELECT COALESCE(MAX(bill_no),0) FROM bills;", null, 0));
        value += 1;
        exec(core, "UPDATE counters SET value=? WHERE name=?;", value, name);
        return value;
    }

    private String currentBusinessDate() {
        // The date is the device's local calendar date, so the daily sequence rolls over at local
        // midnight. Locale.UK keeps the digits ASCII, so the string compares equal to the stored
        // bill_sequence_date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
    }

    /**
     * The daily counter restarts when the stored sequence date differs from today. With no stored
     * date, it starts after today's highest display_bill_no, so bills 1-7 already issued today
     * give 8 next. On an ordinary day change it starts at 0, so the first bill is 1.
     */
    private synchronized int nextDisplayBillNumber() {
        String today = currentBusinessDate();
        String active = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;",
                args("bill_sequence_date"), "");
        if (!today.equals(active)) {
            int startFrom = active.isEmpty() ? firstInt(sales,
                    "SELECT COALESCE(MAX(display_bill_no),0) FROM bills WHERE business_date=?;",
                    args(today), 0) : 0;
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES (?,?);",
                    "daily_bill_no", startFrom);
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?,?);",
                    "bill_sequence_date", today);
        }
        // daily_bill_no gets no MAX check against the sales tables; only the counter row decides
        // the number.
        return nextCounter("daily_bill_no");
    }

    /** Restarts the daily bill sequence for today; the next bill number is then 1. */
    public synchronized void resetBillNumberAfterZRead() {
        exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES (?,0);", "daily_bill_no");
        // Storing today's date keeps nextDisplayBillNumber from re-initialising the counter again
        // the same day.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?,?);",
                "bill_sequence_date", currentBusinessDate());
    }

    private Models.PosUser readUser(Cursor c) {
        Models.PosUser user = new Models.PosUser();
        user.id = c.getInt(col(c, "id"));
        user.userNumber = c.getInt(col(c, "user_number"));
        user.loginCode = text(c, "login_code");
        user.displayName = text(c, "display_name");
        user.userType = upper(text(c, "user_type"));
        // Either the user type or the stored is_manager flag is enough to grant manager access.
        user.isManager = Models.userTypeHasManagerAccess(user.userType) || bool(c, "is_manager");
        user.isActive = bool(c, "is_active");
        user.allowRefunds = bool(c, "allow_refunds");
        user.allowXRead = bool(c, "allow_x_read");
        user.allowYRead = bool(c, "allow_y_read");
        user.allowNoSale = bool(c, "allow_no_sale");
        user.compulsoryClockIn = bool(c, "compulsory_clock_in");
        return user;
    }

    public Models.PosUser findUserByLoginCode(String loginCode) {
        String code = trim(loginCode);
        // A null or blank code returns null without querying.
        if (code.isEmpty()) return null;
        // A blank login code reads back as the user number. A blank user type is derived from
        // is_manager, and null permission flags read as 0.
        String sql = "SELECT id, user_number, COALESCE(NULLIF(TRIM(login_code), ''), CAST(user_number AS TEXT)) AS login_code, "
                + "display_name, is_manager, is_active, COALESCE(NULLIF(TRIM(user_type), ''), "
                + "CASE WHEN is_manager <> 0 THEN 'MANAGER' ELSE 'STANDARD' END) AS user_type, "
                + "COALESCE(allow_refunds, 0) AS allow_refunds, COALESCE(allow_x_read, 0) AS allow_x_read, "
                + "COALESCE(allow_y_read, 0) AS allow_y_read, COALESCE(allow_no_sale, 0) AS allow_no_sale, "
                + "COALESCE(compulsory_clock_in, 0) AS compulsory_clock_in "
                + "FROM users WHERE login_code=? LIMIT 1;";
        try (Cursor c = users.rawQuery(sql, args(code))) {
            return c.moveToFirst() ? readUser(c) : null;
        }
    }

    public Models.PosUser findUserByNumber(int userNumber) {
        String sql = "SELECT id, user_number, COALESCE(NULLIF(TRIM(login_code), ''), CAST(user_number AS TEXT)) AS login_code, "
                + "display_name, is_manager, is_active, COALESCE(NULLIF(TRIM(user_type), ''), "
                + "CASE WHEN is_manager <> 0 THEN 'MANAGER' ELSE 'STANDARD' END) AS user_type, "
                + "COALESCE(allow_refunds, 0) AS allow_refunds, COALESCE(allow_x_read, 0) AS allow_x_read, "
                + "COALESCE(allow_y_read, 0) AS allow_y_read, COALESCE(allow_no_sale, 0) AS allow_no_sale, "
                + "COALESCE(compulsory_clock_in, 0) AS compulsory_clock_in "
                + "FROM users WHERE user_number=? LIMIT 1;";
        try (Cursor c = users.rawQuery(sql, args(userNumber))) { return c.moveToFirst() ? readUser(c) : null; }
    }

    public List<Models.PosUser> loadUsers() {
        List<Models.PosUser> out = new ArrayList<>();
        String sql = "SELECT id, user_number, COALESCE(NULLIF(TRIM(login_code), ''), CAST(user_number AS TEXT)) AS login_code, "
                + "display_name, is_manager, is_active, COALESCE(NULLIF(TRIM(user_type), ''), "
                + "CASE WHEN is_manager <> 0 THEN 'MANAGER' ELSE 'STANDARD' END) AS user_type, "
                + "COALESCE(allow_refunds, 0) AS allow_refunds, COALESCE(allow_x_read, 0) AS allow_x_read, "
                + "COALESCE(allow_y_read, 0) AS allow_y_read, COALESCE(allow_no_sale, 0) AS allow_no_sale, "
                + "COALESCE(compulsory_clock_in, 0) AS compulsory_clock_in "
                + "FROM users ORDER BY user_number, display_name;";
        try (Cursor c = users.rawQuery(sql, null)) { while (c.moveToNext()) out.add(readUser(c)); }
        return out;
    }

    public int saveUser(Models.PosUser user) {
        String type = upper(user.userType);
        if (type.isEmpty()) type = "STANDARD";
        // is_manager is written from the user type alone; user.isManager is not read here.
        int isManager = Models.userTypeHasManagerAccess(type) ? 1 : 0;
        // A userNumber of 0 or less takes one past the highest existing number, which is 1 in an
        // empty table. A blank login code then defaults to that number.
        int number = user.userNumber > 0 ? user.userNumber : firstInt(users,
                "SELECT COALESCE(MAX(user_number), 0) + 1 FROM users;", null, 1);
        String code = trim(user.loginCode);
        if (code.isEmpty()) code = String.valueOf(number);
        if (user.id == 0) {
            exec(users, "INSERT INTO users (user_number, login_code, display_name, user_type, "
                    + "is_manager, is_active, allow_refunds, allow_x_read, allow_y_read, allow_no_sale, compulsory_clock_in) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?);",
                    number, code, trim(user.displayName), type, isManager, user.isActive ? 1 : 0,
                    user.allowRefunds ? 1 : 0, user.allowXRead ? 1 : 0, user.allowYRead ? 1 : 0,
                    user.allowNoSale ? 1 : 0, user.compulsoryClockIn ? 1 : 0);
            // The new user's id is found through user_number; 0 if no row matches.
            return firstInt(users, "SELECT id FROM users WHERE user_number=? LIMIT 1;", args(number), 0);
        }
        exec(users, "UPDATE users SET user_number=?, login_code=?, display_name=?, user_type=?, is_manager=?, "
                        + "is_active=?, allow_refunds=?, allow_x_read=?, allow_y_read=?, allow_no_sale=?, compulsory_clock_in=? WHERE id=?;",
                number, code, trim(user.displayName), type, isManager, user.isActive ? 1 : 0,
                user.allowRefunds ? 1 : 0, user.allowXRead ? 1 : 0, user.allowYRead ? 1 : 0,
                user.allowNoSale ? 1 : 0, user.compulsoryClockIn ? 1 : 0, user.id);
        return user.id;
    }

    /**
     * Ids of 0 or less are ignored.
     */
    public void deleteUser(int id) { if (id > 0) exec(users, "DELETE FROM users WHERE id=?;", id); }

    public List<Models.RefundReason> loadRefundReasons(boolean onlyActive) {
        List<Models.RefundReason> out = new ArrayList<>();
        String sql = onlyActive
                ? "SELECT id, reason_text, sort_order, is_active FROM refund_reasons WHERE is_active=1 ORDER BY sort_order, reason_text;"
                : "SELECT id, reason_text, sort_order, is_active FROM refund_reasons ORDER BY sort_order, reason_text;";
        try (Cursor c = core.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                Models.RefundReason r = new Models.RefundReason();
                r.id = c.getInt(col(c, "id"));
                r.reasonText = text(c, "reason_text");
                r.sortOrder = c.getInt(col(c, "sort_order"));
                r.isActive = bool(c, "is_active");
                out.add(r);
            }
        }
        return out;
    }

    public List<Models.OrderLocation> loadOrderLocations(boolean onlyActive) {
        List<Models.OrderLocation> out = new ArrayList<>();
        String sql = onlyActive
                ? "SELECT id, location_name, sort_order, is_active FROM order_locations WHERE is_active=1 ORDER BY sort_order, location_name;"
                : "SELECT id, location_name, sort_order, is_active FROM order_locations ORDER BY sort_order, location_name;";
        try (Cursor c = core.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                Models.OrderLocation loc = new Models.OrderLocation();
                loc.id = c.getInt(col(c, "id"));
                loc.locationName = text(c, "location_name");
                loc.sortOrder = c.getInt(col(c, "sort_order"));
                loc.isActive = bool(c, "is_active");
                out.add(loc);
            }
        }
        return out;
    }

    public List<Models.TransferLocation> loadTransferLocations(boolean activeOnly) {
        List<Models.TransferLocation> out = new ArrayList<>();
        // Both variants order by sort_order, then by name.
        String sql = activeOnly
                ? "SELECT id, location_name, sort_order, is_active FROM transfer_locations WHERE is_active=1 ORDER BY sort_order, location_name;"
                : "SELECT id, location_name, sort_order, is_active FROM transfer_locations ORDER BY sort_order, location_name;";
        try (Cursor c = core.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                Models.TransferLocation location = new Models.TransferLocation();
                location.id = c.getInt(col(c, "id"));
                location.locationName = text(c, "location_name");
                location.sortOrder = c.getInt(col(c, "sort_order"));
                location.isActive = bool(c, "is_active");
                out.add(location);
            }
        }
        return out;
    }

    /** Returns the id of the saved refund reason. */
    public int saveRefundReason(Models.RefundReason r) {
        // A sort order of 0 or less means append: one past the current maximum, or 1 for an empty
        // table. Example: a maximum of 4 gives 5.
        int sortOrder = r.sortOrder > 0 ? r.sortOrder : firstInt(core, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM refund_reasons;", null, 1);
        if (r.id == 0) {
            exec(core, "INSERT INTO refund_reasons (reason_text, sort_order, is_active) VALUES (?,?,?);", trim(r.reasonText), sortOrder, r.isActive ? 1 : 0);
            // Returns the newest row with this trimmed text, or 0 if none is found.
            return firstInt(core, "SELECT id FROM refund_reasons WHERE reason_text=? ORDER BY id DESC LIMIT 1;", args(trim(r.reasonText)), 0);
        }
        exec(core, "UPDATE refund_reasons SET reason_text=?, sort_order=?, is_active=? WHERE id=?;", trim(r.reasonText), sortOrder, r.isActive ? 1 : 0, r.id);
        return r.id;
    }

    public void deleteRefundReason(int reasonId) {
        // Ids of 0 or less are ignored.
        if (reasonId > 0) exec(core, "DELETE FROM refund_reasons WHERE id=?;", reasonId);
    }

    /** Returns the id of the saved order location. */
    public int saveOrderLocation(Models.OrderLocation location) {
        // A sort order of 0 or less appends after the current maximum.
        int sortOrder = location.sortOrder > 0 ? location.sortOrder : firstInt(core,
                "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM order_locations;", null, 1);
        if (location.id == 0) {
            exec(core, "INSERT INTO order_locations (location_name, sort_order, is_active) VALUES (?,?,?);",
                    trim(location.locationName), sortOrder, location.isActive ? 1 : 0);
            // Returns the newest row with this trimmed name, or 0 if none is found.
            return firstInt(core,
                    "SELECT id FROM order_locations WHERE location_name=? ORDER BY id DESC LIMIT 1;",
                    args(trim(location.locationName)), 0);
        }
        exec(core, "UPDATE order_locations SET location_name=?, sort_order=?, is_active=? WHERE id=?;",
                trim(location.locationName), sortOrder, location.isActive ? 1 : 0, location.id);
        return location.id;
    }

    public void deleteOrderLocation(int locationId) {
        // Ids of 0 or less are ignored.
        if (locationId > 0) exec(core, "DELETE FROM order_locations WHERE id=?;", locationId);
    }

    /** Returns the id of the saved transfer location. */
    public int saveTransferLocation(Models.TransferLocation location) {
        // A sort order of 0 or less appends after the current maximum.
        int sortOrder = location.sortOrder > 0 ? location.sortOrder : firstInt(core, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM transfer_locations;", null, 1);
        if (location.id == 0) {
            exec(core, "INSERT INTO transfer_locations (location_name, sort_order, is_active) VALUES (?,?,?);", trim(location.locationName), sortOrder, location.isActive ? 1 : 0);
            // Returns the newest row with this trimmed name, or 0 if none is found.
            return firstInt(core, "SELECT id FROM transfer_locations WHERE location_name=? ORDER BY id DESC LIMIT 1;", args(trim(location.locationName)), 0);
        }
        exec(core, "UPDATE transfer_locations SET location_name=?, sort_order=?, is_active=? WHERE id=?;", trim(location.locationName), sortOrder, location.isActive ? 1 : 0, location.id);
        return location.id;
    }

    public void deleteTransferLocation(int locationId) {
        // Ids of 0 or less are ignored.
        if (locationId > 0) exec(core, "DELETE FROM transfer_locations WHERE id=?;", locationId);
    }

    public String getDefaultPageCode() {
        // Falls back to the first page when none is flagged default, and to "MAIN" when there are
        // no pages.
        String code = firstString(catalog, "SELECT page_code FROM menu_pages WHERE is_default=1 ORDER BY sort_order, page_code LIMIT 1;", null, "");
        if (code.isEmpty()) code = firstString(catalog, "SELECT page_code FROM menu_pages ORDER BY sort_order, page_code LIMIT 1;", null, "MAIN");
        return code;
    }

    public boolean menuPageExists(String pageCode) {
        // Blank codes never match, and the lookup ignores case.
        String normalized = upper(trim(pageCode));
        if (normalized.isEmpty()) return false;
        return firstInt(catalog, "SELECT COUNT(*) FROM menu_pages WHERE UPPER(page_code)=?;",
                args(normalized), 0) > 0;
    }

    public List<Models.MenuPageInfo> loadMenuPages() {
        List<Models.MenuPageInfo> out = new ArrayList<>();
        try (Cursor c = catalog.rawQuery("SELECT page_code, title, sort_order, is_default FROM menu_pages ORDER BY sort_order, page_code;", null)) {
            while (c.moveToNext()) {
                Models.MenuPageInfo page = new Models.MenuPageInfo();
                page.pageCode = text(c, "page_code");
                page.title = text(c, "title");
                page.sortOrder = c.getInt(col(c, "sort_order"));
                page.isDefault = bool(c, "is_default");
                out.add(page);
            }
        }
        return out;
    }

    /** Returns 1 when the page was saved, or 0 when the page code is empty after normalization. */
    public int saveMenuPage(Models.MenuPageInfo page) {
        // Page codes are upper-cased and stripped to A-Z, 0-9 and underscore, so "main page-2" is
        // stored as "MAINPAGE2".
        String code = upper(page.pageCode).replaceAll("[^A-Z0-9_]", "");
        if (code.isEmpty()) {
            return 0;
        }
        int sort = page.sortOrder > 0 ? page.sortOrder : firstInt(catalog, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM menu_pages;", null, 1);
        // Clearing every flag first keeps at most one default page.
        if (page.isDefault) exec(catalog, "UPDATE menu_pages SET is_default=0;");
        int exists = firstInt(catalog, "SELECT COUNT(*) FROM menu_pages WHERE page_code=?;", args(code), 0);
        if (exists == 0) exec(catalog, "INSERT INTO menu_pages (page_code, title, sort_order, is_default) VALUES (?,?,?,?);", code, trim(page.title).isEmpty() ? code : trim(page.title), sort, page.isDefault ? 1 : 0);
        else exec(catalog, "UPDATE menu_pages SET title=?, sort_order=?, is_default=? WHERE page_code=?;", trim(page.title).isEmpty() ? code : trim(page.title), sort, page.isDefault ? 1 : 0, code);
        // Make sure some page is always the default launch page.
        if (firstInt(catalog, "SELECT COUNT(*) FROM menu_pages WHERE is_default=1;", null, 0) == 0) {
            exec(catalog, "UPDATE menu_pages SET is_default=1 WHERE page_code=(SELECT page_code FROM menu_pages ORDER BY sort_order, page_code LIMIT 1);");
        }
        markCanonicalMenuLayoutInitialized();
        return 1;
    }

    public void deleteMenuPage(String pageCode) {
        String code = trim(pageCode);
        if (code.isEmpty()) return;
        // The last remaining page is never deleted.
        if (firstInt(catalog, "SELECT COUNT(*) FROM menu_pages;", null, 0) <= 1) return;
        // Remove the page's buttons in every layout, and buttons that link to it,
        // so no orphans are left behind.
        exec(catalog, "DELETE FROM menu_buttons WHERE page_code=? OR target_page=?;", code, code);
        exec(catalog, "DELETE FROM menu_pages WHERE page_code=?;", code);
        // If the deleted page was the default, the first page by sort order takes over.
        if (firstInt(catalog, "SELECT COUNT(*) FROM menu_pages WHERE is_default=1;", null, 0) == 0) {
            exec(catalog, "UPDATE menu_pages SET is_default=1 WHERE page_code=(SELECT page_code FROM menu_pages ORDER BY sort_order, page_code LIMIT 1);");
        }
        markCanonicalMenuLayoutInitialized();
    }

    public List<Models.ActionButton> loadButtonsForPage(String pageCode) {
        return loadButtonsForPage(pageCode, "LANDSCAPE");
    }

    /**
     * Orientation is compared against the upper-cased stored value, so the normalized orientation
     * must be upper case to match. The page code is matched exactly, and only visible buttons are
     * returned.
     */
    public List<Models.ActionButton> loadButtonsForPage(String pageCode, String layoutOrientation) {
        List<Models.ActionButton> out = new ArrayList<>();
        String orientation = layoutOrientation(layoutOrientation);
        String[] params = args(pageCode, orientation);
        String currencySymbol = CurrencyProfile.symbol(loadPreferences().currencyCode);
        String sql = "SELECT mb.id, mb.page_code, mb.layout_orientation, mb.zone_code, mb.caption, mb.button_kind, mb.row_idx, mb.col_idx, mb.row_span, mb.col_span, " +
                "COALESCE(mb.product_id, 0) AS product_id, mb.price_override, COALESCE(mb.stock_multiplier, 1) AS stock_multiplier, COALESCE(p.price, 0) AS product_price, COALESCE(p.name, '') AS product_name, COALESCE(p.open_price,0) AS product_open_price, " +
                "mb.target_page, mb.function_code, mb.button_color, mb.text_color FROM menu_buttons mb " +
                "LEFT JOIN products p ON p.id = mb.product_id " +
                "WHERE mb.page_code=? AND UPPER(mb.layout_orientation)=? AND mb.is_visible=1 ORDER BY mb.zone_code, mb.row_idx, mb.col_idx, mb.sort_order, mb.id;";
        try (Cursor c = catalog.rawQuery(sql, params)) {
            while (c.moveToNext()) {
                Models.ActionButton button = new Models.ActionButton();
                button.id = c.getInt(col(c, "id"));
                button.pageCode = text(c, "page_code");
                button.layoutOrientation = text(c, "layout_orientation");
                button.zoneCode = text(c, "zone_code");
                button.caption = text(c, "caption");
                button.actionKind = Models.actionKindFromDb(text(c, "button_kind"));
                button.rowIndex = c.getInt(col(c, "row_idx"));
                button.colIndex = c.getInt(col(c, "col_idx"));
                button.rowSpan = c.getInt(col(c, "row_span"));
                button.colSpan = c.getInt(col(c, "col_span"));
                button.productId = c.getInt(col(c, "product_id"));
                int priceOverrideColumn = col(c, "price_override");
                button.priceOverride = c.isNull(priceOverrideColumn) ? null : validPriceOverride(c.getDouble(priceOverrideColumn));
                button.stockMultiplier = validStockMultiplier(c.getDouble(col(c, "stock_multiplier")));
                // An override wins over the catalog price. With no linked product, the catalog
                // price reads as 0 through the join's COALESCE. Example: an override of 2.50 on a
                // product priced 3.00 gives 2.50.
                button.productPrice = button.priceOverride == null ? c.getDouble(col(c, "product_price")) : button.priceOverride;
                button.targetPage = text(c, "target_page");
                button.functionCode = text(c, "function_code");
                button.buttonColor = text(c, "button_color");
                button.textColor = text(c, "text_color");
                String liveProductName = trim(text(c, "product_name"));
                boolean liveProductHasOpenPrice = bool(c, "product_open_price");
                // A stored override on an OPEN PRICE product is treated as invalid.
                if (liveProductHasOpenPrice) {
                    button.priceOverride = null;
                    button.stockMultiplier = 1.0;
                    button.productPrice = 0.0;
                }
                // A custom caption survives only on a product button with an override or a
                // multiplier other than 1. A button whose product row is gone or has no name keeps
                // its stored caption.
                if (button.actionKind == Models.ActionKind.PRODUCT && !liveProductName.isEmpty()
                        && (liveProductHasOpenPrice
                        || trim(button.caption).isEmpty()
                        || (!liveProductHasOpenPrice && button.priceOverride == null && nearlyEqual(button.stockMultiplier, 1.0)))) {
                    // Plain product buttons show the product's live catalog name.
                    button.caption = liveProductName;
                } else if (button.actionKind == Models.ActionKind.MODIFIER) {
                    // For modifier buttons, the product_id column holds the modifier id.
                    Models.PosModifier modifier = findModifier(button.productId);
                    if (modifier != null) {
                        button.caption = modifier.name;
                        button.productPrice = modifier.priceDelta;
                    }
                } else if ("CONFIG_MENU".equalsIgnoreCase(button.functionCode)) {
                    button.caption = "ADMIN";
                } else if ("CANCEL".equalsIgnoreCase(button.functionCode)) {
                    button.caption = "CANCEL ORDER";
                } else if ("QUICK_5".equalsIgnoreCase(button.functionCode)) {
                    // Quick-amount captions use the currency symbol from the saved preferences.
                    button.caption = currencySymbol + "5";
                } else if ("QUICK_10".equalsIgnoreCase(button.functionCode)) {
                    button.caption = currencySymbol + "10";
                } else if ("QUICK_20".equalsIgnoreCase(button.functionCode)) {
                    button.caption = currencySymbol + "20";
                } else if ("QUICK_50".equalsIgnoreCase(button.functionCode)) {
                    button.caption = currencySymbol + "50";
                }
                out.add(button);
            }
        }
        return out;
    }

    /** Returns the persisted id of the saved action button. */
    public int saveActionButton(Models.ActionButton button) {
        // A blank page code puts the button on the default page.
        String pageCode = trim(button.pageCode).isEmpty() ? getDefaultPageCode() : trim(button.pageCode);
        String layoutOrientation = layoutOrientation(button.layoutOrientation);
        String zoneCode = upper(button.zoneCode).isEmpty() ? "LEFT" : upper(button.zoneCode);
        String kind = button.actionKind == null ? "FUNCTION" : button.actionKind.name();
        String caption = trim(button.caption);
        String buttonColor = trim(button.buttonColor);
        String textColor = trim(button.textColor);
        if (buttonColor.isEmpty()) {
            if ("MENU".equals(kind)) buttonColor = "#707070";
            else if ("FUNCTION".equals(kind)) buttonColor = "#484848";
            else buttonColor = "#EEF1F4";
        }
        if (textColor.isEmpty()) {
            textColor = "PRODUCT".equals(kind) || "MODIFIER".equals(kind) ? "#111827" : "#FFFFFF";
        }
        // Grid positions and spans are clamped to at least 1.
        int rowIndex = Math.max(1, button.rowIndex);
        int colIndex = Math.max(1, button.colIndex);
        int rowSpan = Math.max(1, button.rowSpan);
        int colSpan = Math.max(1, button.colSpan);
        String sortSql = "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=?;";
        // A new button goes after the last one on its page and orientation. An existing button
        // keeps its stored order, or falls back to its id when the row is not found.
        int sortOrder = button.id == 0 ? firstInt(catalog, sortSql, args(pageCode, layoutOrientation), 1) : firstInt(catalog, "SELECT sort_order FROM menu_buttons WHERE id=? LIMIT 1;", args(button.id), button.id);
        Object productId = button.productId <= 0 ? null : button.productId;
        Double priceOverride = validPriceOverride(button.priceOverride);
        double stockMultiplier = validStockMultiplier(button.stockMultiplier);
        // OPEN PRICE product buttons never store an override or multiplier, and the passed object
        // is updated to match.
        if ("PRODUCT".equals(kind) && button.productId > 0 && isOpenPriceProduct(button.productId)) {
            caption = enforceOpenPriceButtonIdentity(button.productId, caption);
            priceOverride = null;
            stockMultiplier = 1.0;
            button.caption = caption;
            button.priceOverride = null;
            button.stockMultiplier = 1.0;
            button.productPrice = 0.0;
        }
        if (button.id == 0) {
            exec(catalog, "INSERT INTO menu_buttons (page_code, layout_orientation, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, product_id, price_override, stock_multiplier, target_page, function_code, button_color, text_color, sort_order, is_visible) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);",
                pageCode, layoutOrientation, zoneCode, rowIndex, colIndex, rowSpan, colSpan, kind, caption,
                productId, priceOverride, stockMultiplier, trim(button.targetPage), trim(button.functionCode), buttonColor, textColor, sortOrder);
            // Admin designer saves mark the menu layout as canonical.
            markCanonicalMenuLayoutInitialized();
            // Returns the highest id on this page and orientation, which is the new row unless
            // another insert happens in between.
            return firstInt(catalog, "SELECT id FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=? ORDER BY id DESC LIMIT 1;", args(pageCode, layoutOrientation), 0);
        }
        exec(catalog, "UPDATE menu_buttons SET page_code=?, layout_orientation=?, zone_code=?, row_idx=?, col_idx=?, row_span=?, col_span=?, button_kind=?, caption=?, product_id=?, price_override=?, stock_multiplier=?, target_page=?, function_code=?, button_color=?, text_color=?, sort_order=?, is_visible=1 WHERE id=?;",
                pageCode, layoutOrientation, zoneCode, rowIndex, colIndex, rowSpan, colSpan, kind, caption,
                productId, priceOverride, stockMultiplier, trim(button.targetPage), trim(button.functionCode), buttonColor, textColor, sortOrder, button.id);
        markCanonicalMenuLayoutInitialized();
        return button.id;
    }

    public void deleteActionButton(int buttonId) {
        if (buttonId > 0) {
            exec(catalog, "DELETE FROM menu_buttons WHERE id=?;", buttonId);
            markCanonicalMenuLayoutInitialized();
        }
    }

    public void saveButtonsLayout(String pageCode, List<Models.ActionButton> buttons) {
        saveButtonsLayout(pageCode, "LANDSCAPE", buttons);
    }

    /**
     * Replaces the whole layout for one page and orientation. Existing rows are deleted and the
     * list is reinserted in one transaction, so a failure leaves the old layout in place. Rows get
     * new ids, and sort_order is renumbered from 1 in list order. An empty page code changes
     * nothing.
     */
    public void saveButtonsLayout(String pageCode, String layoutOrientation, List<Models.ActionButton> buttons) {
        if (trim(pageCode).isEmpty()) return;
        String orientation = layoutOrientation(layoutOrientation);
        String code = trim(pageCode);
        catalog.beginTransaction();
        try {
            Map<Integer, String> openPriceCaptions = new LinkedHashMap<>();
            // Collects one caption per OPEN PRICE product. The first button's caption is kept
            // unless it is blank and a later one is not.
            for (Models.ActionButton source : buttons) {
                if (source == null || source.actionKind != Models.ActionKind.PRODUCT || source.productId <= 0 || !isOpenPriceProduct(source.productId)) continue;
                String requestedCaption = trim(source.caption);
                // A blank duplicate must never erase a name typed anywhere else
                // on this page for the same OPEN PRICE product.
                if (!openPriceCaptions.containsKey(source.productId)
                        || (openPriceCaptions.get(source.productId).isEmpty() && !requestedCaption.isEmpty())) {
                    openPriceCaptions.put(source.productId, requestedCaption);
                }
            }
            for (Map.Entry<Integer, String> entry : openPriceCaptions.entrySet()) {
                entry.setValue(enforceOpenPriceButtonIdentity(entry.getKey().intValue(), entry.getValue()));
            }
            // Every button whose product id was collected gets the shared caption and loses its
            // override and multiplier. This writes back into the caller's objects.
            for (Models.ActionButton source : buttons) {
                if (source == null || !openPriceCaptions.containsKey(source.productId)) continue;
                source.caption = openPriceCaptions.get(source.productId);
                source.priceOverride = null;
                source.stockMultiplier = 1.0;
                source.productPrice = 0.0;
            }
            // Hidden buttons on this page and orientation are removed too, since the delete does
            // not filter on is_visible.
            exec(catalog, "DELETE FROM menu_buttons WHERE page_code=? AND UPPER(layout_orientation)=?;", code, orientation);
            int sort = 1;
            // Null entries are skipped without using up a sort number.
            for (Models.ActionButton b : buttons) {
                if (b == null) continue;
                String zone = upper(b.zoneCode).isEmpty() ? "LEFT" : upper(b.zoneCode);
                String kind = b.actionKind == null ? "FUNCTION" : b.actionKind.name();
                String buttonColor = trim(b.buttonColor);
                String textColor = trim(b.textColor);
                if (buttonColor.isEmpty()) {
                    if ("MENU".equals(kind)) buttonColor = "#707070";
                    else if ("FUNCTION".equals(kind)) buttonColor = "#484848";
                    else buttonColor = "#EEF1F4";
                }
                if (textColor.isEmpty()) textColor = "PRODUCT".equals(kind) || "MODIFIER".equals(kind) ? "#111827" : "#FFFFFF";
                Object productId = b.productId <= 0 ? null : b.productId;
                Double priceOverride = validPriceOverride(b.priceOverride);
                double stockMultiplier = validStockMultiplier(b.stockMultiplier);
                exec(catalog, "INSERT INTO menu_buttons (page_code, layout_orientation, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, product_id, price_override, stock_multiplier, target_page, function_code, button_color, text_color, sort_order, is_visible) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);",
                        code, orientation, zone, Math.max(1, b.rowIndex), Math.max(1, b.colIndex), Math.max(1, b.rowSpan), Math.max(1, b.colSpan),
                        kind, trim(b.caption), productId, priceOverride, stockMultiplier, trim(b.targetPage), trim(b.functionCode), buttonColor, textColor, sort++);
            }
            markCanonicalMenuLayoutInitialized();
            catalog.setTransactionSuccessful();
        } finally {
            catalog.endTransaction();
        }
    }

    /*
     * This class holds two SQLite handles: catalog for products, departments and menu buttons, and
     * modifiers for modifiers and modifier buttons.
     */

    public List<Models.Department> loadDepartments(){
        List<Models.Department> rows=new ArrayList<>();
        try(Cursor c=catalog.rawQuery("SELECT id, dept_code, dept_name, page_code FROM product_departments WHERE is_active=1 ORDER BY sort_order, dept_name;",null)){while(c.moveToNext()){Models.Department d=new Models.Department();d.id=c.getInt(col(c,"id"));d.deptCode=text(c,"dept_code");d.deptName=text(c,"dept_name");d.pageCode=text(c,"page_code");rows.add(d);}}
        return rows;
    }

    public List<Models.SalesDepartment> loadSalesDepartments(boolean activeOnly){
        List<Models.SalesDepartment> rows=new ArrayList<>();
        String where=activeOnly?"WHERE is_active=1 ":"";
        // id breaks ties between equal sort orders and names, so the order is stable.
        try(Cursor c=catalog.rawQuery("SELECT id, department_code, department_name, sort_order, is_active FROM sales_departments "+where+"ORDER BY sort_order, department_name, id;",null)){
            while(c.moveToNext()){Models.SalesDepartment d=new Models.SalesDepartment();d.id=c.getInt(col(c,"id"));d.departmentCode=text(c,"department_code");d.departmentName=text(c,"department_name");d.sortOrder=c.getInt(col(c,"sort_order"));d.isActive=bool(c,"is_active");rows.add(d);}
        }
        return rows;
    }

    /**
     * Current stock goes through stockQuantity and the minimum through nonNegativeStockQuantity,
     * the same pair saveProduct applies before writing.
     */
    private Models.PosProduct readProduct(Cursor c){Models.PosProduct p=new Models.PosProduct();p.id=c.getInt(col(c,"id"));p.departmentId=c.getInt(col(c,"department_id"));p.departmentName=text(c,"dept_name");p.salesDepartmentId=c.getInt(col(c,"sales_department_id"));p.salesDepartment=normalizeSalesDepartment(text(c,"sales_department"));p.salesDepartmentName=text(c,"sales_department_name");p.pluCode=text(c,"plu_code");p.name=text(c,"name");p.price=c.getDouble(col(c,"price"));p.taxRate=c.getDouble(col(c,"tax_rate"));p.buttonColor=text(c,"button_color");p.modifierIds=text(c,"modifier_ids");p.optionMenuIds=text(c,"option_menu_ids");p.currentStock=stockQuantity(c.getDouble(col(c,"current_stock")));p.minimumStockLevel=nonNegativeStockQuantity(c.getDouble(col(c,"minimum_stock_level")));p.deductStockWhenSold=bool(c,"deduct_stock_when_sold");p.allowNegativeStock=bool(c,"allow_negative_stock");p.allowDiscount=bool(c,"allow_discount");p.availableOnline=bool(c,"available_online");p.openPrice=bool(c,"open_price");p.isActive=bool(c,"is_active");return p;}
    /**
     * Products without a department get sort value 2147483647, which puts them last. The sales
     * department code falls back to the product's own sales_department column.
     */
    public List<Models.PosProduct> loadProducts(boolean activeOnly){List<Models.PosProduct> rows=new ArrayList<>();String where=activeOnly?"WHERE p.is_active=1 ":"";String sql="SELECT p.id, p.department_id, COALESCE(d.dept_name,'') AS dept_name, p.sales_department_id, COALESCE(sd.department_code,p.sales_department,'') AS sales_department, COALESCE(sd.department_name,'') AS sales_department_name, p.plu_code, p.name, p.price, p.tax_rate, p.button_color, p.modifier_ids, p.option_menu_ids, p.current_stock, p.minimum_stock_level, p.deduct_stock_when_sold, p.allow_negative_stock, p.allow_discount, p.available_online, p.open_price, p.is_active FROM products p LEFT JOIN product_departments d ON d.id = p.department_id LEFT JOIN sales_departments sd ON sd.id = p.sales_department_id "+where+"ORDER BY COALESCE(d.sort_order,2147483647), COALESCE(d.dept_name,''), p.sort_order, p.name;";try(Cursor c=catalog.rawQuery(sql,null)){while(c.moveToNext())rows.add(readProduct(c));}return rows;}
    public Models.PosProduct findProduct(int id){String sql="SELECT p.id, p.department_id, COALESCE(d.dept_name,'') AS dept_name, p.sales_department_id, COALESCE(sd.department_code,p.sales_department,'') AS sales_department, COALESCE(sd.department_name,'') AS sales_department_name, p.plu_code, p.name, p.price, p.tax_rate, p.button_color, p.modifier_ids, p.option_menu_ids, p.current_stock, p.minimum_stock_level, p.deduct_stock_when_sold, p.allow_negative_stock, p.allow_discount, p.available_online, p.open_price, p.is_active FROM products p LEFT JOIN product_departments d ON d.id = p.department_id LEFT JOIN sales_departments sd ON sd.id = p.sales_department_id WHERE p.id=? LIMIT 1;";try(Cursor c=catalog.rawQuery(sql,args(id))){if(!c.moveToFirst())return null;return readProduct(c);}}
    /**
     * findProductIdByPlu returns 0 for no match, which becomes null here.
     */
    public Models.PosProduct findProductByPlu(String plu){int id=findProductIdByPlu(trim(plu));return id==0?null:findProduct(id);}    public int saveProduct(Models.PosProduct p){
        // Invariants are enforced before stock values are normalised, so normalisation applies to
        // the result.
        MiscItemPolicy.enforceProductInvariants(p);
        p.currentStock=stockQuantity(p.currentStock);
        p.minimumStockLevel=nonNegativeStockQuantity(p.minimumStockLevel);
        // Negative ids are stored as 0, which here means no department.
        int departmentId=Math.max(0,p.departmentId),salesId=Math.max(0,p.salesDepartmentId);String salesCode;
        // A linked sales department wins, and its code comes from the table, or "" if that row is
        // gone. Without a link, the product's own code is upper-cased and used to look up the id.
        salesCode=salesId==0?normalizeSalesDepartment(p.salesDepartment):firstString(catalog,"SELECT department_code FROM sales_departments WHERE id=? LIMIT 1;",args(salesId),"");
        if(salesId==0&&!salesCode.isEmpty())salesId=firstInt(catalog,"SELECT id FROM sales_departments WHERE department_code=? LIMIT 1;",args(salesCode),0);
        // The returned id is that of the first row whose plu_code equals the trimmed PLU, or 0 if
        // no row matches. New rows sort after the department's current maximum, so an empty
        // department starts at 1.
        if(p.id==0){int sort=firstInt(catalog,"SELECT COALESCE(MAX(sort_order), 0) + 1 FROM products WHERE department_id=?;",args(departmentId),1);exec(catalog,"INSERT INTO products (department_id, sales_department_id, sales_department, plu_code, name, price, tax_rate, button_color, modifier_ids, option_menu_ids, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, available_online, open_price, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",departmentId,salesId,salesCode,trim(p.pluCode),trim(p.name),p.price,p.taxRate,trim(p.buttonColor).isEmpty()?"#EEF1F4":trim(p.buttonColor),trim(p.modifierIds),trim(p.optionMenuIds),p.currentStock,p.minimumStockLevel,p.deductStockWhenSold?1:0,p.allowNegativeStock?1:0,p.allowDiscount?1:0,p.availableOnline?1:0,p.openPrice?1:0,sort,p.isActive?1:0);int newId=firstInt(catalog,"SELECT id FROM products WHERE plu_code=? LIMIT 1;",args(trim(p.pluCode)),0);return newId;}
        exec(catalog,"UPDATE products SET department_id=?, sales_department_id=?, sales_department=?, plu_code=?, name=?, price=?, tax_rate=?, button_color=?, modifier_ids=?, option_menu_ids=?, current_stock=?, minimum_stock_level=?, deduct_stock_when_sold=?, allow_negative_stock=?, allow_discount=?, available_online=?, open_price=?, is_active=? WHERE id=?;",departmentId,salesId,salesCode,trim(p.pluCode),trim(p.name),p.price,p.taxRate,trim(p.buttonColor).isEmpty()?"#EEF1F4":trim(p.buttonColor),trim(p.modifierIds),trim(p.optionMenuIds),p.currentStock,p.minimumStockLevel,p.deductStockWhenSold?1:0,p.allowNegativeStock?1:0,p.allowDiscount?1:0,p.availableOnline?1:0,p.openPrice?1:0,p.isActive?1:0,p.id);
        // This runs after the UPDATE and overwrites the name, price and stock values just written.
        // It also rewrites the captions on every button that points at this product.
        if(p.openPrice)
            enforceOpenPriceButtonIdentity(p.id,p.name);
        return p.id;
    }

    /**
     * createMiscItemProduct creates an open-price product under the next free
     * sequential MISC PLU code.
     */
    public int createMiscItemProduct(String requestedName){
        String name=trim(requestedName);
        if(name.isEmpty())throw new IllegalArgumentException("Enter a name for the Misc Item.");
        // The search starts at one past the count of MISC-prefixed codes and probes upward until a
        // code is unused. For example, with MISC0001 to MISC0003 present it tries MISC0004 first,
        // and if MISC0004 is taken it tries MISC0005. Locale.UK keeps the digits ASCII. Past 9999
        // the %04d format simply widens, for example to MISC10000.
        int next=Math.max(1,firstInt(catalog,"SELECT COUNT(*)+1 FROM products WHERE plu_code LIKE 'MISC%';",null,1));
        while(true){
            String plu=String.format(Locale.UK,"MISC%04d",next++);
            if(findProductIdByPlu(plu)==0){
                Models.PosProduct product=new Models.PosProduct();
                // The item goes to the first active department by sort_order, then id. If no
                // department is active, this is 0.
                product.departmentId=firstInt(catalog,"SELECT id FROM product_departments WHERE is_active=1 ORDER BY sort_order,id LIMIT 1;",null,0);
                // The stored rate is a fraction of the percentage preference, so a VAT rate of 20
                // becomes 0.2. A negative preference is clamped to 0.
                product.pluCode=plu;product.name=name;product.price=0d;product.taxRate=Math.max(0d,loadPreferences().vatRate)/100d;product.buttonColor="#EEF1F4";
                product.currentStock=0d;product.minimumStockLevel=0d;product.deductStockWhenSold=false;product.allowNegativeStock=true;product.allowDiscount=true;product.availableOnline=false;product.openPrice=true;product.isActive=true;
                return saveProduct(product);
            }
        }
    }

    /**
     * A non-positive id, a missing row or open_price=0 all give false.
     */
    private boolean isOpenPriceProduct(int productId){
        return productId>0&&firstInt(catalog,"SELECT open_price FROM products WHERE id=? LIMIT 1;",args(productId),0)!=0;
    }

    /**
     * enforceOpenPriceButtonIdentity resets an open-price product's price and stock
     * fields and gives the product and every product button pointing at it the same
     * name (at most 160 characters).
     */
    private String enforceOpenPriceButtonIdentity(int productId,String requestedName){
        String name=trim(requestedName);
        // The stored name is used only if the row exists with open_price=1. Otherwise, and when
        // that name is blank, the name falls back to "Misc Item".
        if(name.isEmpty())name=trim(firstString(catalog,"SELECT name FROM products WHERE id=? AND open_price=1 LIMIT 1;",args(productId),"Misc Item"));
        if(name.isEmpty())name="Misc Item";
        // Names longer than 160 characters are cut to 160 before being written to the product and
        // its buttons.
        if(name.length()>160)name=name.substring(0,160);
        exec(catalog,"UPDATE products SET name=?, price=0, current_stock=0, minimum_stock_level=0, deduct_stock_when_sold=0, available_online=0 WHERE id=? AND open_price=1;",name,productId);
        // Clearing price_override and resetting stock_multiplier to 1 keeps buttons from changing
        // the open price or the stock count. button_kind is compared upper-cased, so stored case
        // does not matter.
        exec(catalog,"UPDATE menu_buttons SET caption=?, price_override=NULL, stock_multiplier=1 WHERE product_id=? AND UPPER(button_kind)='PRODUCT';",name,productId);
        // In modifier_buttons, the modifier_id column holds the product id for PRODUCT-kind
        // buttons. This table lives in the modifiers database.
        exec(modifiers,"UPDATE modifier_buttons SET caption=? WHERE modifier_id=? AND UPPER(button_kind)='PRODUCT';",name,productId);
        return name;
    }
    private static String normalizeSalesDepartment(String value){return upper(value);}
    /**
     * The modifier database is a separate handle, so its delete is not part of the catalog
     * transaction. Catalog buttons and the product row are removed together or not at all.
     */
    public void deleteProduct(int id){if(id<=0)return;exec(modifiers,"DELETE FROM modifier_buttons WHERE modifier_id=? AND UPPER(button_kind)='PRODUCT';",id);catalog.beginTransaction();try{exec(catalog,"DELETE FROM menu_buttons "+"WHERE product_id=? AND UPPER(button_kind)='PRODUCT';",id);exec(catalog,"DELETE FROM products WHERE id=?;",id);catalog.setTransactionSuccessful();}finally{catalog.endTransaction();}}

    private Models.PosModifier readModifier(Cursor c){Models.PosModifier m=new Models.PosModifier();m.id=c.getInt(col(c,"id"));m.modifierType=upper(text(c,"modifier_type"));m.modifierCode=text(c,"modifier_code");m.name=text(c,"name");m.priceDelta=c.getDouble(col(c,"price_delta"));m.taxRate=c.getDouble(col(c,"tax_rate"));m.buttonColor=text(c,"button_color");m.currentStock=stockQuantity(c.getDouble(col(c,"current_stock")));m.minimumStockLevel=nonNegativeStockQuantity(c.getDouble(col(c,"minimum_stock_level")));m.deductStockWhenSold=bool(c,"deduct_stock_when_sold");m.allowNegativeStock=bool(c,"allow_negative_stock");m.allowDiscount=bool(c,"allow_discount");m.sortOrder=c.getInt(col(c,"sort_order"));m.isActive=bool(c,"is_active");return m;}
    /**
     * The type is upper-cased before matching, and inactive rows are dropped only when activeOnly
     * is set.
     */
    public List<Models.PosModifier> loadModifiers(boolean activeOnly){return loadModifiersByType("ADDON",activeOnly);}    public List<Models.PosModifier> loadOptionItems(boolean activeOnly){return loadModifiersByType("OPTION_ITEM",activeOnly);}    private List<Models.PosModifier> loadModifiersByType(String type,boolean activeOnly){List<Models.PosModifier> rows=new ArrayList<>();String filter=activeOnly?"AND is_active=1 ":"";try(Cursor c=modifiers.rawQuery("SELECT id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE modifier_type=? "+filter+"ORDER BY sort_order, name;",args(upper(type)))){while(c.moveToNext())rows.add(readModifier(c));}return rows;}    public Models.PosModifier findModifier(int id){try(Cursor c=modifiers.rawQuery("SELECT id, modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active FROM modifiers WHERE id=? LIMIT 1;",args(id))){if(!c.moveToFirst())return null;return readModifier(c);}}
    /** Return the active add-on modifiers listed in the product's modifier_ids. */    public List<Models.PosModifier> loadActiveModifiersForProduct(int productId){List<Models.PosModifier> rows=new ArrayList<>();Models.PosProduct product=findProduct(productId);if(product==null||trim(product.modifierIds).isEmpty())return rows;for(String rawId:product.modifierIds.split(",")){try{int id=Integer.parseInt(rawId.trim());Models.PosModifier m=findModifier(id);if(m!=null&&m.isActive&&"ADDON".equals(m.modifierType))rows.add(m);}catch(NumberFormatException ignored){}}return rows;}
    /**
     * Any type other than OPTION_ITEM is saved as ADDON. A new row without a sort order goes after
     * the maximum across all modifiers. On update, a non-positive sort order falls back to the id.
     * A new id is read back by modifier_code.
     */
    public int saveModifier(Models.PosModifier m){m.currentStock=stockQuantity(m.currentStock);m.minimumStockLevel=nonNegativeStockQuantity(m.minimumStockLevel);String type=!"OPTION_ITEM".equals(upper(m.modifierType))?"ADDON":"OPTION_ITEM";        if(m.id==0){int sort=m.sortOrder>0?m.sortOrder:firstInt(modifiers,"SELECT COALESCE(MAX(sort_order), 0) + 1 FROM modifiers;",null,1);exec(modifiers,"INSERT INTO modifiers (modifier_type, modifier_code, name, price_delta, tax_rate, button_color, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);",type,trim(m.modifierCode),trim(m.name),m.priceDelta,m.taxRate,trim(m.buttonColor).isEmpty()?"#EEF1F4":trim(m.buttonColor),m.currentStock,m.minimumStockLevel,m.deductStockWhenSold?1:0,m.allowNegativeStock?1:0,m.allowDiscount?1:0,sort,m.isActive?1:0);return firstInt(modifiers,"SELECT id FROM modifiers WHERE modifier_code=? LIMIT 1;",args(trim(m.modifierCode)),0);}        int sort=m.sortOrder>0?m.sortOrder:m.id;exec(modifiers,"UPDATE modifiers SET modifier_type=?, modifier_code=?, name=?, price_delta=?, tax_rate=?, button_color=?, current_stock=?, minimum_stock_level=?, deduct_stock_when_sold=?, allow_negative_stock=?, allow_discount=?, sort_order=?, is_active=? WHERE id=?;",type,trim(m.modifierCode),trim(m.name),m.priceDelta,m.taxRate,trim(m.buttonColor).isEmpty()?"#EEF1F4":trim(m.buttonColor),m.currentStock,m.minimumStockLevel,m.deductStockWhenSold?1:0,m.allowNegativeStock?1:0,m.allowDiscount?1:0,sort,m.isActive?1:0,m.id);return m.id;    }
    private Models.OptionMenu readOptionMenu(Cursor c){Models.OptionMenu m=new Models.OptionMenu();m.id=c.getInt(col(c,"id"));m.menuCode=text(c,"menu_code");m.name=text(c,"name");m.optionItemIds=text(c,"option_item_ids");m.sortOrder=c.getInt(col(c,"sort_order"));m.isActive=bool(c,"is_active");return m;}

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
        p.onlineOrdersEnabled = !"0".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("online_orders_enabled"), "1"));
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

    /**
     * Builds one upload payload from the core, users, sales and attendance databases. It echoes
     * the cursor and version settings it read, and the shown code neither advances those settings
     * nor clears any sync_pending flag. Synchronized, so only one build runs at a time on this
     * instance.
     */
    public synchronized JSONObject buildBackOfficeSyncData(int batchLimit) throws JSONException {
        // Clamps the batch size to 1..100 (0 or -5 gives 1, 500 gives 100). Because it is an int,
        // it can be concatenated into the LIMIT clauses.
        int safeLimit = Math.max(1, Math.min(100, batchLimit));
        long lastSaleId = backOfficeLongSetting("backoffice_last_sale_id", 0L);
        // Runs before the sales query, so whatever it changes is in place when rows above
        // lastSaleId are read.
        alignRestartedSaleSequence(lastSaleId);
        long lastProviderPaymentId = backOfficeLongSetting("backoffice_last_provider_payment_id", 0L);
        long settingsVersion = backOfficeLongSetting("backoffice_settings_version", 0L);

        JSONObject data = new JSONObject();
        data.put("last_sale_id", lastSaleId);
        data.put("last_provider_payment_id", lastProviderPaymentId);
        data.put("settings_version", settingsVersion);
        data.put("settings_snapshot", buildBackOfficeConfiguration());
        long ackDeploymentId = backOfficeLongSetting("backoffice_ack_deployment_id", 0L);
        // A zero (the default when the setting is absent) means there is nothing to acknowledge,
        // so settings_ack is left out of the payload.
        if (ackDeploymentId > 0L) {
            JSONObject ack = new JSONObject();
            ack.put("deployment_id", ackDeploymentId);
            // When no status row exists, the acknowledgement reports "APPLIED".
            ack.put("status", firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_ack_status"), "APPLIED"));
            ack.put("message", firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("backoffice_ack_message"), ""));
            data.put("settings_ack", ack);
        }

        JSONArray salesArray = new JSONArray();
        // Only sales listed in backoffice_upload_queue with an id above the cursor are sent, in id
        // order, so the highest id in a batch can serve as the next cursor. NULLIF turns a zero
        // display_bill_no into NULL, so order_no falls back to the sale's own order_no, then to 0.
        String salesSql = "SELECT s.id, s.sale_no, COALESCE(NULLIF(b.display_bill_no,0),s.order_no,0) AS order_no, s.sale_datetime, s.user_id, COALESCE(s.currency_code,'GBP') AS currency_code, s.subtotal, s.tax, s.total, COALESCE(s.discount_amount,0) AS discount_amount, COALESCE(s.location_id,0) AS location_id, COALESCE(s.location_name,'') AS location_name, s.status, COALESCE(s.notes,'') AS notes, COALESCE(s.refund_reason,'') AS refund_reason, COALESCE(b.id,0) AS bill_id, COALESCE(b.payment_method,'') AS payment_method FROM backoffice_upload_queue uq INNER JOIN sales s ON s.id=uq.sale_id LEFT JOIN bills b ON b.bill_no=s.order_no WHERE s.id>? ORDER BY s.id LIMIT " + safeLimit + ";";
        try (Cursor sc = sales.rawQuery(salesSql, args(Long.valueOf(lastSaleId)))) {
            while (sc.moveToNext()) {
                int saleId = sc.getInt(col(sc, "id"));
                // The status comparison ignores case, so "refund" and "Refund" also mark the sale
                // as a refund for the card references and tender signs.
                boolean refund = "REFUND".equalsIgnoreCase(text(sc, "status"));
                JSONObject sale = new JSONObject();
                sale.put("local_sale_id", saleId);
                sale.put("sale_no", sc.getLong(col(sc, "sale_no")));
                sale.put("order_no", sc.getLong(col(sc, "order_no")));
                sale.put("sale_datetime", backOfficeUtcDate(text(sc, "sale_datetime")));
                sale.put("user_id", sc.getLong(col(sc, "user_id")));
                sale.put("currency_code", CurrencyProfile.normalize(text(sc, "currency_code")));
                // Clerk names live in the separate users database, so each sale costs one extra
                // lookup. A missing user gives an empty name.
                sale.put("clerk_name", firstString(users, "SELECT display_name FROM users WHERE id=? LIMIT 1;", args(sc.getLong(col(sc, "user_id"))), ""));
                sale.put("subtotal_pence", backOfficePence(sc.getDouble(col(sc, "subtotal"))));
                sale.put("tax_pence", backOfficePence(sc.getDouble(col(sc, "tax"))));
                sale.put("total_pence", backOfficePence(sc.getDouble(col(sc, "total"))));
                sale.put("discount_pence", backOfficePence(sc.getDouble(col(sc, "discount_amount"))));
                sale.put("location_id", sc.getLong(col(sc, "location_id")));
                sale.put("location_name", text(sc, "location_name"));
                sale.put("status", text(sc, "status"));
                String notes = text(sc, "notes");
                String refundReason = text(sc, "refund_reason");
                // A newline is added only when earlier notes exist. For example, empty notes plus
                // reason "Damaged" gives "Refund reason: Damaged".
                if (!refundReason.isEmpty()) notes = notes + (notes.isEmpty() ? "" : "\n") + "Refund reason: " + refundReason;
                // Card references are appended after any refund reason, separated by the same
                // newline rule.
                String cardReferences = backOfficeCardReferences(saleId, refund);
                if (!cardReferences.isEmpty()) notes = notes + (notes.isEmpty() ? "" : "\n") + cardReferences;
                sale.put("notes", notes);
                sale.put("payment_method", text(sc, "payment_method"));

                JSONArray lines = new JSONArray();
                try (Cursor lc = sales.rawQuery("SELECT id, product_id, product_name, qty, unit_price, COALESCE(stock_multiplier,1) AS stock_multiplier, COALESCE(stock_before,0) AS stock_before, COALESCE(stock_after,0) AS stock_after, COALESCE(tax_rate,0) AS tax_rate, COALESCE(discount_amount,0) AS discount_amount, COALESCE(discount_caption,'') AS discount_caption, line_total FROM sale_lines WHERE sale_id=? ORDER BY id;", args(saleId))) {
                    while (lc.moveToNext()) {
                        JSONObject line = new JSONObject();
                        line.put("local_line_id", lc.getLong(col(lc, "id")));
                        line.put("product_id", text(lc, "product_id"));
                        line.put("product_name", text(lc, "product_name"));
                        double quantityValue = lc.getDouble(col(lc, "qty"));
                        // A NULL multiplier reaches here as 1 via the COALESCE in the query.
                        double stockMultiplier = validStockMultiplier(lc.getDouble(col(lc, "stock_multiplier")));
                        line.put("quantity", quantityValue);
                        line.put("stock_multiplier", stockMultiplier);
                        // The stock quantity is derived from the sold quantity and the multiplier,
                        // so with qty 2 and multiplier 6 it comes from 2 and 6.
                        line.put("stock_quantity", stockMultiply(quantityValue, stockMultiplier));
                        line.put("stock_before", lc.getDouble(col(lc, "stock_before")));
                        line.put("stock_after", lc.getDouble(col(lc, "stock_after")));
                        line.put("unit_price_pence", backOfficePence(lc.getDouble(col(lc, "unit_price"))));
                        line.put("tax_rate", lc.getDouble(col(lc, "tax_rate")));
                        line.put("discount_pence", backOfficePence(lc.getDouble(col(lc, "discount_amount"))));
                        line.put("discount_caption", text(lc, "discount_caption"));
                        line.put("line_total_pence", backOfficePence(lc.getDouble(col(lc, "line_total"))));
                        lines.put(line);
                    }
                }
                sale.put("lines", lines);

                JSONArray tenders = new JSONArray();
                // bill_id is 0 when the LEFT JOIN found no bill for the sale's order_no. Such a
                // sale is sent with an empty tenders array.
                int billId = sc.getInt(col(sc, "bill_id"));
                if (billId > 0) {
                    try (Cursor tc = sales.rawQuery("SELECT id, tender_code, tender_caption, amount FROM bill_tenders WHERE bill_id=? ORDER BY id;", args(billId))) {
                        while (tc.moveToNext()) {
                            JSONObject tender = new JSONObject();
                            tender.put("local_tender_id", tc.getLong(col(tc, "id")));
                            tender.put("tender_code", text(tc, "tender_code"));
                            tender.put("tender_caption", text(tc, "tender_caption"));
                            double tenderAmount = tc.getDouble(col(tc, "amount"));
                            // Tenders of a refund are always reported as negative amounts.
                            tender.put("amount_pence", backOfficePence(refund ? -Math.abs(tenderAmount) : tenderAmount));
                            tenders.put(tender);
                        }
                    }
                }
                sale.put("tenders", tenders);
                salesArray.put(sale);
            }
        }
        data.put("sales", salesArray);

        JSONArray billsArray = new JSONArray();
        // Unlike sales and payments, bills are picked by sync_pending rather than an id cursor, so
        // a bill is returned again on every call while its flag stays 1.
        String billsSql = BACK_OFFICE_BILLS_SQL + "a.sync_pending=1 ORDER BY a.local_bill_id LIMIT " + safeLimit + ";";
        try (Cursor bc = sales.rawQuery(billsSql, null)) {
            while (bc.moveToNext()) billsArray.put(backOfficeBillJson(bc));
        }
        data.put("bills", billsArray);

        JSONArray paymentsArray = new JSONArray();
        // Payments with sale_id 0 or below are never sent. provider_transaction_id comes from the
        // sumup_transaction_id column.
        String paymentSql = "SELECT id, sale_id, provider, amount, currency, status, COALESCE(sumup_transaction_id,'') AS provider_transaction_id, COALESCE(transaction_code,'') AS transaction_code, COALESCE(foreign_transaction_id,'') AS foreign_transaction_id, COALESCE(checkout_id,'') AS checkout_id, COALESCE(client_transaction_id,'') AS client_transaction_id, created_at FROM card_payment_transactions WHERE id>? AND sale_id>0 ORDER BY id LIMIT " + safeLimit + ";";
        try (Cursor pc = sales.rawQuery(paymentSql, args(Long.valueOf(lastProviderPaymentId)))) {
            while (pc.moveToNext()) {
                JSONObject payment = new JSONObject();
                payment.put("local_payment_id", pc.getLong(col(pc, "id")));
                payment.put("local_sale_id", pc.getLong(col(pc, "sale_id")));
                payment.put("provider", text(pc, "provider"));
                payment.put("amount_pence", backOfficePence(pc.getDouble(col(pc, "amount"))));
                payment.put("currency", text(pc, "currency"));
                payment.put("status", text(pc, "status"));
                payment.put("provider_transaction_id", text(pc, "provider_transaction_id"));
                payment.put("transaction_code", text(pc, "transaction_code"));
                payment.put("foreign_transaction_id", text(pc, "foreign_transaction_id"));
                payment.put("checkout_id", text(pc, "checkout_id"));
                payment.put("client_transaction_id", text(pc, "client_transaction_id"));
                // The confirmation time sent is the row's created_at.
                payment.put("confirmed_at", backOfficeUtcDate(text(pc, "created_at")));
                paymentsArray.put(payment);
            }
        }
        data.put("provider_payments", paymentsArray);

        JSONArray ageChecksArray = new JSONArray();
        for (Models.AgeCheckRecord record : loadAgeChecks(true, safeLimit)) {
            JSONObject check = new JSONObject();
            check.put("local_age_check_id", record.id);
            check.put("checked_at", backOfficeUtcDate(record.checkedAt));
            check.put("date_of_birth", record.dateOfBirth);
            check.put("age_years", record.ageYears);
            check.put("id_seen", record.idSeen);
            check.put("id_type", record.idType);
            check.put("id_number", record.idNumber);
            check.put("outcome", record.outcome);
            check.put("user_id", record.userId);
            check.put("user_name", record.userName);
            check.put("local_bill_id", record.localBillId);
            ageChecksArray.put(check);
        }
        data.put("age_checks", ageChecksArray);

        // This value is only echoed in the payload; the attendance query below selects by
        // sync_pending, not by this id.
        long lastAttendanceId = backOfficeLongSetting("backoffice_last_attendance_id", 0L);
        data.put("last_attendance_id", lastAttendanceId);
        JSONArray attendanceArray = new JSONArray();
        String attendanceSql = "SELECT id, user_id, user_number, user_name, clock_in_at, COALESCE(clock_out_at,'') AS clock_out_at, COALESCE(shift_id,'') AS shift_id, till_group_number FROM attendance_entries WHERE sync_pending=1 ORDER BY id LIMIT " + safeLimit + ";";
        try (Cursor atc = attendance.rawQuery(attendanceSql, null)) {
            while (atc.moveToNext()) {
                JSONObject entry = new JSONObject();
                entry.put("local_entry_id", atc.getLong(col(atc, "id")));
                entry.put("user_id", atc.getLong(col(atc, "user_id")));
                entry.put("user_number", atc.getLong(col(atc, "user_number")));
                entry.put("user_name", text(atc, "user_name"));
                // Clock times are stored in local time (nowSql) and sent in UTC.
                entry.put("clock_in_at", backOfficeUtcDate(utcSql(text(atc, "clock_in_at"))));
                String clockOut = text(atc, "clock_out_at");
                // An open entry with no clock-out is sent as "" and not converted.
                entry.put("clock_out_at", clockOut.isEmpty() ? "" : backOfficeUtcDate(utcSql(clockOut)));
                entry.put("shift_id", text(atc, "shift_id"));
                entry.put("till_group_number", atc.getInt(col(atc, "till_group_number")));
                attendanceArray.put(entry);
            }
        }
        data.put("attendance", attendanceArray);

        // The cursors are echoed under stock_cursors and also bound the movement queries, so the
        // receiver sees the starting point of each list.
        long stockInCursor = backOfficeLongSetting("backoffice_stock_in_cursor", 0L);
        long wasteCursor = backOfficeLongSetting("backoffice_waste_cursor", 0L);
        long transferCursor = backOfficeLongSetting("backoffice_transfer_cursor", 0L);
        JSONObject stockCursors = new JSONObject();
        stockCursors.put("stock_in", stockInCursor);
        stockCursors.put("waste", wasteCursor);
        stockCursors.put("transfer", transferCursor);
        data.put("stock_cursors", stockCursors);

        JSONArray stockMovements = new JSONArray();
        appendBackOfficeStockMovements(stockMovements, "STOCK_IN", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", stockInCursor, safeLimit, false);
        appendBackOfficeStockMovements(stockMovements, "WASTE", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", wasteCursor, safeLimit, false);
        // Only the transfer call passes true for the final flag.
        appendBackOfficeStockMovements(stockMovements, "TRANSFER", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", transferCursor, safeLimit, true);
        data.put("stock_movements", stockMovements);

        JSONArray reconciliationSessions = new JSONArray();
        // This batch is fixed at 20 rows and ignores batchLimit.
        try (Cursor sc = sales.rawQuery("SELECT * FROM cash_reconciliation_sessions WHERE sync_pending=1 ORDER BY id LIMIT 20;", null)) {
            while (sc.moveToNext()) {
                JSONObject session = new JSONObject();
                session.put("local_session_id", sc.getLong(col(sc, "id")));
                session.put("status", text(sc, "status"));
                session.put("currency_code", CurrencyProfile.normalize(text(sc, "currency_code")));
                session.put("opened_at", backOfficeUtcDate(text(sc, "opened_at")));
                session.put("opened_by_user_id", sc.getLong(col(sc, "opened_by_user_id")));
                session.put("opened_by_user_name", text(sc, "opened_by_user_name"));
                // Reconciliation amounts are already stored as integer pence, so they are read
                // with getLong and not passed through backOfficePence like the sale and bill
                // amounts.
                session.put("opening_float_pence", sc.getLong(col(sc, "opening_float_pence")));
                // Stored count JSON is parsed into an object. jsonObjectOrEmpty supplies the value
                // used when the stored text is empty.
                session.put("opening_count", jsonObjectOrEmpty(text(sc, "opening_count_json")));
                session.put("opening_sale_id", sc.getLong(col(sc, "opening_sale_id")));
                String closedAt = text(sc, "closed_at");
                session.put("closed_at", closedAt.isEmpty() ? "" : backOfficeUtcDate(closedAt));
                session.put("closed_by_user_id", sc.getLong(col(sc, "closed_by_user_id")));
                session.put("closed_by_user_name", text(sc, "closed_by_user_name"));
                session.put("net_cash_sales_pence", sc.getLong(col(sc, "net_cash_sales_pence")));
                session.put("cash_in_pence", sc.getLong(col(sc, "cash_in_pence")));
                session.put("cash_out_pence", sc.getLong(col(sc, "cash_out_pence")));
                session.put("expected_cash_pence", sc.getLong(col(sc, "expected_cash_pence")));
                session.put("closing_count_pence", sc.getLong(col(sc, "closing_count_pence")));
                session.put("closing_count", jsonObjectOrEmpty(text(sc, "closing_count_json")));
                session.put("variance_pence", sc.getLong(col(sc, "variance_pence")));
                session.put("retained_float_pence", sc.getLong(col(sc, "retained_float_pence")));
                session.put("retained_count", jsonObjectOrEmpty(text(sc, "retained_count_json")));
                session.put("removed_cash_pence", sc.getLong(col(sc, "removed_cash_pence")));
                session.put("added_float_pence", sc.getLong(col(sc, "added_float_pence")));
                reconciliationSessions.put(session);
            }
        }
        data.put("reconciliation_sessions", reconciliationSessions);

        JSONArray reconciliationMovements = new JSONArray();
        // Fixed at 100 rows, independent of batchLimit. A movement whose session row is missing
        // gets GBP from the COALESCE before reconciliationMovementCurrency sees it.
        try (Cursor mc = sales.rawQuery("SELECT m.*, COALESCE(s.currency_code,'GBP') AS currency_code FROM cash_reconciliation_movements m LEFT JOIN cash_reconciliation_sessions s ON s.id=m.session_id WHERE m.sync_pending=1 ORDER BY m.id LIMIT 100;", null)) {
            while (mc.moveToNext()) {
                JSONObject movement = new JSONObject();
                movement.put("local_movement_id", mc.getLong(col(mc, "id")));
                movement.put("local_session_id", mc.getLong(col(mc, "session_id")));
                movement.put("movement_type", text(mc, "movement_type"));
                movement.put("movement_at", backOfficeUtcDate(text(mc, "movement_at")));
                movement.put("user_id", mc.getLong(col(mc, "user_id")));
                movement.put("user_name", text(mc, "user_name"));
                movement.put("amount_pence", mc.getLong(col(mc, "amount_pence")));
                movement.put("currency_code", reconciliationMovementCurrency(text(mc, "currency_code")));
                movement.put("count", jsonObjectOrEmpty(text(mc, "count_json")));
                movement.put("reason", text(mc, "reason"));
                reconciliationMovements.put(movement);
            }
        }
        data.put("reconciliation_movements", reconciliationMovements);
        return data;
    }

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

    private static final String BACK_OFFICE_BILLS_SQL = "SELECT a.*, COALESCE(t.table_name,'') AS table_name, COALESCE(a.currency_code,'GBP') AS audit_currency_code FROM bill_audit a LEFT JOIN restaurant_tables t ON t.id=a.table_id WHERE ";

    /**
     * One bill_audit row as sent to Back Office. markBackOfficeBillsAccepted rebuilds it to see
     * whether the row still matches what was sent.
     */
    private JSONObject backOfficeBillJson(Cursor c) throws JSONException {
        JSONObject bill = new JSONObject();
        bill.put("local_bill_id", c.getLong(col(c, "local_bill_id")));
        bill.put("bill_no", c.getLong(col(c, "bill_no")));
        bill.put("business_date", text(c, "business_date"));
        bill.put("opened_at", backOfficeUtcDate(text(c, "opened_at")));
        String closedAt = text(c, "closed_at");
        // An empty closed_at, as on a bill still open, is sent as "" and not passed to the
        // date conversion.
        bill.put("closed_at", closedAt.isEmpty() ? "" : backOfficeUtcDate(closedAt));
        bill.put("user_id", c.getLong(col(c, "user_id")));
        bill.put("clerk_name", text(c, "user_name"));
        bill.put("table_name", text(c, "table_name"));
        bill.put("customer_name", text(c, "customer_name"));
        bill.put("location_name", text(c, "location_name"));
        bill.put("status", text(c, "status"));
        bill.put("currency_code", CurrencyProfile.normalize(text(c, "audit_currency_code")));
        bill.put("payment_method", text(c, "payment_method"));
        String billNotes = text(c, "notes");
        // The "__TRAINING__" marker note is sent as an empty string, while any other note
        // passes through unchanged.
        bill.put("notes", "__TRAINING__".equals(billNotes) ? "" : billNotes);
        bill.put("subtotal_pence", backOfficePence(c.getDouble(col(c, "subtotal"))));
        bill.put("tax_pence", backOfficePence(c.getDouble(col(c, "tax"))));
        bill.put("total_pence", backOfficePence(c.getDouble(col(c, "total"))));
        bill.put("sale_no", c.getLong(col(c, "sale_no")));
        return bill;
    }

    /**
     * Clears the pending flag only for accepted bills whose audit row still equals what was sent;
     * a bill changed since the request stays pending and goes again on the next sync.
     */
    public synchronized void markBackOfficeBillsAccepted(JSONArray ids, JSONArray sentBills) throws JSONException {
        if (ids == null || ids.length() == 0 || sentBills == null) return;
        Map<Long, String> sent = new HashMap<>();
        for (int i = 0; i < sentBills.length(); i++) {
            JSONObject bill = sentBills.getJSONObject(i);
            sent.put(bill.getLong("local_bill_id"), bill.toString());
        }
        sales.beginTransaction();
        try {
            for (int i = 0; i < ids.length(); i++) {
                long id = ids.optLong(i, 0L);
                if (id <= 0 || !sent.containsKey(id)) continue;
                try (Cursor c = sales.rawQuery(BACK_OFFICE_BILLS_SQL + "a.local_bill_id=? AND a.sync_pending=1;", args(id))) {
                    if (c.moveToFirst() && backOfficeBillJson(c).toString().equals(sent.get(id)))
                        exec(sales, "UPDATE bill_audit SET sync_pending=0 WHERE local_bill_id=?;", id);
                }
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

    private void applyBackOfficeConfiguration(JSONObject data) throws JSONException {
        JSONObject preferences = data.optJSONObject("preferences");
        if (preferences == null) preferences = data;
        JSONArray usersArray = configRows(data, "users", 500);
        JSONArray refundReasons = configRows(data, "refund_reasons", 500);
        JSONArray orderLocations = configRows(data, "order_locations", 500);
        JSONArray transferLocations = configRows(data, "transfer_locations", 500);
        JSONArray groups = configRows(data, "groups", 500);
        // departments is read only when the groups key is absent. A groups key that is present but
        // invalid throws instead of falling back.
        if (groups == null) groups = configRows(data, "departments", 500);
        JSONArray salesDepartments = configRows(data, "sales_departments", 500);
        JSONArray products = configRows(data, "products", 10000);
        JSONArray addons = configRows(data, "addons", 5000);
        if (addons == null) addons = configRows(data, "modifiers", 5000);
        JSONArray optionItems = configRows(data, "option_items", 5000);
        JSONArray optionMenus = configRows(data, "option_menus", 1000);
        JSONArray menuPages = null;
        JSONArray menuButtons = null;
        boolean landscape = false;
        MenuLayoutImportPolicy.Mode menuImportMode = MenuLayoutImportPolicy.modeFor(
                data.optString("menu_layout_format", ""));
        if (menuImportMode == MenuLayoutImportPolicy.Mode.CANONICAL) {
            JSONArray canonicalMenuButtons = configRows(data, "menu_buttons", 10000);
            // Without menu_buttons, the canonical menu_pages list is ignored too, and both stay
            // null.
            if (canonicalMenuButtons != null) {
                JSONArray canonicalMenuPages = configRows(data, "menu_pages", 500);
                // The canonical layout is validated in full here, before any replace step. A bad
                // layout therefore aborts the whole import.
                preflightCanonicalMenuLayout(canonicalMenuPages, canonicalMenuButtons);
                menuPages = canonicalMenuPages;
                menuButtons = canonicalMenuButtons;
            }
        } else if (menuImportMode == MenuLayoutImportPolicy.Mode.LEGACY) {
            JSONArray rawLegacyButtons = configRows(data, "menu_buttons", 10000);
            if (rawLegacyButtons == null) {
                throw new JSONException("The marked legacy menu import has no menu button list.");
            }
            JSONArray rawLegacyPages = configRows(data, "menu_pages", 500);
            // A missing page list is allowed. Pages are then built from the buttons' parent codes.
            if (rawLegacyPages == null) rawLegacyPages = new JSONArray();
            LegacyMenuImportData legacyImport = prepareLegacyMenuImport(rawLegacyPages, rawLegacyButtons);
            menuPages = legacyImport.pages;
            menuButtons = legacyImport.buttons;
            landscape = legacyImport.coordinatesExplicitlyLandscape;
        }
        JSONArray modifierPages = configRows(data, "modifier_pages", 500);
        JSONArray modifierButtons = configRows(data, "modifier_buttons", 10000);
        JSONArray receiptPrinters = configRows(data, "receipt_printers", 100);
        JSONArray receiptPrinterLines = configRows(data, "receipt_printer_lines", 1000);
        JSONArray kitchenPrinters = configRows(data, "kitchen_printers", 500);
        JSONArray restaurantTables = configRows(data, "restaurant_tables", 1000);
        // The administrator rule applies only when a users list is sent. Without one, the stored
        // users are kept.
        if (usersArray != null && !hasActiveAdministrator(usersArray)) {
            throw new JSONException("The configuration must contain an active administrator.");
        }
        Models.AppPreferences prefs = loadPreferences();
        if (preferences.has("currency_code")) {
            // The code is cut to 3 characters before the check, so "usd" and "usdx" both become
            // USD.
            String currencyCode = upper(configText(preferences, "currency_code", 3));
            if (!"GBP".equals(currencyCode) && !"USD".equals(currencyCode) && !"EUR".equals(currencyCode)) {
                throw new JSONException("Currency must be GBP, USD or EUR.");
            }
            // The stored code is normalized before the comparison. Resending the current currency
            // therefore skips the open-bill, till and read-period checks.
            if (!CurrencyProfile.normalize(prefs.currencyCode).equals(currencyCode)) {
                // A currency change is only permitted with no open bill, no open till session and an empty
                // current read period.
                if (hasOpenBills() || loadOpenTillSession() != null || loadCurrentReadSummary().transactionCount > 0) {
                    throw new JSONException("Close the till and complete the current Z period before changing currency.");
                }
            }
            prefs.currencyCode = currencyCode;
        }
        if (preferences.has("till_name")) prefs.tillName = configText(preferences, "till_name", 160);
        if (preferences.has("till_location")) prefs.tillLocation = configText(preferences, "till_location", 160);
        if (preferences.has("till_group_number")) {
            // A non-numeric value keeps the stored group number, which is then range-checked
            // again.
            int tillGroup = preferences.optInt("till_group_number", prefs.tillGroupNumber);
            if (tillGroup < 1 || tillGroup > 9999) throw new JSONException("Till group number must be between 1 and 9999.");
            prefs.tillGroupNumber = tillGroup;
        }
        if (preferences.has("backoffice_poll_time")) {
            String pollTime = configText(preferences, "backoffice_poll_time", 5);
            if (!pollTime.matches("(?:[01][0-9]|2[0-3]):[0-5][0-9]")) {
                throw new JSONException("Back Office poll time must use 24-hour HH:MM format.");
            }
            prefs.backOfficePollTime = pollTime;
        }
        if (preferences.has("clerk_idle_logout_seconds")) {
            // A non-numeric value becomes 30 rather than keeping the stored setting.
            int idleSeconds = preferences.optInt("clerk_idle_logout_seconds", 30);
            if (idleSeconds < 0 || idleSeconds > 86400) {
                throw new JSONException("Clerk idle logout must be between 0 and 86400 seconds.");
            }
            prefs.clerkIdleLogoutSeconds = idleSeconds;
        }
        prefs.clerkSignOffAfterOrder = preferences.optBoolean(
                "clerk_sign_off_after_order", prefs.clerkSignOffAfterOrder);
        prefs.modifierWindowPersists = preferences.optBoolean(
                "modifier_window_persists", prefs.modifierWindowPersists);
        if (preferences.has("modifier_menu_enabled")) {
            prefs.modifierMenuEnabled = preferences.optBoolean(
                    "modifier_menu_enabled", prefs.modifierMenuEnabled);
        }
        // vat_rate falls back to the stored rate, and that rate is range-checked too. A stored
        // rate outside 0 to 100 therefore fails here even when the payload omits vat_rate.
        double vatRate = preferences.optDouble("vat_rate", prefs.vatRate);
        if (!Double.isFinite(vatRate) || vatRate < 0d || vatRate > 100d) throw new JSONException("The VAT rate is outside the accepted range.");
        prefs.vatRate = vatRate;
        prefs.chargeVat = preferences.optBoolean("charge_vat", prefs.chargeVat);
        prefs.allowNegativeStock = preferences.optBoolean("allow_negative_stock", prefs.allowNegativeStock);
        prefs.kioskMode = preferences.optBoolean("kiosk_mode", prefs.kioskMode);
        prefs.locationsEnabled = preferences.optBoolean("locations_enabled", prefs.locationsEnabled);
        boolean dailyReconciliationEnabled = preferences.optBoolean(
                "daily_reconciliation_enabled", prefs.dailyReconciliationEnabled);
        // An open till session forces daily reconciliation on, so the payload cannot switch it off
        // mid-session.
        prefs.dailyReconciliationEnabled = loadOpenTillSession() != null || dailyReconciliationEnabled;
        // Values below 1 are raised to 1, so 0 or -5 becomes 1.
        if (preferences.has("current_sale_no")) prefs.currentSaleNo = Math.max(1, preferences.optInt("current_sale_no", prefs.currentSaleNo));
        // The replace steps run only after the list shape, list size and preference checks above
        // have passed, so any of those failures throws before a table is changed. Preferences are
        // saved last, and they are not saved if a replace step throws.
        replaceCatalogConfiguration(groups, salesDepartments, products, menuPages, menuButtons, menuImportMode, landscape);
        replaceModifierConfiguration(addons, optionItems, optionMenus, modifierPages, modifierButtons);
        replacePrinterConfiguration(receiptPrinters, receiptPrinterLines, kitchenPrinters);
        replaceTableConfiguration(restaurantTables);
        replaceUserConfiguration(usersArray);
        replaceCoreConfiguration(refundReasons, orderLocations, transferLocations);
        savePreferences(prefs);
    }

    /**
     * Returns null only when the key is absent. A present key must hold a list of at most limit
     * objects. JSON null, a non-list or any non-object element throws, and so does 501 users
     * against a limit of 500.
     */
    private JSONArray configRows(JSONObject root, String name, int limit) throws JSONException {
        if (!root.has(name)) return null;
        Object value = root.opt(name);
        if (!(value instanceof JSONArray)) throw new JSONException(name + " must be a list.");
        JSONArray array = (JSONArray) value;
        if (array.length() > limit) throw new JSONException(name + " contains too many records.");
        for (int i = 0; i < array.length(); i++) {
            if (!(array.opt(i) instanceof JSONObject)) throw new JSONException(name + " contains an invalid record.");
        }
        return array;
    }

    private void preflightCanonicalMenuLayout(JSONArray suppliedPages, JSONArray suppliedButtons) throws JSONException {
        Set<String> definedPages = new LinkedHashSet<>();
        if (suppliedPages == null) {
            // Without supplied pages, the buttons are checked against the pages already stored.
            try (Cursor cursor = catalog.rawQuery(
                    "SELECT page_code FROM menu_pages ORDER BY sort_order, page_code;", null)) {
                while (cursor.moveToNext()) {
                    String page = upper(text(cursor, "page_code"));
                    if (!page.isEmpty()) definedPages.add(page);
                }
            }
        } else {
            for (int i = 0; i < suppliedPages.length(); i++) {
                String page = upper(configText(suppliedPages.getJSONObject(i), "page_code", 80));
                // Codes are uppercased first, so "main" and "MAIN" count as a duplicate.
                if (page.isEmpty() || !definedPages.add(page)) {
                    throw new JSONException("The imported menu layout contains an invalid or duplicate page code.");
                }
            }
        }
        // Missing or unusable numbers arrive as Integer.MIN_VALUE, and is_visible defaults to 1.
        // The validator decides what to reject.
        List<CanonicalMenuLayoutValidator.Button> staged = new ArrayList<>(suppliedButtons.length());
        for (int i = 0; i < suppliedButtons.length(); i++) {
            JSONObject button = suppliedButtons.getJSONObject(i);
            staged.add(new CanonicalMenuLayoutValidator.Button(
                    i,
                    configText(button, "page_code", 80),
                    configText(button, "layout_orientation", 20),
                    configText(button, "zone_code", 20),
                    configExactInt(button, "row_idx"),
                    configExactInt(button, "col_idx"),
                    configExactInt(button, "row_span"),
                    configExactInt(button, "col_span"),
                    configText(button, "button_kind", 20),
                    configText(button, "target_page", 80),
                    configFlag01(button, "is_visible", 1)));
        }
        // Validator failures are rethrown as JSONException, so the caller handles a single
        // exception type.
        try {
            CanonicalMenuLayoutValidator.validate(definedPages, staged);
        } catch (IllegalArgumentException error) {
            throw new JSONException(error.getMessage());
        }
    }

    private static final class LegacyMenuImportData {
        final JSONArray pages;

        final JSONArray buttons;

        final boolean coordinatesExplicitlyLandscape;

        LegacyMenuImportData(JSONArray pages, JSONArray buttons, boolean coordinatesExplicitlyLandscape) {
            this.pages = pages;
            this.buttons = buttons;
            this.coordinatesExplicitlyLandscape = coordinatesExplicitlyLandscape;
        }
    }

    /**
     * Rewrites page_code, layout_orientation, zone_code and target_page in place in the supplied
     * JSON objects.
     */
    private LegacyMenuImportData prepareLegacyMenuImport(JSONArray suppliedPages, JSONArray suppliedButtons) throws JSONException {
        LinkedHashMap<String, JSONObject> pages = new LinkedHashMap<>();
        List<String> suppliedPageCodes = new ArrayList<>();
        for (int i = 0; i < suppliedPages.length(); i++) {
            JSONObject page = suppliedPages.getJSONObject(i);
            String normalized = LegacyMenuImportNormalizer.normalize(configText(page, "page_code", 80));
            if (normalized.isEmpty()) throw new JSONException("A legacy menu page has no page code.");
            page.put("page_code", normalized);
            // When a page code repeats after normalization, the first page is kept and the later
            // one is dropped without error.
            if (!pages.containsKey(normalized)) {
                pages.put(normalized, page);
                suppliedPageCodes.add(normalized);
            }
        }
        JSONArray legacyButtons = new JSONArray();
        List<String> parentPageCodes = new ArrayList<>();
        // Only buttons the policy treats as legacy landscape are imported; the flag records whether every one
        // of them named LANDSCAPE explicitly.
        boolean allLegacyButtonsExplicitlyLandscape = true;
        // If no button qualifies, the flag stays true.
        for (int i = 0; i < suppliedButtons.length(); i++) {
            JSONObject button = suppliedButtons.getJSONObject(i);
            String rawOrientation = button.has("layout_orientation")
                    ? configText(button, "layout_orientation", 20) : "";
            // Buttons that are not legacy landscape are dropped. A missing orientation is judged
            // as an empty string.
            if (!MenuLayoutImportPolicy.isLegacyLandscape(rawOrientation)) continue;
            allLegacyButtonsExplicitlyLandscape &= button.has("layout_orientation")
                    && "LANDSCAPE".equals(LegacyMenuImportNormalizer.normalize(rawOrientation));
            String parent = LegacyMenuImportNormalizer.normalize(configText(button, "page_code", 80));
            if (parent.isEmpty()) throw new JSONException("A legacy menu button has no parent page code.");
            String zone = LegacyMenuImportNormalizer.normalize(configText(button, "zone_code", 20));
            if (zone.isEmpty()) zone = "LEFT";
            button.put("page_code", parent);
            button.put("layout_orientation", "LANDSCAPE");
            button.put("zone_code", zone);
            parentPageCodes.add(parent);
            legacyButtons.put(button);
        }
        LinkedHashSet<String> effectivePages = LegacyMenuImportNormalizer.canonicalPageCodes(
                suppliedPageCodes, parentPageCodes);
        for (String code : effectivePages) {
            if (!pages.containsKey(code)) {
                JSONObject page = new JSONObject();
                page.put("page_code", code);
                page.put("title", code);
                // Added pages sort after supplied pages whose sort_order is below 10000. With 3
                // pages already held, the next added page gets 10003.
                page.put("sort_order", pages.size() + 10000);
                page.put("is_default", 0);
                pages.put(code, page);
            }
        }
        // Targets are resolved only after every page exists, so a button can point at a page that
        // only a later button introduced.
        for (int i = 0; i < legacyButtons.length(); i++) {
            JSONObject button = legacyButtons.getJSONObject(i);
            String target = LegacyMenuImportNormalizer.knownTargetOrEmpty(
                    configText(button, "target_page", 80), effectivePages);
            button.put("target_page", target);
        }
        JSONArray synthesizedPages = new JSONArray();
        for (JSONObject page : pages.values()) synthesizedPages.put(page);
        return new LegacyMenuImportData(synthesizedPages, legacyButtons, allLegacyButtonsExplicitlyLandscape);
    }

    /**
     * Returns Integer.MIN_VALUE for a value it cannot read. Whole numbers are returned unclamped,
     * so 2 gives 2 and 1.5 gives MIN_VALUE. The string "true" is rejected.
     */
    private static int configFlag01(JSONObject button, String name, int defaultValue) {
        if (!button.has(name) || button.isNull(name)) return defaultValue;
        Object value = button.opt(name);
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof Number) {
            double asDouble = ((Number) value).doubleValue();
            if (Double.isFinite(asDouble) && asDouble == Math.rint(asDouble)) {
                return ((Number) value).intValue();
            }
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only the exact strings "0" and "1" are accepted.
            if ("0".equals(text) || "1".equals(text)) return Integer.parseInt(text);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Missing, null, fractional and out-of-range values all give Integer.MIN_VALUE, so a literal
     * -2147483648 cannot be told apart from an invalid value. A string " 4 " gives 4, while "4.0"
     * gives MIN_VALUE.
     */
    private static int configExactInt(JSONObject button, String name) {
        if (!button.has(name) || button.isNull(name)) return Integer.MIN_VALUE;
        Object value = button.opt(name);
        if (value instanceof Number) {
            double asDouble = ((Number) value).doubleValue();
            if (!Double.isFinite(asDouble) || asDouble != Math.rint(asDouble)
                    || asDouble < Integer.MIN_VALUE || asDouble > Integer.MAX_VALUE) {
                return Integer.MIN_VALUE;
            }
            return (int) asDouble;
        }
        if (value instanceof String) {
            try { return Integer.parseInt(((String) value).trim()); }
            catch (NumberFormatException ignored) { return Integer.MIN_VALUE; }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * A present but non-numeric value becomes NaN and throws rather than taking the default.
     * Magnitudes above 1,000,000,000 throw, and so do negatives unless allowNegativeStock is set.
     */
    private static double configStockQuantity(JSONObject product, String name, double defaultValue, boolean allowNegativeStock) throws JSONException {
        double value = product.has(name) && !product.isNull(name) ? product.optDouble(name, Double.NaN) : defaultValue;
        if (!Double.isFinite(value) || Math.abs(value) > 1_000_000_000d || (!allowNegativeStock && value < 0d)) {
            throw new JSONException("Invalid decimal stock value for " + name + ".");
        }
        return allowNegativeStock ? stockQuantity(value) : nonNegativeStockQuantity(value);
    }

    /**
     * A missing or non-numeric is_active counts as active. user_type is compared here without
     * trimming.
     */
    private boolean hasActiveAdministrator(JSONArray usersArray) throws JSONException {
        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject user = usersArray.getJSONObject(i);
            // Administrators are recognised by user_type alone.
            if (user.optInt("is_active", 1) != 0 && "ADMIN".equalsIgnoreCase(user.optString("user_type", ""))) return true;
        }
        return false;
    }

    /**
     * A missing key gives an empty string. The text goes through trim and is then cut, so
     * maxLength 3 turns " usdx" into "usd".
     */
    private static String configText(JSONObject object, String name, int maxLength) {
        String value = trim(object.optString(name, ""));
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * All three lists are replaced in one core transaction, so an exception in any insert rolls
     * back all three. A missing id or sort_order defaults to the 1-based position, so the third
     * row gets 3.
     */
    private void replaceCoreConfiguration(JSONArray refundReasons, JSONArray orderLocations, JSONArray transferLocations) throws JSONException {
        if (refundReasons == null && orderLocations == null && transferLocations == null) return;
        core.beginTransaction();
        try {
            if (refundReasons != null) {
                exec(core, "DELETE FROM refund_reasons;");
                for (int i = 0; i < refundReasons.length(); i++) {
                    JSONObject row = refundReasons.getJSONObject(i);
                    exec(core, "INSERT INTO refund_reasons (id, reason_text, sort_order, is_active) VALUES (?,?,?,?);",
                            row.optInt("id", i + 1), configText(row, "reason_text", 255), row.optInt("sort_order", i + 1),
                            row.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (orderLocations != null) {
                exec(core, "DELETE FROM order_locations;");
                for (int i = 0; i < orderLocations.length(); i++) {
                    JSONObject row = orderLocations.getJSONObject(i);
                    exec(core, "INSERT INTO order_locations (id, location_name, sort_order, is_active) VALUES (?,?,?,?);",
                            row.optInt("id", i + 1), configText(row, "location_name", 160), row.optInt("sort_order", i + 1),
                            row.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (transferLocations != null) {
                exec(core, "DELETE FROM transfer_locations;");
                for (int i = 0; i < transferLocations.length(); i++) {
                    JSONObject row = transferLocations.getJSONObject(i);
                    exec(core, "INSERT INTO transfer_locations (id, location_name, sort_order, is_active) VALUES (?,?,?,?);",
                            row.optInt("id", i + 1), configText(row, "location_name", 160), row.optInt("sort_order", i + 1),
                            row.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            core.setTransactionSuccessful();
        } finally {
            core.endTransaction();
        }
    }

    /**
     * Users are deleted and reinserted in one transaction, so a failing insert leaves the old list
     * in place.
     */
    private void replaceUserConfiguration(JSONArray usersArray) throws JSONException {
        if (usersArray == null) return;
        users.beginTransaction();
        try {
            exec(users, "DELETE FROM users;");
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject user = usersArray.getJSONObject(i);
                String userType = upper(configText(user, "user_type", 20));
                // Unknown types, blank ones included, become STANDARD.
                if (!"ADMIN".equals(userType) && !"MANAGER".equals(userType) && !"TRAINEE".equals(userType) && !"STANDARD".equals(userType)) userType = "STANDARD";
                int userNumber = Math.max(1, user.optInt("user_number", i + 1));
                String loginCode = configText(user, "login_code", 80);
                // An empty login code falls back to the user number, so user_number 7 is stored
                // with login code "7".
                if (loginCode.isEmpty()) loginCode = String.valueOf(userNumber);
                // is_manager is derived from the user type and never read from the payload. A
                // missing id or user_number defaults to the 1-based position.
                exec(users, "INSERT INTO users (id, user_number, login_code, display_name, user_type, is_manager, is_active, allow_refunds, allow_x_read, allow_y_read, allow_no_sale, compulsory_clock_in) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                        user.optInt("id", i + 1), userNumber, loginCode, configText(user, "display_name", 160),
                        userType, Models.userTypeHasManagerAccess(userType) ? 1 : 0,
                        user.optInt("is_active", 1) == 0 ? 0 : 1, user.optInt("allow_refunds", 0) == 0 ? 0 : 1,
                        user.optInt("allow_x_read", 0) == 0 ? 0 : 1, user.optInt("allow_y_read", 0) == 0 ? 0 : 1,
                        user.optInt("allow_no_sale", 0) == 0 ? 0 : 1,
                        // Any flag value other than exactly 1 leaves compulsory clock-in off.
                        configFlag01(user, "compulsory_clock_in", 0) == 1 ? 1 : 0);
            }
            users.setTransactionSuccessful();
        } finally {
            users.endTransaction();
        }
    }

    private void migrateImportedLegacyMenuLayoutInPlace(
            boolean coordinatesExplicitlyLandscape) {
        // The conversion runs many statements and the validation after it can still fail, so it
        // must share the import transaction for a failure to roll everything back.
        if (!this.catalog.inTransaction()) {
            throw new IllegalStateException(
                    "Legacy menu conversion requires the catalog import transaction.");
        }
        // Creates a page for each page code that landscape buttons use, while leaving existing
        // pages alone. A page whose lowest button id is 7 gets sort_order 10007, so these pages
        // follow first use and sort after any page ordered below 10000.
        exec(this.catalog,
                "INSERT OR IGNORE INTO menu_pages (page_code,title,sort_order,is_default) SELECT UPPER(TRIM(page_code)),UPPER(TRIM(page_code)),10000+MIN(id),0 FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' AND TRIM(COALESCE(page_code,''))<>'' GROUP BY UPPER(TRIM(page_code));");
        // This runs after the page creation above, so targets that now name a page survive; only
        // targets that still match no page are cleared.
        exec(this.catalog,
                "UPDATE menu_buttons SET target_page='' WHERE UPPER(layout_orientation)='LANDSCAPE' AND TRIM(COALESCE(target_page,''))<>'' AND NOT EXISTS (SELECT 1 FROM menu_pages p WHERE UPPER(p.page_code)=UPPER(menu_buttons.target_page));");
        if (importedLegacyLayoutRequiresCoordinateMigration(
                coordinatesExplicitlyLandscape)) {
            // Forget earlier migration markers so every grid migration runs again.
            for (String key : CANONICAL_MENU_MIGRATION_KEYS) {
                exec(this.catalog,
                        "DELETE FROM catalog_meta WHERE k=?;", key);
            }
            // These run in sequence on the same rows, each starting from the positions the one
            // before left behind.
            migrateCatalogGridTo18Columns();
            migrateCatalogRowsTo11();
            migrateCatalogGridTo17x10();
            migrateCatalogGridTo16x10();
            migrateCatalogRegisterOverlay();
            migrateCatalogRegisterToggleLeft();
            migrateCatalogRegister4x8();
            migrateCatalogRegisterBottomRowToggleLeft();
            migrateCatalogFixedAreasInert();
            migrateKitchenTextButtons();
            migratePermanentSaleControlStrip();
            // Collisions are resolved last so they are judged on the final migrated coordinates.
            makeLaterLegacyCollisionsDormant();
            // Both branches leave the layout version at 8.
            exec(this.catalog,
                    "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                    "screen_layout_version",
                    "8");
            return;
        }
        // Coordinates are already canonical: only retire conflicting buttons and mark migrations as done.
        makeCanonicalFixedAreasDormantInPlace();
        makeLaterLegacyCollisionsDormant();
        markCanonicalMenuMigrationsApplied();
        exec(this.catalog,
                "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                "screen_layout_version",
                "8");
    }

    /**
     * The decision rests only on the landscape buttons' zones, positions and spans, plus the
     * caller's flag.
     */
    private boolean importedLegacyLayoutRequiresCoordinateMigration(
            boolean coordinatesExplicitlyLandscape) {
        ArrayList<LegacyMenuImportNormalizer.GridButton> buttons = new ArrayList<>();
        try (Cursor cursor = this.catalog.rawQuery(
                "SELECT zone_code,row_idx,col_idx,row_span,col_span FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE';",
                null)) {
            while (cursor.moveToNext()) {
                buttons.add(new LegacyMenuImportNormalizer.GridButton(
                        cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getInt(4)));
            }
        }
        return LegacyMenuImportNormalizer.requiresCoordinateMigration(
                coordinatesExplicitlyLandscape, buttons);
    }

    private void markCanonicalMenuMigrationsApplied() {
        for (String key : CANONICAL_MENU_MIGRATION_KEYS) {
            exec(this.catalog,
                    "INSERT OR REPLACE INTO catalog_meta (k, v) VALUES (?,?);",
                    key, "1");
        }
    }

    /**
     * Losing buttons are hidden, not deleted, so their rows and ids remain.
     */
    private void makeLaterLegacyCollisionsDormant() {
        ArrayList<CanonicalMenuCollisionResolver.Button> buttons = new ArrayList<>();
        try (Cursor cursor = this.catalog.rawQuery(
                "SELECT id,page_code,zone_code,row_idx,col_idx,row_span,col_span,sort_order,is_visible FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE';",
                null)) {
            while (cursor.moveToNext()) {
                buttons.add(new CanonicalMenuCollisionResolver.Button(
                        cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                        cursor.getInt(6), cursor.getInt(7), cursor.getInt(8) != 0));
            }
        }
        for (Long id : CanonicalMenuCollisionResolver.laterColliders(buttons)) {
            exec(this.catalog,
                    "UPDATE menu_buttons SET is_visible=0 WHERE id=?;", id);
        }
    }

    /**
     * Page codes are compared after upper-casing, so "bar" and "BAR" count as a duplicate, and an
     * empty code is rejected.
     */
    private void validateStoredCanonicalMenuLayout() throws JSONException {
        LinkedHashSet<String> pageCodes = new LinkedHashSet<>();
        try (Cursor cursor = this.catalog.rawQuery(
                "SELECT page_code FROM menu_pages ORDER BY sort_order,page_code;", null)) {
            while (cursor.moveToNext()) {
                String code = upper(cursor.getString(0));
                if (code.isEmpty() || !pageCodes.add(code)) {
                    throw new JSONException(
                            "The migrated legacy menu contains an invalid or duplicate page code.");
                }
            }
        }
        ArrayList<CanonicalMenuLayoutValidator.Button> buttons = new ArrayList<>();
        try (Cursor cursor = this.catalog.rawQuery(
                "SELECT page_code,layout_orientation,zone_code,row_idx,col_idx,row_span,col_span,button_kind,target_page,is_visible FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE' ORDER BY page_code,sort_order,id;",
                null)) {
            while (cursor.moveToNext()) {
                // The first argument is the button's zero-based position in this query's order.
                buttons.add(new CanonicalMenuLayoutValidator.Button(
                        buttons.size(), cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getInt(6), cursor.getString(7),
                        cursor.getString(8), cursor.getInt(9)));
            }
        }
        // The failure is rethrown as a JSONException, so the import sees the same exception type
        // as for bad input, and the transaction is rolled back.
        try {
            CanonicalMenuLayoutValidator.validate(pageCodes, buttons);
        } catch (IllegalArgumentException invalid) {
            throw new JSONException(invalid.getMessage());
        }
    }

    /**
     * A null array leaves its table untouched. When every array is null, nothing runs and no
     * transaction is opened.
     */
    private void replaceCatalogConfiguration(JSONArray departments, JSONArray salesDepartments,
            JSONArray products, JSONArray pages, JSONArray buttons,
            MenuLayoutImportPolicy.Mode menuImportMode,
            boolean legacyCoordinatesExplicitlyLandscape) throws JSONException {
        if (departments == null && salesDepartments == null && products == null
                && pages == null && buttons == null) return;
        catalog.beginTransaction();
        try {
            // Only landscape buttons are replaced; buttons in other orientations are kept.
            if (buttons != null) exec(catalog, "DELETE FROM menu_buttons WHERE UPPER(layout_orientation)='LANDSCAPE';");
            if (products != null) exec(catalog, "DELETE FROM products;");
            if (pages != null) exec(catalog, "DELETE FROM menu_pages;");
            if (departments != null) exec(catalog, "DELETE FROM product_departments;");
            if (salesDepartments != null) exec(catalog, "DELETE FROM sales_departments;");
            if (departments != null) {
                for (int i = 0; i < departments.length(); i++) {
                    JSONObject d = departments.getJSONObject(i);
                    exec(catalog,
                            "INSERT INTO product_departments (id, dept_code, dept_name, page_code, sort_order, menu_button_color, product_button_color, is_active) VALUES (?,?,?,?,?,?,?,?);",
                            d.optInt("id", i + 1), upper(configText(d, "dept_code", 80)), configText(d, "dept_name", 160),
                            upper(configText(d, "page_code", 80)), d.optInt("sort_order", i + 1),
                            configText(d, "menu_button_color", 20), configText(d, "product_button_color", 20), d.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (salesDepartments != null) {
                for (int i = 0; i < salesDepartments.length(); i++) {
                    JSONObject d = salesDepartments.getJSONObject(i);
                    String code = normalizeSalesDepartment(configText(d, "department_code", 80));
                    if (code.isEmpty()) throw new JSONException("Each department must have a department code.");
                    exec(catalog,
                            "INSERT INTO sales_departments (id, department_code, department_name, sort_order, is_active) VALUES (?,?,?,?,?);",
                            d.optInt("id", i + 1), code, configText(d, "department_name", 160), d.optInt("sort_order", i + 1), d.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    // addon_ids wins when both keys are present; either one is stored in the
                    // modifier_ids column.
                    String addonIds = p.has("addon_ids")
                            ? configText(p, "addon_ids", 1000)
                            : configText(p, "modifier_ids", 1000);
                    // Negative ids are clamped to 0, which means "no id given".
                    int departmentId = Math.max(0, p.optInt("sales_department_id", 0));
                    String department = normalizeSalesDepartment(configText(p, "sales_department", 80));
                    // An id takes precedence over a code. If no department has that id, the code
                    // from the input is kept.
                    if (departmentId > 0) {
                        department = firstString(catalog, "SELECT department_code FROM sales_departments WHERE id=? LIMIT 1;", args(departmentId), department);
                    } else if (!department.isEmpty()) {
                        departmentId = firstInt(catalog, "SELECT id FROM sales_departments WHERE department_code=? LIMIT 1;", args(department), 0);
                        // Unknown codes create a department with sort_order i+100, so the product
                        // at index 3 gives 103. If the insert is ignored and the lookup still
                        // finds nothing, the id stays 0.
                        if (departmentId == 0) {
                            exec(catalog, "INSERT OR IGNORE INTO sales_departments (department_code, department_name, sort_order, is_active) VALUES (?,?,?,1);",
                                    department, department, i + 100);
                            departmentId = firstInt(catalog, "SELECT id FROM sales_departments WHERE department_code=? LIMIT 1;", args(department), 0);
                        }
                    }
                    // Open-price products are stored with zero price and stock, no stock
                    // deduction, and no online availability.
                    boolean openPrice = configFlag01(p, "open_price", 0) == 1;
                    exec(catalog,
                            "INSERT INTO products (id, department_id, sales_department_id, sales_department, plu_code, name, price, tax_rate, button_color, modifier_ids, option_menu_ids, current_stock, minimum_stock_level, deduct_stock_when_sold, allow_negative_stock, allow_discount, available_online, open_price, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                            p.optInt("id", i + 1), p.optInt("department_id", 0), departmentId, department,
                            upper(configText(p, "plu_code", 80)), configText(p, "name", 255),
                            openPrice ? 0.0 : p.optDouble("price", 0.0), p.optDouble("tax_rate", 0.20),
                            configText(p, "button_color", 20), addonIds,
                            configText(p, "option_menu_ids", 1000),
                            openPrice ? 0.0
                                    : configStockQuantity(p, "current_stock", 0.0, true),
                            openPrice ? 0.0
                                    : configStockQuantity(p, "minimum_stock_level", 0.0, false),
                            openPrice ? 0 : (p.optInt("deduct_stock_when_sold", 0) != 0 ? 1 : 0),
                            p.optInt("allow_negative_stock", 1) == 0 ? 0 : 1, p.optInt("allow_discount", 1) == 0 ? 0 : 1,
                            openPrice ? 0 : (p.optInt("available_online", 0) != 0 ? 1 : 0), openPrice ? 1 : 0, p.optInt("sort_order", i + 1), p.optInt("is_active", 1) == 0 ? 0 : 1);
                }
            }
            if (pages != null) {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject p = pages.getJSONObject(i);
                    exec(catalog,
                            "INSERT INTO menu_pages (page_code, title, sort_order, is_default) VALUES (?,?,?,?);",
                            upper(configText(p, "page_code", 80)), configText(p, "title", 160), p.optInt("sort_order", i + 1), p.optInt("is_default", 0) == 0 ? 0 : 1);
                }
            }
            if (buttons != null) {
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject b = buttons.getJSONObject(i);
                    // A missing, null, zero or negative product_id is stored as NULL.
                    Integer productId = b.isNull("product_id") || b.optInt("product_id", 0) <= 0 ? null : b.optInt("product_id");
                    // A missing or null value means no override. A non-numeric value becomes NaN
                    // and is rejected below.
                    Double priceOverride = (b.isNull("price_override") || !b.has("price_override")) ? null : b.optDouble("price_override", Double.NaN);
                    // This reads products inserted earlier in this same transaction, or existing
                    // rows when no products were supplied.
                    boolean openPriceButton = productId != null && firstInt(catalog, "SELECT open_price FROM products WHERE id=? LIMIT 1;", args(productId), 0) != 0;
                    if (openPriceButton) priceOverride = null;
                    // Accepted overrides are finite and run from 0 to 1E09 inclusive.
                    if (priceOverride != null && (!Double.isFinite(priceOverride)
                            || priceOverride < 0.0 || priceOverride > 1E09)) {
                        throw new JSONException("A menu button has an invalid price override.");
                    }
                    // A missing multiplier defaults to 1.0. A present but non-numeric one is still
                    // rejected, even for open-price buttons, before being forced to 1.0.
                    double requestedStockMultiplier = b.has("stock_multiplier")
                            ? b.optDouble("stock_multiplier", Double.NaN) : 1.0d;
                    if (!isValidStockMultiplier(requestedStockMultiplier)) {
                        throw new JSONException("A menu button has an invalid stock multiplier.");
                    }
                    double stockMultiplier = openPriceButton ? 1.0d
                            : validStockMultiplier(requestedStockMultiplier);
                    String caption = configText(b, "caption", 160);
                    // Open-price buttons always show the product's name, falling back to the given
                    // caption only when the product has no row.
                    if (openPriceButton) {
                        caption = firstString(catalog,
                                "SELECT name FROM products WHERE id=? LIMIT 1;",
                                args(productId), caption);
                    }
                    exec(catalog,
                            "INSERT INTO menu_buttons (page_code, layout_orientation, zone_code, row_idx, col_idx, row_span, col_span, button_kind, caption, product_id, price_override, stock_multiplier, target_page, function_code, button_color, text_color, sort_order, is_visible) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                            upper(configText(b, "page_code", 80)), "LANDSCAPE",
                            upper(configText(b, "zone_code", 20)), configExactInt(b, "row_idx"),
                            configExactInt(b, "col_idx"), configExactInt(b, "row_span"),
                            configExactInt(b, "col_span"), upper(configText(b, "button_kind", 20)),
                            caption, productId, priceOverride, stockMultiplier,
                            upper(configText(b, "target_page", 80)), upper(configText(b, "function_code", 80)), configText(b, "button_color", 20), configText(b, "text_color", 20), b.optInt("sort_order", i + 1), configFlag01(b, "is_visible", 1));
                }
                // The legacy conversion runs only when buttons were supplied. Any exception skips
                // setTransactionSuccessful, so every delete and insert above is undone.
                if (menuImportMode == MenuLayoutImportPolicy.Mode.LEGACY) {
                    migrateImportedLegacyMenuLayoutInPlace(
                            legacyCoordinatesExplicitlyLandscape);
                    validateStoredCanonicalMenuLayout();
                }
                markCanonicalMenuLayoutInitialized();
            }
            // This is reached only when nothing above threw.
            catalog.setTransactionSuccessful();
        } finally {
            catalog.endTransaction();
        }
    }

    /*
     * Local database manager for a DRATEBEX terminal, holding separate SQLite
     * connections for core settings, sales, printers and modifiers.
     */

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
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "online_orders_enabled", prefs.onlineOrdersEnabled ? "1" : "0");
        // Makes sure the sale_no row exists, so the UPDATE below always has a row to change.
        exec(core, "INSERT OR IGNORE INTO counters (name, value) VALUES (?, 0);", "sale_no");
        // Stores currentSaleNo minus one, floored at 0. For example, 100 stores 99, and 0 or 1
        // stores 0.
        exec(core, "UPDATE counters SET value=? WHERE name=?;", Math.max(0, prefs.currentSaleNo - 1), "sale_no");
    }

    /*
     * Keeps two databases apart: core holds app_settings as string key/value pairs, and sales holds
     * card_payment_transactions, card_payment_refunds and sales.
     */

    /**
     * Every value is read as a string with its own default for a missing key. The range checks at
     * the end run after all reads, so a stored value that parses but is out of range is replaced
     * there.
     */
    public Models.CardPaymentSettings loadCardPaymentSettings() {
        Models.CardPaymentSettings s = new Models.CardPaymentSettings();
        s.sumUpEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_enabled"), "0"));
        String storedProvider = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("active_card_provider"), "");
        // sumUpEnabled is read first because it is passed into the provider resolution along with
        // the stored provider id.
        s.activeProvider = CardProviderPolicy.resolveActiveProvider(storedProvider, s.sumUpEnabled);
        s.sumUpIntegrationMode = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_integration_mode"), "SDK"));
        // Any mode other than CLOUD, after upper-casing, becomes SDK. For example, "cloud" gives
        // CLOUD, while "" or "REST" give SDK.
        if (!"CLOUD".equals(s.sumUpIntegrationMode)) s.sumUpIntegrationMode = "SDK";
        s.sumUpApiKey = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_api_key"), "");
        s.sumUpMerchantCode = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_merchant_code"), "");
        s.sumUpReaderId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_reader_id"), "");
        s.sumUpAffiliateKey = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_affiliate_key"), "");
        s.sumUpAppId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_app_id"), "com.dratebex");
        s.sumUpCurrency = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_currency"), "GBP"));
        s.sumUpMinorUnit = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_minor_unit"), "2"), 2);
        s.sumUpDescription = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_description"), "Megal EPOS");
        s.sumUpReturnUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_return_url"), "");
        s.sumUpPollTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_poll_timeout_seconds"), "120"), 120);
        s.sumUpPollIntervalSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_poll_interval_seconds"), "2"), 2);
        s.onlineCheckoutEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_checkout_enabled"), "0"));
        s.onlineCheckoutReturnUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_return_url"), "");
        s.onlineCheckoutRedirectUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_redirect_url"), "");
        s.onlineOrderImportUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("online_order_import_url"), "");
        s.onlineOrderSharedSecret = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("online_order_shared_secret"), "");
        s.worldpayIpsEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_enabled"), "0"));
        s.worldpayIpsConnectionMode = WorldpayIpsSettingsPolicy.normalizeConnectionMode(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_connection_mode"), "ON_PREMISE"));
        s.worldpayIpsEnvironment = WorldpayIpsSettingsPolicy.normalizeEnvironment(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_environment"), "MUAT"));
        s.worldpayIpsHost = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_host"), "");
        // The port is normalised as for "ON_PREMISE", whatever connection mode was read above. The
        // save path does the same.
        s.worldpayIpsPort = WorldpayIpsSettingsPolicy.normalizedPort("ON_PREMISE", parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_port"), "7080"), WorldpayIpsSettingsPolicy.DEFAULT_ON_PREMISE_PORT));
        s.worldpayIpsPaypointId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_paypoint_id"), "");
        s.worldpayIpsPaypointReference = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_paypoint_reference"), "");
        s.worldpayIpsPosId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_pos_id"), "");
        s.worldpayIpsPosReference = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_pos_reference"), "");
        s.worldpayIpsCurrency = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_currency"), "GBP"));
        s.worldpayIpsConnectTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_connect_timeout_seconds"), "15"), 15);
        s.worldpayIpsResponseTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_response_timeout_seconds"), "120"), 120);
        s.dojoApiKey = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_api_key"), "");
        s.dojoEnvironment = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_environment"), "SANDBOX"));
        s.dojoTerminalId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_terminal_id"), "");
        s.dojoCurrency = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_currency"), "GBP"));
        s.dojoResellerId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_reseller_id"), "");
        s.dojoPollTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_poll_timeout_seconds"), "120"), 120);
        // Out-of-range values are reset to the default here, not clamped. Save clamps instead, so
        // a minor unit of 7 loads as 2 but saves as 4. After that save it reads back as 4.
        if (s.sumUpMinorUnit < 0 || s.sumUpMinorUnit > 4) s.sumUpMinorUnit = 2;
        // A timeout under 15 loads as 120. On save, 10 is stored as max(15, 10) = 15, which then
        // reads back as 15.
        if (s.sumUpPollTimeoutSeconds < 15) s.sumUpPollTimeoutSeconds = 120;
        if (s.sumUpPollIntervalSeconds < 1) s.sumUpPollIntervalSeconds = 2;
        // This also covers a stored empty value, which would otherwise pass through upper() as "".
        if (s.worldpayIpsCurrency.isEmpty()) s.worldpayIpsCurrency = "GBP";
        if (s.worldpayIpsConnectTimeoutSeconds < 1) s.worldpayIpsConnectTimeoutSeconds = 15;
        if (s.worldpayIpsResponseTimeoutSeconds < 1) s.worldpayIpsResponseTimeoutSeconds = 120;
        return s;
    }

    /**
     * Only the provider key is written here. saveCardPaymentSettings never writes
     * active_card_provider.
     */
    public void saveActiveCardProvider(String providerId) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);",
                new Object[]{"active_card_provider", CardProviderPolicy.requireKnownProvider(providerId)});
    }

    /**
     * Worldpay validation runs on the raw, untrimmed fields before any write. A rejected
     * configuration throws before the first INSERT, so no key is changed.
     */
    public void saveCardPaymentSettings(Models.CardPaymentSettings s) {
        String worldpayValidationError = WorldpayIpsSettingsPolicy.validationError(
                s.worldpayIpsEnabled,
                s.worldpayIpsConnectionMode,
                s.worldpayIpsEnvironment,
                s.worldpayIpsHost,
                s.worldpayIpsPort,
                s.worldpayIpsPaypointId,
                s.worldpayIpsPaypointReference,
                s.worldpayIpsPosId,
                s.worldpayIpsPosReference,
                s.worldpayIpsCurrency,
                s.worldpayIpsConnectTimeoutSeconds,
                s.worldpayIpsResponseTimeoutSeconds);
        // An empty string from validationError means the settings passed.
        if (!worldpayValidationError.isEmpty()) {
            throw new IllegalArgumentException(worldpayValidationError);
        }
        // Same SDK/CLOUD rule as on load, so the stored mode is always one of the two.
        String mode = upper(s.sumUpIntegrationMode);
        if (!"CLOUD".equals(mode)) mode = "SDK";
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_enabled", s.sumUpEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_integration_mode", mode);
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_api_key", trim(s.sumUpApiKey));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_merchant_code", trim(s.sumUpMerchantCode));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_reader_id", trim(s.sumUpReaderId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_affiliate_key", trim(s.sumUpAffiliateKey));
        // A blank app id, description or currency is stored as its default. A reload therefore
        // sees the same value that load would have used for a missing key.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_app_id", trim(s.sumUpAppId).isEmpty() ? "com.dratebex" : trim(s.sumUpAppId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_currency", upper(s.sumUpCurrency).isEmpty() ? "GBP" : upper(s.sumUpCurrency));
        // The value is clamped to 0..4 on save. For example, -1 is stored as 0 and 9 is stored as
        // 4.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_minor_unit", String.valueOf(Math.max(0, Math.min(4, s.sumUpMinorUnit))));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_description", trim(s.sumUpDescription).isEmpty() ? "Megal EPOS" : trim(s.sumUpDescription));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_return_url", trim(s.sumUpReturnUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_poll_timeout_seconds", String.valueOf(Math.max(15, s.sumUpPollTimeoutSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_poll_interval_seconds", String.valueOf(Math.max(1, s.sumUpPollIntervalSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_checkout_enabled", s.onlineCheckoutEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_return_url", trim(s.onlineCheckoutReturnUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_redirect_url", trim(s.onlineCheckoutRedirectUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "online_order_import_url", trim(s.onlineOrderImportUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "online_order_shared_secret", trim(s.onlineOrderSharedSecret));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_enabled", s.worldpayIpsEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_connection_mode", WorldpayIpsSettingsPolicy.normalizeConnectionMode(s.worldpayIpsConnectionMode));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_environment", WorldpayIpsSettingsPolicy.normalizeEnvironment(s.worldpayIpsEnvironment));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_host", trim(s.worldpayIpsHost));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_port", String.valueOf(WorldpayIpsSettingsPolicy.normalizedPort("ON_PREMISE", s.worldpayIpsPort)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_paypoint_id", trim(s.worldpayIpsPaypointId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_paypoint_reference", trim(s.worldpayIpsPaypointReference));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_pos_id", trim(s.worldpayIpsPosId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_pos_reference", trim(s.worldpayIpsPosReference));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_currency", upper(s.worldpayIpsCurrency).isEmpty() ? "GBP" : upper(s.worldpayIpsCurrency));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_connect_timeout_seconds", String.valueOf(Math.max(1, s.worldpayIpsConnectTimeoutSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_response_timeout_seconds", String.valueOf(Math.max(1, s.worldpayIpsResponseTimeoutSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_api_key", trim(s.dojoApiKey));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_environment", upper(s.dojoEnvironment).isEmpty() ? "SANDBOX" : upper(s.dojoEnvironment));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_terminal_id", trim(s.dojoTerminalId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_currency", upper(s.dojoCurrency).isEmpty() ? "GBP" : upper(s.dojoCurrency));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_reseller_id", trim(s.dojoResellerId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "dojo_poll_timeout_seconds", String.valueOf(Math.max(15, s.dojoPollTimeoutSeconds)));
    }

    /**
     * The in-flight card payment is kept as separate app_settings keys. If no keys exist, the
     * result is inactive, with ids and amount of 0, currency GBP and provider SUMUP.
     */
    public Models.PendingCardPayment loadPendingCardPayment() {
        Models.PendingCardPayment p = new Models.PendingCardPayment();
        p.active = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_active"), "0"));
        p.billId = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_bill_id"), "0"), 0);
        p.billNo = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_bill_no"), "0"), 0);
        p.amount = parseDouble(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_amount"), "0"), 0);
        p.currency = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_currency"), "GBP");
        p.provider = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_provider"), "SUMUP");
        p.foreignTransactionId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_foreign_transaction_id"), "");
        p.checkoutId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_checkout_id"), "");
        p.clientTransactionId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_client_transaction_id"), "");
        p.createdAt = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_created_at"), "");
        p.dojoPhase = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_phase"), "");
        p.dojoAccount = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_account"), "");
        p.dojoTerminal = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_terminal"), "");
        p.dojoPreviousSessions = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_previous_sessions"), "");
        p.dojoEnvironment = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_environment"), "");
        p.dojoCloseTestBill = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_dojo_close_test_bill"), "0"));
        return p;
    }

    /**
     * Each field is written as its own key, so every field overwrites its previous value,
     * including empty ones.
     */
    public void savePendingCardPayment(Models.PendingCardPayment p) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_active", p.active ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_bill_id", String.valueOf(p.billId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_bill_no", String.valueOf(p.billNo));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_amount", String.valueOf(p.amount));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_currency", trim(p.currency));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_provider", trim(p.provider));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_foreign_transaction_id", trim(p.foreignTransactionId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_checkout_id", trim(p.checkoutId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_client_transaction_id", trim(p.clientTransactionId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_created_at", trim(p.createdAt));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_phase", trim(p.dojoPhase));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_account", trim(p.dojoAccount));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_terminal", trim(p.dojoTerminal));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_previous_sessions", trim(p.dojoPreviousSessions));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_environment", trim(p.dojoEnvironment));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_dojo_close_test_bill", p.dojoCloseTestBill ? "1" : "0");
    }

    /**
     * Keys are overwritten with the values of a fresh PendingCardPayment, not deleted. After this,
     * load returns whatever that object holds by default.
     */
    public void clearPendingCardPayment() {
        Models.PendingCardPayment empty = new Models.PendingCardPayment();
        savePendingCardPayment(empty);
    }

    /**
     * Same as the full overload, with an empty SumUp transaction id.
     */
    public void logCardPaymentResult(Models.PendingCardPayment p, String status, String message, String transactionCode) {
        logCardPaymentResult(p, status, message, transactionCode, "");
    }

    /**
     * Every call inserts a new row, so logging the same payment twice gives two rows. updated_at
     * comes from SQLite datetime('now'), which is UTC.
     */
    public void logCardPaymentResult(Models.PendingCardPayment p, String status, String message, String transactionCode, String sumUpTransactionId) {
        exec(sales, "INSERT INTO card_payment_transactions (bill_id, bill_no, provider, amount, currency, foreign_transaction_id, checkout_id, client_transaction_id, status, message, transaction_code, sumup_transaction_id, environment, updated_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,datetime('now'));",
                p.billId, p.billNo, trim(p.provider), p.amount, trim(p.currency), trim(p.foreignTransactionId), trim(p.checkoutId), trim(p.clientTransactionId), trim(status), trim(message), trim(transactionCode), trim(sumUpTransactionId), trim(p.dojoEnvironment));
    }

    /**
     * A zero bill or sale id does nothing. If the sale row is missing, sale_no is stored as 0
     * while sale_id is still set.
     */
    public void linkSuccessfulCardPaymentsToSale(int billId, int saleId) {
        if (billId == 0 || saleId == 0) return;
        int saleNo = firstInt(sales, "SELECT sale_no FROM sales WHERE id=? LIMIT 1;", args(saleId), 0);
        // Every successful row for the bill is linked, with the status compared
        // case-insensitively. Failed or pending attempts keep no sale link.
        exec(sales, "UPDATE card_payment_transactions SET sale_id=?, sale_no=?, updated_at=datetime('now') WHERE bill_id=? AND LOWER(status) IN ('successful','success','paid');", saleId, saleNo, billId);
    }

    public List<Models.CardPaymentRecord> loadCardPaymentsForBill(int billId) {
        // Returns at most 100 successful payments for the bill.
        return loadCardPayments("c.bill_id=? AND LOWER(c.status) IN ('successful','success','paid')", args(billId), 100);
    }

    public List<Models.CardPaymentRecord> loadRecentRefundableCardPayments(int limit) {
        // A payment stays listed while its amount minus successful refunds is above 0.004, which
        // absorbs floating-point residue. For example, 10.00 with 9.996 refunded leaves 0.004 and
        // is not listed, while 0.01 left is listed. A limit below 1 is raised to 1.
        return loadCardPayments("LOWER(c.status) IN ('successful','success','paid') AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", null, Math.max(1, limit));
    }

    public List<Models.CardPaymentRecord> loadTodayRefundableCardPayments(int limit) {
        // Also requires a linked sale that is PAID and dated today in local time. A payment with
        // no sale_id never appears here.
        return loadCardPayments("LOWER(c.status) IN ('successful','success','paid') AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", null, Math.max(1, limit));
    }

    public Models.CardPaymentRecord findCardPaymentById(int paymentId) {
        // No status or refund filter is applied, so this finds failed and fully refunded payments
        // too.
        List<Models.CardPaymentRecord> rows = loadCardPayments("c.id=?", args(paymentId), 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Models.CardPaymentRecord findRefundableCardPaymentById(int paymentId) {
        // Uses the same conditions as the today list. A payment from an earlier day, or one not
        // linked to a paid sale, returns null even if money remains unrefunded.
        List<Models.CardPaymentRecord> rows = loadCardPayments("c.id=? AND LOWER(c.status) IN ('successful','success','paid') AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", args(paymentId), 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Models.CardPaymentRecord findCardPaymentByReference(String value) {
        String wanted = trim(value);
        if (wanted.isEmpty()) return null;
        // Only a successful card payment on a sale paid today, with more than 0.004 left after
        // successful refunds, can match. Text identifiers are compared trimmed and
        // case-insensitively, while sale and bill numbers must equal the trimmed text exactly.
        String sql = "LOWER(c.status) IN ('successful','success','paid') "
                + "AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' "
                + "AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) "
                + "AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004 "
                + "AND (UPPER(TRIM(c.transaction_code))=UPPER(TRIM(?)) OR UPPER(TRIM(c.foreign_transaction_id))=UPPER(TRIM(?)) OR UPPER(TRIM(c.client_transaction_id))=UPPER(TRIM(?)) OR UPPER(TRIM(c.checkout_id))=UPPER(TRIM(?)) OR CAST(c.sale_no AS TEXT)=TRIM(?) OR CAST(c.bill_no AS TEXT)=TRIM(?))";
        // The same reference fills all six placeholders. Newest first and limited to 1, so the
        // latest matching payment wins.
        List<Models.CardPaymentRecord> local = loadCardPayments(sql, args(wanted, wanted, wanted, wanted, wanted, wanted), 1);
        return local.isEmpty() ? null : local.get(0);
    }

    public List<Models.RefundableCashSale> loadRecentRefundableCashSales(int limit) {
        // No extra filter applies, and a limit below 1 becomes 1.
        return loadRefundableCashSales("1=1", null, Math.max(1, limit));
    }

    public Models.RefundableCashSale findRefundableCashSaleById(int saleId) {
        if (saleId <= 0) return null;
        List<Models.RefundableCashSale> found = loadRefundableCashSales("s.id=?", args(saleId), 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public Models.RefundableCashSale findRefundableCashSaleByReference(String value) {
        List<Models.RefundableCashSale> found = findRefundableCashSalesByReference(value);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Models.RefundableCashSale> findRefundableCashSalesByReference(String value) {
        String raw = trim(value);
        if (raw.isEmpty()) return new ArrayList<>();
        // Everything but digits is dropped, so "#B-42" searches 42. Leading zeros are kept, so
        // "0042" does not equal a stored 42.
        String digits = raw.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return new ArrayList<>();
        // A display bill number of 0 counts as absent, and the order number is used instead.
        String where = "(CAST(s.sale_no AS TEXT)=? OR CAST(COALESCE(NULLIF(b.display_bill_no,0),s.order_no) AS TEXT)=?)";
        return loadRefundableCashSales(where, args(digits, digits), 10);
    }

    private List<Models.RefundableCashSale> loadRefundableCashSales(String whereClause, String[] args, int limit) {
        List<Models.RefundableCashSale> out = new ArrayList<>();
        int wanted = Math.max(1, limit);
        // The SQL limit applies before the Java filters drop fully refunded or lineless sales, so
        // many more rows are scanned than returned. A limit of 5 scans 100, and 20 scans 200.
        int scanLimit = Math.max(100, wanted * 10);
        // When a bill has tenders, any tender with CASH in its code or caption qualifies. Only a
        // bill with no tenders falls back to its payment_method. A sale with no joined bill has an
        // empty method and is excluded.
        String cashPredicate = "(EXISTS (SELECT 1 FROM bill_tenders bt WHERE bt.bill_id=b.id AND UPPER(COALESCE(bt.tender_code,'') || ' ' || COALESCE(bt.tender_caption,'')) LIKE '%CASH%') "
                + "OR (NOT EXISTS (SELECT 1 FROM bill_tenders bt WHERE bt.bill_id=b.id) AND UPPER(COALESCE(b.payment_method,'')) LIKE '%CASH%'))";
        String sql = "SELECT s.id, s.sale_no, COALESCE(NULLIF(b.display_bill_no,0),s.order_no,0) AS display_bill_no, s.sale_datetime, " +
                "ABS(s.total) AS total_amount, COALESCE(b.id,0) AS bill_id, COALESCE(s.currency_code,'GBP') AS currency_code, COALESCE(b.payment_method,'') AS payment_method " +
                "FROM sales s LEFT JOIN bills b ON b.bill_no=s.order_no " +
                "WHERE UPPER(s.status)='PAID' AND date(s.sale_datetime,'localtime')=date('now','localtime') AND " + cashPredicate + " AND (" + whereClause + ") " +
                "ORDER BY s.id DESC LIMIT " + scanLimit + ";";
        try (Cursor c = sales.rawQuery(sql, args)) {
            // Reading stops as soon as enough qualifying sales are collected.
            while (c.moveToNext() && out.size() < wanted) {
                Models.RefundableCashSale item = new Models.RefundableCashSale();
                item.saleId = c.getInt(col(c, "id"));
                item.saleNo = c.getInt(col(c, "sale_no"));
                item.billNo = c.getInt(col(c, "display_bill_no"));
                item.billId = c.getInt(col(c, "bill_id"));
                item.saleDateTime = text(c, "sale_datetime");
                item.paymentMethod = text(c, "payment_method");
                item.currencyCode = CurrencyProfile.normalize(text(c, "currency_code"));
                item.totalAmount = Math.max(0.0, c.getDouble(col(c, "total_amount")));
                item.cashPaidAmount = cashAppliedToSale(item.billId, item.totalAmount, item.paymentMethod);
                // Cash already refunded is the sum of refund sales for this sale whose bill
                // payment method names cash.
                item.cashRefundedAmount = Math.max(0.0, firstDouble(sales,
                        "SELECT COALESCE(SUM(ABS(rs.total)),0) FROM sales rs LEFT JOIN bills rb ON rb.bill_no=rs.order_no WHERE UPPER(rs.status)='REFUND' AND rs.original_sale_id=? AND UPPER(COALESCE(rb.payment_method,'')) LIKE '%CASH%';",
                        args(item.saleId), 0.0));
                // 0.004 acts as a sub-penny tolerance, and a sale with no refundable line is never
                // offered.
                if (item.refundableAmount() > 0.004 && !loadRefundableSaleLines(item.saleId).isEmpty()) out.add(item);
            }
        }
        return out;
    }

    /**
     * Tenders are applied in the order loadBillTenders returns them, up to the sale total, so
     * change given is not counted as cash. For a 10.00 total with card 6.00 then cash 20.00, cash
     * is 4.00.
     */
    private double cashAppliedToSale(int billId, double saleTotal, String paymentMethod) {
        double remaining = Math.max(0.0, saleTotal);
        double cash = 0.0;
        List<Models.BillTender> tenders = billId > 0 ? loadBillTenders(billId) : new ArrayList<>();
        for (Models.BillTender tender : tenders) {
            if (remaining <= 0.004) break;
            double applied = Math.min(Math.max(0.0, tender.amount), remaining);
            if (cashTender(tender.tenderCode, tender.tenderCaption)) cash += applied;
            remaining -= applied;
        }
        // With no tenders, the whole total counts as cash when the payment method names cash.
        if (tenders.isEmpty() && cashTender(paymentMethod, "")) cash = Math.max(0.0, saleTotal);
        return Math.round(cash * 100.0) / 100.0;
    }

    public List<Models.RefundableSaleLine> loadRefundableSaleLines(int saleId) {
        List<Models.RefundableSaleLine> out = new ArrayList<>();
        if (!isPaidSaleFromToday(saleId)) return out;
        double saleDiscount = Math.max(0.0, firstDouble(sales,
                "SELECT COALESCE(discount_amount,0) FROM sales WHERE id=? AND status='PAID' LIMIT 1;",
                args(saleId), 0.0));
        // Only positive-quantity lines are summed, the same set the query below loads, so
        // allocated shares add up to the sale discount.
        double saleLineTotal = Math.max(0.0, firstDouble(sales,
                "SELECT COALESCE(SUM(line_total),0) FROM sale_lines WHERE sale_id=? AND qty>0;",
                args(saleId), 0.0));
        // refunded_qty adds the negated negative quantities of refund-sale lines that point back
        // to this line.
        String sql = "SELECT sl.id, sl.sale_id, sl.product_id, sl.product_name, sl.qty, sl.unit_price, COALESCE(sl.stock_multiplier,1) AS stock_multiplier, COALESCE(sl.tax_rate,0) AS tax_rate, COALESCE(sl.discount_caption,'') AS discount_caption, sl.line_total, COALESCE((SELECT SUM(CASE WHEN rsl.qty<0 THEN -rsl.qty ELSE 0 END) FROM sale_lines rsl JOIN sales rs ON rs.id=rsl.sale_id WHERE rs.status='REFUND' AND rs.original_sale_id=sl.sale_id AND rsl.original_sale_line_id=sl.id),0) AS refunded_qty FROM sale_lines sl WHERE sl.sale_id=? AND sl.qty>0 ORDER BY sl.id;";
        try (Cursor c = sales.rawQuery(sql, args(saleId))) {
            while (c.moveToNext()) {
                Models.RefundableSaleLine item = new Models.RefundableSaleLine();
                item.saleLineId = c.getInt(col(c, "id"));
                item.saleId = c.getInt(col(c, "sale_id"));
                item.productId = parseInt(text(c, "product_id"), 0);
                item.productName = text(c, "product_name");
                item.purchasedQty = c.getDouble(col(c, "qty"));
                item.refundedQty = c.getDouble(col(c, "refunded_qty"));
                item.availableQty = Math.max(0.0, item.purchasedQty - item.refundedQty);
                item.unitPrice = c.getDouble(col(c, "unit_price"));
                item.stockMultiplier = validStockMultiplier(c.getDouble(col(c, "stock_multiplier")));
                item.taxRate = c.getDouble(col(c, "tax_rate"));
                item.discountCaption = text(c, "discount_caption");
                double storedLineTotal = Math.max(0.0, c.getDouble(col(c, "line_total")));
                loadSaleLineModifiersForRefund(item);
                double modifierPerUnit = 0.0;
                for (Models.BillLineModifier modifier : item.modifiers) modifierPerUnit += modifier.qty * modifier.priceDelta;
                item.grossPerUnit = Math.max(0.0, item.unitPrice + modifierPerUnit);
                // Keep refund math aligned with the paid sale: the sale-level discount is
                // allocated to each line in proportion to its line total.
                double allocatedSaleDiscount = saleLineTotal > 0.0 ? (storedLineTotal / saleLineTotal) * saleDiscount : 0.0;
                double paidTotal = Math.max(0.0, storedLineTotal - allocatedSaleDiscount);
                item.paidPerUnit = item.purchasedQty > 0.0 ? paidTotal / item.purchasedQty : 0.0;
                // The gross price includes modifier price deltas, so the per-unit discount also
                // covers what was discounted off modifiers.
                item.discountPerUnit = Math.max(0.0, item.grossPerUnit - item.paidPerUnit);
                // Fully refunded lines and lines paid at zero are left out.
                if (item.availableQty > 0.004 && item.paidPerUnit > 0.004) out.add(item);
            }
        }
        return out;
    }

    private void loadSaleLineModifiersForRefund(Models.RefundableSaleLine line) {
        String sql = "SELECT modifier_id, modifier_code, modifier_name, qty, price_delta, line_total FROM sale_line_modifiers WHERE sale_line_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(line.saleLineId))) {
            while (c.moveToNext()) {
                Models.BillLineModifier modifier = new Models.BillLineModifier();
                modifier.modifierId = c.getInt(col(c, "modifier_id"));
                modifier.modifierCode = text(c, "modifier_code");
                modifier.modifierName = text(c, "modifier_name");
                modifier.qty = c.getDouble(col(c, "qty"));
                modifier.priceDelta = c.getDouble(col(c, "price_delta"));
                modifier.lineTotal = c.getDouble(col(c, "line_total"));
                line.modifiers.add(modifier);
            }
        }
    }

    /**
     * Replaces the lines of an open refund bill with the selected quantities and amounts
     * of lines from a single sale paid today. Modifiers are copied with zero prices.
     */
    public boolean replaceRefundBillLines(int billId, List<Models.RefundableSaleLine> lines, double[] quantities, double[] amounts, String[] destinations) {
        try {
            if (billId == 0 || lines == null || quantities == null || amounts == null || destinations == null) return false;
            if (lines.size() != quantities.length || lines.size() != amounts.length || lines.size() != destinations.length) return false;
            // All lines must come from one sale that is still paid and dated today.
            if (lines.isEmpty() || !isPaidSaleFromToday(lines.get(0).saleId)) return false;
            int saleId = lines.get(0).saleId;
            for (Models.RefundableSaleLine line : lines) if (line.saleId != saleId) return false;
            Models.BillSummary bill = loadBillSummary(billId);
            // Only an OPEN bill is rewritten. Every early return above leaves the database
            // untouched.
            if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return false;
            int inserted = 0;
            // Any exception ends the transaction unmarked, which rolls back the deletes. If no
            // line qualifies, the bill is still committed empty and false is returned.
            sales.beginTransaction();
            try {
                exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
                // Modifiers are removed before their lines because they are found through
                // bill_lines.
                exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
                exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
                exec(sales, "UPDATE bills SET discount_amount=0, discount_caption='' WHERE id=?;", billId);
                for (int i = 0; i < lines.size(); i++) {
                    Models.RefundableSaleLine source = lines.get(i);
                    // Quantity is clamped to what is still available, and negative input becomes
                    // 0.
                    double qty = Math.max(0.0, Math.min(quantities[i], source.availableQty));
                    if (qty <= 0.004) continue;
                    // The amount is capped at the value of that quantity and rounded to pennies
                    // before the zero check.
                    double amount = Math.max(0.0, Math.min(amounts[i], source.amountForQty(qty)));
                    amount = Math.round(amount * 100.0) / 100.0;
                    if (amount <= 0.004) continue;
                    // The unit price is derived from the amount, so 10.00 for 3 units gives about
                    // 3.3333 each.
                    double unitRefund = amount / qty;
                    String destination = Models.normalizeRefundStockDisposition(destinations[i]);
                    exec(sales,
                            "INSERT INTO bill_lines (bill_id, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                            billId, source.productId, source.productName, qty, unitRefund,
                            source.stockMultiplier, source.taxRate, 0, "", amount, source.saleLineId, destination);
                    // The new line is taken as the highest id on this bill.
                    int lineId = firstInt(sales, "SELECT id FROM bill_lines WHERE bill_id=? ORDER BY id DESC LIMIT 1;", args(billId), 0);
                    for (Models.BillLineModifier modifier : source.modifiers) {
                        exec(sales,
                                "INSERT INTO bill_line_modifiers (bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                                lineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, modifier.qty, 0, 0);
                    }
                    recalcBillLineTotal(lineId);
                    inserted++;
                }
                recalcBillTotals(billId);
                sales.setTransactionSuccessful();
                return inserted > 0;
            } finally {
                sales.endTransaction();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws t as it is, checked or not, without wrapping it. The RuntimeException return type
     * only lets a caller write "throw rethrow(t)", so the compiler sees that the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public boolean isPaidSaleFromToday(int saleId) {
        if (saleId <= 0) return false;
        // Both dates are compared in local time, so "today" follows the device clock.
        return firstInt(sales, "SELECT COUNT(*) FROM sales WHERE id=? AND UPPER(status)='PAID' AND date(sale_datetime,'localtime')=date('now','localtime');", args(saleId), 0) > 0;
    }

    private List<Models.CardPaymentRecord> loadCardPayments(String whereClause, String[] args, int limit) {
        List<Models.CardPaymentRecord> out = new ArrayList<>();
        // The bill number prefers the bill's non-zero display number over the stored one. Only
        // SUCCESSFUL refunds count toward refunded_amount.
        String sql = "SELECT c.id, c.bill_id, COALESCE((SELECT NULLIF(b.display_bill_no,0) FROM bills b WHERE b.id=c.bill_id),c.bill_no) AS bill_no, COALESCE(c.sale_id,0) AS sale_id, COALESCE(c.sale_no,0) AS sale_no, c.provider, c.amount, c.currency, COALESCE(c.sumup_transaction_id,'') AS sumup_transaction_id, c.transaction_code, c.foreign_transaction_id, c.checkout_id, c.client_transaction_id, c.status, c.message, c.created_at, c.environment, c.gratuity_amount, COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0) AS refunded_amount FROM card_payment_transactions c WHERE " + whereClause + " ORDER BY c.id DESC LIMIT " + Math.max(1, limit) + ";";
        try (Cursor c = sales.rawQuery(sql, args)) { while (c.moveToNext()) out.add(readCardPaymentRecord(c)); }
        return out;
    }

    private Models.CardPaymentRecord readCardPaymentRecord(Cursor c) {
        Models.CardPaymentRecord item = new Models.CardPaymentRecord();
        item.id = c.getInt(col(c, "id"));
        item.billId = c.getInt(col(c, "bill_id"));
        item.billNo = c.getInt(col(c, "bill_no"));
        item.saleId = c.getInt(col(c, "sale_id"));
        item.saleNo = c.getInt(col(c, "sale_no"));
        item.provider = text(c, "provider");
        item.amount = c.getDouble(col(c, "amount"));
        item.currency = text(c, "currency");
        item.sumUpTransactionId = text(c, "sumup_transaction_id");
        item.transactionCode = text(c, "transaction_code");
        item.foreignTransactionId = text(c, "foreign_transaction_id");
        item.checkoutId = text(c, "checkout_id");
        item.clientTransactionId = text(c, "client_transaction_id");
        item.status = text(c, "status");
        item.message = text(c, "message");
        item.refundedAmount = c.getDouble(col(c, "refunded_amount"));
        item.createdAt = text(c, "created_at");
        item.environment = text(c, "environment");
        item.gratuityAmount = c.getDouble(col(c, "gratuity_amount"));
        return item;
    }

    public void updateCardPaymentSumUpTransactionId(int cardPaymentId, String sumUpTransactionId) {
        // A zero id or a blank transaction id leaves the row unchanged.
        if (cardPaymentId == 0 || trim(sumUpTransactionId).isEmpty()) return;
        exec(sales, "UPDATE card_payment_transactions SET sumup_transaction_id=?, updated_at=datetime('now') WHERE id=?;", trim(sumUpTransactionId), cardPaymentId);
    }

    public int createCardRefundAttempt(Models.CardPaymentRecord original, int refundBillId, int refundBillNo, double amount, String reason, int userId, String userName) {
        exec(sales, "INSERT INTO card_payment_refunds (card_payment_transaction_id, original_sale_id, original_sale_no, refund_bill_id, refund_bill_no, amount, currency, status, sumup_transaction_id, transaction_code, payment_reference, reason, user_id, user_name, updated_at) VALUES (?,?,?,?,?,?,?,'PENDING',?,?,?,?,?,?,datetime('now'));",
                original.id, original.saleId, original.saleNo, refundBillId, refundBillNo, amount, trim(original.currency), trim(original.sumUpTransactionId), trim(original.transactionCode), trim(original.paymentReference()), trim(reason), userId, trim(userName));
        // The new attempt starts PENDING. Its id is read back as the highest refund id.
        return firstInt(sales, "SELECT id FROM card_payment_refunds ORDER BY id DESC LIMIT 1;", null, 0);
    }

    public void updateCardRefundStatus(int refundId, String status, String message, String sumUpTransactionId) {
        if (refundId == 0) return;
        // Status is stored upper-case, and a blank transaction id keeps the one already stored.
        exec(sales, "UPDATE card_payment_refunds SET status=?, message=?, sumup_transaction_id=CASE WHEN TRIM(?)='' THEN sumup_transaction_id ELSE ? END, updated_at=datetime('now') WHERE id=?;", upper(status), trim(message), trim(sumUpTransactionId), trim(sumUpTransactionId), refundId);
    }

    public void linkCardRefundToSale(int refundId, int refundSaleId) {
        if (refundId == 0 || refundSaleId == 0) return;
        // The refund sale number is 0 when that sale id is not found.
        exec(sales, "UPDATE card_payment_refunds SET refund_sale_id=?, refund_sale_no=?, updated_at=datetime('now') WHERE id=?;", refundSaleId, firstInt(sales, "SELECT sale_no FROM sales WHERE id=? LIMIT 1;", args(refundSaleId), 0), refundId);
    }

    /*
     * Printer settings live in the printers database and LAN attendance sync state in the attendance
     * database; the sync methods are synchronized on this instance.
     */

    public Models.ReceiptSettings loadReceiptSettings() {
        Models.ReceiptSettings s = new Models.ReceiptSettings();
        int printerId = ensureDefaultReceiptPrinterId();
        // Without a receipt printer row the model's defaults are returned and no lines are loaded.
        if (printerId == 0) return s;
        s.printerId = printerId;
        try (Cursor c = printers.rawQuery(
                "SELECT printer_name, port_name, baud_rate, data_bits, parity, stop_bits, printer_type, cash_drawer_enabled, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, header_logo_path, footer_logo_path FROM receipt_printers WHERE id=? LIMIT 1",
                args(printerId))) {
            if (c.moveToFirst()) {
                s.printerName = text(c, "printer_name");
                s.portName = text(c, "port_name");
                s.baudRate = c.getInt(col(c, "baud_rate"));
                s.dataBits = c.getInt(col(c, "data_bits"));
                s.parity = text(c, "parity");
                s.stopBits = c.getInt(col(c, "stop_bits"));
                s.printerType = upper(text(c, "printer_type"));
                // NETWORK is read as IP; any other value but IP or MAC falls back to USB.
                if ("NETWORK".equals(s.printerType)) s.printerType = "IP";
                if (!"IP".equals(s.printerType) && !"MAC".equals(s.printerType)) s.printerType = "USB";
                s.cashDrawerEnabled = c.getInt(col(c, "cash_drawer_enabled")) != 0;
                s.networkMac = text(c, "network_mac");
                s.networkHost = text(c, "network_host");
                s.networkPort = c.getInt(col(c, "network_port"));
                if (s.networkPort <= 0) s.networkPort = 9100;
                s.usbVendorId = c.getInt(col(c, "usb_vendor_id"));
                s.usbProductId = c.getInt(col(c, "usb_product_id"));
                s.usbDeviceName = text(c, "usb_device_name");
                s.headerLogoPath = text(c, "header_logo_path");
                s.footerLogoPath = text(c, "footer_logo_path");
            }
        }
        loadReceiptLines(s.headerLines, printerId, "HEADER");
        loadReceiptLines(s.footerLines, printerId, "FOOTER");
        return s;
    }

    private void loadReceiptLines(String[] target, int printerId, String type) {
        try (Cursor c = printers.rawQuery(
                "SELECT line_order, line_text FROM receipt_printer_lines WHERE printer_id=? AND line_type=? ORDER BY line_order",
                args(printerId, type))) {
            while (c.moveToNext()) {
                // line_order is 1-based; rows outside the array are ignored and slots without a
                // row keep their prior value.
                int i = c.getInt(col(c, "line_order")) - 1;
                if (i >= 0 && i < target.length) target[i] = text(c, "line_text");
            }
        }
    }

    public void saveReceiptSettings(Models.ReceiptSettings s) {
        int printerId = ensureDefaultReceiptPrinterId();
        if (printerId == 0) return;
        String type = upper(s.printerType);
        if ("NETWORK".equals(type)) type = "IP";
        if (!"IP".equals(type) && !"MAC".equals(type)) type = "USB";
        exec(printers,
                "UPDATE receipt_printers SET printer_name=?, port_name=?, baud_rate=?, data_bits=?, parity=?, stop_bits=?, printer_type=?, cash_drawer_enabled=?, network_mac=?, network_host=?, network_port=?, usb_vendor_id=?, usb_product_id=?, usb_device_name=?, header_logo_path=?, footer_logo_path=? WHERE id=?",
                trim(s.printerName).isEmpty() ? "Main Receipt Printer" : trim(s.printerName),
                trim(s.portName).isEmpty() ? "COM1" : trim(s.portName),
                s.baudRate <= 0 ? 9600 : s.baudRate,
                s.dataBits <= 0 ? 8 : s.dataBits,
                trim(s.parity).isEmpty() ? "N" : trim(s.parity).substring(0, 1).toUpperCase(Locale.UK),
                s.stopBits > 0 ? s.stopBits : 1,
                type,
                s.cashDrawerEnabled ? 1 : 0,
                trim(s.networkMac), trim(s.networkHost),
                s.networkPort <= 0 ? 9100 : s.networkPort,
                Math.max(0, s.usbVendorId), Math.max(0, s.usbProductId), trim(s.usbDeviceName),
                trim(s.headerLogoPath), trim(s.footerLogoPath), printerId);
        saveReceiptLines(s.headerLines, printerId, "HEADER");
        saveReceiptLines(s.footerLines, printerId, "FOOTER");
    }

    private void saveReceiptLines(String[] lines, int printerId, String type) {
        // Upserts one row per slot; stored rows with line_order beyond the array length stay
        // untouched.
        for (int i = 0; i < lines.length; i++) {
            int line = i + 1;
            int id = firstInt(printers,
                    "SELECT id FROM receipt_printer_lines WHERE printer_id=? AND line_type=? AND line_order=? LIMIT 1",
                    args(printerId, type, line), 0);
            if (id == 0) exec(printers,
                    "INSERT INTO receipt_printer_lines (printer_id, line_type, line_order, line_text) VALUES (?,?,?,?)",
                    printerId, type, line, trim(lines[i]));
            else exec(printers, "UPDATE receipt_printer_lines SET line_text=? WHERE id=?", trim(lines[i]), id);
        }
    }

    public List<Models.KitchenPrinter> loadKitchenPrinters() {
        List<Models.KitchenPrinter> rows = new ArrayList<>();
        try (Cursor c = printers.rawQuery(
                "SELECT id, printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, is_active FROM kitchen_printers ORDER BY sort_order, printer_code",
                null)) {
            while (c.moveToNext()) {
                Models.KitchenPrinter p = new Models.KitchenPrinter();
                p.id = c.getInt(col(c, "id"));
                p.printerCode = text(c, "printer_code");
                p.printerName = text(c, "printer_name");
                p.printerType = upper(text(c, "printer_type"));
                p.location = text(c, "location");
                p.useReceiptPrinter = bool(c, "use_receipt_printer");
                p.networkMac = text(c, "network_mac");
                p.networkHost = text(c, "network_host");
                p.networkPort = c.getInt(col(c, "network_port"));
                p.usbVendorId = c.getInt(col(c, "usb_vendor_id"));
                p.usbProductId = c.getInt(col(c, "usb_product_id"));
                p.usbDeviceName = text(c, "usb_device_name");
                p.isActive = bool(c, "is_active");
                // Only NETWORK is rewritten here; any other unknown type is returned as stored.
                if ("NETWORK".equals(p.printerType)) {
                    p.printerType = "IP";
                    if (trim(p.networkHost).isEmpty()) {
                        String legacy = trim(p.location);
                        int colon = legacy.lastIndexOf(':');
                        if (colon > 0) {
                            p.networkHost = legacy.substring(0, colon);
                            p.networkPort = parseInteger(legacy.substring(colon + 1), 9100);
                        } else {
                            p.networkHost = legacy;
                        }
                    }
                }
                if (p.networkPort <= 0) p.networkPort = 9100;
                rows.add(p);
            }
        }
        return rows;
    }

    public int saveKitchenPrinter(Models.KitchenPrinter p) {
        String type = upper(p.printerType);
        // Anything other than IP, MAC or USB, NETWORK included, is stored as USB.
        if (!"IP".equals(type) && !"MAC".equals(type) && !"USB".equals(type)) type = "USB";
        String code = upper(trim(p.printerCode));
        int port = p.networkPort > 0 ? p.networkPort : 9100;
        if (p.id == 0) {
            // New printers go after the current highest sort_order; updates never move them.
            int sort = firstInt(printers, "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM kitchen_printers", null, 1);
            exec(printers,
                    "INSERT INTO kitchen_printers (printer_code, printer_name, printer_type, location, use_receipt_printer, network_mac, network_host, network_port, usb_vendor_id, usb_product_id, usb_device_name, sort_order, is_active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    code, trim(p.printerName), type, trim(p.location), p.useReceiptPrinter ? 1 : 0,
                    trim(p.networkMac), trim(p.networkHost), port, p.usbVendorId, p.usbProductId,
                    trim(p.usbDeviceName), sort, p.isActive ? 1 : 0);
            // The new id is found by code, so it relies on codes being unique; the first match
            // wins and 0 means no row was found.
            return firstInt(printers, "SELECT id FROM kitchen_printers WHERE printer_code=? LIMIT 1", args(code), 0);
        }
        exec(printers,
                "UPDATE kitchen_printers SET printer_code=?, printer_name=?, printer_type=?, location=?, use_receipt_printer=?, network_mac=?, network_host=?, network_port=?, usb_vendor_id=?, usb_product_id=?, usb_device_name=?, is_active=? WHERE id=?",
                code, trim(p.printerName), type, trim(p.location), p.useReceiptPrinter ? 1 : 0,
                trim(p.networkMac), trim(p.networkHost), port, p.usbVendorId, p.usbProductId,
                trim(p.usbDeviceName), p.isActive ? 1 : 0, p.id);
        return p.id;
    }

    public String nextKitchenPrinterCode() {
        int n = 1;
        // Returns the first free code from KP001 upward; past 999 the format widens, e.g. KP1000.
        while (firstInt(printers, "SELECT COUNT(*) FROM kitchen_printers WHERE UPPER(printer_code)=?",
                args(String.format(Locale.UK, "KP%03d", n)), 0) != 0) n++;
        return String.format(Locale.UK, "KP%03d", n);
    }

    /**
     * Compares case-insensitively. exceptId excludes the printer being edited; 0 excludes none.
     */
    public boolean kitchenPrinterCodeExists(String code, int exceptId) {
        return firstInt(printers,
                "SELECT COUNT(*) FROM kitchen_printers WHERE UPPER(printer_code)=? AND id<>?",
                args(upper(trim(code)), exceptId), 0) != 0;
    }

    public void deleteKitchenPrinter(int id) {
        // Ids of 0 or below are ignored.
        if (id > 0) exec(printers, "DELETE FROM kitchen_printers WHERE id=?", id);
    }

    // -------------------- LAN attendance sync --------------------

    public synchronized String lanInstallationId() {
        // Returns an empty string when the key is absent.
        ensureLanSyncMeta();
        return firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("installation_id"), "");
    }

    public synchronized String lanEventGeneration() {
        ensureLanSyncMeta();
        return firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("event_generation"), "");
    }

    public synchronized boolean bindLanAttendanceStreamIdentity(String siteId, int tillGroupNumber) {
        ensureLanSyncMeta();
        String nextSite = trim(siteId);
        String boundSite = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_site_id"), "");
        int boundGroup = parseInt(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        // True only when the queue holds nothing but a contiguous local run for this group and generation
        // and no peer, apply or replay state exists yet.
        boolean queueIsOnlyUnbrandedCurrentBoot = firstInt(attendance,
                "SELECT CASE WHEN " +
                        "EXISTS(SELECT 1 FROM lan_attendance_events e " +
                        "WHERE e.is_local<>1 OR e.till_group_number<>? OR " +
                        "e.event_generation<>COALESCE((SELECT v FROM lan_sync_meta WHERE k='event_generation' LIMIT 1),'')) " +
                        "OR EXISTS(SELECT 1 FROM (" +
                        "SELECT MIN(event_seq) AS min_seq, COUNT(*) AS event_count, MAX(event_seq) AS max_seq " +
                        "FROM lan_attendance_events WHERE is_local=1) queue " +
                        "WHERE queue.event_count>0 AND (queue.min_seq<>1 OR queue.event_count<>queue.max_seq)) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_peer_state) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_apply_state) " +
                        "OR EXISTS(SELECT 1 FROM lan_sync_replay) THEN 1 ELSE 0 END",
                args(tillGroupNumber), 1) == 0;
        LanStreamIdentityPolicy.Decision decision = LanStreamIdentityPolicy.decide(
                boundSite, boundGroup, nextSite, tillGroupNumber,
                queueIsOnlyUnbrandedCurrentBoot);
        if (decision == LanStreamIdentityPolicy.Decision.UNCHANGED) return false;
        // Site, group and sequence metadata change together or not at all.
        attendance.beginTransaction();
        try {
            // ROTATE discards every event and all sync state, then starts a new generation with
            // the local sequence reset to 0, so a peer never mixes events from two stream
            // identities under one generation.
            if (decision == LanStreamIdentityPolicy.Decision.ROTATE) {
                exec(attendance, "DELETE FROM lan_attendance_events");
                exec(attendance, "DELETE FROM lan_sync_peer_state");
                exec(attendance, "DELETE FROM lan_sync_apply_state");
                exec(attendance, "DELETE FROM lan_sync_replay");
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "event_generation", "gen_" + UUID.randomUUID());
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "next_event_seq", "0");
            }
            exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                    "stream_site_id", nextSite);
            exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                    "stream_till_group_number", String.valueOf(tillGroupNumber));
            // INITIAL_BIND keeps the existing queue and resumes numbering after its highest local
            // sequence in the current generation, e.g. local seqs 1..4 store next_event_seq "4".
            if (decision == LanStreamIdentityPolicy.Decision.INITIAL_BIND) {
                exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                        "next_event_seq", String.valueOf(firstLong(attendance,
                                "SELECT COALESCE(MAX(event_seq),0) FROM lan_attendance_events " +
                                        "WHERE is_local=1 AND event_generation=?",
                                args(lanEventGeneration()), 0L)));
            }
            // Runs after the new generation, site and group are written and inside this
            // transaction, so open shifts are re-queued under the new identity and roll back with
            // the rotation if anything fails.
            if (decision == LanStreamIdentityPolicy.Decision.ROTATE) {
                eventizeOpenAttendanceForGroupLocked(lanOriginDeviceId(), tillGroupNumber);
            }
            attendance.setTransactionSuccessful();
        } finally {
            attendance.endTransaction();
        }
        return true;
    }

    public synchronized boolean lanAttendanceStreamMatches(String siteId, int tillGroupNumber) {
        // Passes an empty generation, so only site and group are compared.
        return lanAttendanceStreamMatches(siteId, tillGroupNumber, "");
    }

    public synchronized boolean lanAttendanceStreamMatches(String siteId,
                                                           int tillGroupNumber,
                                                           String eventGeneration) {
        String site = firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_site_id"), "");
        int group = parseInt(firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        String generation = trim(eventGeneration);
        // An unbound (empty) site never matches; an empty generation argument skips the generation
        // check.
        return !site.isEmpty() && site.equals(trim(siteId)) && group == tillGroupNumber
                && (generation.isEmpty() || generation.equals(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("event_generation"), "")));
    }

    public synchronized void bindLanOriginDeviceId(String originDeviceId) {
        String trimmed = trim(originDeviceId);
        if (trimmed.isEmpty() || trimmed.length() > 160) return;
        String existing = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("origin_device_id"), "");
        // The origin binds once: a different existing value makes this a no-op, while the same
        // value reruns the rewrite and queueing below, which add nothing new.
        if (!existing.isEmpty() && !existing.equals(trimmed)) return;
        exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?)",
                "origin_device_id", trimmed);
        // Local events queued before binding carry the installation id as origin and are moved to
        // the bound origin.
        exec(attendance, "UPDATE lan_attendance_events SET origin_device_id=? WHERE is_local=1 AND origin_device_id=?",
                trimmed, lanInstallationId());
        eventizeLegacyOpenAttendanceLocked(trimmed);
    }

    public synchronized String lanOriginDeviceId() {
        String origin = firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("origin_device_id"), "");
        // Falls back to the installation id until an origin is bound.
        return origin.isEmpty() ? lanInstallationId() : origin;
    }

    private void eventizeLegacyOpenAttendanceLocked(String originDeviceId) {
        int mappedGroup = parseInt(firstString(attendance,
                "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1",
                args("stream_till_group_number"), "0"), 0);
        // Once a group is bound only that group's open shifts are queued; before that every open
        // shift is queued with its own group number.
        if (mappedGroup > 0) {
            eventizeOpenAttendanceForGroupLocked(originDeviceId, mappedGroup);
            return;
        }
        attendance.beginTransaction();
        try (Cursor c = attendance.rawQuery(
                "SELECT a.shift_id,a.user_id,a.user_number,a.user_name,a.clock_in_at,a.till_group_number " +
                        "FROM attendance_entries a WHERE TRIM(COALESCE(a.clock_out_at,''))='' " +
                        "AND NOT EXISTS (SELECT 1 FROM lan_attendance_events e WHERE e.entity_id=a.shift_id) " +
                        "ORDER BY a.id",
                null)) {
            while (c.moveToNext()) {
                String shiftId = c.getString(0);
                String clockIn = c.getString(4);
                appendLocalAttendanceEventLocked(originDeviceId, c.getInt(5), shiftId,
                        c.getInt(1), c.getInt(2), c.getString(3), clockIn, "", clockIn);
            }
            attendance.setTransactionSuccessful();
        } finally {
            attendance.endTransaction();
        }
    }

    private void eventizeOpenAttendanceForGroupLocked(String originDeviceId, int tillGroupNumber) {
        // When called inside the caller's transaction this neither commits nor ends it, leaving
        // the outcome to the caller.
        boolean ownsTransaction = !attendance.inTransaction();
        if (ownsTransaction) attendance.beginTransaction();
        try (Cursor c = attendance.rawQuery(
                "SELECT a.shift_id,a.user_id,a.user_number,a.user_name,a.clock_in_at,a.till_group_number " +
                        "FROM attendance_entries a WHERE TRIM(COALESCE(a.clock_out_at,''))='' " +
                        "AND a.till_group_number=? " +
                        "AND NOT EXISTS (SELECT 1 FROM lan_attendance_events e WHERE e.entity_id=a.shift_id) " +
                        "ORDER BY a.id", args(tillGroupNumber))) {
            while (c.moveToNext()) {
                String shiftId = c.getString(0);
                String clockIn = c.getString(4);
                appendLocalAttendanceEventLocked(originDeviceId, c.getInt(5), shiftId,
                        c.getInt(1), c.getInt(2), c.getString(3), clockIn, "", clockIn);
            }
            if (ownsTransaction) attendance.setTransactionSuccessful();
        } finally {
            if (ownsTransaction) attendance.endTransaction();
        }
    }

    /**
     * Counts only the current generation; 0 when it has no local events.
     */
    public synchronized long lanLatestLocalEventSequence() {
        return firstLong(attendance,
                "SELECT COALESCE(MAX(event_seq),0) FROM lan_attendance_events " +
                        "WHERE is_local=1 AND event_generation=?",
                args(lanEventGeneration()), 0L);
    }

    public static final class LanPeerSyncState
    {
        public String peerInstanceId = "";
        public String peerDeviceId = "";
        public String peerBootNonce = "";
        public String peerEventGeneration = "";
        public long receivedThroughSequence;
        public String localAckedGeneration = "";
        public long localAckedThroughSequence;
    }

    /**
     * Keeps sequences strictly increasing even when the stored counter is unreadable or behind the
     * event table. Example: counter "7" with latest local event 9 gives 10. Must run inside the
     * caller's transaction so the counter write and event insert commit together.
     */
    private long nextLanEventSequenceLocked()
    {
        long last;
        try { last = Long.parseLong(firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1;", args("next_event_seq"), "0")); }
        catch (NumberFormatException ignored) { last = lanLatestLocalEventSequence(); }
        long next = Math.max(last, lanLatestLocalEventSequence()) + 1L;
        exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?);", "next_event_seq", String.valueOf(next));
        return next;
    }

    private LanAttendanceEvent appendLocalAttendanceEventLocked(
            String originDeviceId,
            int tillGroupNumber,
            String shiftId,
            int userId,
            int userNumber,
            String userName,
            String clockInAt,
            String clockOutAt,
            String occurredAt)
    {
        String generation = lanEventGeneration();
        long sequence = nextLanEventSequenceLocked();
        // The event id is generation and sequence joined by a colon, e.g. sequence 12 gives
        // "<generation>:12".
        LanAttendanceEvent event = new LanAttendanceEvent(
                generation + ":" + sequence,
                trim(originDeviceId),
                generation,
                sequence,
                shiftId,
                Math.max(0, userId),
                Math.max(0, userNumber),
                trim(userName),
                backOfficeUtcDate(clockInAt),
                clockOutAt.isEmpty() ? "" : backOfficeUtcDate(clockOutAt),
                tillGroupNumber,
                backOfficeUtcDate(occurredAt));
        insertLanAttendanceEventLocked(event, true);
        return event;
    }

    /**
     * Returns 1 for clock-in, -1 for clock-out and 0 when rejected. The attendance row change and
     * its event are written in one transaction, so either both persist or neither does.
     */
    public synchronized int toggleAttendanceByUserNumber(
            int userNumber,
            String originDeviceId,
            int tillGroupNumber)
    {
        Models.PosUser user = findUserByNumber(userNumber);
        if (user == null || !user.isActive || trim(originDeviceId).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999)
            return 0;

        attendance.beginTransaction();
        try
        {
            long openId = 0;
            String shiftId = "";
            String clockInAt = "";
            // The oldest open shift for this user at this till; a null or blank clock_out_at
            // counts as open.
            try (Cursor c = attendance.rawQuery(
                    "SELECT id,shift_id,clock_in_at FROM attendance_entries WHERE user_number=? AND till_group_number=? "
                            + "AND TRIM(COALESCE(clock_out_at,''))='' ORDER BY clock_in_at,id LIMIT 1;",
                    args(user.userNumber, tillGroupNumber)))
            {
                if (c.moveToFirst())
                {
                    openId = c.getLong(0);
                    shiftId = c.getString(1);
                    clockInAt = c.getString(2);
                }
            }
            String now = nowSql();
            int result;
            if (openId == 0)
            {
                // A random shift id gives the shift one identity across devices, which
                // materializeLanAttendanceEventLocked matches on.
                shiftId = "shift_" + UUID.randomUUID();
                clockInAt = now;
                exec(attendance,
                        "INSERT INTO attendance_entries "
                                + "(user_id,user_number,user_name,clock_in_at,clock_out_at,"
                                + "sync_pending,shift_id,till_group_number) VALUES (?,?,?,?, '',1,?,?);",
                        user.id, user.userNumber, user.displayName, clockInAt,
                        shiftId, tillGroupNumber);
                result = 1;
            }
            else
            {
                exec(attendance,
                        "UPDATE attendance_entries SET clock_out_at=?,user_id=?,user_name=?,"
                                + "sync_pending=1 WHERE id=?;",
                        now, user.id, user.displayName, openId);
                result = -1;
            }
            // The clock-out time is sent only when closing; a new shift carries an empty one.
            appendLocalAttendanceEventLocked(originDeviceId, tillGroupNumber, shiftId,
                    user.id, user.userNumber, user.displayName,
                    clockInAt, result < 0 ? now : "", now);
            attendance.setTransactionSuccessful();
            return result;
        }
        finally { attendance.endTransaction(); }
    }

    public int toggleAttendanceByUserNumber(int userNumber)
    {
        // Clamps the stored till group into 1..9999 so the range check in the main overload never
        // rejects it.
        int till = Math.max(1, Math.min(9999, loadPreferences().tillGroupNumber));
        return toggleAttendanceByUserNumber(userNumber, lanOriginDeviceId(), till);
    }

    public boolean isUserClockedIn(int userNumber, int tillGroupNumber)
    {
        // Non-positive inputs return false without querying, unlike the shift loaders, which map
        // them to group 1.
        if (userNumber <= 0 || tillGroupNumber <= 0) return false;
        return firstInt(attendance,
                "SELECT COUNT(*) FROM attendance_entries WHERE user_number=? AND till_group_number=? "
                        + "AND TRIM(COALESCE(clock_out_at,''))='';",
                args(userNumber, tillGroupNumber), 0) > 0;
    }

    public List<Models.AttendanceShift> loadOpenAttendanceShifts(int tillGroupNumber)
    {
        List<Models.AttendanceShift> list = new ArrayList<>();
        try (Cursor c = attendance.rawQuery(
                "SELECT id,shift_id,user_id,user_number,user_name,clock_in_at,"
                        + "clock_out_at,till_group_number FROM attendance_entries "
                        + "WHERE till_group_number=? AND TRIM(COALESCE(clock_out_at,''))='' "
                        + "ORDER BY user_name,user_number,clock_in_at,id;",
                args(Math.max(1, tillGroupNumber))))
        {
            while (c.moveToNext())
            {
                Models.AttendanceShift s = new Models.AttendanceShift();
                s.id = c.getInt(0);
                s.shiftId = c.getString(1);
                s.userId = c.getInt(2);
                s.userNumber = c.getInt(3);
                s.userName = c.getString(4);
                s.clockInAt = c.getString(5);
                s.clockOutAt = c.getString(6);
                s.tillGroupNumber = c.getInt(7);
                list.add(s);
            }
        }
        return list;
    }

    public int countOpenAttendanceShifts(int tillGroupNumber)
    {
        return firstInt(attendance,
                "SELECT COUNT(*) FROM attendance_entries WHERE till_group_number=? "
                        + "AND TRIM(COALESCE(clock_out_at,''))='';",
                args(Math.max(1, tillGroupNumber)), 0);
    }

    /**
     * Closes one open shift by id regardless of its user, leaving the stored user id and name as
     * they are.
     */
    public synchronized boolean forceClockOutShift(
            String shiftId, String originDeviceId, int tillGroupNumber)
    {
        String safeShiftId = trim(shiftId);
        if (safeShiftId.isEmpty() || trim(originDeviceId).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999) return false;
        attendance.beginTransaction();
        try
        {
            long rowId = 0;
            int userId = 0, userNumber = 0;
            String userName = "", clockInAt = "";
            try (Cursor c = attendance.rawQuery(
                    "SELECT id,user_id,user_number,user_name,clock_in_at FROM attendance_entries "
                            + "WHERE shift_id=? AND till_group_number=? AND TRIM(COALESCE(clock_out_at,''))='' "
                            + "LIMIT 1;",
                    args(safeShiftId, tillGroupNumber)))
            {
                if (c.moveToFirst())
                {
                    rowId = c.getLong(0); userId = c.getInt(1);
                    userNumber = c.getInt(2); userName = c.getString(3);
                    clockInAt = c.getString(4);
                }
            }
            // Returning inside the try still ends the transaction, without marking it successful;
            // nothing has been written yet.
            if (rowId == 0) return false;
            String now = nowSql();
            exec(attendance,
                    "UPDATE attendance_entries SET clock_out_at=?,sync_pending=1 WHERE id=?;",
                    now, rowId);
            appendLocalAttendanceEventLocked(originDeviceId, tillGroupNumber, safeShiftId,
                    userId, userNumber, userName, clockInAt, now, now);
            attendance.setTransactionSuccessful();
            return true;
        }
        finally { attendance.endTransaction(); }
    }

    /**
     * Inserts with INSERT OR IGNORE, then reads the row back by generation and sequence and
     * compares every field. An identical duplicate is accepted silently; a different event on the
     * same generation and sequence throws, which rolls back the caller's transaction. Returns true
     * only when this call added the row.
     */
    private boolean insertLanAttendanceEventLocked(LanAttendanceEvent e, boolean local)
    {
        exec(attendance,
                "INSERT OR IGNORE INTO lan_attendance_events "
                        + "(event_id,origin_device_id,event_generation,event_seq,event_type,"
                        + "entity_id,occurred_at,user_id,user_number,user_name,clock_in_at,"
                        + "clock_out_at,till_group_number,is_local) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                e.eventId, e.originDeviceId, e.eventGeneration, e.eventSequence,
                "ATTENDANCE_SHIFT_UPSERT", e.shiftId, e.occurredAt, e.userId,
                e.userNumber, e.userName, e.clockInAt, e.clockOutAt,
                e.tillGroupNumber, local ? 1 : 0);
        try (Cursor c = attendance.rawQuery(
                "SELECT event_id,origin_device_id,event_seq,entity_id,occurred_at,"
                        + "user_id,user_number,user_name,clock_in_at,clock_out_at,till_group_number "
                        + "FROM lan_attendance_events WHERE event_generation=? AND event_seq=?;",
                args(e.eventGeneration, e.eventSequence)))
        {
            // If no row has this generation and sequence after the insert, the insert was ignored
            // for some other reason and the event counts as unsaved.
            if (!c.moveToFirst()) throw new IllegalStateException("LAN attendance event was not saved.");
            if (!(e.eventId.equals(c.getString(0))
                    && e.originDeviceId.equals(c.getString(1))
                    && e.eventSequence == c.getLong(2)
                    && e.shiftId.equals(c.getString(3))
                    && e.occurredAt.equals(c.getString(4))
                    && e.userId == c.getInt(5)
                    && e.userNumber == c.getInt(6)
                    && e.userName.equals(c.getString(7))
                    && e.clockInAt.equals(c.getString(8))
                    && e.clockOutAt.equals(c.getString(9))
                    && e.tillGroupNumber == c.getInt(10)))
                throw new IllegalArgumentException("Conflicting LAN event generation and sequence.");
        }
        // changes() reports rows touched by the last INSERT, UPDATE or DELETE on this connection,
        // so the SELECT above does not disturb it; 0 means the event was already stored.
        return firstInt(attendance, "SELECT changes();", null, 0) > 0;
    }

    /**
     * Serves only local events of the current generation. A requester on another generation
     * restarts from sequence 0. Example: maxCount 500 reads 100, and 0 reads 1.
     */
    public synchronized List<LanAttendanceEvent> loadLocalLanAttendanceEvents(
            String requestedGeneration, long afterSequence, int maxCount)
    {
        List<LanAttendanceEvent> out = new ArrayList<>();
        String generation = lanEventGeneration();
        long after = generation.equals(trim(requestedGeneration)) ? Math.max(0, afterSequence) : 0;
        int count = Math.max(1, Math.min(100, maxCount));
        try (Cursor c = attendance.rawQuery(
                "SELECT event_id,origin_device_id,event_generation,event_seq,entity_id,"
                        + "user_id,user_number,user_name,clock_in_at,clock_out_at,"
                        + "till_group_number,occurred_at FROM lan_attendance_events "
                        + "WHERE is_local=1 AND event_generation=? AND event_seq>? "
                        + "ORDER BY event_seq LIMIT " + count + ";",
                args(generation, after)))
        {
            while (c.moveToNext()) out.add(readLanAttendanceEvent(c));
        }
        return out;
    }

    public synchronized List<LanAttendanceEvent> loadLocalLanAttendanceEventsForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String requestedGeneration,
            long afterSequence,
            int maxCount)
    {
        // The stream check runs before any event is read.
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return loadLocalLanAttendanceEvents(requestedGeneration, afterSequence, maxCount);
    }

    /**
     * Column order must match the SELECT in loadLocalLanAttendanceEvents; entity_id is the shift
     * id and occurred_at comes last.
     */
    private static LanAttendanceEvent readLanAttendanceEvent(Cursor c)
    {
        return new LanAttendanceEvent(
                c.getString(0), c.getString(1), c.getString(2), c.getLong(3),
                c.getString(4), c.getInt(5), c.getInt(6), c.getString(7),
                c.getString(8), c.getString(9), c.getInt(10), c.getString(11));
    }

    /**
     * Every event must match the batch origin, generation and till group, or the whole batch rolls
     * back. An empty list is allowed and still advances the apply mark. Returns the contiguous
     * applied-through sequence.
     */
    public synchronized long applyLanAttendanceEvents(
            String originDeviceId,
            String eventGeneration,
            int tillGroupNumber,
            List<LanAttendanceEvent> events)
    {
        // The cap of 100 matches the largest page loadLocalLanAttendanceEvents returns.
        if (trim(originDeviceId).isEmpty() || trim(eventGeneration).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999
                || events == null || events.size() > 100)
            throw new IllegalArgumentException("Invalid LAN attendance batch.");
        long through;
        attendance.beginTransaction();
        try
        {
            for (LanAttendanceEvent e : events)
            {
                if (!originDeviceId.equals(e.originDeviceId)
                        || !eventGeneration.equals(e.eventGeneration)
                        || e.tillGroupNumber != tillGroupNumber)
                    throw new IllegalArgumentException("LAN attendance event belongs to another origin or till group.");
                if (insertLanAttendanceEventLocked(e, false)) materializeLanAttendanceEventLocked(e);
            }
            through = advanceLanApplyStateLocked(eventGeneration);
            attendance.setTransactionSuccessful();
            return through;
        }
        finally { attendance.endTransaction(); }
    }

    public synchronized long applyLanAttendanceEventsForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String originDeviceId,
            String eventGeneration,
            List<LanAttendanceEvent> events)
    {
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return applyLanAttendanceEvents(
                originDeviceId, eventGeneration, expectedTillGroupNumber, events);
    }

    /**
     * Only called for newly inserted events, so a replayed event never touches attendance_entries
     * twice. A known shift must keep its till, user number (when both sides know it) and clock-in,
     * or the whole batch is rejected.
     */
    private void materializeLanAttendanceEventLocked(LanAttendanceEvent e)
    {
        String clockIn = lanDbDate(e.clockInAt);
        String clockOut = lanDbDate(e.clockOutAt);
        long rowId = 0;
        int existingNumber = 0, existingTill = 0;
        String existingIn = "", existingOut = "";
        try (Cursor c = attendance.rawQuery(
                "SELECT id,user_number,clock_in_at,clock_out_at,till_group_number "
                        + "FROM attendance_entries WHERE shift_id=? LIMIT 1;",
                args(e.shiftId)))
        {
            if (c.moveToFirst())
            {
                rowId = c.getLong(0);
                existingNumber = c.getInt(1);
                existingIn = c.getString(2);
                existingOut = c.getString(3);
                existingTill = c.getInt(4);
            }
        }
        // A local user with the same number supplies the id and name; otherwise the event's id,
        // clamped at 0, and name are kept.
        Models.PosUser localUser = e.userNumber > 0
                ? findUserByNumber(e.userNumber) : null;
        int localUserId = localUser == null ? Math.max(0, e.userId) : localUser.id;
        String localUserName = localUser == null ? e.userName : localUser.displayName;
        if (rowId == 0)
        {
            exec(attendance,
                    "INSERT INTO attendance_entries "
                            + "(user_id,user_number,user_name,clock_in_at,clock_out_at,"
                            + "sync_pending,shift_id,till_group_number) VALUES (?,?,?,?,?,1,?,?);",
                    localUserId, e.userNumber, localUserName, clockIn, clockOut,
                    e.shiftId, e.tillGroupNumber);
            return;
        }
        if (existingTill != e.tillGroupNumber
                || (existingNumber > 0 && e.userNumber > 0 && existingNumber != e.userNumber)
                || !existingIn.equals(clockIn))
            throw new IllegalArgumentException("Conflicting stable LAN attendance shift.");
        String mergedOut = existingOut;
        // Clock-out only moves later, compared as strings; an empty incoming clock-out never
        // reopens a closed shift.
        if (!clockOut.isEmpty() && (mergedOut.isEmpty() || clockOut.compareTo(mergedOut) > 0))
            mergedOut = clockOut;
        exec(attendance,
                "UPDATE attendance_entries SET user_id=?,user_number=?,user_name=?,"
                        + "clock_out_at=?,sync_pending=1 WHERE id=?;",
                localUserId, e.userNumber, localUserName, mergedOut, rowId);
    }

    /**
     * Walks forward from the stored mark while the next sequence exists, so gaps stop progress.
     * Example: mark 4 with stored sequences 5, 6 and 8 gives 6; 8 is counted only once 7 arrives.
     */
    private long advanceLanApplyStateLocked(String eventGeneration)
    {
        long through = firstLong(attendance,
                "SELECT through_event_seq FROM lan_sync_apply_state WHERE event_generation=? LIMIT 1;",
                args(eventGeneration), 0);
        while (firstInt(attendance,
                "SELECT COUNT(*) FROM lan_attendance_events WHERE event_generation=? AND event_seq=?;",
                args(eventGeneration, through + 1L), 0) > 0)
            ++through;
        // Creates the row at 0 if missing so the UPDATE below always has a row to set.
        exec(attendance,
                "INSERT OR IGNORE INTO lan_sync_apply_state (event_generation,through_event_seq) VALUES (?,0);",
                eventGeneration);
        exec(attendance,
                "UPDATE lan_sync_apply_state SET through_event_seq=?,updated_at=datetime('now') WHERE event_generation=?;",
                through, eventGeneration);
        return through;
    }

    public synchronized long lanAppliedThrough(String eventGeneration)
    {
        return firstLong(attendance,
                "SELECT through_event_seq FROM lan_sync_apply_state WHERE event_generation=? LIMIT 1;",
                args(trim(eventGeneration)), 0);
    }

    // Returns 1 for a new request, 0 for an exact repeat and -1 for a rejected one.
    public synchronized int registerLanReplay(
            String senderInstanceId, String senderBootNonce, long requestSequence, String requestDigest)
    {
        if (trim(senderInstanceId).isEmpty() || trim(senderBootNonce).isEmpty()
                || requestSequence <= 0 || trim(requestDigest).isEmpty()) return -1;
        try (Cursor c = attendance.rawQuery(
                "SELECT request_digest FROM lan_sync_replay "
                        + "WHERE sender_instance_id=? AND sender_boot_nonce=? AND request_seq=? LIMIT 1;",
                args(senderInstanceId, senderBootNonce, requestSequence)))
        {
            // An exact repeat returns before any write, so it is reported as 0 and not stored
            // again.
            if (c.moveToFirst()) return requestDigest.equals(c.getString(0)) ? 0 : -1;
        }
        long latest = firstLong(attendance,
                "SELECT COALESCE(MAX(request_seq),0) FROM lan_sync_replay "
                        + "WHERE sender_instance_id=? AND sender_boot_nonce=?;",
                args(senderInstanceId, senderBootNonce), 0);
        // A sequence at or below the highest seen for this instance and boot nonce is rejected,
        // even if its own row was pruned.
        if (requestSequence <= latest) return -1;
        exec(attendance,
                "INSERT INTO lan_sync_replay "
                        + "(sender_instance_id,sender_boot_nonce,request_seq,request_digest) "
                        + "VALUES (?,?,?,?);",
                senderInstanceId, senderBootNonce, requestSequence, requestDigest);
        // Keeps a window of 512 sequences. Example: request 1000 deletes rows below 488; the
        // newest row always survives.
        exec(attendance,
                "DELETE FROM lan_sync_replay WHERE sender_instance_id=? AND sender_boot_nonce=? "
                        + "AND request_seq<?;",
                senderInstanceId, senderBootNonce,
                Math.max(0, requestSequence - 512L));
        // This sweep covers all senders; once it removes every row for a sender and nonce, the
        // highest seen falls back to 0.
        exec(attendance, "DELETE FROM lan_sync_replay WHERE received_at<datetime('now','-14 days');");
        return 1;
    }

    public synchronized int registerLanReplayForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String senderInstanceId,
            String senderBootNonce,
            long requestSequence,
            String requestDigest)
    {
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return registerLanReplay(
                senderInstanceId, senderBootNonce, requestSequence, requestDigest);
    }

    /**
     * Never returns null; with no stored row the fields keep their defaults of empty strings and
     * zeros.
     */
    public synchronized LanPeerSyncState loadLanPeerSyncState(String peerInstanceId)
    {
        LanPeerSyncState state = new LanPeerSyncState();
        state.peerInstanceId = trim(peerInstanceId);
        try (Cursor c = attendance.rawQuery(
                "SELECT peer_device_id,peer_boot_nonce,peer_event_generation,received_through_seq,"
                        + "local_acked_generation,local_acked_through_seq "
                        + "FROM lan_sync_peer_state WHERE peer_instance_id=? LIMIT 1;",
                args(state.peerInstanceId)))
        {
            if (c.moveToFirst())
            {
                state.peerDeviceId = c.getString(0);
                state.peerBootNonce = c.getString(1);
                state.peerEventGeneration = c.getString(2);
                state.receivedThroughSequence = c.getLong(3);
                state.localAckedGeneration = c.getString(4);
                state.localAckedThroughSequence = c.getLong(5);
            }
        }
        return state;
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
        bill.put("covers", summary.covers);
        bill.put("check_number", summary.checkNumber);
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
                exec(sales, "INSERT INTO bills (bill_no, display_bill_no, business_date, currency_code, table_id, user_id, user_number, user_name, status, notes, customer_name, location_id, location_name, discount_amount, discount_caption, covers, check_number, subtotal, tax, total, remote_order_key, remote_sync_state) VALUES (?,?,?,?,?,?,?,?,'OPEN',?,?,?,?,?,?,?,?,0,0,0,?,'SYNCED');",
                        billNo, displayBillNo, currentBusinessDate(), currency, tableId == 0 ? null : tableId, clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), trim(bill.optString("notes", "")), trim(bill.optString("customer_name", "")), Math.max(0, bill.optInt("location_id", 0)), trim(bill.optString("location_name", "")), Math.max(0d, bill.optDouble("discount_amount", 0d)), trim(bill.optString("discount_caption", "")), Math.max(0, bill.optInt("covers", 0)), Math.max(0, bill.optInt("check_number", 0)), key);
                billId = firstInt(sales, "SELECT id FROM bills WHERE remote_order_key=? LIMIT 1;", args(key), 0);
            } else {
                // An existing bill is rebuilt from the payload. Modifiers are deleted before lines
                // because they are found through a subquery on bill_lines.
                exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
                exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
                exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
                exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
                exec(sales, "UPDATE bills SET currency_code=?, table_id=?, user_id=?, user_number=?, user_name=?, status='OPEN', closed_at=NULL, payment_method='', notes=?, customer_name=?, location_id=?, location_name=?, discount_amount=?, discount_caption=?, covers=?, check_number=?, subtotal=0, tax=0, total=0, remote_sync_state='SYNCED' WHERE id=?;",
                        currency, tableId == 0 ? null : tableId, clerk.id, Math.max(0, clerk.userNumber), trim(clerk.displayName), trim(bill.optString("notes", "")), trim(bill.optString("customer_name", "")), Math.max(0, bill.optInt("location_id", 0)), trim(bill.optString("location_name", "")), Math.max(0d, bill.optDouble("discount_amount", 0d)), trim(bill.optString("discount_caption", "")), Math.max(0, bill.optInt("covers", 0)), Math.max(0, bill.optInt("check_number", 0)), billId);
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
            // The order is an online check on the table plan, numbered after the open checks.
            exec(sales, "INSERT INTO takeaway_checks (bill_id, check_number, source, fulfilment) VALUES (?, "
                            + "(SELECT COALESCE(MAX(k.check_number),0)+1 FROM takeaway_checks k JOIN bills b ON b.id=k.bill_id "
                            + "WHERE b.status IN ('OPEN','STORED')), 'ONLINE', ?);",
                    billId, fulfilmentType);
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

    /*
     * Keeps bills, bill lines and the booking check-in flow in the sales database. Each booking is
     * keyed by a scope of the form "identityKey:siteCustomerId", and every arrival step checks that
     * scope again.
     */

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

    /*
     * Holds two databases: catalog for product settings and sales for bills, tenders, age checks and
     * bookings. Only some methods are synchronized.
     */

    /**
     * True when the bill has at least one booking arrival not yet in state IMPORTED. A billId of 0
     * or less returns false without a query.
     */
    public synchronized boolean isPendingBookingBill(int billId) {
        return billId > 0 && firstInt(sales,
                "SELECT COUNT(*) FROM booking_arrivals WHERE bill_id=? AND state<>'IMPORTED';",
                args(billId), 0) > 0;
    }

    /**
     * Counts arrivals in any state, so an imported booking still makes this true.
     */
    public synchronized boolean isBookingBill(int billId) {
        return billId > 0 && firstInt(sales,
                "SELECT COUNT(*) FROM booking_arrivals WHERE bill_id=?;",
                args(billId), 0) > 0;
    }

    /**
     * Deposit tenders are stored in major units and summed, then rounded to pence. For example,
     * 12.5 becomes 1250. No deposit rows gives 0 because of the COALESCE.
     */
    public synchronized long bookingDepositPence(int billId) {
        double amount = firstDouble(sales,
                "SELECT COALESCE(SUM(amount),0) FROM bill_tenders WHERE bill_id=? AND tender_code='TENDER_BOOKING_DEPOSIT';",
                args(billId), 0);
        return Math.round(amount * 100d);
    }

    /**
     * The user is checked before anything else, so an unsigned call fails before the date of birth
     * or outcome is read.
     */
    public synchronized void recordAgeCheck(LocalDate dateOfBirth,
                                            boolean identificationSeen,
                                            String documentType,
                                            String documentNumber,
                                            String outcome,
                                            Models.PosUser user,
                                            int localBillId) {
        if (user == null || user.id <= 0) {
            throw new IllegalArgumentException("Sign on before recording an age check.");
        }
        final int age = AgeCheckPolicy.ageOn(dateOfBirth, LocalDate.now());
        String normalisedOutcome = upper(outcome);
        // Outcome is compared after upper-casing, so "approved" is accepted and stored as
        // APPROVED.
        if (!"APPROVED".equals(normalisedOutcome) && !"REFUSED".equals(normalisedOutcome)) {
            throw new IllegalArgumentException("Choose service approved or refused.");
        }
        // When no ID was seen, any supplied type and number are dropped and stored as empty
        // strings.
        String type = identificationSeen ? upper(documentType) : "";
        String number = identificationSeen ? trim(documentNumber) : "";
        if (!type.isEmpty() && !"PASSPORT".equals(type) && !"DRIVING_LICENCE".equals(type)) {
            throw new IllegalArgumentException("Choose passport or driving licence.");
        }
        // A type without a number is accepted. A number without a type, or one longer than 80
        // characters, is rejected.
        if (number.length() > 80 || (!number.isEmpty() && type.isEmpty())) {
            throw new IllegalArgumentException(
                    "Choose the ID type and use at most 80 characters for its number.");
        }
        // A negative localBillId is stored as 0.
        exec(sales,
                "INSERT INTO age_checks (date_of_birth, age_years, id_seen, id_type, id_number, "
                        + "outcome, user_id, user_name, local_bill_id) "
                        + "VALUES (?,?,?,?,?,?,?,?,?);",
                dateOfBirth.toString(), age, identificationSeen ? 1 : 0, type, number,
                normalisedOutcome, user.id, user.displayName, Math.max(0, localBillId));
    }

    public synchronized List<Models.AgeCheckRecord> loadAgeChecks(boolean pendingOnly,
                                                                  int limit) {
        List<Models.AgeCheckRecord> out = new ArrayList<>();
        // The limit is clamped to 1..500, so 0 reads 1 row and 1000 reads 500. Pending rows come
        // oldest first by id; otherwise newest first.
        try (Cursor c = sales.rawQuery("SELECT * FROM age_checks "
                + (pendingOnly ? "WHERE sync_pending=1 ORDER BY id " : "ORDER BY id DESC ")
                + "LIMIT " + Math.max(1, Math.min(500, limit)) + ";", null)) {
            while (c.moveToNext()) {
                Models.AgeCheckRecord record = new Models.AgeCheckRecord();
                record.id = c.getLong(col(c, "id"));
                record.checkedAt = text(c, "checked_at");
                record.dateOfBirth = text(c, "date_of_birth");
                record.ageYears = c.getInt(col(c, "age_years"));
                record.idSeen = c.getInt(col(c, "id_seen")) == 1;
                record.idType = text(c, "id_type");
                record.idNumber = text(c, "id_number");
                record.outcome = text(c, "outcome");
                record.userId = c.getInt(col(c, "user_id"));
                record.userName = text(c, "user_name");
                record.localBillId = c.getInt(col(c, "local_bill_id"));
                out.add(record);
            }
        }
        return out;
    }

    /**
     * The caller treats an empty string as "allowed". A billId of 0 or less, or a bill that is not
     * found, gets the selection message without consulting the policy.
     */
    public synchronized String partialTenderCancellationError(int billId) {
        Models.BillSummary bill = billId > 0 ? loadBillSummary(billId) : null;
        if (bill == null) return "Select an open bill with a partial tender.";
        Models.PendingCardPayment pending = loadPendingCardPayment();
        List<String> tenderCodes = new ArrayList<>();
        for (Models.BillTender tender : loadBillTenders(billId)) tenderCodes.add(tender.tenderCode);
        // The pending card payment counts only when it is active and belongs to this bill. Any
        // recorded card transaction for the bill is passed on as a flag.
        return TenderCancellationPolicy.validationError(
                bill.status, bill.paidAmount, bill.balanceDue,
                pending.active && pending.billId == billId,
                firstInt(sales, "SELECT COUNT(*) FROM card_payment_transactions WHERE bill_id=?;",
                        args(billId), 0) > 0,
                tenderCodes);
    }

    /**
     * The check runs inside the transaction, so the state it validates is the state the delete
     * acts on. A thrown IllegalStateException skips setTransactionSuccessful and rolls everything
     * back.
     */
    public synchronized void cancelPartialTenders(int billId, Models.PosUser user) {
        if (user == null || user.id <= 0) throw new IllegalArgumentException("Sign on before cancelling a tender.");
        sales.beginTransaction();
        try {
            String blocked = partialTenderCancellationError(billId);
            if (!blocked.isEmpty()) throw new IllegalStateException(blocked);
            // The tenders must be copied into cancelled_bill_tenders before the delete below
            // removes them. The original id and creation time are kept.
            exec(sales,
                    "INSERT INTO cancelled_bill_tenders (original_tender_id, bill_id, tender_code, "
                            + "tender_caption, amount, tender_created_at, user_id, user_name) "
                            + "SELECT id, bill_id, tender_code, tender_caption, amount, created_at, ?, ? "
                            + "FROM bill_tenders WHERE bill_id=?;",
                    user.id, user.displayName, billId);
            exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
            sales.setTransactionSuccessful();
        } finally { sales.endTransaction(); }
    }

    /**
     * Only billId 0 is ignored; negative ids are inserted. Zero or negative amounts are dropped
     * silently.
     */
    public void addBillTender(int billId, String code, String caption, double amount) {
        if (billId == 0 || amount <= 0) {
            return;
        }
        exec(sales,
                "INSERT INTO bill_tenders (bill_id, tender_code, tender_caption, amount) VALUES (?,?,?,?);",
                billId, trim(code), trim(caption), amount);
    }

    /** Takes back the newest tender of this code and amount, one whose sale the db refused. */
    public void removeBillTender(int billId, String code, double amount) {
        exec(sales, "DELETE FROM bill_tenders WHERE id=(SELECT MAX(id) FROM bill_tenders WHERE bill_id=? AND tender_code=? AND amount=?);",
                billId, trim(code), amount);
    }

    /**
     * Removes one unit at a time: qty 3 becomes 2, and qty 1.5 becomes 0.5. A qty of 1 or less
     * deletes the line. An unknown line or an online-order bill is left untouched.
     */
    public void removeBillLine(int billLineId) {
        int billId = 0;
        double qty = 0;
        try (Cursor c = sales.rawQuery("SELECT bill_id, qty FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (c.moveToFirst()) {
                billId = c.getInt(col(c, "bill_id"));
                qty = c.getDouble(col(c, "qty"));
            }
        }
        if (billId == 0 || isOnlineOrderBill(billId)) {
            return;
        }

        if (qty > 1) {
            exec(sales, "UPDATE bill_lines SET qty=? WHERE id=?;", qty - 1, billLineId);
            // The line total is recomputed before the bill totals below.
            recalcBillLineTotal(billLineId);
        } else {
            // The line's modifiers are deleted before the line itself so none are left pointing at
            // a missing line.
            exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id=?;", billLineId);
            exec(sales, "DELETE FROM bill_lines WHERE id=?;", billLineId);
        }

        recalcBillTotals(billId);
    }

    /**
     * The join to bill_lines finds the owning bill. A modifier whose line is gone yields no row
     * and returns early.
     */
    public void removeBillLineModifier(int modifierLineId) {
        int billLineId = 0;
        int billId = 0;
        double qty = 0;

        try (Cursor c = sales.rawQuery(
                "SELECT blm.bill_line_id, bl.bill_id, blm.qty "
                    + "FROM bill_line_modifiers blm "
                    + "JOIN bill_lines bl ON bl.id = blm.bill_line_id "
                    + "WHERE blm.id=? LIMIT 1;",
                args(modifierLineId)
        )) {
            if (c.moveToFirst()) {
                billLineId = c.getInt(col(c, "bill_line_id"));
                billId = c.getInt(col(c, "bill_id"));
                qty = c.getDouble(col(c, "qty"));
            }
        }

        if (billLineId == 0 || billId == 0 || isOnlineOrderBill(billId)) {
            return;
        }

        if (qty > 1) {
            exec(sales, "UPDATE bill_line_modifiers SET qty=? WHERE id=?;", qty - 1, modifierLineId);
        } else {
            exec(sales, "DELETE FROM bill_line_modifiers WHERE id=?;", modifierLineId);
        }

        // The parent line total is recomputed whether the modifier was decremented or deleted.
        recalcBillLineTotal(billLineId);
        recalcBillTotals(billId);
    }

    /**
     * Reads the column aliases produced by the summary queries in loadBillSummary and
     * loadOpenBills, so both select lists must keep these names.
     */
    private Models.BillSummary readBillSummary(Cursor c) {
        Models.BillSummary b = new Models.BillSummary();
        b.id = c.getInt(col(c, "id"));
        b.billNo = c.getInt(col(c, "bill_no"));
        b.displayBillNo = c.getInt(col(c, "display_bill_no"));
        b.externalOrderNumber = text(c, "external_order_number");
        b.tableId = c.getInt(col(c, "table_id"));
        b.tableName = text(c, "table_name");
        b.userId = c.getInt(col(c, "user_id"));
        b.userName = text(c, "user_name");
        b.status = text(c, "status");
        b.openedAt = text(c, "opened_at");
        b.closedAt = text(c, "closed_at");
        b.paymentMethod = text(c, "payment_method");
        b.notes = text(c, "notes");
        b.customerName = text(c, "customer_name");
        b.locationId = c.getInt(col(c, "location_id"));
        b.locationName = text(c, "location_name");
        b.discountAmount = c.getDouble(col(c, "discount_amount"));
        b.discountCaption = text(c, "discount_caption");
        b.subtotal = c.getDouble(col(c, "subtotal"));
        b.tax = c.getDouble(col(c, "tax"));
        b.total = c.getDouble(col(c, "total"));
        b.paidAmount = c.getDouble(col(c, "paid_amount"));
        b.balanceDue = c.getDouble(col(c, "balance_due"));
        b.currencyCode = CurrencyProfile.normalize(text(c, "currency_code"));
        b.covers = c.getInt(col(c, "covers"));
        b.checkNumber = c.getInt(col(c, "check_number"));
        return b;
    }

    public Models.BillSummary loadBillSummary(int billId) {
        // display_bill_no falls back to bill_no when not positive. Currency defaults to GBP.
        // balance_due is total minus the tender sum: a total of 20.00 with tenders 5.00 and 7.50
        // gives paid 12.50 and balance 7.50, and it goes negative when overpaid.
        final String sql = "SELECT b.id, b.bill_no, CASE WHEN b.display_bill_no>0 THEN b.display_bill_no ELSE b.bill_no END AS display_bill_no, COALESCE(b.external_order_number,'') AS external_order_number, COALESCE(b.table_id, 0) AS table_id, COALESCE(t.table_name, '') AS table_name, b.user_id, b.user_name, b.status, b.opened_at, COALESCE(b.closed_at, '') AS closed_at, COALESCE(b.payment_method, '') AS payment_method, COALESCE(b.notes, '') AS notes, COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_id, 0) AS location_id, COALESCE(b.location_name, '') AS location_name, COALESCE(b.discount_amount, 0) AS discount_amount, COALESCE(b.discount_caption, '') AS discount_caption, b.subtotal, b.tax, b.total, COALESCE(b.currency_code,'GBP') AS currency_code, b.covers, b.check_number, COALESCE(bt.paid_amount, 0) AS paid_amount, (b.total - COALESCE(bt.paid_amount, 0)) AS balance_due "
                + "FROM bills b "
                + "LEFT JOIN restaurant_tables t ON t.id = b.table_id "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE b.id=? LIMIT 1;";

        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            if (!c.moveToFirst()) {
                return null;
            }
            return readBillSummary(c);
        }
    }

    /**
     * Status is matched case-insensitively here. Bills without closed_at sort by opened_at, and id
     * breaks ties.
     */
    public Models.BillSummary loadPreviousReceiptBill() {
        // Bills whose notes are "__TRAINING__" are training bills and are skipped.
        final int billId = firstInt(sales,
                "SELECT id FROM bills WHERE UPPER(status) IN ('PAID','REFUND') "
                        + "AND COALESCE(notes,'')<>? ORDER BY COALESCE(closed_at,opened_at) DESC,id DESC LIMIT 1;",
                args("__TRAINING__"), 0);
        return billId == 0 ? null : loadBillSummary(billId);
    }

    /**
     * Returns lines in insertion order, each with its modifiers. Each line runs one extra query.
     */
    public List<Models.BillLine> loadBillLines(int billId) {
        List<Models.BillLine> lines = new ArrayList<>();
        String sql = "SELECT id, COALESCE(original_sale_line_id,0) AS original_sale_line_id, "
                + "COALESCE(stock_disposition,'') AS stock_disposition, product_id, "
                + "product_name, qty, unit_price, "
                + "COALESCE(stock_multiplier,1) AS stock_multiplier, tax_rate, "
                + "COALESCE(discount_amount, 0) AS discount_amount, COALESCE(discount_caption, '') AS discount_caption, line_total "
                + "FROM bill_lines WHERE bill_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            while (c.moveToNext()) {
                Models.BillLine line = new Models.BillLine();
                line.id = c.getInt(col(c, "id"));
                line.originalSaleLineId = c.getInt(col(c, "original_sale_line_id"));
                line.stockDisposition = Models.normalizeRefundStockDisposition(
                        text(c, "stock_disposition"));
                line.productId = c.getInt(col(c, "product_id"));
                line.productName = text(c, "product_name");
                line.qty = c.getDouble(col(c, "qty"));
                line.unitPrice = c.getDouble(col(c, "unit_price"));
                // A null stock_multiplier reads as 1 before validation.
                line.stockMultiplier = validStockMultiplier(c.getDouble(col(c, "stock_multiplier")));
                line.taxRate = c.getDouble(col(c, "tax_rate"));
                // baseLineTotal is the undiscounted qty × unit price, e.g. 2 × 3.50 = 7.00.
                // lineTotal is taken as stored.
                line.baseLineTotal = line.qty * line.unitPrice;
                line.discountAmount = c.getDouble(col(c, "discount_amount"));
                line.discountCaption = text(c, "discount_caption");
                line.lineTotal = c.getDouble(col(c, "line_total"));
                loadModifiersForLine(line);
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Adds onto line.modifierTotal, so calling this twice for the same line would count its
     * modifiers twice.
     */
    private void loadModifiersForLine(Models.BillLine line) {
        String sql = "SELECT id, bill_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total "
                + "FROM bill_line_modifiers WHERE bill_line_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(line.id))) {
            while (c.moveToNext()) {
                Models.BillLineModifier mod = new Models.BillLineModifier();
                mod.id = c.getInt(col(c, "id"));
                mod.billLineId = c.getInt(col(c, "bill_line_id"));
                mod.modifierId = c.getInt(col(c, "modifier_id"));
                mod.modifierCode = text(c, "modifier_code");
                mod.modifierName = text(c, "modifier_name");
                mod.qty = c.getDouble(col(c, "qty"));
                mod.priceDelta = c.getDouble(col(c, "price_delta"));
                mod.lineTotal = c.getDouble(col(c, "line_total"));
                line.modifierTotal += mod.lineTotal;
                line.modifiers.add(mod);
            }
        }
    }

    public List<Models.BillTender> loadBillTenders(int billId) {
        List<Models.BillTender> out = new ArrayList<>();
        String sql = "SELECT id, bill_id, tender_code, tender_caption, amount, created_at "
                + "FROM bill_tenders WHERE bill_id=? ORDER BY id;";
        try (Cursor c = sales.rawQuery(sql, args(billId))) {
            while (c.moveToNext()) {
                Models.BillTender t = new Models.BillTender();
                t.id = c.getInt(col(c, "id"));
                t.billId = c.getInt(col(c, "bill_id"));
                t.tenderCode = text(c, "tender_code");
                t.tenderCaption = text(c, "tender_caption");
                t.amount = c.getDouble(col(c, "amount"));
                t.createdAt = text(c, "created_at");
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Lists OPEN and STORED bills, newest first, leaving out training bills.
     */
    public List<Models.BillSummary> loadOpenBills() {
        List<Models.BillSummary> out = new ArrayList<>();
        final String sql = "SELECT b.id, b.bill_no, CASE WHEN b.display_bill_no>0 THEN b.display_bill_no ELSE b.bill_no END AS display_bill_no, COALESCE(b.external_order_number,'') AS external_order_number, COALESCE(b.table_id, 0) AS table_id, COALESCE(t.table_name, '') AS table_name, b.user_id, b.user_name, b.status, b.opened_at, COALESCE(b.closed_at, '') AS closed_at, COALESCE(b.payment_method, '') AS payment_method, COALESCE(b.notes, '') AS notes, COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_id, 0) AS location_id, COALESCE(b.location_name, '') AS location_name, COALESCE(b.discount_amount, 0) AS discount_amount, COALESCE(b.discount_caption, '') AS discount_caption, b.subtotal, b.tax, b.total, COALESCE(b.currency_code,'GBP') AS currency_code, b.covers, b.check_number, COALESCE(bt.paid_amount, 0) AS paid_amount, (b.total - COALESCE(bt.paid_amount, 0)) AS balance_due "
                + "FROM bills b "
                + "LEFT JOIN restaurant_tables t ON t.id = b.table_id "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE b.status IN ('OPEN','STORED') AND COALESCE(b.notes,'')<>? ORDER BY b.id DESC;";
        try (Cursor c = sales.rawQuery(sql, args("__TRAINING__"))) {
            while (c.moveToNext()) {
                out.add(readBillSummary(c));
            }
        }
        return out;
    }

    /**
     * A table without an open bill gets active_bill_id 0 and balance 0. active_bill_no uses
     * display_bill_no when non-zero, otherwise bill_no, otherwise 0.
     */
    public List<Models.TableSummary> loadRestaurantTables() {
        List<Models.TableSummary> out = new ArrayList<>();
        String sql = "SELECT t.id, t.table_name, t.area_name, t.seats, "
                + "COALESCE(b.id, 0) AS active_bill_id, COALESCE(NULLIF(b.display_bill_no,0),b.bill_no,0) AS active_bill_no, "
                + "COALESCE(b.customer_name, '') AS customer_name, COALESCE(b.location_name, '') AS location_name, "
                + "(COALESCE(b.total, 0) - COALESCE(bt.paid_amount, 0)) AS balance "
                + "FROM restaurant_tables t "
                + "LEFT JOIN bills b ON b.table_id = t.id AND b.status IN ('OPEN','STORED') AND COALESCE(b.notes,'')<>? "
                + "LEFT JOIN (SELECT bill_id, SUM(amount) AS paid_amount FROM bill_tenders GROUP BY bill_id) bt ON bt.bill_id = b.id "
                + "WHERE t.is_active = 1 ORDER BY t.sort_order, t.table_name;";
        try (Cursor c = sales.rawQuery(sql, args("__TRAINING__"))) {
            while (c.moveToNext()) {
                Models.TableSummary t = new Models.TableSummary();
                t.id = c.getInt(col(c, "id"));
                t.tableName = text(c, "table_name");
                t.areaName = text(c, "area_name");
                t.seats = c.getInt(col(c, "seats"));
                t.activeBillId = c.getInt(col(c, "active_bill_id"));
                t.activeBillNo = c.getInt(col(c, "active_bill_no"));
                t.customerName = text(c, "customer_name");
                t.locationName = text(c, "location_name");
                t.balance = c.getDouble(col(c, "balance"));
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Returns 0 when the table has no open or stored bill; if several exist, the newest id wins.
     */
    public int loadOpenBillByTable(int tableId) {
        return firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') "
                        + "AND COALESCE(notes,'')<>? ORDER BY id DESC LIMIT 1;",
                args(tableId, "__TRAINING__"), 0);
    }

    /**
     * Refuses when a different OPEN or STORED bill already holds the table. Reassigning a bill to
     * its own table succeeds.
     */
    public boolean assignBillToTable(int billId, int tableId) {
        int otherBillId = firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') AND id<>? LIMIT 1;",
                args(tableId, billId), 0);
        if (otherBillId != 0) {
            return false;
        }
        exec(sales, "UPDATE bills SET table_id=? WHERE id=?;", tableId, billId);
        return true;
    }

    /**
     * A blank note is refused because the trimmed note becomes the bill's customer_name.
     */
    public boolean storeBillAtTable(int billId, int tableId, String note) {
        if (billId <= 0 || tableId <= 0 || trim(note).isEmpty()) {
            return false;
        }

        int otherBillId = firstInt(sales,
                "SELECT id FROM bills WHERE table_id=? AND status IN ('OPEN','STORED') AND id<>? LIMIT 1;",
                args(tableId, billId), 0);
        if (otherBillId != 0) {
            return false;
        }

        // Only an OPEN bill changes. Storing clears the signed-on user, and a bill with a remote
        // order key is marked PENDING_CLOSE.
        exec(sales,
                "UPDATE bills SET table_id=?, customer_name=?, status='STORED', "
                        + "user_id=0, user_number=0, user_name='', "
                        + "remote_sync_state=CASE WHEN remote_order_key<>'' THEN 'PENDING_CLOSE' ELSE remote_sync_state END "
                        + "WHERE id=? AND status='OPEN';",
                tableId, trim(note), billId);

        // The update reports nothing, so the row is re-read. A bill already STORED at this table
        // also returns true.
        return firstInt(sales,
                "SELECT COUNT(*) FROM bills WHERE id=? AND table_id=? AND status='STORED';",
                args(billId, tableId), 0) > 0;
    }

    public void setBillLocation(int billId, int locationId, String locationName) {
        if (billId == 0) {
            return;
        }
        exec(sales,
                "UPDATE bills SET location_id=?, location_name=? WHERE id=?;",
                locationId, trim(locationName), billId);
    }

    public void addKitchenMessage(int billId, String message) {
        if (billId == 0 || trim(message).isEmpty()) {
            return;
        }
        // Messages are stored trimmed, and blank ones are never inserted.
        exec(sales,
                "INSERT INTO bill_kitchen_messages (bill_id, message_text) VALUES (?,?);",
                billId, trim(message));
    }

    public List<String> loadBillKitchenMessages(int billId) {
        List<String> out = new ArrayList<>();
        if (billId == 0) {
            return out;
        }
        try (Cursor c = sales.rawQuery(
                "SELECT message_text FROM bill_kitchen_messages WHERE bill_id=? ORDER BY id;",
                args(billId)
        )) {
            while (c.moveToNext()) {
                String text = text(c, "message_text");
                // Blank rows are skipped; the rest are returned as read.
                if (!trim(text).isEmpty()) {
                    out.add(text);
                }
            }
        }
        return out;
    }

    /**
     * Queues for one printer target the difference between the bill as it is now and the last
     * snapshot queued for that target; the new snapshot becomes the last one. Nothing is queued
     * when nothing changed. A non-blank clerk names who sent the ticket.
     */
    public synchronized void prepareKitchenDispatch(int billId, String targetKey, String clerk) {
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null) throw new IllegalStateException("The bill could not be loaded for the kitchen.");
        if (!trim(clerk).isEmpty()) bill.userName = trim(clerk);
        List<Models.BillLine> lines = loadBillLines(billId);
        List<String> codes = new ArrayList<>();
        for (Models.BillLine line : lines) {
            codes.add(firstString(catalog, "SELECT plu_code FROM products WHERE id=? LIMIT 1;", args(line.productId), ""));
        }
        sales.beginTransaction();
        try {
            JSONObject before = new JSONObject(firstString(sales, "SELECT snapshot_json FROM kitchen_dispatch_state WHERE bill_id=? AND target_key=? LIMIT 1;", args(billId, targetKey), "{}"));
            KitchenDispatchPolicy.validateSnapshot(before);
            JSONObject after = KitchenDispatchPolicy.snapshot(bill, lines, codes, loadBillKitchenMessages(billId));
            JSONObject delta = KitchenDispatchPolicy.delta(before, after);
            if (!KitchenDispatchPolicy.empty(delta)) {
                exec(sales, "INSERT INTO kitchen_dispatch_jobs (bill_id, target_key, delta_json) VALUES (?,?,?);", billId, targetKey, delta.toString());
                exec(sales, "INSERT OR REPLACE INTO kitchen_dispatch_state (bill_id, target_key, snapshot_json, updated_at) VALUES (?,?,?,datetime('now'));", billId, targetKey, after.toString());
            }
            sales.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalStateException("Kitchen history for this bill is unreadable: " + e.getMessage(), e);
        } finally {
            sales.endTransaction();
        }
    }

    /** Jobs not yet printed (PENDING, or UNKNOWN when output is uncertain), oldest first. */
    public synchronized List<KitchenDispatchBatch> loadOutstandingKitchenDispatch(int billId) {
        return kitchenDispatchJobs("bill_id=? AND state<>'PRINTED'", args(billId), 500);
    }

    /** The oldest unprinted job for the target, or null; a non-PENDING one must be resolved first. */
    public synchronized KitchenDispatchBatch loadNextKitchenDispatch(int billId, String targetKey) {
        List<KitchenDispatchBatch> jobs = kitchenDispatchJobs("bill_id=? AND target_key=? AND state<>'PRINTED'", args(billId, targetKey), 1);
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    /** Jobs whose output is uncertain: a failed send or a print attempt that never finished. */
    public synchronized List<KitchenDispatchBatch> loadKitchenDispatchWarnings(int billId) {
        return kitchenDispatchJobs("bill_id=? AND state='UNKNOWN'", args(billId), 500);
    }

    /**
     * Takes a PENDING job for printing. It is marked UNKNOWN until completed, so an attempt that
     * never finishes leaves a job to review rather than one that prints again by itself.
     */
    public synchronized boolean claimKitchenDispatch(long jobId) {
        exec(sales, "UPDATE kitchen_dispatch_jobs SET state='UNKNOWN', warning='Print attempt did not finish.', updated_at=datetime('now') WHERE id=? AND state='PENDING';", jobId);
        return firstInt(sales, "SELECT changes();", null, 0) > 0;
    }

    public synchronized void completeKitchenDispatch(long jobId, boolean printed, String message) {
        exec(sales, "UPDATE kitchen_dispatch_jobs SET state=?, warning=?, updated_at=datetime('now') WHERE id=?;", printed ? "PRINTED" : "UNKNOWN", trim(message), jobId);
    }

    public synchronized void retryKitchenDispatch(long jobId) {
        exec(sales, "UPDATE kitchen_dispatch_jobs SET state='PENDING', updated_at=datetime('now') WHERE id=? AND state='UNKNOWN';", jobId);
    }

    private List<KitchenDispatchBatch> kitchenDispatchJobs(String where, String[] values, int limit) {
        List<KitchenDispatchBatch> out = new ArrayList<>();
        try (Cursor c = sales.rawQuery("SELECT id, bill_id, target_key, state, warning, delta_json FROM kitchen_dispatch_jobs WHERE " + where + " ORDER BY id LIMIT " + limit + ";", values)) {
            while (c.moveToNext()) {
                KitchenDispatchBatch batch = new KitchenDispatchBatch();
                batch.jobId = c.getLong(col(c, "id"));
                batch.billId = c.getInt(col(c, "bill_id"));
                batch.targetKey = text(c, "target_key");
                batch.state = text(c, "state");
                batch.warning = text(c, "warning");
                KitchenDispatchPolicy.readDelta(new JSONObject(text(c, "delta_json")), batch);
                out.add(batch);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("A queued kitchen ticket is unreadable: " + e.getMessage(), e);
        }
        return out;
    }

    /**
     * The saved floor plan holding only active tables; without one, its single area holds every
     * active table in rows of eight.
     */
    public synchronized JSONObject loadFloorPlan() throws JSONException {
        Set<Integer> active = new LinkedHashSet<>();
        for (Models.TableSummary table : loadRestaurantTables()) active.add(table.id);
        JSONObject plan = storedFloorPlan();
        if (firstInt(core, "SELECT COUNT(*) FROM app_settings WHERE k=?;", args("floor_plan_v1"), 0) == 0) {
            JSONArray tables = plan.getJSONArray("areas").getJSONObject(0).getJSONArray("tables");
            for (int id : active) {
                int index = tables.length();
                if (index >= 64) break;
                tables.put(new JSONObject().put("id", id).put("shape", "square")
                        .put("x", 0.02 + (index % 8) * 0.12).put("y", 0.02 + (index / 8) * 0.12).put("w", 0.1).put("h", 0.1));
            }
        }
        return FloorPlan.retainActiveTables(plan, active);
    }

    /**
     * Validates the plan, creates the tables queued in _new_tables (an id already taken moves to
     * the next free one, and the plan follows it), then stores and returns the plan as loaded.
     */
    public synchronized JSONObject saveFloorPlan(JSONObject plan) throws JSONException {
        JSONObject copy = new JSONObject(plan.toString());
        JSONArray pending = copy.optJSONArray("_new_tables");
        copy.remove("_new_tables");
        FloorPlan.validate(copy);
        if (pending != null) {
            sales.beginTransaction();
            try {
                Map<Integer, Integer> moved = new HashMap<>();
                int next = firstInt(sales, "SELECT COALESCE(MAX(id),0)+1 FROM restaurant_tables;", null, 1);
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject row = pending.getJSONObject(i);
                    int id = row.getInt("id");
                    String name = trim(row.getString("table_name"));
                    if (name.isEmpty() || name.length() > 80) throw new JSONException("Enter a table name up to 80 characters.");
                    if (firstInt(sales, "SELECT COUNT(*) FROM restaurant_tables WHERE id=?;", args(id), 0) > 0) moved.put(id, id = next);
                    next = Math.max(next, id + 1);
                    exec(sales, "INSERT INTO restaurant_tables (id, table_name, area_name, seats, sort_order, is_active) VALUES (?,?,?,4,(SELECT COALESCE(MAX(sort_order),0)+1 FROM restaurant_tables),1);",
                            id, name, trim(row.optString("area_name")));
                }
                JSONArray areas = copy.getJSONArray("areas");
                for (int a = 0; a < areas.length(); a++) {
                    JSONArray tables = areas.getJSONObject(a).getJSONArray("tables");
                    for (int t = 0; t < tables.length(); t++) {
                        JSONObject table = tables.getJSONObject(t);
                        if (moved.containsKey(table.getInt("id"))) table.put("id", moved.get(table.getInt("id")));
                    }
                }
                sales.setTransactionSuccessful();
            } finally {
                sales.endTransaction();
            }
        }
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "floor_plan_v1", FloorPlan.validate(copy).toString());
        return loadFloorPlan();
    }

    /**
     * Orders other tills of this location and till group hold open or stored, newest first, as
     * replicated to this till: entity_key, owner, state and payload (bill, lines, tenders,
     * takeaway, till_name). Empty while the till is in no group.
     */
    public synchronized JSONArray sharedGroupOrders() throws JSONException {
        JSONArray out = new JSONArray();
        String scope = currentGroupScope();
        if (scope.isEmpty()) return out;
        String self = LicenseManager.machineCode(context);
        JSONArray orders = replicas.activeOrders(scope);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("owner").equals(self)) continue;
            out.put(new JSONObject().put("entity_key", order.getString("entity_key")).put("owner", order.getString("owner"))
                    .put("state", order.getString("state")).put("payload", order.getJSONObject("payload")));
        }
        return out;
    }

    /**
     * Open takeaway checks: the OPEN or STORED bills holding a check number, with their totals and
     * the amount paid so far.
     */
    public synchronized JSONArray loadTakeawayChecks() throws JSONException {
        JSONArray out = new JSONArray();
        try (Cursor c = sales.rawQuery("SELECT k.check_number, k.bill_id, COALESCE(b.customer_name,'') AS customer_name, k.source, k.fulfilment, k.created_at, COALESCE(b.notes,'') AS notes, b.total, COALESCE((SELECT SUM(amount) FROM bill_tenders t WHERE t.bill_id=b.id),0) AS paid_amount "
                + "FROM takeaway_checks k JOIN bills b ON b.id=k.bill_id WHERE b.status IN ('OPEN','STORED') AND COALESCE(b.notes,'')<>? ORDER BY k.check_number, k.bill_id;", args(TRAINING_BILL_NOTE))) {
            while (c.moveToNext()) {
                out.put(new JSONObject().put("check_number", c.getInt(col(c, "check_number"))).put("bill_id", c.getInt(col(c, "bill_id")))
                        .put("customer_name", text(c, "customer_name")).put("source", text(c, "source")).put("fulfilment", text(c, "fulfilment"))
                        .put("created_at", text(c, "created_at")).put("notes", text(c, "notes"))
                        .put("total", c.getDouble(col(c, "total"))).put("paid_amount", c.getDouble(col(c, "paid_amount"))));
            }
        }
        return out;
    }

    /** Gives a counter (or taken-over) bill its takeaway check: the bill's check number and its takeaway_checks row. */
    public synchronized void startTakeawayCheck(int billId, int checkNumber, String source, String fulfilment) {
        exec(sales, "UPDATE bills SET check_number=? WHERE id=?;", checkNumber, billId);
        exec(sales, "INSERT OR REPLACE INTO takeaway_checks (bill_id, check_number, source, fulfilment) VALUES (?,?,?,?);",
                billId, checkNumber, upper(source), trim(fulfilment));
    }

    /** The bill as StoredBillPrint reads it: bill, lines with modifiers, tenders, card payments, clerk and till. */
    public synchronized JSONObject tableBillPrintSnapshot(int billId) throws JSONException {
        Models.BillSummary b = loadBillSummary(billId);
        if (b == null) throw new JSONException("This order is no longer available.");
        JSONObject bill = new JSONObject().put("source_bill_no", b.displayBillNo).put("table_name", b.tableName)
                .put("customer_name", b.customerName).put("covers", b.covers).put("check_number", b.checkNumber)
                .put("opened_at", b.openedAt).put("notes", b.notes).put("external_order_number", b.externalOrderNumber)
                .put("location_name", b.locationName).put("currency_code", b.currencyCode)
                .put("discount_amount", b.discountAmount).put("discount_caption", b.discountCaption)
                .put("subtotal", b.subtotal).put("tax", b.tax).put("total", b.total);
        JSONArray lines = new JSONArray();
        for (Models.BillLine line : loadBillLines(billId)) {
            JSONArray modifiers = new JSONArray();
            for (Models.BillLineModifier m : line.modifiers) {
                modifiers.put(new JSONObject().put("modifier_name", m.modifierName).put("qty", m.qty).put("price_delta", m.priceDelta).put("line_total", m.lineTotal));
            }
            lines.put(new JSONObject().put("product_name", line.productName).put("qty", line.qty).put("unit_price", line.unitPrice)
                    .put("line_total", line.lineTotal).put("tax_rate", line.taxRate).put("discount_amount", line.discountAmount)
                    .put("discount_caption", line.discountCaption).put("modifiers", modifiers));
        }
        JSONArray tenders = new JSONArray();
        for (Models.BillTender t : loadBillTenders(billId)) {
            tenders.put(new JSONObject().put("tender_code", t.tenderCode).put("tender_caption", t.tenderCaption).put("amount", t.amount));
        }
        JSONArray cards = new JSONArray();
        for (Models.CardPaymentRecord card : loadCardPaymentsForBill(billId)) {
            cards.put(new JSONObject().put("provider", card.provider).put("status", card.status).put("amount", card.amount)
                    .put("gratuity_amount", card.gratuityAmount).put("transaction_code", card.transactionCode)
                    .put("sumup_transaction_id", card.sumUpTransactionId).put("checkout_id", card.checkoutId)
                    .put("client_transaction_id", card.clientTransactionId));
        }
        return new JSONObject().put("bill", bill).put("lines", lines).put("tenders", tenders).put("card_payments", cards)
                .put("clerk_name", b.userName).put("till_name", loadPreferences().tillName);
    }

    /**
     * A product that is not found defaults to allowing discounts, and any non-zero flag counts as
     * allowed.
     */
    private boolean productAllowsDiscount(int productId) {
        return firstInt(catalog,
                "SELECT allow_discount FROM products WHERE id=? LIMIT 1;",
                args(productId), 1) != 0;
    }

    private boolean modifierAllowsDiscount(int modifierId) {
        // A modifier with no matching row falls back to 1, so it counts as allowing discounts.
        return firstInt(modifiers, "SELECT allow_discount FROM modifiers WHERE id=? LIMIT 1;", args(modifierId), 1) != 0;
    }

    private double discountEligibleGrossForLine(int billLineId) {
        int productId = 0;
        double qty = 0;
        double unitPrice = 0;
        try (Cursor line = sales.rawQuery("SELECT product_id, qty, unit_price FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (line.moveToFirst()) {
                productId = line.getInt(col(line, "product_id"));
                qty = line.getDouble(col(line, "qty"));
                unitPrice = line.getDouble(col(line, "unit_price"));
            }
        }
        // Only the product's own gross counts toward the discount, and a negative qty × price adds
        // nothing. If the line row is missing, productId stays 0 and qty and price stay 0, so the
        // product part is 0.
        double eligible = productAllowsDiscount(productId) ? Math.max(0, qty * unitPrice) : 0;
        try (Cursor mods = sales.rawQuery("SELECT modifier_id, line_total FROM bill_line_modifiers WHERE bill_line_id=?;", args(billLineId))) {
            while (mods.moveToNext()) {
                if (modifierAllowsDiscount(mods.getInt(col(mods, "modifier_id")))) {
                    // Negative modifier totals are skipped rather than subtracted, so a credit
                    // modifier never lowers the discountable base.
                    eligible += Math.max(0, mods.getDouble(col(mods, "line_total")));
                }
            }
        }
        return eligible;
    }

    public boolean applyLineDiscount(int billLineId, double percent, String caption) {
        // A percent of zero or less is rejected and leaves the stored discount as it is, so this
        // method cannot clear a discount.
        if (billLineId == 0 || percent <= 0) return false;
        final double safePercent = Math.min(100.0, percent);
        int billId = 0;
        try (Cursor cursor = sales.rawQuery("SELECT bill_id FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (cursor.moveToFirst()) billId = cursor.getInt(col(cursor, "bill_id"));
        }
        if (billId == 0 || isOnlineOrderBill(billId)) return false;
        double eligible = discountEligibleGrossForLine(billLineId);
        // The discount replaces any earlier line discount rather than adding to it. With an
        // eligible base of 12.50, 10% gives 1.25, and 150% is capped at 100% to give 12.50.
        double discount = Math.min(eligible, eligible * safePercent / 100.0);
        // When the discount comes out as 0, the caption is blanked so no label is left without an
        // amount.
        exec(sales, "UPDATE bill_lines SET discount_amount=?, discount_caption=? WHERE id=?;", discount, discount > 0 ? trim(caption) : "", billLineId);
        // The line total is recalculated before the bill totals so the bill is summed from the
        // updated line.
        recalcBillLineTotal(billLineId);
        recalcBillTotals(billId);
        return discount > 0;
    }

    public boolean applyBillDiscount(int billId, double percent, String caption) {
        if (billId == 0 || percent <= 0 || isOnlineOrderBill(billId)) return false;
        final double safePercent = Math.min(100.0, percent);
        double eligible = 0;
        try (Cursor lines = sales.rawQuery("SELECT id, COALESCE(discount_amount,0) AS discount_amount FROM bill_lines WHERE bill_id=?;", args(billId))) {
            while (lines.moveToNext()) {
                double lineEligible = discountEligibleGrossForLine(lines.getInt(col(lines, "id")));
                double lineDiscount = Math.max(0, lines.getDouble(col(lines, "discount_amount")));
                // The bill-level base excludes discounts already given on each line, so the same
                // money is not discounted twice. A line with 20.00 eligible and a 5.00 line
                // discount adds 15.00, and the result is floored at 0.
                eligible += Math.max(0, lineEligible - lineDiscount);
            }
        }
        // The bill discount is recomputed from the current lines and overwrites the previous bill
        // discount.
        double discount = Math.min(eligible, eligible * safePercent / 100.0);
        exec(sales, "UPDATE bills SET discount_amount=?, discount_caption=? WHERE id=?;", discount, discount > 0 ? trim(caption) : "", billId);
        recalcBillTotals(billId);
        return discount > 0;
    }

    public List<Models.StockItem> loadStockItems() {
        List<Models.StockItem> items = new ArrayList<>();
        try (Cursor cursor = catalog.rawQuery("SELECT id, plu_code AS code, name, current_stock, allow_negative_stock FROM products WHERE is_active=1 ORDER BY name;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "PRODUCT";
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                item.name = text(cursor, "name");
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        // Menu buttons that sell a product with its own price or stock multiplier are listed as separate stock items.
        try (Cursor cursor = catalog.rawQuery(
                "SELECT DISTINCT p.id, p.plu_code AS code, p.name AS product_name, "
                        + "TRIM(COALESCE(mb.caption,'')) AS variant_name, p.current_stock, p.allow_negative_stock, "
                        + "COALESCE(mb.stock_multiplier,1) AS stock_multiplier "
                        + "FROM menu_buttons mb "
                        + "JOIN products p ON p.id=mb.product_id "
                        + "WHERE p.is_active=1 AND mb.is_visible=1 AND UPPER(mb.button_kind)='PRODUCT' "
                        + "AND (mb.price_override IS NOT NULL OR ABS(COALESCE(mb.stock_multiplier,1)-1)>0.000001) "
                        + "ORDER BY p.name, variant_name, stock_multiplier;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "PRODUCT";
                // The item id is the product id, so each variant moves the same product stock as
                // the plain product entry, scaled by its multiplier.
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                String productName = text(cursor, "product_name");
                String variantName = trim(text(cursor, "variant_name"));
                item.stockMultiplier = validStockMultiplier(cursor.getDouble(col(cursor, "stock_multiplier")));
                // With no caption, the product name appears both as the label and inside the
                // brackets, e.g. "Cola (Cola, stock x…)".
                item.name = (variantName.isEmpty() ? productName : variantName) + " (" + productName
                        + ", stock x" + qtyText(item.stockMultiplier) + ")";
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        try (Cursor cursor = modifiers.rawQuery("SELECT id, modifier_code AS code, name, current_stock, allow_negative_stock FROM modifiers WHERE is_active=1 ORDER BY name;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "MODIFIER";
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                item.name = text(cursor, "name");
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        return items;
    }

    public void commitStockMovement(String movementKind, int userId, String userName, int locationId, String locationName, String notes, Models.StockItem item, double qty) {
        String type = upper(movementKind);
        // Quantity and item are checked before anything is read. The movement type is only
        // rejected later, inside the transaction.
        if (item == null || item.itemId <= 0 || !isValidStockQuantityInput(qty)) {
            throw new SQLiteException("Invalid stock movement.");
        }
        String itemKind = upper(item.itemKind);
        if (!"PRODUCT".equals(itemKind) && !"MODIFIER".equals(itemKind)) {
            throw new SQLiteException("Invalid stock item type.");
        }
        // The entered quantity is converted to base stock units with the variant's multiplier.
        // This converted value is both applied and recorded.
        double adjustment = stockUnitsForVariant(qty, item.stockMultiplier);
        double before = currentStock(itemKind, item.itemId);
        boolean allowNegative = allowNegativeStock(itemKind, item.itemId);
        // Any type other than STOCK_IN is treated as a subtraction here. An unknown type throws
        // further down before anything is committed.
        double after = "STOCK_IN".equals(type) ? stockAdd(before, adjustment) : stockSubtract(before, adjustment);
        // This check uses stock read before the transaction starts.
        if (after < 0 && !allowNegative) {
            throw new SQLiteException("Insufficient stock for " + item.name + ".");
        }

        SQLiteDatabase itemDb = "MODIFIER".equals(itemKind) ? modifiers : catalog;
        String itemTable = "MODIFIER".equals(itemKind) ? "modifiers" : "products";
        // The movement record and the stock update are committed together across both databases.
        sales.beginTransaction();
        itemDb.beginTransaction();
        try {
            if ("STOCK_IN".equals(type)) {
                exec(sales, "INSERT INTO stock_in_batches (stock_in_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                        userId, trim(userName), trim(notes));
                // The newest batch id is read back on the same connection inside the open
                // transaction, so it refers to the row just inserted.
                int batchId = firstInt(sales, "SELECT id FROM stock_in_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO stock_in_lines (batch_id, item_kind, item_id, item_code, item_name, qty_received, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else if ("WASTE".equals(type)) {
                exec(sales, "INSERT INTO waste_batches (waste_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                        userId, trim(userName), trim(notes));
                int batchId = firstInt(sales, "SELECT id FROM waste_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else if ("TRANSFER".equals(type)) {
                exec(sales, "INSERT INTO stock_transfer_batches (transfer_datetime, user_id, user_name, transfer_location_id, transfer_location_name, notes) VALUES (datetime('now'),?,?,?,?,?);",
                        userId, trim(userName), locationId, trim(locationName), trim(notes));
                int batchId = firstInt(sales, "SELECT id FROM stock_transfer_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO stock_transfer_lines (batch_id, item_kind, item_id, item_code, item_name, qty_transferred, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else {
                // Throwing here skips both setTransactionSuccessful calls, so endTransaction rolls
                // back both databases.
                throw new SQLiteException("Invalid stock movement type.");
            }
            // The absolute value computed above is stored rather than an increment, so the row
            // ends at exactly the `after` value that was logged.
            exec(itemDb, "UPDATE " + itemTable + " SET current_stock=? WHERE id=?;", after, item.itemId);
            itemDb.setTransactionSuccessful();
            sales.setTransactionSuccessful();
        } finally {
            itemDb.endTransaction();
            sales.endTransaction();
        }
    }

    public List<String> buildReport(String reportCode, String fromDateText, String toDateText) {
        String type = upper(reportCode);
        if ("CURRENT_STOCK".equals(type)) return buildCurrentStockReport();
        if ("STOCK_REQUIREMENTS".equals(type)) return buildStockRequirementReport();
        if ("ATTENDANCE".equals(type)) return buildAttendanceReport();
        // Snapshot reports return earlier, so their date text is never parsed.
        Date fromDate = parseReportDate(fromDateText);
        Date toDate = parseReportDate(toDateText);
        // Equal From and To dates are accepted.
        if (toDate.before(fromDate)) throw new IllegalArgumentException("The To date cannot be before the From date.");
        if ("PERIOD_SUMMARY".equals(type)) return buildPeriodSummaryReport(fromDate, toDate);
        if ("STOCK_IN".equals(type)) return buildStockInReport(fromDate, toDate);
        if ("WASTE".equals(type)) return buildWasteReport(fromDate, toDate);
        if ("TRANSFER_STOCK".equals(type)) return buildTransferStockReport(fromDate, toDate);
        if ("SALES".equals(type)) return buildSalesReport(fromDate, toDate);
        // An empty or unrecognised code ends up here.
        throw new IllegalArgumentException("Choose a report first.");
    }

    private List<String> buildCurrentStockReport() {
        List<String> lines = new ArrayList<>();
        lines.add("Current Stock");
        lines.add("Generated: " + nowReport());
        lines.add("");
        lines.add("PLUs");
        lines.add(padRight("PLU", 10) + "  " + padRight("Product", 32) + "  " + padRight("Group", 18) + "  " + padRight("Department", 10) + "  " + padLeft("Price", 10) + "  Stock");
        lines.add(repeat('-', 102));
        List<Models.PosProduct> products = loadProducts(true);
        for (Models.PosProduct product : products) {
            lines.add(padRight(product.pluCode, 10) + "  " + padRight(product.name, 32) + "  "
                    + padRight(product.departmentName.isEmpty() ? "Unassigned" : product.departmentName, 18) + "  "
                    + padRight(product.salesDepartment.isEmpty() ? "Unassigned" : product.salesDepartment, 10) + "  "
                    + padLeft(reportMoney(product.price), 10) + "  " + qtyText(product.currentStock));
        }
        if (products.isEmpty()) lines.add("No active PLUs were found.");

        lines.add("");
        lines.add("Modifiers");
        lines.add(padRight("No.", 10) + "  " + padRight("Modifier", 42) + "  " + padLeft("Price", 10) + "  Stock");
        lines.add(repeat('-', 74));
        List<Models.PosModifier> modifierRows = loadModifiers(true);
        for (Models.PosModifier modifier : modifierRows) {
            // The modifier id fills the "No." column.
            lines.add(padRight(String.valueOf(modifier.id), 10) + "  " + padRight(modifier.name, 42) + "  "
                    + padLeft(reportMoney(modifier.priceDelta), 10) + "  " + qtyText(modifier.currentStock));
        }
        if (modifierRows.isEmpty()) lines.add("No active modifiers were found.");
        return lines;
    }

    private List<String> buildStockInReport(Date fromDate, Date toDate) {
        // These table and column names must match those written by commitStockMovement.
        return buildMovementDetailReport("Stock In", "Stock In #", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", "Received", fromDate, toDate);
    }

    private List<String> buildWasteReport(Date fromDate, Date toDate) {
        return buildMovementDetailReport("Waste", "Waste #", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", "Wasted", fromDate, toDate);
    }

    /**
     * Lists every transfer line in the range, grouped under one header per batch, followed by a
     * line count and a quantity total.
     */
    private List<String> buildTransferStockReport(Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        Object[] range = {dbStart(fromDate), dbEndExclusive(toDate)};
        // 0 means no batch has been seen yet, so the first row always prints a header. This relies
        // on batch ids never being 0.
        int currentBatchId = 0;
        int entryCount = 0;
        double totalQty = 0.0;
        lines.add("Transfer Stock");
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("");
        // The ORDER BY starts with the batch datetime and then b.id, so all lines of one batch
        // come back next to each other. The header logic below depends on this. The id also splits
        // two batches that share the same datetime.
        String sql = "SELECT b.id AS batch_id, b.transfer_datetime, b.user_name, b.transfer_location_name, "
                + "l.item_kind, l.item_code, l.item_name, l.qty_transferred, l.stock_before, l.stock_after "
                + "FROM stock_transfer_batches b JOIN stock_transfer_lines l ON l.batch_id = b.id "
                + "WHERE b.transfer_datetime >= ? AND b.transfer_datetime < ? "
                + "ORDER BY b.transfer_datetime, b.id, l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(range))) {
            while (c.moveToNext()) {
                int batchId = c.getInt(col(c,"batch_id"));
                if (batchId != currentBatchId) {
                    // The blank line goes between batches only, never before the first one.
                    if (currentBatchId != 0) lines.add("");
                    currentBatchId = batchId;
                    lines.add("Transfer #" + batchId + "  |  " + text(c, "transfer_datetime") + "  |  Clerk " + text(c, "user_name") + "  |  To " + text(c, "transfer_location_name"));
                    lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 34) + "  " + padLeft("Before", 8) + "  " + padLeft("Transfer", 8) + "  " + padLeft("After", 8));
                    lines.add(repeat('-', 88));
                }
                entryCount++;
                // totalQty is one sum across all batches in the range, not a per-batch subtotal.
                totalQty = stockAdd(totalQty, c.getDouble(col(c,"qty_transferred")));
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 34) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_before"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty_transferred"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_after"))), 8));
            }
        }
        if (entryCount == 0) {
            lines.add("No transfer stock entries found for this date range.");
        } else {
            lines.add("");
            lines.add("Lines            : " + entryCount);
            lines.add("Total Transferred: " + qtyText(totalQty));
        }
        return lines;
    }

    /**
     * This is the generic form of the transfer report for other batch/line table pairs. The table
     * and column arguments are pasted into the SQL, because identifiers cannot be bound as ?
     * parameters. Callers must pass fixed names from code.
     */
    private List<String> buildMovementDetailReport(String title, String batchPrefix, String batchTable, String lineTable, String dateColumn, String qtyColumn, String qtyCaption, Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        Object[] range = {dbStart(fromDate), dbEndExclusive(toDate)};
        int currentBatchId = 0;
        int entryCount = 0;
        double totalQty = 0.0;
        lines.add(title);
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("");
        String sql = "SELECT b.id AS batch_id, b." + dateColumn + " AS movement_datetime, b.user_name, "
                + "l.item_kind, l.item_code, l.item_name, l." + qtyColumn + " AS movement_qty, l.stock_before, l.stock_after "
                + "FROM " + batchTable + " b JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ? "
                + "ORDER BY b." + dateColumn + ", b.id, l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(range))) {
            while (c.moveToNext()) {
                int batchId = c.getInt(col(c,"batch_id"));
                if (batchId != currentBatchId) {
                    if (currentBatchId != 0) lines.add("");
                    currentBatchId = batchId;
                    lines.add(batchPrefix + batchId + "  |  " + text(c, "movement_datetime") + "  |  " + text(c, "user_name"));
                    lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 34) + "  " + padLeft("Before", 8) + "  " + padLeft(qtyCaption, 8) + "  " + padLeft("After", 8));
                    lines.add(repeat('-', 88));
                }
                entryCount++;
                totalQty = stockAdd(totalQty, c.getDouble(col(c,"movement_qty")));
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 34) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_before"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"movement_qty"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_after"))), 8));
            }
        }
        if (entryCount == 0) {
            // Locale.UK is fixed so the lowercased title does not depend on the device locale, for
            // example Turkish dotless i.
            lines.add("No " + title.toLowerCase(Locale.UK) + " entries found for this date range.");
        } else {
            lines.add("");
            lines.add("Lines         : " + entryCount);
            lines.add("Total " + qtyCaption + ": " + qtyText(totalQty));
        }
        return lines;
    }

    private List<String> buildPeriodSummaryReport(Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        String fromText = dbStart(fromDate);
        String toExclusive = dbEndExclusive(toDate);
        lines.add("Period Summary");
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("Generated: " + nowReport());
        lines.add("");
        HistoricalCurrencyAccumulator salesTotals = new HistoricalCurrencyAccumulator();
        // Only PAID sales are counted. A NULL currency_code is grouped together with GBP rows, not
        // kept as its own group.
        String salesSql = "SELECT COALESCE(currency_code,'GBP') AS currency_code, COUNT(*) AS transaction_count, "
                + "COALESCE(SUM(subtotal),0) AS subtotal, COALESCE(SUM(tax),0) AS tax, COALESCE(SUM(total),0) AS total "
                + "FROM sales WHERE status='PAID' AND sale_datetime >= ? AND sale_datetime < ? "
                + "GROUP BY COALESCE(currency_code,'GBP') ORDER BY currency_code;";
        try (Cursor c = sales.rawQuery(salesSql, args(fromText, toExclusive))) {
            while (c.moveToNext()) {
                salesTotals.add(text(c, "currency_code"), c.getInt(col(c,"transaction_count")),
                        c.getDouble(col(c,"subtotal")), c.getDouble(col(c,"tax")), c.getDouble(col(c,"total")));
            }
        }
        // When the range has no paid sales, one zero row in the configured currency is added, so
        // the section still prints zero amounts instead of nothing.
        if (salesTotals.totals().isEmpty()) {
            salesTotals.add(loadPreferences().currencyCode, 0, 0.0, 0.0, 0.0);
        }
        lines.add("Sales");
        lines.add("Transactions : " + salesTotals.transactionCount());
        List<HistoricalCurrencyAccumulator.Totals> currencyTotals = salesTotals.totals();
        for (HistoricalCurrencyAccumulator.Totals totals : currencyTotals) {
            // The currency is labelled only when several currencies appear. A single-currency
            // report keeps the plain layout.
            if (currencyTotals.size() > 1) lines.add("Currency     : " + totals.currencyCode);
            lines.add("Subtotal     : " + reportMoney(totals.subtotal, totals.currencyCode));
            lines.add("Tax          : " + reportMoney(totals.tax, totals.currencyCode));
            lines.add("Total Sales  : " + reportMoney(totals.total, totals.currencyCode));
        }
        lines.add("");
        lines.add("Stock Movements");
        lines.add(padRight("Movement", 18) + "  " + padLeft("Batches", 8) + "          " + padLeft("Lines", 8) + "        " + padLeft("Items", 8));
        lines.add(repeat('-', 64));
        addMovementTotals(lines, "Stock In", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", fromText, toExclusive);
        addMovementTotals(lines, "Transfers Out", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", fromText, toExclusive);
        addMovementTotals(lines, "Wastage", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", fromText, toExclusive);
        addMovementByItem(lines, "Stock In By Item", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", fromText, toExclusive);
        addTransfersByLocation(lines, fromText, toExclusive);
        addMovementByItem(lines, "Transfers Out By Item", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", fromText, toExclusive);
        addMovementByItem(lines, "Wastage By Item", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", fromText, toExclusive);
        addSalesItems(lines, fromText, toExclusive);
        return lines;
    }

    /**
     * Prints one summary row for a movement type. It takes the same fixed-identifier rule as
     * buildMovementDetailReport.
     */
    private void addMovementTotals(List<String> lines, String title, String batchTable, String lineTable, String dateColumn, String qtyColumn, String from, String toExclusive) {
        int batchCount = 0;
        int lineCount = 0;
        double qtyTotal = 0.0;
        String sql = "SELECT COUNT(DISTINCT b.id) AS batch_count, COUNT(l.id) AS line_count, "
                + "COALESCE(SUM(l." + qtyColumn + "),0) AS qty_total FROM " + batchTable + " b "
                + "LEFT JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ?;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            // An aggregate without GROUP BY always returns exactly one row. The zero defaults
            // above only matter if it does not.
            if (c.moveToFirst()) {
                batchCount = c.getInt(col(c,"batch_count"));
                lineCount = c.getInt(col(c,"line_count"));
                qtyTotal = c.getDouble(col(c,"qty_total"));
            }
        }
        lines.add(padRight(title, 18) + "  " + padLeft(String.valueOf(batchCount), 8) + " batches  " + padLeft(String.valueOf(lineCount), 8) + " lines  " + padLeft(qtyText(qtyTotal), 8) + " items");
    }

    private void addMovementByItem(List<String> lines, String title, String batchTable, String lineTable, String dateColumn, String qtyColumn, String from, String toExclusive) {
        lines.add("");
        lines.add(title);
        lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 38) + "  " + padLeft("Qty", 10));
        lines.add(repeat('-', 76));
        boolean empty = true;
        // The inner join drops batches that have no lines. Grouping by code and name as well as
        // kind means one code recorded under two names shows as two rows.
        String sql = "SELECT l.item_kind, l.item_code, l.item_name, COALESCE(SUM(l." + qtyColumn + "),0) AS qty "
                + "FROM " + batchTable + " b JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ? "
                + "GROUP BY l.item_kind, l.item_code, l.item_name ORDER BY l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 38) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10));
            }
        }
        if (empty) lines.add("No entries found.");
    }

    private void addTransfersByLocation(List<String> lines, String from, String toExclusive) {
        lines.add("");
        lines.add("Transfers Out By Location");
        lines.add(padRight("Location", 36) + "  " + padLeft("Batches", 8) + "  " + padLeft("Lines", 8) + "  " + padLeft("Qty", 10));
        lines.add(repeat('-', 70));
        boolean empty = true;
        // The join repeats each batch once per line, so batch_count needs DISTINCT. All rows with
        // a NULL location name fall into one group.
        String sql = "SELECT b.transfer_location_name, "
                + "COUNT(DISTINCT b.id) AS batch_count, "
                + "COUNT(l.id) AS line_count, "
                + "COALESCE(SUM(l.qty_transferred),0) AS qty FROM stock_transfer_batches b "
                + "LEFT JOIN stock_transfer_lines l ON l.batch_id=b.id "
                + "WHERE b.transfer_datetime >= ? AND b.transfer_datetime < ? "
                + "GROUP BY b.transfer_location_name ORDER BY b.transfer_location_name;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "transfer_location_name"), 36) + "  "
                        + padLeft(String.valueOf(c.getInt(col(c,"batch_count"))), 8) + "  "
                        + padLeft(String.valueOf(c.getInt(col(c,"line_count"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10));
            }
        }
        if (empty) lines.add("No transfers found.");
    }

    private void addSalesItems(List<String> lines, String from, String toExclusive) {
        lines.add("");
        lines.add("Sales By PLU");
        lines.add(padRight("Product", 28) + "  " + padLeft("Each", 12) + "  " + padLeft("Qty", 10) + "  " + padLeft("Sales", 12));
        lines.add(repeat('-', 70));
        addProductSalesItemsQuery(lines, from, toExclusive, "No sales found.", 28);
        lines.add("");
        lines.add("Sales Modifiers");
        lines.add(padRight("Modifier", 42) + "  " + padLeft("Qty", 10) + "  " + padLeft("Sales", 12));
        lines.add(repeat('-', 70));
        // The modifier section has no "Each" column, so it goes through the generic query rather
        // than the product one.
        addSalesItemsQuery(lines, from, toExclusive, "modifier_name", "modifier_name", "slm.line_total", "FROM sale_line_modifiers slm JOIN sale_lines sl ON sl.id=slm.sale_line_id JOIN sales s ON s.id=sl.sale_id", "No modifiers sold.", 42);
    }

    /**
     * labelCol, groupCol, totalExpr and fromClause are pasted into the SQL text and must be fixed
     * expressions from code.
     */
    private void addSalesItemsQuery(List<String> lines, String from, String toExclusive, String labelCol, String groupCol, String totalExpr, String fromClause, String emptyText, int width) {
        boolean empty = true;
        // Unknown or missing currency codes are reported as GBP
        String currencyExpr = "CASE WHEN UPPER(TRIM(COALESCE(s.currency_code,''))) IN ('GBP','USD','EUR') THEN UPPER(TRIM(s.currency_code)) ELSE 'GBP' END";
        String sql = "SELECT " + labelCol + " AS item_name, " + currencyExpr + " AS currency_code, SUM(qty) AS qty, SUM(" + totalExpr + ") AS total " + fromClause + " "
                + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                + "GROUP BY " + currencyExpr + "," + groupCol + " ORDER BY " + currencyExpr + "," + groupCol + ";";
        // When sale_line_modifiers is joined to sale_lines, both tables have a qty column. An
        // unqualified SUM(qty) would then be ambiguous, so this branch uses slm.qty.
        if (fromClause.contains("sale_line_modifiers")) {
            sql = "SELECT " + labelCol + " AS item_name, " + currencyExpr + " AS currency_code, SUM(slm.qty) AS qty, SUM(" + totalExpr + ") AS total " + fromClause + " "
                    + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                    + "GROUP BY " + currencyExpr + "," + groupCol + " ORDER BY " + currencyExpr + "," + groupCol + ";";
        }
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "item_name"), width) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"total")), text(c, "currency_code")), 12));
            }
        }
        if (empty) lines.add(emptyText);
    }

    /**
     * Groups by unit price as well as product name, so a price change splits a product into rows.
     * For example, 3 sold at 1.50 and 2 at 1.75 give two rows, totalling 4.50 and 3.50.
     */
    private void addProductSalesItemsQuery(List<String> lines, String from, String toExclusive, String emptyText, int width) {
        boolean empty = true;
        String currencyExpr = "CASE WHEN UPPER(TRIM(COALESCE(s.currency_code,''))) IN ('GBP','USD','EUR') THEN UPPER(TRIM(s.currency_code)) ELSE 'GBP' END";
        // The total is qty * unit_price worked out here, not a stored line total. It must use the
        // same currency expression as addSalesItemsQuery so the sections agree.
        String sql = "SELECT sl.product_name AS item_name, sl.unit_price AS unit_price, " + currencyExpr + " AS currency_code, SUM(sl.qty) AS qty, SUM(sl.qty * sl.unit_price) AS total "
                + "FROM sale_lines sl JOIN sales s ON s.id=sl.sale_id "
                + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                + "GROUP BY " + currencyExpr + ", sl.product_name, sl.unit_price ORDER BY " + currencyExpr + ", sl.product_name, sl.unit_price;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "item_name"), width) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"unit_price")), text(c, "currency_code")), 12) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"total")), text(c, "currency_code")), 12));
            }
        }
        if (empty) lines.add(emptyText);
    }

    /**
     * Forecasts next month's stock from the last month of sales, for products and modifiers that
     * deduct stock when sold.
     */
    private List<String> buildStockRequirementReport() {
        List<String> lines = new ArrayList<>();
        Date today = new Date();
        // History runs from one month before today through the end of today, using the same
        // half-open bounds as the other reports.
        Date from = addMonths(today, -1);
        String fromText = dbStart(from);
        String toExclusive = dbEndExclusive(today);
        lines.add("Stock Requirements");
        lines.add("Sales history: " + reportDate(from) + " to " + reportDate(today));
        lines.add("Predicted next month uses the last month sales quantity.");
        lines.add("Refund records are ignored; the original paid sale is still counted because stock was used.");
        lines.add("Only active items with Deduct Stock when Sold enabled are included.");
        lines.add("");
        lines.add("PLUs");
        lines.add(padRight("PLU", 9) + "  " + padRight("Product", 28) + "  " + padLeft("Last", 8) + "  " + padLeft("Stock", 7) + "  " + padLeft("Forecast", 9) + "  " + padLeft("Need", 8) + "  " + padLeft("Min", 7) + "  " + padLeft("Total Req", 9));
        lines.add(repeat('-', 96));
        boolean foundProduct = false;
        for (Models.PosProduct product : loadProducts(true)) {
            // Items without stock deduction are skipped. If every item is skipped, the empty
            // message prints instead of rows.
            if (!product.deductStockWhenSold) continue;
            foundProduct = true;
            double last = productSalesQty(product.id, fromText, toExclusive);
            addRequirementLine(lines, product.pluCode, product.name, last, product.currentStock, product.minimumStockLevel);
        }
        if (!foundProduct) lines.add("No active stock-tracked PLUs were found.");

        lines.add("");
        lines.add("Modifiers");
        lines.add(padRight("No.", 9) + "  " + padRight("Modifier", 28) + "  " + padLeft("Last", 8) + "  " + padLeft("Stock", 7) + "  " + padLeft("Forecast", 9) + "  " + padLeft("Need", 8) + "  " + padLeft("Min", 7) + "  " + padLeft("Total Req", 9));
        lines.add(repeat('-', 96));
        boolean foundModifier = false;
        for (Models.PosModifier modifier : loadModifiers(true)) {
            if (!modifier.deductStockWhenSold) continue;
            foundModifier = true;
            double last = modifierSalesQty(modifier.id, fromText, toExclusive);
            // Modifiers have no PLU code, so their id fills the first column.
            addRequirementLine(lines, String.valueOf(modifier.id), modifier.name, last, modifier.currentStock, modifier.minimumStockLevel);
        }
        if (!foundModifier) lines.add("No active stock-tracked modifiers were found.");
        return lines;
    }

    /**
     * Need is forecast minus stock. Total Req also adds the minimum level. For example, forecast
     * 40, stock 25 and minimum 10 give Need 15 and Total Req 25.
     */
    private void addRequirementLine(List<String> lines, String code, String name, double lastMonthQty, double stock, double minimumStock) {
        double expectedForecastQty = stockUnitsForQty(lastMonthQty);
        double expectedNeed = nonNegativeStockQuantity(stockSubtract(expectedForecastQty, stock));
        double totalRequired = nonNegativeStockQuantity(stockSubtract(stockAdd(expectedForecastQty, minimumStock), stock));
        lines.add(padRight(code, 9) + "  " + padRight(name, 28) + "  " + padLeft(qtyText(lastMonthQty), 8) + "  " + padLeft(qtyText(stock), 7) + "  " + padLeft(qtyText(expectedForecastQty), 9) + "  " + padLeft(qtyText(expectedNeed), 8) + "  " + padLeft(qtyText(minimumStock), 7) + "  " + padLeft(qtyText(totalRequired), 9));
    }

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

    /**
     * Stock level of a product before and after a refund line is applied, stored on that refund
     * line.
     */
    private static final class StockOutcome {
        final double before;
        final double after;

        StockOutcome(double before, double after) {
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Empties every sales-side table and resets the sale and bill counters. Returns the number of
     * sales rows counted before deletion.
     */
    public synchronized int resetLocalSalesData() {
        // Counted before the deletes, since afterwards the table is empty.
        int removedBills = firstInt(sales, "SELECT COUNT(*) FROM sales;", null, 0);
        sales.beginTransaction();
        try {
            exec(sales, "DELETE FROM backoffice_upload_queue;");
            exec(sales, "DELETE FROM card_payment_refunds;");
            exec(sales, "DELETE FROM card_payment_transactions;");
            exec(sales, "DELETE FROM sale_line_modifiers;");
            exec(sales, "DELETE FROM sale_lines;");
            exec(sales, "DELETE FROM bill_line_modifiers;");
            exec(sales, "DELETE FROM bill_kitchen_messages;");
            exec(sales, "DELETE FROM bill_tenders;");
            exec(sales, "DELETE FROM bill_lines;");
            exec(sales, "DELETE FROM cash_reconciliation_movements;");
            exec(sales, "DELETE FROM cash_reconciliation_sessions;");
            exec(sales, "DELETE FROM z_reads;");
            exec(sales, "DELETE FROM sales;");
            exec(sales, "DELETE FROM bills;");
            exec(sales, "DELETE FROM bill_audit;");
            // After the wipe the upload queue is marked initialised, with an empty queue.
            exec(sales, "INSERT OR REPLACE INTO backoffice_upload_queue_meta (id, initialised) VALUES (1, 1);");
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
        // Counters and settings live in the core database, so they are reset in a second
        // transaction once the sales one has committed.
        core.beginTransaction();
        try {
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('sale_no', 0);");
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('bill_no', 0);");
            exec(core, "INSERT OR REPLACE INTO counters (name, value) VALUES ('daily_bill_no', 0);");
            exec(core, "DELETE FROM app_settings WHERE k='bill_sequence_date';");
            exec(core, "DELETE FROM app_settings WHERE k LIKE 'pending_card_%';");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_pending', '0');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_target_sale_id', '0');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_archive_scheduled_date', '');");
            exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES ('backoffice_last_provider_payment_id', '0');");
            core.setTransactionSuccessful();
        } finally {
            core.endTransaction();
        }
        return removedBills;
    }

    // ---------- Z READ / FINALIZE BILL ----------
    public Models.ReadSummary loadCurrentReadSummary() {
        Models.ReadSummary s = new Models.ReadSummary();

        // Always follow the currently configured currency.
        s.currencyCode = CurrencyProfile.normalize(loadPreferences().currencyCode);
        int fromExclusiveId = 0;
        try (Cursor lastZ = sales.rawQuery("SELECT read_at, to_sale_id FROM z_reads ORDER BY id DESC LIMIT 1;", null)) {
            if (lastZ.moveToFirst()) {
                s.lastZReadAt = text(lastZ, "read_at");
                fromExclusiveId = lastZ.getInt(col(lastZ, "to_sale_id"));
            }
        }
        s.periodStartAt = s.lastZReadAt.isEmpty() ? "Beginning" : s.lastZReadAt;
        s.periodEndAt = nowSql();
        // The range starts just after the last Z read. toSaleId begins one below fromSaleId, so
        // with no new sales the range is empty: last Z up to 120 gives from 121, to 120.
        s.fromSaleId = fromExclusiveId + 1;
        s.toSaleId = fromExclusiveId;

        String sql =
                "SELECT s.id, s.order_no, s.total, s.sale_datetime, s.status, " +
                "COALESCE(b.id, 0) AS bill_id, COALESCE(b.payment_method, '') AS payment_method " +
                "FROM sales s LEFT JOIN bills b ON b.bill_no = s.order_no " +
                "WHERE s.id > ? AND UPPER(s.status) IN ('PAID','REFUND') ORDER BY s.id;";
        try (Cursor c = sales.rawQuery(sql, args(fromExclusiveId))) {
            while (c.moveToNext()) {
                int saleId = c.getInt(col(c, "id"));
                int orderNo = c.getInt(col(c, "order_no"));
                boolean refund = "REFUND".equalsIgnoreCase(text(c, "status"));
                // Refund totals are stored negative. The sign is dropped here and applied again
                // from the status so every bucket can be handled the same way.
                double total = Math.abs(c.getDouble(col(c, "total")));
                double remaining = total;
                int billId = c.getInt(col(c, "bill_id"));
                String paymentMethod = upper(text(c, "payment_method"));

                s.transactionCount++;
                s.totalSales += refund ? -total : total;
                s.toSaleId = saleId;
                // With no earlier Z read, the period starts at the first counted sale instead of
                // "Beginning".
                if (s.lastZReadAt.isEmpty() && s.transactionCount == 1) {
                    s.periodStartAt = text(c, "sale_datetime");
                }

                if (billId == 0) {
                    billId = firstInt(sales, "SELECT id FROM bills WHERE bill_no=? LIMIT 1;", args(orderNo), 0);
                }
                if (billId != 0) {
                    for (Models.BillTender tender : loadBillTenders(billId)) {
                        if (remaining <= 0.0) {
                            break;
                        }
                        // Each tender counts only up to what is still unallocated, so overpayment
                        // is not counted. Total 10 paid with 6 card and 6 cash gives card 6 and
                        // cash 4, and a single 20 cash tender gives cash 10.
                        double allocation = Math.min(Math.abs(tender.amount), remaining);
                        String code = upper(tender.tenderCode);
                        String caption = upper(tender.tenderCaption);
                        // Online is checked first, so a tender whose code or caption holds both
                        // "ONLINE" and "CARD" counts as online. Anything matching neither counts
                        // as cash.
                        boolean online = code.contains("ONLINE") || caption.contains("ONLINE");
                        boolean card = !online && (code.contains("CARD") || caption.contains("CARD"));
                        if (online) {
                            if (refund) {
                                s.onlineTotal -= allocation;
                                s.onlineRefundTotal += allocation;
                            } else {
                                s.onlineTotal += allocation;
                            }
                        } else if (card) {
                            if (refund) {
                                s.cardTotal -= allocation;
                                s.cardRefundTotal += allocation;
                            } else {
                                s.cardTotal += allocation;
                            }
                        } else {
                            if (refund) {
                                s.cashTotal -= allocation;
                                s.cashRefundTotal += allocation;
                            } else {
                                s.cashTotal += allocation;
                            }
                        }
                        remaining -= allocation;
                    }
                }
                // Whatever the tenders did not cover goes to the bill's payment method, with cash
                // as the fallback. When no bill is found the whole total lands here.
                if (remaining > 0.0) {
                    if (paymentMethod.contains("ONLINE")) {
                        if (refund) {
                            s.onlineTotal -= remaining;
                            s.onlineRefundTotal += remaining;
                        } else {
                            s.onlineTotal += remaining;
                        }
                    } else if (paymentMethod.contains("CARD")) {
                        if (refund) {
                            s.cardTotal -= remaining;
                            s.cardRefundTotal += remaining;
                        } else {
                            s.cardTotal += remaining;
                        }
                    } else {
                        if (refund) {
                            s.cashTotal -= remaining;
                            s.cashRefundTotal += remaining;
                        } else {
                            s.cashTotal += remaining;
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Refused while any user in this till group is still clocked in. read_at comes from the
     * database clock, not from summary.periodEndAt.
     */
    public void saveZRead(int userId, String userName, Models.ReadSummary summary) {
        int groupNo = loadPreferences().tillGroupNumber;
        if (countOpenAttendanceShifts(groupNo) > 0) {
            throw new IllegalStateException("Clock out every user in this till group before the Z read.");
        }
        exec(sales,
                "INSERT INTO z_reads (read_at, user_id, user_name, currency_code, last_z_read_at, period_start_at, period_end_at, from_sale_id, to_sale_id, transaction_count, cash_total, cash_refund_total, card_total, card_refund_total, online_total, online_refund_total, total_sales) VALUES (datetime('now'),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                userId, trim(userName), CurrencyProfile.normalize(summary.currencyCode), summary.lastZReadAt, summary.periodStartAt, summary.periodEndAt,
                summary.fromSaleId, summary.toSaleId, summary.transactionCount, summary.cashTotal, summary.cashRefundTotal,
                summary.cardTotal, summary.cardRefundTotal, summary.onlineTotal, summary.onlineRefundTotal, summary.totalSales);
    }

    /**
     * Returns 0 without writing anything when the bill is missing, not OPEN, or has no lines;
     * otherwise returns the new sales row id.
     */
    public int finalizeBillAsPaid(int billId, int userId, String userName, String paymentMethod, String notes) {
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) {
            return 0;
        }
        // Totals are recalculated and the bill reloaded so the booking and balance checks below
        // see current figures.
        recalcBillTotals(billId);
        bill = loadBillSummary(billId);
        // A booking bill settles only when it is confirmed, its balance is paid to within 0.004,
        // and the deposit does not exceed the bill total.
        if (isBookingBill(billId) && (isPendingBookingBill(billId)
                || bill.balanceDue > 0.004
                || BookingArrivalPolicy.depositExceedsBill(bookingDepositPence(billId), bill.total))) {
            throw new IllegalStateException("The booking bill must be confirmed and fully covered, without an excess deposit, before settlement.");
        }
        List<Models.BillLine> lines = loadBillLines(billId);
        if (lines.isEmpty()) {
            return 0;
        }
        // Stock is checked before a sale number is taken and before any row is written.
        validateStock(lines);
        int saleNo = nextCounter("sale_no");
        exec(sales,
                "INSERT INTO sales (sale_no, order_no, sale_datetime, user_id, currency_code, subtotal, tax, total, discount_amount, location_id, location_name, status, notes) VALUES (?,?,datetime('now'),?,?,?,?,?,?,?,?,'PAID',?);",
                saleNo, bill.billNo, userId, bill.currencyCode, bill.subtotal, bill.tax, bill.total, bill.discountAmount,
                bill.locationId, bill.locationName, trim(notes));
        // last_insert_rowid is per connection, so this is the sales row just inserted on the sales
        // database.
        int saleId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
        for (Models.BillLine line : lines) {
            exec(sales,
                    "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
                    saleId, bill.billNo, String.valueOf(line.productId), line.productName, line.qty, line.unitPrice, line.stockMultiplier,
                    line.taxRate, line.discountAmount, line.discountCaption, line.lineTotal, line.originalSaleLineId);
            int saleLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
            for (Models.BillLineModifier modifier : line.modifiers) {
                exec(sales,
                        "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                        saleLineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, modifier.qty, modifier.priceDelta, modifier.lineTotal);
            }
        }
        // Stock is deducted only after the sale and all its lines are written.
        deductStock(lines);
        exec(sales, "UPDATE bills SET status='PAID', closed_at=datetime('now'), payment_method=?, notes=?, user_id=?, user_name=? WHERE id=?;",
                trim(paymentMethod), trim(notes), userId, trim(userName), billId);
        return saleId;
    }

    public int finalizeBillAsRefund(
            int billId,
            int userId,
            String userName,
            String paymentMethod,
            String refundReason,
            String notes
    ) {
        return finalizeBillAsRefund(billId, userId, userName, paymentMethod, refundReason, notes, 0, 0);
    }

    /**
     * Writes the refund as a sales row with status REFUND and every amount negated, copies each
     * bill line and modifier negated, applies stock per line disposition and closes the bill.
     * Returns 0 without writing when the bill is missing, not OPEN, or empty.
     */
    public int finalizeBillAsRefund(
            int billId,
            int userId,
            String userName,
            String paymentMethod,
            String refundReason,
            String notes,
            int originalSaleId,
            int originalSaleNo
    ) {
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) {
            return 0;
        }
        recalcBillTotals(billId);
        bill = loadBillSummary(billId);
        List<Models.BillLine> lines = loadBillLines(billId);
        if (lines.isEmpty()) {
            return 0;
        }

        // The refund takes its number from the same sale_no counter as sales, before the
        // transaction begins.
        int refundNo = nextCounter("sale_no");
        // Transactions are opened on sales, catalog and modifiers in that order and ended in
        // reverse by the nested finally blocks. An exception before the setTransactionSuccessful
        // calls rolls back all three.
        sales.beginTransaction();
        try {
            catalog.beginTransaction();
            try {
                modifiers.beginTransaction();
                try {
                    exec(sales,
                            "INSERT INTO sales (sale_no, order_no, sale_datetime, user_id, currency_code, subtotal, tax, total, discount_amount, location_id, location_name, status, notes, original_sale_id, original_sale_no, refund_reason) VALUES (?,?,datetime('now'),?,?,?,?,?,?,?,?,'REFUND',?,?,?,?);",
                            refundNo, bill.billNo, userId, bill.currencyCode, -bill.subtotal, -bill.tax, -bill.total,
                            -bill.discountAmount, bill.locationId, bill.locationName, trim(notes),
                            originalSaleId, originalSaleNo, trim(refundReason));
                    int refundSaleId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                    int wasteBatchId = 0;
                    // At most one waste batch is created per refund, and only when some line is
                    // sent to waste and has tracked stock. Otherwise wasteBatchId stays 0 and no
                    // waste lines are written.
                    for (Models.BillLine line : lines) {
                        if ("ITEM_IN_WASTE".equals(Models.normalizeRefundStockDisposition(line.stockDisposition))
                                && refundLineHasTrackedStock(line)) {
                            exec(sales,
                                    "INSERT INTO waste_batches (waste_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                                    userId, trim(userName), "Refund sale " + refundNo + ": " + trim(refundReason));
                            wasteBatchId = firstInt(sales, "SELECT id FROM waste_batches ORDER BY id DESC LIMIT 1;", null, 0);
                            break;
                        }
                    }
                    for (Models.BillLine line : lines) {
                        String stockDisposition = Models.normalizeRefundStockDisposition(line.stockDisposition);
                        StockOutcome stock = applyRefundProductStock(line, stockDisposition, wasteBatchId);
                        exec(sales,
                                "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                refundSaleId, bill.billNo, String.valueOf(line.productId), line.productName, -line.qty, line.unitPrice,
                                line.stockMultiplier, line.taxRate, -line.discountAmount, line.discountCaption, -line.lineTotal,
                                line.originalSaleLineId, stockDisposition, stock.before, stock.after);
                        int refundLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                        for (Models.BillLineModifier modifier : line.modifiers) {
                            // Modifier stock is applied using the parent line's quantity as well
                            // as the modifier's own.
                            applyRefundModifierStock(line.qty, modifier, stockDisposition, wasteBatchId);
                            exec(sales,
                                    "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);",
                                    refundLineId, modifier.modifierId, modifier.modifierCode, modifier.modifierName, -modifier.qty,
                                    modifier.priceDelta, -modifier.lineTotal);
                        }
                    }
                    // The stored payment method becomes e.g. "REFUND_CARD". The read summary
                    // matches methods by substring, so it still sorts this bill into card.
                    exec(sales, "UPDATE bills SET status='REFUND', closed_at=datetime('now'), payment_method=?, notes=?, user_id=?, user_name=? WHERE id=?;",
                            "REFUND_" + upper(paymentMethod), "Reason: " + trim(refundReason), userId, trim(userName), billId);
                    modifiers.setTransactionSuccessful();
                    catalog.setTransactionSuccessful();
                    sales.setTransactionSuccessful();
                    return refundSaleId;
                } finally {
                    modifiers.endTransaction();
                }
            } finally {
                catalog.endTransaction();
            }
        } finally {
            sales.endTransaction();
        }
    }

    /**
     * Puts stock back for ITEM_RETURNED lines and logs a waste line for ITEM_IN_WASTE lines. The
     * returned before/after values are saved on the refund sale line.
     */
    private StockOutcome applyRefundProductStock(Models.BillLine line, String stockDisposition, int wasteBatchId) {
        Models.PosProduct product = findProduct(line.productId);
        // Products that do not deduct stock on sale report 0/0 and are never changed.
        if (product == null || !product.deductStockWhenSold) {
            return new StockOutcome(0.0, 0.0);
        }
        double stockUnits = stockUnitsForVariant(line.qty, line.stockMultiplier);
        double before = product.currentStock;
        double after = before;
        if (stockUnits > 0.0 && "ITEM_RETURNED".equals(stockDisposition)) {
            after = stockAdd(before, returnedRefundStockDelta(line.qty, line.stockMultiplier));
            exec(catalog, "UPDATE products SET current_stock=? WHERE id=?;", after, product.id);
        }
        // Waste leaves current_stock as it is, so this waste line records before equal to after.
        // Nothing is logged when no batch was created.
        if (stockUnits > 0.0
                && wasteBatchId != 0
                && "ITEM_IN_WASTE".equals(stockDisposition)) {
            exec(sales,
                    "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                    wasteBatchId, "PRODUCT", line.productId, product.pluCode, line.productName,
                    stockUnits, before, after);
        }
        return new StockOutcome(before, after);
    }

      private void applyRefundModifierStock(double lineQty, Models.BillLineModifier bm, String disposition, int wasteBatchId) {
          Models.PosModifier mod = findModifier(bm.modifierId);
          if (mod == null || !mod.deductStockWhenSold) return;
          // The line quantity is multiplied by the modifier's own quantity, with no variant stock
          // multiplier. For example, 3 lines × 2 = 6 units back to the modifier pool.
          double deductionUnits = stockUnitsForQty(stockMultiply(lineQty, bm.qty));
          double before = mod.currentStock;
          double after = before;
          if (deductionUnits > 0.0d && "ITEM_RETURNED".equals(disposition)) {
              after = stockAdd(before, deductionUnits);
              exec(modifiers, "UPDATE modifiers SET current_stock=? WHERE id=?;", after, mod.id);
          }
          // A waste line is written only for items kept as waste. The stock is not restored in
          // that case, so stock_before and stock_after are always equal there.
          if (deductionUnits > 0.0d && wasteBatchId != 0 && "ITEM_IN_WASTE".equals(disposition)) {
              exec(sales, "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                      wasteBatchId, "MODIFIER", bm.modifierId, mod.modifierCode, bm.modifierName, deductionUnits, before, after);
          }
      }

      private boolean refundLineHasTrackedStock(Models.BillLine line) {
          Models.PosProduct product = findProduct(line.productId);
          // A line counts as tracked if its product deducts stock, or if any of its modifiers
          // does.
          if (product != null && product.deductStockWhenSold) {
              return true;
          }

          for (Models.BillLineModifier modifier : line.modifiers) {
              Models.PosModifier poolModifier = findModifier(modifier.modifierId);
              if (poolModifier != null && poolModifier.deductStockWhenSold) {
                  return true;
              }
          }
          return false;
      }

    public void cancelOpenBill(int billId, int userId, String userName, String reason) {
        // Online-order bills, booking bills and bills holding a booking deposit are never
        // cancelled here.
        if (isOnlineOrderBill(billId) || isBookingBill(billId)) {
            return;
        }
        if (bookingDepositPence(billId) > 0) {
            return;
        }
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return;
        // Child rows are deleted before the bill is updated. The bill row itself is kept, zeroed
        // and closed, with the reason stored in notes.
        exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
        exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
        exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
        exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
        exec(sales, "UPDATE bills SET subtotal=0, tax=0, total=0, status='CLOSED', closed_at=datetime('now'), payment_method='', notes=?, user_id=?, user_name=?, discount_amount=0, discount_caption='' WHERE id=?;",
                trim(reason), userId, trim(userName), billId);
    }

    public void discardTrainingBill(int billId) {
        if (billId == 0) return;
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return;
        // Only open bills marked "__TRAINING__" are discarded. Any other bill id returns without
        // change.
        if (!"__TRAINING__".equals(bill.notes)) return;
        // All deletes run in one transaction, children before the parent bill, so a failure leaves
        // the training bill whole.
        sales.beginTransaction();
        try {
            // Only card transactions not yet tied to a sale are removed, where sale_id is null or
            // 0.
            exec(sales, "DELETE FROM card_payment_transactions WHERE bill_id=? AND COALESCE(sale_id,0)=0;", billId);
            exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
            exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bills WHERE id=?;", billId);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    public void discardStaleTrainingBills() {
        // Collect IDs first and close the cursor, then discard each bill.
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = sales.rawQuery(
                "SELECT id FROM bills WHERE status='OPEN' AND notes=?;",
                args("__TRAINING__"))) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        }
        for (int id : ids) discardTrainingBill(id);
    }

    public void closeBillWithReason(int billId, int userId, String userName, String reason) {
        if (billId == 0) return;
        // This runs with no status check and leaves lines, tenders and totals as they are.
        exec(sales, "UPDATE bills SET status='CLOSED', closed_at=datetime('now'), payment_method='', notes=?, user_id=?, user_name=? WHERE id=?;",
                trim(reason), userId, trim(userName), billId);
    }

    private void validateStock(List<Models.BillLine> lines) {
        Map<Integer, Double> productDemand = new LinkedHashMap<>();
        Map<Integer, Double> poolDemand = new LinkedHashMap<>();
        for (Models.BillLine l : lines) {
            // saleStockDelta is negative for a sale, so negating it gives positive demand in units
            // scaled by the variant multiplier. Demand is totalled per id across all lines before
            // any comparison.
            addUnits(productDemand, l.productId, -saleStockDelta(l.qty, l.stockMultiplier));
            for (Models.BillLineModifier m : l.modifiers) {
                addUnits(poolDemand, m.modifierId, stockUnitsForQty(stockMultiply(l.qty, m.qty)));
            }
        }
        for (Map.Entry<Integer, Double> e : productDemand.entrySet()) {
            Models.PosProduct p = findProduct(e.getKey());
            // Only tracked items that disallow negative stock are checked. The check compares
            // total demand with the currentStock of the loaded item.
            if (p != null && p.deductStockWhenSold && !p.allowNegativeStock && p.currentStock < e.getValue())
                throw new SQLiteException("Out of stock: " + p.name);
        }
        for (Map.Entry<Integer, Double> e : poolDemand.entrySet()) {
            Models.PosModifier m = findModifier(e.getKey());
            if (m != null && m.deductStockWhenSold && !m.allowNegativeStock && m.currentStock < e.getValue())
                throw new SQLiteException("Out of stock: " + m.name);
        }
    }

    private void deductStock(List<Models.BillLine> lines) {
        Map<Integer, Double> productDemand = new LinkedHashMap<>();
        Map<Integer, Double> poolDemand = new LinkedHashMap<>();
        for (Models.BillLine l : lines) {
            addUnits(productDemand, l.productId, -saleStockDelta(l.qty, l.stockMultiplier));
            for (Models.BillLineModifier m : l.modifiers) {
                addUnits(poolDemand, m.modifierId, stockUnitsForQty(stockMultiply(l.qty, m.qty)));
            }
        }

        for (Map.Entry<Integer, Double> e : productDemand.entrySet()) {
            Models.PosProduct p = findProduct(e.getKey());
            if (p == null || !p.deductStockWhenSold || e.getValue() <= 0d) {
                continue;
            }
            // The new level is computed from the loaded currentStock, not decremented in SQL.
            // Validation must run against the same loaded values for the result to agree.
            exec(catalog, "UPDATE products SET current_stock=? WHERE id=?;", stockSubtract(p.currentStock, e.getValue()), e.getKey());
        }

        for (Map.Entry<Integer, Double> e : poolDemand.entrySet()) {
            Models.PosModifier m = findModifier(e.getKey());
            if (m == null || !m.deductStockWhenSold || e.getValue() <= 0d) {
                continue;
            }
            exec(modifiers, "UPDATE modifiers SET current_stock=? WHERE id=?;", stockSubtract(m.currentStock, e.getValue()), e.getKey());
        }
    }

    private static void addUnits(Map<Integer, Double> target, int id, double units) {
        // Ids of zero or below, and non-positive units, are dropped. Lines without a real product
        // or modifier, or with a zero quantity, add no demand.
        if (id <= 0 || units <= 0d) {
            return;
        }
        Double existing = target.get(id);
        target.put(id, existing == null ? units : stockAdd(existing, units));
    }

    static double stockUnitsForQty(double qty) { return Double.isFinite(qty) && qty > 0 ? nonNegativeStockQuantity(qty) : 0; }

    static double stockUnitsForVariant(double qty, double stockMultiplier) {
        return stockUnitsForQty(stockMultiply(qty, validStockMultiplier(stockMultiplier)));
    }

    static double saleStockDelta(double qty, double stockMultiplier) {
        return -stockUnitsForVariant(qty, stockMultiplier);
    }

    static double returnedRefundStockDelta(double qty, double stockMultiplier) {
        return stockUnitsForVariant(qty, stockMultiplier);
    }

    static Double validPriceOverride(Double price) {
        // Returns null for null, non-finite, negative or above 1E09. Callers treat null as no
        // override.
        return price == null || !Double.isFinite(price) || price < 0
                || price > 1E09 ? null : price;
    }

    static String reconciliationMovementCurrency(String sessionCurrency) {
        return CurrencyProfile.normalize(sessionCurrency);
    }

    static boolean isValidStockMultiplier(double value) {
        return Double.isFinite(value) && value > 0 && value <= 1_000_000;
    }

    public static double validStockMultiplier(double value) {
        // A multiplier that is not finite, or is outside the range above 0 up to 1,000,000, falls
        // back to 1.0. For example, 0 or NaN counts as 1 unit per qty.
        return isValidStockMultiplier(value) ? value : 1.0;
    }

    static boolean isValidStockQuantityInput(double value) {
        return Double.isFinite(value) && value > 0 && value <= 1_000_000_000;
    }

    static double stockQuantity(double value) {
        // NaN and infinities become 0.0. So does -0.0, because it compares equal to 0.0 and fails
        // the test, which keeps a negative zero out of stored stock.
        return Double.isFinite(value) && value != 0.0 ? value : 0.0;
    }

    static double nonNegativeStockQuantity(double value) {
        return Math.max(0.0, stockQuantity(value));
    }

    static double stockAdd(double before, double delta) {
        // BigDecimal.valueOf works on each double's shortest decimal form, so 0.1 + 0.2 gives 0.3
        // rather than 0.30000000000000004. The sum is then normalised by stockQuantity.
        return stockQuantity(BigDecimal.valueOf(before).add(BigDecimal.valueOf(delta)).doubleValue());
    }

    static double stockSubtract(double before, double delta) {
        return stockQuantity(BigDecimal.valueOf(before).subtract(BigDecimal.valueOf(delta)).doubleValue());
    }

    static double stockMultiply(double qty, double multiplier) {
        return stockQuantity(BigDecimal.valueOf(qty).multiply(BigDecimal.valueOf(multiplier)).doubleValue());
    }

    private static boolean nearlyEqual(double left, double right) {
        // The tolerance is 0.000001.
        return Math.abs(left - right) < 0.000001d;
    }

    private double currentStock(String itemKind, int itemId) {
        if ("MODIFIER".equals(upper(itemKind))) {
            return stockQuantity(firstDouble(modifiers, "SELECT current_stock FROM modifiers WHERE id=? LIMIT 1;", args(itemId), 0));
        }
        return stockQuantity(firstDouble(catalog, "SELECT current_stock FROM products WHERE id=? LIMIT 1;", args(itemId), 0));
    }

    private boolean allowNegativeStock(String itemKind, int itemId) {
        if ("MODIFIER".equals(upper(itemKind))) {
            // When no row is found, the default of 1 means the item counts as allowing negative
            // stock.
            return firstInt(modifiers, "SELECT allow_negative_stock FROM modifiers WHERE id=? LIMIT 1;", args(itemId), 1) != 0;
        }
        return firstInt(catalog, "SELECT allow_negative_stock FROM products WHERE id=? LIMIT 1;", args(itemId), 1) != 0;
    }

    private void recalcBillTotals(int billId) {
        double gross = 0d;
        double taxTotal = 0d;
        try (Cursor c = sales.rawQuery(
                "SELECT COALESCE(SUM(line_total),0) AS gross_total, COALESCE(SUM(line_total - (line_total / (1 + tax_rate))),0) AS tax_total FROM bill_lines WHERE bill_id=?;",
                args(billId)
        )) {
            if (c.moveToFirst()) {
                gross = c.getDouble(col(c, "gross_total"));
                taxTotal = c.getDouble(col(c, "tax_total"));
            }
        }

        double billDiscount = firstDouble(sales, "SELECT COALESCE(discount_amount, 0) FROM bills WHERE id=? LIMIT 1;", args(billId), 0d);
        // The bill discount is clamped to the range 0 to gross, so the total can never go below
        // zero.
        billDiscount = Math.max(0d, Math.min(billDiscount, gross));
        double lineGross = gross;
        gross -= billDiscount;
        // Scale the tax down in proportion to the bill-level discount.
        if (lineGross > 0d && billDiscount > 0d) {
            // For example, gross 12.00, tax 2.00 and discount 3.00 give gross 9.00, tax 2.00 ×
            // 9/12 = 1.50 and subtotal 7.50.
            taxTotal = taxTotal * (gross / lineGross);
        }

        double subtotal = gross - taxTotal;
        long subtotalPence = firstLong(sales, "SELECT online_subtotal_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        long taxPence = firstLong(sales, "SELECT online_tax_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        long totalPence = firstLong(sales, "SELECT online_total_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        // Stored online pence figures replace the computed ones only when all three read as
        // non-negative. For example, 1234 becomes 12.34.
        if (subtotalPence >= 0 && taxPence >= 0 && totalPence >= 0) {
            subtotal = subtotalPence / 100.0;
            taxTotal = taxPence / 100.0;
            gross = totalPence / 100.0;
        }
        exec(sales, "UPDATE bills SET subtotal=?, tax=?, total=? WHERE id=?;", subtotal, taxTotal, gross, billId);
    }

    private void recalcBillLineTotal(int billLineId) {
        if (billLineId == 0) return;
        double qty = 0d;
        double unitPrice = 0d;
        double lineDiscount = 0d;
        try (Cursor c = sales.rawQuery("SELECT qty, unit_price, COALESCE(discount_amount, 0) AS discount_amount FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (c.moveToFirst()) {
                qty = c.getDouble(col(c, "qty"));
                unitPrice = c.getDouble(col(c, "unit_price"));
                lineDiscount = c.getDouble(col(c, "discount_amount"));
            }
        }
        // A missing line or a non-positive qty leaves the line and its modifiers unchanged.
        if (qty <= 0d) return;
        // Each modifier total is line qty × modifier qty × price_delta. For example, 2 × 1 × 0.50
        // = 1.00.
        exec(sales, "UPDATE bill_line_modifiers SET line_total=(? * qty * price_delta) WHERE bill_line_id=?;", qty, billLineId);
        double modifierTotal = firstDouble(sales, "SELECT COALESCE(SUM(line_total),0) FROM bill_line_modifiers WHERE bill_line_id=?;", args(billLineId), 0d);
        double gross = (qty * unitPrice) + modifierTotal;
        // The line discount is clamped to the range 0 to gross, so line_total never goes negative.
        lineDiscount = Math.max(0d, Math.min(lineDiscount, gross));
        exec(sales, "UPDATE bill_lines SET discount_amount=?, line_total=? WHERE id=?;", lineDiscount, gross - lineDiscount, billLineId);
    }

    //region Back office sync: online order cancellations and adjustment refunds, bookings, vouchers,
    // Dojo notes and repairs, LAN group join and till backups

    private static final String COMPLETED_DOJO_RESULT_KEY = "completed_dojo_reconciliation_result";
    private static final String LAN_JOIN_FORMAT = "MEGAL_LAN_JOIN_V1";

    /** The online order key of the bill, or "" when the bill was not imported from an online order. */
    public synchronized String onlineOrderKey(int billId) {
        return firstString(sales, "SELECT online_order_key FROM bills WHERE id=? LIMIT 1;", args(billId), "");
    }

    /** Recorded before the request is sent, because the server may cancel without a reply reaching the till. */
    public synchronized void beginOnlineCancellation(int billId) {
        String key = onlineOrderKey(billId);
        if (key.isEmpty()) throw new IllegalStateException("The bill is not an online order.");
        exec(sales, "INSERT OR IGNORE INTO online_cancellations (bill_id, order_key) VALUES (?,?);", billId, key);
        exec(sales, "UPDATE online_cancellations SET order_key=?, state='PENDING', started_at=datetime('now') WHERE bill_id=? AND state<>'CANCELLED';", key, billId);
    }

    /** Closes the online bill the server cancelled; false when the bill no longer belongs to that order or is not open. */
    public synchronized boolean finishOnlineOrderCancellation(int billId, String orderKey, int userId, String userName, boolean refunded) {
        if (trim(orderKey).isEmpty() || !trim(orderKey).equals(onlineOrderKey(billId))) return false;
        String note = refunded ? "Online order cancelled; the customer was refunded online." : "Online order cancelled.";
        sales.beginTransaction();
        try {
            exec(sales, "UPDATE bills SET status='CLOSED', closed_at=datetime('now'), user_id=?, user_name=?, notes=CASE WHEN notes='' THEN ? ELSE notes || char(10) || ? END WHERE id=? AND status IN ('OPEN','STORED');",
                    userId, trim(userName), note, note, billId);
            if (!"CLOSED".equals(firstString(sales, "SELECT status FROM bills WHERE id=? LIMIT 1;", args(billId), ""))) return false;
            exec(sales, "INSERT OR IGNORE INTO online_cancellations (bill_id, order_key) VALUES (?,?);", billId, trim(orderKey));
            exec(sales, "UPDATE online_cancellations SET state='CANCELLED', user_id=?, user_name=?, refunded=?, finished_at=datetime('now') WHERE bill_id=?;",
                    userId, trim(userName), refunded ? 1 : 0, billId);
            sales.setTransactionSuccessful();
            return true;
        } finally {
            sales.endTransaction();
        }
    }

    /**
     * The saved refund request of the adjustment. A pending request is handed back unchanged, so a
     * retry carries the same request key; a rejected one is saved again under a new key.
     */
    public synchronized JSONObject prepareOnlineAdjustmentRefund(int adjustmentId, int userId, String userName) throws JSONException {
        if (adjustmentId <= 0) throw new IllegalArgumentException("Choose an online order adjustment.");
        try (Cursor c = sales.rawQuery("SELECT state, request_json FROM online_adjustment_refunds WHERE adjustment_id=?;", args(adjustmentId))) {
            if (c.moveToFirst()) {
                if ("PENDING".equals(text(c, "state"))) return new JSONObject(text(c, "request_json"));
                if ("CONFIRMED".equals(text(c, "state"))) throw new IllegalStateException("This adjustment has already been refunded.");
            }
        }
        String requestKey = UUID.randomUUID().toString();
        JSONObject request = new JSONObject().put("adjustment_id", adjustmentId).put("request_key", requestKey)
                .put("till_user_id", userId).put("till_user_name", trim(userName));
        exec(sales, "INSERT OR REPLACE INTO online_adjustment_refunds (adjustment_id, request_key, user_id, user_name, state, request_json) VALUES (?,?,?,?,'PENDING',?);",
                adjustmentId, requestKey, userId, trim(userName), request.toString());
        return request;
    }

    public synchronized void rejectOnlineAdjustmentRefund(JSONObject response) {
        settleOnlineAdjustmentRefund(response, "REJECTED");
    }

    public synchronized void completeOnlineAdjustmentRefund(JSONObject response) {
        settleOnlineAdjustmentRefund(response, "CONFIRMED");
    }

    /** Only the pending request the response names by request key is settled. */
    private void settleOnlineAdjustmentRefund(JSONObject response, String state) {
        exec(sales, "UPDATE online_adjustment_refunds SET state=?, response_json=?, updated_at=datetime('now') WHERE request_key=? AND state='PENDING';",
                state, response.toString(), response.optString("request_key", ""));
    }

    /**
     * Replaces the cached bookings of one day (in the site's time zone) with the server's list for
     * it. Local bookings still waiting for the server stay visible.
     */
    public synchronized void mergeCalendarBookings(String identityKey, long siteCustomerId, JSONArray bookings,
                                                   String date, String timezone) throws JSONException {
        if (siteCustomerId <= 0L || bookings == null) return;
        java.time.ZoneId zone = java.time.ZoneId.of(timezone);
        java.time.LocalDate.parse(date);
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).optLong("id", 0L) <= 0L || bookings.getJSONObject(i).optLong("customer_id", 0L) != siteCustomerId) {
                throw new JSONException("Booking calendar has the wrong location.");
            }
        }
        String scope = identityKey + ':' + siteCustomerId;
        sales.beginTransaction();
        try {
            List<Long> stale = new ArrayList<>();
            try (Cursor c = sales.rawQuery("SELECT booking_id, booking_json FROM booking_cache WHERE scope_key=?;", args(scope))) {
                while (c.moveToNext()) {
                    if (date.equals(bookingDay(new JSONObject(text(c, "booking_json")), zone))) stale.add(c.getLong(0));
                }
            }
            for (long id : stale) exec(sales, "DELETE FROM booking_cache WHERE scope_key=? AND booking_id=?;", scope, id);
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject booking = bookings.getJSONObject(i);
                exec(sales, "INSERT OR REPLACE INTO booking_cache (scope_key,booking_id,booking_json) VALUES (?,?,?);",
                        scope, booking.getLong("id"), booking.toString());
            }
            LocalBookingStore.restorePending(sales, scope);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    /** The booking's day in the zone: from starts_at with an offset, else its date text. */
    private static String bookingDay(JSONObject booking, java.time.ZoneId zone) {
        String starts = booking.optString("starts_at", "");
        try {
            return java.time.OffsetDateTime.parse(starts).atZoneSameInstant(zone).toLocalDate().toString();
        } catch (java.time.format.DateTimeParseException notInstant) {
            String day = booking.optString("date", starts);
            return day.length() >= 10 ? day.substring(0, 10) : day;
        }
    }

    public synchronized void acceptLocalBookingResults(String identityKey, JSONArray accepted) throws JSONException {
        String scope = bookingScope(identityKey);
        if (scope.isEmpty() || accepted == null) return;
        sales.beginTransaction();
        try {
            for (int i = 0; i < accepted.length(); i++) LocalBookingStore.accept(sales, scope, accepted.getJSONObject(i));
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    public synchronized void acknowledgeLocalCounterDeposits(String identityKey, JSONArray depositKeys) {
        String scope = bookingScope(identityKey);
        if (scope.isEmpty() || depositKeys == null) return;
        for (int i = 0; i < depositKeys.length(); i++) {
            exec(sales, "UPDATE booking_counter_deposits SET state='ACKNOWLEDGED' WHERE scope_key=? AND deposit_key=?;",
                    scope, depositKeys.optString(i, ""));
        }
    }

    /** Kept per location identity; a null object leaves the saved settings as they are. */
    public synchronized void cacheLocalBookingSettings(String identityKey, JSONObject settings) throws JSONException {
        if (settings == null) return;
        backOfficePutSetting("local_booking_settings",
                new JSONObject().put("identity_key", identityKey).put("settings", settings).toString());
    }

    /**
     * "site:group" of the LAN group this till's stream is bound to, or "" when the till is not
     * bound to a location and to its current till group.
     */
    public synchronized String currentGroupScope() {
        String site = firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1", args(LAN_STREAM_SITE_META_KEY), "");
        int group = parseInt(firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1", args("stream_till_group_number"), "0"), 0);
        return site.isEmpty() || group <= 0 || group != loadPreferences().tillGroupNumber ? "" : site + ':' + group;
    }

    public synchronized JSONArray pendingVouchers(String scope) throws JSONException {
        return vouchers.pending(scope);
    }

    public synchronized void cacheVouchers(String scope, JSONArray list) throws JSONException {
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) vouchers.cache(scope, list.getJSONObject(i));
    }

    public synchronized void completeVoucher(String scope, JSONObject request, JSONObject response) throws JSONException {
        vouchers.complete(scope, request, response);
    }

    /**
     * The till's Dojo terminal notes, kept in app_settings; the configured terminal is listed (with
     * an empty note at revision 0) so that the back office's note for it can be merged in.
     */
    public synchronized JSONArray loadDojoTerminalNotes() throws Exception {
        JSONArray notes = new JSONArray(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("dojo_terminal_notes"), "[]"));
        Models.CardPaymentSettings settings = loadCardPaymentSettings();
        JSONObject configured = new JSONObject().put("environment", upper(settings.dojoEnvironment))
                .put("terminal_id", trim(settings.dojoTerminalId)).put("note", "").put("revision", 0).put("edit_id", "");
        boolean listed = !DojoTerminalNotes.valid(configured);
        for (int i = 0; i < notes.length() && !listed; i++) {
            listed = notes.optJSONObject(i) != null && DojoTerminalNotes.key(notes.getJSONObject(i)).equals(DojoTerminalNotes.key(configured));
        }
        if (!listed) notes.put(configured);
        return DojoTerminalNotes.batch(notes, 0);
    }

    public synchronized void mergeDojoTerminalNotes(JSONArray incoming) throws Exception {
        if (incoming == null) return;
        backOfficePutSetting("dojo_terminal_notes", DojoTerminalNotes.merge(loadDojoTerminalNotes(), incoming).toString());
    }

    /** The last completed-Dojo reconciliation outcome, sent on every sync until replaced; JSON null when none. */
    public synchronized Object completedDojoReconciliationResult() throws JSONException {
        return jsonSetting(COMPLETED_DOJO_RESULT_KEY);
    }

    /**
     * Applies the back office's report that a Dojo payment this till still holds as pending was
     * completed: the bill gets its card tender, the payment is logged as successful and the pending
     * marker is cleared. Throws when no pending payment matches, so the marker is sent again.
     */
    public synchronized void reconcileCompletedDojo(JSONObject marker) throws Exception {
        String token = marker.getString("token");
        Object previous = jsonSetting(COMPLETED_DOJO_RESULT_KEY);
        if (previous instanceof JSONObject && token.equals(((JSONObject) previous).optString("token"))) return;
        String intent = marker.getString("payment_intent_id");
        long amountPence = marker.getLong("amount_pence");
        Models.PendingCardPayment active = loadPendingCardPayment();
        List<Models.PendingCardPayment> pending = loadDeferredDojoPayments();
        if (active.active && "DOJO".equalsIgnoreCase(active.provider)) pending.add(0, active);
        for (Models.PendingCardPayment p : pending) {
            if (!intent.equals(p.checkoutId) || Math.round(p.amount * 100.0) != amountPence) continue;
            sales.beginTransaction();
            try {
                addBillTender(p.billId, "TENDER_CARD", "Dojo card", p.amount);
                logCardPaymentResult(p, "SUCCESSFUL", "Completed at Dojo; reconciled by Back Office.", marker.optString("transaction_code", ""));
                sales.setTransactionSuccessful();
            } finally {
                sales.endTransaction();
            }
            if (p == active) clearPendingCardPayment();
            else exec(core, "DELETE FROM deferred_dojo_payments WHERE attempt_key=?;", p.foreignTransactionId);
            backOfficePutSetting(COMPLETED_DOJO_RESULT_KEY, new JSONObject().put("token", token).put("status", "APPLIED")
                    .put("bill_id", p.billId).put("amount_pence", amountPence).toString());
            return;
        }
        throw new IllegalStateException("The completed Dojo payment is not pending on this till.");
    }

    public synchronized Object confirmedCashSaleReconciliationResult() throws JSONException {
        return jsonSetting(AuthorisedCashRepair.RESULT_KEY);
    }

    public synchronized JSONObject reconcileConfirmedCashSale(JSONObject job) throws Exception {
        return AuthorisedCashRepair.run(context, this, core, sales, job);
    }

    /** Dojo payments parked aside while another payment ran, oldest first; each row holds the payment's public fields as JSON. */
    public synchronized List<Models.PendingCardPayment> loadDeferredDojoPayments() throws Exception {
        List<Models.PendingCardPayment> result = new ArrayList<>();
        try (Cursor c = core.rawQuery("SELECT payment_json FROM deferred_dojo_payments ORDER BY deferred_at, attempt_key;", null)) {
            while (c.moveToNext()) {
                JSONObject json = new JSONObject(c.getString(0));
                Models.PendingCardPayment p = new Models.PendingCardPayment();
                for (java.lang.reflect.Field field : Models.PendingCardPayment.class.getFields()) {
                    if (!json.has(field.getName())) continue;
                    Class<?> type = field.getType();
                    field.set(p, type == int.class ? json.getInt(field.getName()) : type == double.class ? json.getDouble(field.getName())
                            : type == boolean.class ? json.getBoolean(field.getName()) : json.getString(field.getName()));
                }
                result.add(p);
            }
        }
        return result;
    }

    private Object jsonSetting(String key) throws JSONException {
        String value = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args(key), "");
        return value.isEmpty() ? JSONObject.NULL : new JSONObject(value);
    }

    /** The applied group download, reported until the back office sees it; JSON null for another group. */
    public synchronized Object lanBootstrapAck(int tillGroup) throws JSONException {
        Object ack = jsonSetting("lan_bootstrap_ack");
        return ack instanceof JSONObject && ((JSONObject) ack).optInt("till_group_number") == tillGroup ? ack : JSONObject.NULL;
    }

    /**
     * Applies a group source downloaded for this till's group: the shared configuration and floor
     * plan, the group's replicated records, and the stream binding to the group's location. Throws,
     * changing nothing, when the source is for another group or bills are open.
     */
    public synchronized void applyLanBootstrap(JSONObject snapshot) throws Exception {
        JSONObject source = new JSONObject(snapshot.getString("snapshot_json"));
        int group = loadPreferences().tillGroupNumber;
        String scope = source.getString("scope");
        if (!LAN_JOIN_FORMAT.equals(source.optString("format")) || source.getInt("till_group_number") != group
                || !scope.endsWith(":" + group) || scope.length() <= (":" + group).length()) {
            throw new IOException("The group download is for another till group.");
        }
        if (hasOpenBills()) throw new IllegalStateException("Close the open bills before this till joins its group.");
        JSONObject configuration = source.getJSONObject("configuration");
        JSONObject floorPlan = FloorPlan.validate(configuration.getJSONObject("floor_plan"));
        replicas.bootstrap(scope, source.getJSONArray("replicas"));
        applyBackOfficeConfiguration(configuration);
        backOfficePutSetting("floor_plan_v1", floorPlan.toString());
        bindLanAttendanceStreamIdentity(scope.substring(0, scope.lastIndexOf(':')), group);
        vouchers.applyCopies(scope, replicas);
        backOfficePutSetting("lan_bootstrap_ack", new JSONObject().put("token", snapshot.optString("token"))
                .put("sha256", snapshot.optString("sha256")).put("till_group_number", group).put("scope", scope).toString());
    }

    /**
     * The group source a joining till of this group downloads: the shared configuration (without
     * this till's own name, location and printers) and the group's replicated records.
     */
    public synchronized JSONObject buildLanJoinExport(int group, String device) throws Exception {
        String scope = currentGroupScope();
        if (scope.isEmpty() || group != loadPreferences().tillGroupNumber) {
            throw new IllegalStateException("This till is not bound to that till group.");
        }
        vouchers.capture(scope, replicas);
        JSONObject configuration = buildBackOfficeConfiguration().put("floor_plan", storedFloorPlan());
        for (String local : new String[]{"till_name", "till_location", "receipt_printers", "receipt_printer_lines", "kitchen_printers"}) {
            configuration.remove(local);
            configuration.getJSONObject("preferences").remove(local);
        }
        JSONArray records = new JSONArray();
        for (String kind : new String[]{"ORDER", "BOOKING", "DEPOSIT", "FLOORPLAN", "CATALOG", "COMMAND", "TENDER"}) {
            JSONArray rows = replicas.list(scope, kind);
            for (int i = 0; i < rows.length(); i++) records.put(rows.get(i));
        }
        return new JSONObject().put("format", LAN_JOIN_FORMAT).put("scope", scope).put("till_group_number", group)
                .put("requesting_device", device).put("source_device", LicenseManager.machineCode(context))
                .put("configuration", configuration).put("replicas", records);
    }

    /** The saved floor plan (app_settings floor_plan_v1), or a single empty area when none is saved. */
    private JSONObject storedFloorPlan() throws JSONException {
        String saved = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("floor_plan_v1"), "");
        return saved.isEmpty() ? new JSONObject("{\"version\":1,\"default_area\":\"main\",\"takeaway_count\":20,"
                + "\"areas\":[{\"id\":\"main\",\"name\":\"Main\",\"background\":\"\",\"tables\":[]}]}") : new JSONObject(saved);
    }

    /** The till's settings in TillSettingsBackup's format (MEGAL_TILL_SETTINGS_V1). */
    public synchronized JSONObject captureTillSettingsBackup() throws Exception {
        JSONObject configuration = buildBackOfficeConfiguration().put("floor_plan", storedFloorPlan());
        JSONObject device = new JSONObject();
        try (Cursor c = core.rawQuery("SELECT k, v FROM app_settings ORDER BY k;", null)) {
            while (c.moveToNext()) if (TillSettingsBackup.DEVICE_KEYS.contains(c.getString(0))) device.put(c.getString(0), text(c, "v"));
        }
        JSONObject backup = new JSONObject().put("format", TillSettingsBackup.FORMAT).put("configuration", configuration)
                .put("device_settings", device).put("printer_network", TillSettingsBackup.captureNetwork(context))
                .put("assets", TillSettingsBackup.captureAssets(context, configuration));
        TillSettingsBackup.validate(backup);
        return backup;
    }

    /**
     * Restores a settings backup and returns the settings it replaced. A token already restored
     * returns the same prior settings without applying again; null (WAITING) while bills are open.
     */
    public synchronized JSONObject restoreTillSettingsBackup(String token, JSONObject payload) throws Exception {
        Object done = jsonSetting("till_settings_restore");
        if (done instanceof JSONObject && token.equals(((JSONObject) done).optString("token"))) {
            return ((JSONObject) done).getJSONObject("before");
        }
        if (hasOpenBills()) return null;
        JSONObject backup = new JSONObject(payload.toString());
        TillSettingsBackup.validate(backup);
        JSONObject before = captureTillSettingsBackup();
        TillSettingsBackup.restoreAssets(context, backup);
        JSONObject configuration = backup.getJSONObject("configuration");
        applyBackOfficeConfiguration(configuration);
        backOfficePutSetting("floor_plan_v1", FloorPlan.validate(configuration.getJSONObject("floor_plan")).toString());
        JSONObject device = backup.getJSONObject("device_settings");
        for (java.util.Iterator<String> keys = device.keys(); keys.hasNext(); ) {
            String key = keys.next();
            backOfficePutSetting(key, device.getString(key));
        }
        TillSettingsBackup.restoreNetwork(context, backup.getJSONObject("printer_network"));
        backOfficePutSetting("till_settings_restore", new JSONObject().put("token", token).put("before", before).toString());
        return before;
    }

    /** Zips every till database (and the group replica store) under the token, after a checkpoint of each. */
    public synchronized TillFullBackup.Archive captureTillFullBackupArchive(String token) throws Exception {
        List<File> files = new ArrayList<>();
        for (SQLiteDatabase db : new SQLiteDatabase[]{core, users, sales, printers, catalog, modifiers, attendance, replicas.backupDatabase()}) {
            try (Cursor c = db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE);", null)) { c.moveToFirst(); }
            files.add(new File(db.getPath()));
        }
        return TillFullBackup.create(context, token, files);
    }
    //endregion
}
