package com.dratebex;

import java.util.Locale;

/** Holds a single listener that is run when group data changes. */
public final class GroupChangeBus {
    /**
     * Only one listener is kept; register replaces whatever was set before.
     */
    private static volatile Runnable listener;

    private GroupChangeBus() {}

    public static void register(Runnable value) { listener = value; }

    public static void unregister(Runnable value) {
        // Compared by identity, so a late unregister from an older listener leaves a newer one in
        // place.
        if (listener == value) listener = null;
    }

    public static void changed() {
        // Read once into a local so a concurrent unregister cannot null it between the check and
        // run().
        Runnable value = listener;
        if (value != null) value.run();
    }

    /** True only for insert, update or delete statements on the listed tables while a listener is registered. */
    public static boolean relevant(String sql) {
        if (listener == null) return false;
        String query = sql.trim().toLowerCase(Locale.ROOT);
        if (!query.startsWith("insert ") && !query.startsWith("update ") && !query.startsWith("delete ")) return false;
        // (?s) lets the match span newlines. \b stops a longer name with a listed prefix from
        // matching, e.g. "bills_archive".
        return query.matches("(?s).*(?:into|update|from)\\s+(?:bills|bill_lines|bill_line_modifiers|bill_tenders|"
                + "products|modifiers|users|menu_pages|menu_buttons|modifier_pages|modifier_buttons|option_menus|"
                + "product_departments|sales_departments|floorplan_settings|restaurant_tables|booking_cache|"
                + "booking_arrivals|booking_counter_deposits|attendance_entries|"
                + "stock_in_lines|waste_lines|stock_transfer_lines)\\b.*");
    }
}
