package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.model.Models;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This holds separate SQLite handles for core settings and counters, the menu catalog, sales,
 * users and modifiers. Each query goes to the handle that owns its table.
 */
public final class MegalDbManager {
    private SQLiteDatabase core;
    private SQLiteDatabase catalog;
    private SQLiteDatabase sales;
    private SQLiteDatabase users;
    private SQLiteDatabase modifiers;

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

}
