package com.dratebex;

import com.dratebex.model.Models;

/**
 * MISC rules.  Open-price products never carry a price or stock quantity.
 */
public final class MiscItemPolicy {
    private MiscItemPolicy() { }

    /** Clears price, stock and online settings of an open-price product. */
    public static void enforceProductInvariants(Models.PosProduct product) {
        // Null products and products that are not open-price are left unchanged.
        if (product == null || !product.openPrice) return;
        product.price = 0;
        product.currentStock = 0;
        product.minimumStockLevel = 0;
        product.deductStockWhenSold = false;
        product.availableOnline = false;
    }

    /**
     * Trimmed button caption, cut to 255 characters, or else the trimmed
     * product name.
     */
    public static String saleLineName(Models.PosProduct product, String actionCaption) {
        // A null or blank caption falls back to the product name.
        String caption = actionCaption == null ? "" : actionCaption.trim();
        // A 300-character caption keeps only its first 255 characters.
        if (!caption.isEmpty()) return caption.length() > 255 ? caption.substring(0, 255) : caption;
        return product == null || product.name == null ? "" : product.name.trim();
    }
}
