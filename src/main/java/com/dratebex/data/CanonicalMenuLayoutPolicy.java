/*
 * Decides whether the factory menu template may be seeded, and whether an import file's format tag
 * names the supported grid format.
 */
package com.dratebex.data;

import java.util.Locale;

/**
 * Chooses when a layout inventory is sufficiently empty to receive the factory template.
 */
final class CanonicalMenuLayoutPolicy {
    static final String ORIENTATION = "LANDSCAPE";
    static final String FORMAT = "MEGAL_GRID_16X10_V1";

    private CanonicalMenuLayoutPolicy() {
    }

    /**
     * Seeds only for an uninitialised store with no pages and no buttons of any orientation; for
     * example, 0 landscape buttons but 3 in total returns false. Negative counts, or more
     * landscape buttons than total buttons, throw instead.
     */
    static boolean shouldSeed(boolean initialized,
                              int landscapeButtonCount,
                              int menuPageCount,
                              int allButtonCount) {
        if (landscapeButtonCount < 0
                || menuPageCount < 0
                || allButtonCount < 0
                || allButtonCount < landscapeButtonCount) {
            throw new IllegalArgumentException(
                    "Layout inventory cannot be negative or inconsistent");
        }
        return !initialized
                && landscapeButtonCount == 0
                && menuPageCount == 0
                && allButtonCount == 0;
    }

    /**
     * Trimmed and case-insensitive, so a lower-case tag with surrounding spaces still matches.
     */
    static boolean supportsImportFormat(String format) {
        return FORMAT.equals(normalise(format));
    }

    private static String normalise(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }
}
