package com.dratebex.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the sales database schema. Every step in ensureSchemaSales can be repeated: tables and
 * indexes use IF NOT EXISTS, columns are added only when missing, and each backfill either matches
 * nothing once done or writes the same values again.
 */
public final class MegalDbManager {
    /**
     * The database that every statement in ensureSchemaSales runs against.
     */
    private SQLiteDatabase sales;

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
        // A receipt still in ATTEMPTING here was mid-print when the app last stopped, so it is
        // marked FAILED_UNKNOWN and will not be printed automatically again. ack_pending is set
        // back to 1 so the outcome is reported. The message gets a note: '' becomes 'Automatic
        // print outcome unknown.', and 'X' becomes 'X Automatic print outcome unknown.'. This must
        // follow the print_state and print_message ALTERs above.
        exec(sales, "UPDATE online_order_receipts "
                        + "SET print_state='FAILED_UNKNOWN', "
                        + "print_message='The previous automatic print outcome is unknown; "
                        + "it will not be printed again automatically.', "
                        + "message=CASE WHEN message='' "
                        + "THEN 'Automatic print outcome unknown.' "
                        + "ELSE message || ' Automatic print outcome unknown.' END, "
                        + "ack_pending=1, updated_at=datetime('now') "
                        + "WHERE print_state='ATTEMPTING';");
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

}
