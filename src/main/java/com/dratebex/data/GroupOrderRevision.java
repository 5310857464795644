/*
 * Keeps a per-bill revision counter in SQLite that triggers advance on each change to a bill or
 * its child rows. It also keeps a global change sequence and records which revision was last
 * published under which join token. install must run first: it creates or migrates the tables and
 * uses installTable, expression and mark to build insert, update and delete triggers for each
 * tracked table. revision and published read the counters. acknowledge records a publication only
 * if the revision has not moved since it was read.
 */
package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Joined-order publication revisions. Triggers on the bill tables advance the
 * revision of the affected bill on every insert, update and delete.
 */
final class GroupOrderRevision {

    private GroupOrderRevision() {}

    /**
     * Runs in one transaction, so the tables, columns, clock row and triggers are created together
     * or not at all.
     */
    static void install(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS group_order_revision(" +
                    "bill_id INTEGER PRIMARY KEY," +
                    "revision INTEGER NOT NULL DEFAULT 0," +
                    "published_token TEXT NOT NULL DEFAULT '')");
            // Checked before any column is added, so it records whether this database existed
            // before the clock column.
            boolean hadClock = hasColumn(db, "change_seq");
            // The default of -1 never equals a revision, which starts at 0, so a fresh row counts
            // as unpublished until acknowledge sets it.
            if (!hasColumn(db, "published_revision"))
                db.execSQL("ALTER TABLE group_order_revision ADD COLUMN published_revision INTEGER NOT NULL DEFAULT -1");
            if (!hadClock) {
                db.execSQL("ALTER TABLE group_order_revision ADD COLUMN change_seq INTEGER NOT NULL DEFAULT 0");
            }
            // A single clock row orders changes across all bill tables; it
            // advances together with each bill's row revision.
            db.execSQL("CREATE TABLE IF NOT EXISTS group_order_revision_clock(" +
                    "id INTEGER PRIMARY KEY CHECK(id=1),seq INTEGER NOT NULL DEFAULT 0)");
            // The clock row must exist before any trigger fires, because the triggers only update
            // it and never insert it.
            db.execSQL("INSERT OR IGNORE INTO group_order_revision_clock(id,seq) VALUES(1,0)");
            db.execSQL("CREATE INDEX IF NOT EXISTS group_order_revision_changed " +
                    "ON group_order_revision(change_seq DESC)");

            String[] directTables = {
                    "bill_lines", "bill_tenders", "bill_kitchen_messages",
                    "booking_arrivals", "booking_counter_deposits", "voucher_requests",
                    "takeaway_checks", "card_payment_transactions", "online_cancellations",
                    "online_adjustment_refunds", "kitchen_dispatch_state", "kitchen_dispatch_jobs"
            };
            // Triggers written before the clock column existed are rebuilt.
            boolean migratingClock = !hadClock;
            // Bills are keyed by their own id and child tables by bill_id. Modifiers reach their
            // bill through the parent bill line, with $ROW filled in per event.
            installTable(db, "bills", "id", migratingClock);
            for (String table : directTables) installTable(db, table, "bill_id", migratingClock);
            installTable(db, "bill_line_modifiers",
                    "(SELECT bill_id FROM bill_lines WHERE id=$ROW.bill_line_id)", migratingClock);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(group_order_revision)", null)) {
            while (c.moveToNext()) if (column.equals(c.getString(1))) return true;
        }
        return false;
    }

    private static void installTable(SQLiteDatabase db, String table, String expression,
                                     boolean rebuild) {
        String[] events = {"INSERT", "UPDATE", "DELETE"};
        for (String event : events) {
            // CREATE TRIGGER IF NOT EXISTS would keep an old trigger body, so during the clock
            // migration each trigger is dropped first.
            if (rebuild) {
                db.execSQL("DROP TRIGGER IF EXISTS group_order_revision_" + table + "_" + event);
            }
            StringBuilder mark = new StringBuilder();
            // Update events mark both the old and the new bill, so moving a row between bills
            // advances both. When the bill is unchanged, its revision and the clock each advance
            // by two.
            if (!event.equals("INSERT")) mark.append(mark(expression(expression, "OLD")));
            if (!event.equals("DELETE")) mark.append(mark(expression(expression, "NEW")));
            // Voucher requests also mark the bill of their parent request, looked up through
            // parent_key.
            if (table.equals("voucher_requests")) {
                if (!event.equals("INSERT")) {
                    mark.append(mark("(SELECT bill_id FROM voucher_requests WHERE request_key=OLD.parent_key)"));
                }
                if (!event.equals("DELETE")) {
                    mark.append(mark("(SELECT bill_id FROM voucher_requests WHERE request_key=NEW.parent_key)"));
                }
            }
            db.execSQL("CREATE TRIGGER IF NOT EXISTS group_order_revision_" + table + "_" + event
                    + " AFTER " + event + " ON " + table + " BEGIN " + mark + " END");
        }
    }

    /**
     * For example ("bill_id", "NEW") gives "NEW.bill_id", while a subquery marker has $ROW
     * replaced by the row alias.
     */
    private static String expression(String marker, String row) {
        return marker.startsWith("(") ? marker.replace("$ROW", row) : row + "." + marker;
    }

    /**
     * The row is inserted first so the update finds it. The clock is bumped before the update so
     * change_seq takes the new value. A NULL or non-positive bill id fails every condition and
     * changes nothing.
     */
    private static String mark(String billExpression) {
        return "INSERT INTO group_order_revision(bill_id) " +
                "SELECT " + billExpression + " WHERE " + billExpression + ">0 AND NOT EXISTS(" +
                "SELECT 1 FROM group_order_revision WHERE bill_id=" + billExpression + ");" +
                "UPDATE group_order_revision_clock SET seq=seq+1 WHERE id=1 AND " +
                billExpression + ">0;" +
                "UPDATE group_order_revision SET revision=revision+1," +
                "change_seq=(SELECT seq FROM group_order_revision_clock WHERE id=1) " +
                "WHERE bill_id=" + billExpression + ";";
    }

    /**
     * Returns 0 when no row exists, the same as a bill that has never changed.
     */
    static long revision(SQLiteDatabase db, int billId) {
        try (Cursor c = db.rawQuery(
                "SELECT revision FROM group_order_revision WHERE bill_id=?",
                new String[]{String.valueOf(billId)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * True only when the row exists, the token matches and published_revision equals the current
     * revision. Any change after acknowledge makes it false again.
     */
    static boolean published(SQLiteDatabase db, int billId, String joinToken) {
        try (Cursor c = db.rawQuery(
                "SELECT published_token,published_revision,revision FROM group_order_revision " +
                        "WHERE bill_id=?", new String[]{String.valueOf(billId)})) {
            return c.moveToFirst() && joinToken.equals(c.getString(0))
                    && c.getLong(1) == c.getLong(2);
        }
    }

    /**
     * The row is created if missing, with revision 0. The update then applies only if the revision
     * is unchanged: acknowledging 5 after a trigger moved it to 6 updates nothing, and the bill
     * stays unpublished.
     */
    static void acknowledge(SQLiteDatabase db, int billId, long revision, String joinToken) {
        db.execSQL("INSERT OR IGNORE INTO group_order_revision(bill_id) VALUES(?)",
                new Object[]{billId});
        db.execSQL("UPDATE group_order_revision SET published_token=?,published_revision=? " +
                        "WHERE bill_id=? AND revision=?",
                new Object[]{joinToken, revision, billId, revision});
    }
}
