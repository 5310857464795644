/*
 * Turns a layout's coordinate-format tag into an import mode and reads its orientation. Both are
 * matched after trimming and UK upper-casing, so a lower-case tag with surrounding spaces still
 * matches. Only the two known tags give CANONICAL or LEGACY; null or anything else gives NONE.
 */
package com.dratebex.data;

import java.util.Locale;

final class MenuLayoutImportPolicy {
    static final String LEGACY_FORMAT = "MEGAL_GRID_LEGACY_V1";

    enum Mode { NONE, CANONICAL, LEGACY }

    private MenuLayoutImportPolicy() {}

    static Mode modeFor(String coordinateFormat) {
        String normalized = normalize(coordinateFormat);
        if ("MEGAL_GRID_16X10_V1".equals(normalized)) return Mode.CANONICAL;
        if (LEGACY_FORMAT.equals(normalized)) return Mode.LEGACY;
        return Mode.NONE;
    }

    static boolean isLegacyLandscape(String layoutOrientation) {
        String normalized = normalize(layoutOrientation);
        // A missing orientation counts as landscape.
        return normalized.isEmpty() || "LANDSCAPE".equals(normalized);
    }

    /**
     * Uses the same rule as LegacyMenuImportNormalizer.normalize, so codes compare the same way in
     * both classes.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }
}
