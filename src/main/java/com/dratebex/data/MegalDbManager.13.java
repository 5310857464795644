package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MegalDbManager {
    private SQLiteDatabase catalog;

    private SQLiteDatabase core;

    private SQLiteDatabase users;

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
}
