/*
 * Reports which visible menu buttons land on grid cells already claimed by an earlier visible
 * button. Buttons are ordered by sortOrder, then id. Each one is expanded into page, zone, row and
 * column cell keys, and the first claimant of a cell keeps it. A button found to collide does not
 * claim its own cells, so a later button overlapping only that collider is not reported.
 */
package com.dratebex.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds visible buttons that overlap cells already taken by an earlier visible button,
 * in sort order and then id order.
 *
 * <p>A hidden button is ignored and therefore cannot make another button collide.
 */
final class CanonicalMenuCollisionResolver {
    private CanonicalMenuCollisionResolver() {
    }

    /**
     * Example: on the same page and zone, A with sortOrder 1 at row 1, columns 1 to 2, and B with
     * sortOrder 2 at row 1, column 2, give {B.id}. A null list yields an empty set, and the
     * caller's list is copied rather than reordered.
     */
    static Set<Long> laterColliders(List<Button> buttons) {
        List<Button> ordered = new ArrayList<>(buttons == null
                ? Collections.<Button>emptyList()
                : buttons);
        // nullsLast moves null entries to the end, where the loop skips them.
        ordered.sort(Comparator.nullsLast(Comparator
                .comparingInt((Button button) -> button.sortOrder)
                .thenComparingLong(button -> button.id)));
        Set<String> occupied = new HashSet<>();
        // LinkedHashSet keeps the ids in the order the colliders were found.
        Set<Long> result = new LinkedHashSet<>();
        for (Button button : ordered) {
            if (button == null || !button.visible) {
                continue;
            }
            List<String> cells = cells(button);
            boolean collides = false;
            for (String cell : cells) {
                if (occupied.contains(cell)) {
                    collides = true;
                    break;
                }
            }
            if (collides) {
                result.add(button.id);
            } else {
                occupied.addAll(cells);
            }
        }
        return result;
    }

    /**
     * A button with a blank page or zone, or a span below 1, yields no cells, so it neither
     * collides nor blocks others.
     */
    private static List<String> cells(Button button) {
        List<String> result = new ArrayList<>();
        if (button.pageCode.isEmpty()
                || button.zoneCode.isEmpty()
                || button.rowSpan < 1
                || button.columnSpan < 1) {
            return result;
        }
        for (int row = button.row; row < button.row + button.rowSpan; row++) {
            for (int column = button.column;
                 column < button.column + button.columnSpan;
                 column++) {
                // NUL separators keep keys distinct, so page "A" with zone "BC" cannot match page
                // "AB" with zone "C".
                result.add(button.pageCode
                        + '\0' + button.zoneCode
                        + '\0' + row
                        + '\0' + column);
            }
        }
        return result;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }

    static final class Button {
        final long id;
        final String pageCode;
        final String zoneCode;
        final int row;
        final int column;
        final int rowSpan;
        final int columnSpan;
        final int sortOrder;
        final boolean visible;

        Button(long id,
               String pageCode,
               String zoneCode,
               int row,
               int column,
               int rowSpan,
               int columnSpan,
               int sortOrder,
               boolean visible) {
            this.id = id;
            // Codes are trimmed and upper-cased, so "main" and " MAIN " share cells.
            this.pageCode = normalize(pageCode);
            this.zoneCode = normalize(zoneCode);
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
            this.sortOrder = sortOrder;
            this.visible = visible;
        }
    }
}
