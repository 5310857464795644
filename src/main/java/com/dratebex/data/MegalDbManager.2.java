package com.dratebex.data;

import android.database.sqlite.SQLiteDatabase;

public final class MegalDbManager {
    private SQLiteDatabase users;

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

}
