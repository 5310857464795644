package com.dratebex.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for the comma-separated id lists that catalog rows keep, such as products.modifier_ids
 * and option_menus.option_item_ids.
 */
final class CatalogReferencePolicy {
    private CatalogReferencePolicy() {
    }

    /**
     * Drops every entry that reads as removedId, matched the way parseIdList reads ids, so " 07"
     * matches 7. A list without the id comes back unchanged, which lets callers skip the write:
     * "3, 5" without 7 stays "3, 5". Otherwise the other non-blank entries are joined by commas,
     * so "3, 7,5,,7" without 7 gives "3,5". Null gives "".
     */
    static String withoutId(String ids, int removedId) {
        String value = ids == null ? "" : ids;
        List<String> kept = new ArrayList<>();
        boolean removed = false;
        for (String part : value.split(",")) {
            String entry = part.trim();
            if (matches(entry, removedId)) {
                removed = true;
            } else if (!entry.isEmpty()) {
                kept.add(entry);
            }
        }
        return removed ? String.join(",", kept) : value;
    }

    private static boolean matches(String entry, int id) {
        try {
            return Integer.parseInt(entry) == id;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
