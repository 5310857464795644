package com.dratebex.data;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;

public final class MegalDbManager {

    private SQLiteDatabase core;
    private SQLiteDatabase catalog;
    private SQLiteDatabase sales;
    private SQLiteDatabase printers;
    private SQLiteDatabase users;
    private SQLiteDatabase modifiers;
    private SQLiteDatabase attendance;
    private boolean brandNewInstallation;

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
}
