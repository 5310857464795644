/*
 * Maintains one revision counter per named kind, advanced by triggers on a chosen set of tables,
 * and exposes it as a token that readers compare to detect changes. install creates the kind's row
 * with a random generation id and builds the triggers. token must be called only after install for
 * that kind, or it throws.
 */
package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Snapshot revisions per kind. Any INSERT, UPDATE or DELETE on the given tables
 * advances the revision; the token combines a generation id with it.
 */
final class GroupSnapshotRevision {

    private GroupSnapshotRevision() {}

    /**
     * Runs in one transaction. INSERT OR IGNORE keeps the existing generation and revision when
     * the kind is already present, so repeated installs leave the token unchanged.
     */
    static void install(SQLiteDatabase db, String kind, String... tables) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS group_snapshot_revision(" +
                    "kind TEXT PRIMARY KEY,generation TEXT NOT NULL,revision INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("INSERT OR IGNORE INTO group_snapshot_revision(kind,generation,revision) " +
                    "VALUES(?,?,0)", new Object[]{kind, UUID.randomUUID().toString()});
            for (String table : tables) {
                String[] events = {"INSERT", "UPDATE", "DELETE"};
                for (String event : events) {
                    String columns = event;
                    // Updates that only touch current_stock do not advance the revision.
                    if (event.equals("UPDATE") &&
                            (table.equals("products") || table.equals("modifiers"))) {
                        List<String> relevant = new ArrayList<>();
                        // Every column except current_stock is listed, with embedded quotes
                        // doubled. For example products(id,name,current_stock) gives UPDATE OF
                        // "id","name".
                        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                            while (info.moveToNext()) {
                                String column = info.getString(1);
                                if (!column.equals("current_stock")) {
                                    relevant.add("\"" + column.replace("\"", "\"\"") + "\"");
                                }
                            }
                        }
                        columns += " OF " + String.join(",", relevant);
                    }
                    String when = "";
                    // For app_settings only the floor_plan_v1 key counts.
                    if (table.equals("app_settings")) {
                        // An update counts if the row's key was floor_plan_v1 or becomes
                        // floor_plan_v1.
                        when = " WHEN " + (event.equals("INSERT")
                                ? "NEW.k='floor_plan_v1'"
                                : event.equals("DELETE")
                                ? "OLD.k='floor_plan_v1'"
                                : "OLD.k='floor_plan_v1' OR NEW.k='floor_plan_v1'");
                    }
                    // The trigger name includes the kind, so kinds sharing a table get separate
                    // triggers. IF NOT EXISTS keeps an existing trigger unchanged, so its column
                    // list is fixed when it is first created.
                    db.execSQL("CREATE TRIGGER IF NOT EXISTS group_snapshot_" + kind + "_" +
                            table + "_" + event + " AFTER " + columns + " ON " + table + when +
                            " BEGIN UPDATE group_snapshot_revision SET revision=revision+1 WHERE kind='" +
                            kind + "'; END");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static String token(SQLiteDatabase db, String kind) {
        try (Cursor c = db.rawQuery(
                "SELECT generation,revision FROM group_snapshot_revision WHERE kind=?",
                new String[]{kind})) {
            if (!c.moveToFirst()) throw new IllegalStateException("Missing shared-settings revision");
            // Gives "generation:revision", e.g. a revision of 4 yields the generation followed by
            // ":4". The generation keeps tokens from a recreated row distinct even when its
            // revision restarts at 0.
            return c.getString(0) + ':' + c.getLong(1);
        }
    }
}
