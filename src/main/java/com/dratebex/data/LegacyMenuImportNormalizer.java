/*
 * Cleans up menu data imported from the older layout format: codes are trimmed, upper-cased with
 * UK locale rules, and dropped when blank. canonicalPageCodes merges menu codes and then item page
 * codes into one set that keeps insertion order. knownTargetOrEmpty checks targets against such a
 * set. requiresCoordinateMigration asks for migration unless the source is explicitly landscape
 * and every LEFT or RIGHT button lies inside its 1-based grid.
 */
package com.dratebex.data;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class LegacyMenuImportNormalizer {
    private LegacyMenuImportNormalizer() {}

    /**
     * Menu codes go in first, so they keep their positions. An item page code that only differs in
     * case or spacing, such as " main", adds nothing new.
     */
    static LinkedHashSet<String> canonicalPageCodes(Collection<String> menuCodes, Collection<String> itemPageCodes) {
        LinkedHashSet<String> codes = new LinkedHashSet<>();
        addCodes(codes, menuCodes);
        addCodes(codes, itemPageCodes);
        return codes;
    }

    static String knownTargetOrEmpty(String targetPageCode, Set<String> pages) {
        String normalized = normalize(targetPageCode);
        // An unknown, blank or null target, or a null page set, all give "", so callers get one
        // value meaning "no target".
        return !normalized.isEmpty() && pages != null && pages.contains(normalized) ? normalized : "";
    }

    static boolean requiresCoordinateMigration(boolean sourceIsExplicitlyLandscape, Collection<GridButton> buttons) {
        if (!sourceIsExplicitlyLandscape) return true;
        if (buttons == null) return false;
        for (GridButton button : buttons) {
            // A null entry counts as needing migration rather than being skipped.
            if (button == null) return true;
            // Rows are capped at 10 in both zones and columns at 10 for LEFT and 6 for RIGHT. For
            // example, column 5 with span 2 ends at 6, which fits RIGHT, while span 3 ends at 7
            // and forces migration.
            int maxColumns = "LEFT".equals(button.zoneCode) ? 10 : "RIGHT".equals(button.zoneCode) ? 6 : 0;
            // Buttons outside the LEFT and RIGHT zones are not checked.
            if (maxColumns == 0) continue;
            if (!fits(button.row, button.rowSpan, 10) || !fits(button.column, button.columnSpan, maxColumns)) return true;
        }
        return false;
    }

    static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }

    private static boolean fits(int start, int span, int maxInclusive) {
        // The long arithmetic keeps a huge start or span from overflowing int into a value that
        // would wrongly pass the check.
        return start >= 1 && span >= 1 && (long) start + span - 1L <= maxInclusive;
    }

    private static void addCodes(Set<String> destination, Collection<String> values) {
        if (values == null) return;
        for (String value : values) {
            String normalized = normalize(value);
            if (!normalized.isEmpty()) destination.add(normalized);
        }
    }

    static final class GridButton {
        final String zoneCode;
        final int row; final int column; final int rowSpan; final int columnSpan;
        GridButton(String zoneCode, int row, int column, int rowSpan, int columnSpan) {
            this.zoneCode = normalize(zoneCode); this.row = row; this.column = column; this.rowSpan = rowSpan; this.columnSpan = columnSpan;
        }
    }
}
