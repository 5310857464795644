package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase catalog;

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
                        "DELETE FROM catalog_meta WHERE k=?;", (Object) key);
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
                    "UPDATE menu_buttons SET is_visible=0 WHERE id=?;", (Object) id);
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

}
