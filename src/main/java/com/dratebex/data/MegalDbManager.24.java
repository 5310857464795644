package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MegalDbManager {
    private SQLiteDatabase catalog;
    private SQLiteDatabase modifiers;
    private SQLiteDatabase sales;

    private boolean modifierAllowsDiscount(int modifierId) {
        // A modifier with no matching row falls back to 1, so it counts as allowing discounts.
        return firstInt(modifiers, "SELECT allow_discount FROM modifiers WHERE id=? LIMIT 1;", args(modifierId), 1) != 0;
    }

    private double discountEligibleGrossForLine(int billLineId) {
        int productId = 0;
        double qty = 0;
        double unitPrice = 0;
        try (Cursor line = sales.rawQuery("SELECT product_id, qty, unit_price FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (line.moveToFirst()) {
                productId = line.getInt(col(line, "product_id"));
                qty = line.getDouble(col(line, "qty"));
                unitPrice = line.getDouble(col(line, "unit_price"));
            }
        }
        // Only the product's own gross counts toward the discount, and a negative qty × price adds
        // nothing. If the line row is missing, productId stays 0 and qty and price stay 0, so the
        // product part is 0.
        double eligible = productAllowsDiscount(productId) ? Math.max(0, qty * unitPrice) : 0;
        try (Cursor mods = sales.rawQuery("SELECT modifier_id, line_total FROM bill_line_modifiers WHERE bill_line_id=?;", args(billLineId))) {
            while (mods.moveToNext()) {
                if (modifierAllowsDiscount(mods.getInt(col(mods, "modifier_id")))) {
                    // Negative modifier totals are skipped rather than subtracted, so a credit
                    // modifier never lowers the discountable base.
                    eligible += Math.max(0, mods.getDouble(col(mods, "line_total")));
                }
            }
        }
        return eligible;
    }

    public boolean applyLineDiscount(int billLineId, double percent, String caption) {
        // A percent of zero or less is rejected and leaves the stored discount as it is, so this
        // method cannot clear a discount.
        if (billLineId == 0 || percent <= 0) return false;
        final double safePercent = Math.min(100.0, percent);
        int billId = 0;
        try (Cursor cursor = sales.rawQuery("SELECT bill_id FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (cursor.moveToFirst()) billId = cursor.getInt(col(cursor, "bill_id"));
        }
        if (billId == 0 || isOnlineOrderBill(billId)) return false;
        double eligible = discountEligibleGrossForLine(billLineId);
        // The discount replaces any earlier line discount rather than adding to it. With an
        // eligible base of 12.50, 10% gives 1.25, and 150% is capped at 100% to give 12.50.
        double discount = Math.min(eligible, eligible * safePercent / 100.0);
        // When the discount comes out as 0, the caption is blanked so no label is left without an
        // amount.
        exec(sales, "UPDATE bill_lines SET discount_amount=?, discount_caption=? WHERE id=?;", discount, discount > 0 ? trim(caption) : "", billLineId);
        // The line total is recalculated before the bill totals so the bill is summed from the
        // updated line.
        recalcBillLineTotal(billLineId);
        recalcBillTotals(billId);
        return discount > 0;
    }

    public boolean applyBillDiscount(int billId, double percent, String caption) {
        if (billId == 0 || percent <= 0 || isOnlineOrderBill(billId)) return false;
        final double safePercent = Math.min(100.0, percent);
        double eligible = 0;
        try (Cursor lines = sales.rawQuery("SELECT id, COALESCE(discount_amount,0) AS discount_amount FROM bill_lines WHERE bill_id=?;", args(billId))) {
            while (lines.moveToNext()) {
                double lineEligible = discountEligibleGrossForLine(lines.getInt(col(lines, "id")));
                double lineDiscount = Math.max(0, lines.getDouble(col(lines, "discount_amount")));
                // The bill-level base excludes discounts already given on each line, so the same
                // money is not discounted twice. A line with 20.00 eligible and a 5.00 line
                // discount adds 15.00, and the result is floored at 0.
                eligible += Math.max(0, lineEligible - lineDiscount);
            }
        }
        // The bill discount is recomputed from the current lines and overwrites the previous bill
        // discount.
        double discount = Math.min(eligible, eligible * safePercent / 100.0);
        exec(sales, "UPDATE bills SET discount_amount=?, discount_caption=? WHERE id=?;", discount, discount > 0 ? trim(caption) : "", billId);
        recalcBillTotals(billId);
        return discount > 0;
    }

    public List<Models.StockItem> loadStockItems() {
        List<Models.StockItem> items = new ArrayList<>();
        try (Cursor cursor = catalog.rawQuery("SELECT id, plu_code AS code, name, current_stock, allow_negative_stock FROM products WHERE is_active=1 ORDER BY name;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "PRODUCT";
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                item.name = text(cursor, "name");
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        // Menu buttons that sell a product with its own price or stock multiplier are listed as separate stock items.
        try (Cursor cursor = catalog.rawQuery(
                "SELECT DISTINCT p.id, p.plu_code AS code, p.name AS product_name, "
                        + "TRIM(COALESCE(mb.caption,'')) AS variant_name, p.current_stock, p.allow_negative_stock, "
                        + "COALESCE(mb.stock_multiplier,1) AS stock_multiplier "
                        + "FROM menu_buttons mb "
                        + "JOIN products p ON p.id=mb.product_id "
                        + "WHERE p.is_active=1 AND mb.is_visible=1 AND UPPER(mb.button_kind)='PRODUCT' "
                        + "AND (mb.price_override IS NOT NULL OR ABS(COALESCE(mb.stock_multiplier,1)-1)>0.000001) "
                        + "ORDER BY p.name, variant_name, stock_multiplier;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "PRODUCT";
                // The item id is the product id, so each variant moves the same product stock as
                // the plain product entry, scaled by its multiplier.
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                String productName = text(cursor, "product_name");
                String variantName = trim(text(cursor, "variant_name"));
                item.stockMultiplier = validStockMultiplier(cursor.getDouble(col(cursor, "stock_multiplier")));
                // With no caption, the product name appears both as the label and inside the
                // brackets, e.g. "Cola (Cola, stock x…)".
                item.name = (variantName.isEmpty() ? productName : variantName) + " (" + productName
                        + ", stock x" + qtyText(item.stockMultiplier) + ")";
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        try (Cursor cursor = modifiers.rawQuery("SELECT id, modifier_code AS code, name, current_stock, allow_negative_stock FROM modifiers WHERE is_active=1 ORDER BY name;", null)) {
            while (cursor.moveToNext()) {
                Models.StockItem item = new Models.StockItem();
                item.itemKind = "MODIFIER";
                item.itemId = cursor.getInt(col(cursor, "id"));
                item.code = text(cursor, "code");
                item.name = text(cursor, "name");
                item.currentStock = stockQuantity(cursor.getDouble(col(cursor, "current_stock")));
                item.allowNegativeStock = bool(cursor, "allow_negative_stock");
                items.add(item);
            }
        }
        return items;
    }

    public void commitStockMovement(String movementKind, int userId, String userName, int locationId, String locationName, String notes, Models.StockItem item, double qty) {
        String type = upper(movementKind);
        // Quantity and item are checked before anything is read. The movement type is only
        // rejected later, inside the transaction.
        if (item == null || item.itemId <= 0 || !isValidStockQuantityInput(qty)) {
            throw new SQLiteException("Invalid stock movement.");
        }
        String itemKind = upper(item.itemKind);
        if (!"PRODUCT".equals(itemKind) && !"MODIFIER".equals(itemKind)) {
            throw new SQLiteException("Invalid stock item type.");
        }
        // The entered quantity is converted to base stock units with the variant's multiplier.
        // This converted value is both applied and recorded.
        double adjustment = stockUnitsForVariant(qty, item.stockMultiplier);
        double before = currentStock(itemKind, item.itemId);
        boolean allowNegative = allowNegativeStock(itemKind, item.itemId);
        // Any type other than STOCK_IN is treated as a subtraction here. An unknown type throws
        // further down before anything is committed.
        double after = "STOCK_IN".equals(type) ? stockAdd(before, adjustment) : stockSubtract(before, adjustment);
        // This check uses stock read before the transaction starts.
        if (after < 0 && !allowNegative) {
            throw new SQLiteException("Insufficient stock for " + item.name + ".");
        }

        SQLiteDatabase itemDb = "MODIFIER".equals(itemKind) ? modifiers : catalog;
        String itemTable = "MODIFIER".equals(itemKind) ? "modifiers" : "products";
        // The movement record and the stock update are committed together across both databases.
        sales.beginTransaction();
        itemDb.beginTransaction();
        try {
            if ("STOCK_IN".equals(type)) {
                exec(sales, "INSERT INTO stock_in_batches (stock_in_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                        userId, trim(userName), trim(notes));
                // The newest batch id is read back on the same connection inside the open
                // transaction, so it refers to the row just inserted.
                int batchId = firstInt(sales, "SELECT id FROM stock_in_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO stock_in_lines (batch_id, item_kind, item_id, item_code, item_name, qty_received, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else if ("WASTE".equals(type)) {
                exec(sales, "INSERT INTO waste_batches (waste_datetime, user_id, user_name, notes) VALUES (datetime('now'),?,?,?);",
                        userId, trim(userName), trim(notes));
                int batchId = firstInt(sales, "SELECT id FROM waste_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else if ("TRANSFER".equals(type)) {
                exec(sales, "INSERT INTO stock_transfer_batches (transfer_datetime, user_id, user_name, transfer_location_id, transfer_location_name, notes) VALUES (datetime('now'),?,?,?,?,?);",
                        userId, trim(userName), locationId, trim(locationName), trim(notes));
                int batchId = firstInt(sales, "SELECT id FROM stock_transfer_batches ORDER BY id DESC LIMIT 1;", null, 0);
                exec(sales, "INSERT INTO stock_transfer_lines (batch_id, item_kind, item_id, item_code, item_name, qty_transferred, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                        batchId, itemKind, item.itemId, trim(item.code), trim(item.name), adjustment, before, after);
            } else {
                // Throwing here skips both setTransactionSuccessful calls, so endTransaction rolls
                // back both databases.
                throw new SQLiteException("Invalid stock movement type.");
            }
            // The absolute value computed above is stored rather than an increment, so the row
            // ends at exactly the `after` value that was logged.
            exec(itemDb, "UPDATE " + itemTable + " SET current_stock=? WHERE id=?;", after, item.itemId);
            itemDb.setTransactionSuccessful();
            sales.setTransactionSuccessful();
        } finally {
            itemDb.endTransaction();
            sales.endTransaction();
        }
    }

    public List<String> buildReport(String reportCode, String fromDateText, String toDateText) {
        String type = upper(reportCode);
        if ("CURRENT_STOCK".equals(type)) return buildCurrentStockReport();
        if ("STOCK_REQUIREMENTS".equals(type)) return buildStockRequirementReport();
        if ("ATTENDANCE".equals(type)) return buildAttendanceReport();
        // Snapshot reports return earlier, so their date text is never parsed.
        Date fromDate = parseReportDate(fromDateText);
        Date toDate = parseReportDate(toDateText);
        // Equal From and To dates are accepted.
        if (toDate.before(fromDate)) throw new IllegalArgumentException("The To date cannot be before the From date.");
        if ("PERIOD_SUMMARY".equals(type)) return buildPeriodSummaryReport(fromDate, toDate);
        if ("STOCK_IN".equals(type)) return buildStockInReport(fromDate, toDate);
        if ("WASTE".equals(type)) return buildWasteReport(fromDate, toDate);
        if ("TRANSFER_STOCK".equals(type)) return buildTransferStockReport(fromDate, toDate);
        if ("SALES".equals(type)) return buildSalesReport(fromDate, toDate);
        // An empty or unrecognised code ends up here.
        throw new IllegalArgumentException("Choose a report first.");
    }

    private List<String> buildCurrentStockReport() {
        List<String> lines = new ArrayList<>();
        lines.add("Current Stock");
        lines.add("Generated: " + nowReport());
        lines.add("");
        lines.add("PLUs");
        lines.add(padRight("PLU", 10) + "  " + padRight("Product", 32) + "  " + padRight("Group", 18) + "  " + padRight("Department", 10) + "  " + padLeft("Price", 10) + "  Stock");
        lines.add(repeat('-', 102));
        List<Models.PosProduct> products = loadProducts(true);
        for (Models.PosProduct product : products) {
            lines.add(padRight(product.pluCode, 10) + "  " + padRight(product.name, 32) + "  "
                    + padRight(product.departmentName.isEmpty() ? "Unassigned" : product.departmentName, 18) + "  "
                    + padRight(product.salesDepartment.isEmpty() ? "Unassigned" : product.salesDepartment, 10) + "  "
                    + padLeft(reportMoney(product.price), 10) + "  " + qtyText(product.currentStock));
        }
        if (products.isEmpty()) lines.add("No active PLUs were found.");

        lines.add("");
        lines.add("Modifiers");
        lines.add(padRight("No.", 10) + "  " + padRight("Modifier", 42) + "  " + padLeft("Price", 10) + "  Stock");
        lines.add(repeat('-', 74));
        List<Models.PosModifier> modifierRows = loadModifiers(true);
        for (Models.PosModifier modifier : modifierRows) {
            // The modifier id fills the "No." column.
            lines.add(padRight(String.valueOf(modifier.id), 10) + "  " + padRight(modifier.name, 42) + "  "
                    + padLeft(reportMoney(modifier.priceDelta), 10) + "  " + qtyText(modifier.currentStock));
        }
        if (modifierRows.isEmpty()) lines.add("No active modifiers were found.");
        return lines;
    }

    private List<String> buildStockInReport(Date fromDate, Date toDate) {
        // These table and column names must match those written by commitStockMovement.
        return buildMovementDetailReport("Stock In", "Stock In #", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", "Received", fromDate, toDate);
    }

    private List<String> buildWasteReport(Date fromDate, Date toDate) {
        return buildMovementDetailReport("Waste", "Waste #", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", "Wasted", fromDate, toDate);
    }

}
