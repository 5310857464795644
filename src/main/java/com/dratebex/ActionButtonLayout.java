/*
 * Decides whether two button layouts are identical, field by field and in list order, so callers
 * can tell when a layout has changed.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.List;
import java.util.Objects;

final class ActionButtonLayout {
    private ActionButtonLayout() {}

    /**
     * Both lists must be non-null; a reordered but otherwise equal list counts as different,
     * because items are paired by index.
     */
    static boolean same(List<Models.ActionButton> before, List<Models.ActionButton> after) {
        if (before.size() != after.size()) return false;
        for (int i = 0; i < before.size(); i++) {
            Models.ActionButton a = before.get(i);
            Models.ActionButton b = after.get(i);
            // Prices and multipliers use Double.compare, so NaN equals NaN but 0.0 and -0.0
            // differ; text and colour fields use null-safe Objects.equals.
            if (a.id != b.id || a.actionKind != b.actionKind || a.rowIndex != b.rowIndex
                || a.colIndex != b.colIndex || a.rowSpan != b.rowSpan || a.colSpan != b.colSpan
                || a.productId != b.productId
                || Double.compare(a.productPrice, b.productPrice) != 0
                || Double.compare(a.stockMultiplier, b.stockMultiplier) != 0
                || !Objects.equals(a.priceOverride, b.priceOverride)
                || !Objects.equals(a.pageCode, b.pageCode)
                || !Objects.equals(a.layoutOrientation, b.layoutOrientation)
                || !Objects.equals(a.zoneCode, b.zoneCode)
                || !Objects.equals(a.caption, b.caption)
                || !Objects.equals(a.targetPage, b.targetPage)
                || !Objects.equals(a.functionCode, b.functionCode)
                || !Objects.equals(a.buttonColor, b.buttonColor)
                || !Objects.equals(a.textColor, b.textColor)) {
                return false;
            }
        }
        // Reached only when sizes match and no pair differed, which includes two empty lists.
        return true;
    }
}
