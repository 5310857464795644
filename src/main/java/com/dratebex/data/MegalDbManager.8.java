package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MegalDbManager {
    private SQLiteDatabase catalog;
    private SQLiteDatabase core;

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

}
