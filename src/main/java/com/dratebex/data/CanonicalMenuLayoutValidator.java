/*
 * Checks an imported landscape layout and throws IllegalArgumentException with a user-facing
 * message at the first problem found. Page codes are normalised and deduplicated first. Each
 * button is then checked, in list order, for orientation, known page, zone, kind, visibility flag,
 * grid bounds and target page. Only visible buttons then claim cells; a claimed cell may not be in
 * a fixed till area or already held by another visible button. Nothing is returned, so reaching
 * the end means the layout passed.
 */
package com.dratebex.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Validates a complete imported LANDSCAPE layout.
 */
final class CanonicalMenuLayoutValidator {
    /**
     * The grid is 10 rows by 16 columns, split into a 10-column LEFT zone and a 6-column RIGHT
     * zone. Columns are numbered from 1 within each zone.
     */
    static final int ROWS = 10;
    static final int LEFT_COLUMNS = 10;
    static final int RIGHT_COLUMNS = 6;

    private static final Set<String> BUTTON_KINDS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("MENU", "PRODUCT", "MODIFIER", "FUNCTION")));

    private CanonicalMenuLayoutValidator() {
    }

    /**
     * Checks run in a fixed order per button, so a button with several faults reports only the
     * first.
     */
    static void validate(Set<String> pageCodes, List<Button> buttons) {
        if (pageCodes == null || buttons == null) {
            throw new IllegalArgumentException("The imported menu layout is incomplete.");
        }
        Set<String> knownPages = new HashSet<>();
        for (String rawPageCode : pageCodes) {
            String pageCode = normalize(rawPageCode);
            // Codes are compared after trimming and upper-casing, so "main" and "MAIN" count as
            // duplicates.
            if (pageCode.isEmpty() || !knownPages.add(pageCode)) {
                throw new IllegalArgumentException(
                        "The imported menu layout contains an invalid or duplicate page code.");
            }
        }

        Set<String> occupied = new HashSet<>();
        for (Button button : buttons) {
            if (button == null) {
                // A null entry has no index of its own, so it is reported as button 1.
                throw invalid(0, "is missing");
            }
            if (!CanonicalMenuLayoutPolicy.ORIENTATION.equals(button.orientation)) {
                throw invalid(button.sourceIndex, "must use LANDSCAPE orientation");
            }
            if (button.pageCode.isEmpty() || !knownPages.contains(button.pageCode)) {
                throw invalid(button.sourceIndex, "references an unknown menu page");
            }
            if (!"LEFT".equals(button.zoneCode) && !"RIGHT".equals(button.zoneCode)) {
                throw invalid(button.sourceIndex, "has an invalid zone");
            }
            if (!BUTTON_KINDS.contains(button.buttonKind)) {
                throw invalid(button.sourceIndex, "has an invalid button kind");
            }
            if (button.visible != 0 && button.visible != 1) {
                throw invalid(button.sourceIndex, "has an invalid visibility flag");
            }
            // Bounds depend on the zone; for example, column 7 with span 1 fits LEFT but not
            // RIGHT.
            int maximumColumns = "LEFT".equals(button.zoneCode)
                    ? LEFT_COLUMNS
                    : RIGHT_COLUMNS;
            if (!fits(button.row, button.rowSpan, ROWS)
                    || !fits(button.column, button.columnSpan, maximumColumns)) {
                throw invalid(button.sourceIndex, "is outside the LANDSCAPE 16 x 10 grid");
            }
            // An empty target means the button opens no page, and it passes.
            if (!button.targetPage.isEmpty() && !knownPages.contains(button.targetPage)) {
                throw invalid(button.sourceIndex, "targets an unknown menu page");
            }
            // Hidden buttons still need valid fields, but they may sit on fixed cells and overlap
            // anything.
            if (button.visible == 0) {
                continue;
            }
            for (int row = button.row; row < button.row + button.rowSpan; row++) {
                for (int column = button.column;
                     column < button.column + button.columnSpan;
                     column++) {
                    if (isFixedCell(button.zoneCode, row, column)) {
                        throw invalid(button.sourceIndex, "overlaps a fixed till area");
                    }
                    String key = button.pageCode + '\0' + button.zoneCode + '\0' + row + '\0' + column;
                    if (!occupied.add(key)) {
                        throw invalid(button.sourceIndex, "overlaps another visible button");
                    }
                }
            }
        }
    }

    /**
     * Row and column are 1-based: row 9 with span 2 ends at 10 and fits a limit of 10, while row
     * 10 with span 2 ends at 11 and fails. The long sum stops a huge span from wrapping around to
     * a small negative end.
     */
    private static boolean fits(int start, int span, int limit) {
        return start >= 1 && span >= 1 && (long) start + span - 1L <= limit;
    }

    /**
     * In the RIGHT zone, all of row 1 and the block of rows 2 to 9, columns 3 to 6, are reserved.
     * The LEFT zone has no fixed cells.
     */
    private static boolean isFixedCell(String zone, int row, int column) {
        if (!"RIGHT".equals(zone)) {
            return false;
        }
        boolean fixedMessageBar = row == 1;
        boolean fixedProductGroupPanel = row >= 2 && row <= 9 && column >= 3 && column <= 6;
        return fixedMessageBar || fixedProductGroupPanel;
    }

    private static IllegalArgumentException invalid(int sourceIndex, String detail) {
        // sourceIndex is zero-based, and the message shows it one-based; max keeps a negative
        // index at 1.
        int displayNumber = Math.max(1, sourceIndex + 1);
        return new IllegalArgumentException(
                "Imported menu button " + displayNumber + ' ' + detail + '.');
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }

    static final class Button {
        final int sourceIndex;
        final String pageCode;
        final String orientation;
        final String zoneCode;
        final int row;
        final int column;
        final int rowSpan;
        final int columnSpan;
        final String buttonKind;
        final String targetPage;
        /**
         * Must be 0 or 1; any other value fails validation rather than being read as true.
         */
        final int visible;

        Button(int sourceIndex,
               String pageCode,
               String orientation,
               String zoneCode,
               int row,
               int column,
               int rowSpan,
               int columnSpan,
               String buttonKind,
               String targetPage,
               int visible) {
            this.sourceIndex = sourceIndex;
            this.pageCode = normalize(pageCode);
            this.orientation = normalize(orientation);
            this.zoneCode = normalize(zoneCode);
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
            this.buttonKind = normalize(buttonKind);
            this.targetPage = normalize(targetPage);
            this.visible = visible;
        }
    }
}
