package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.HistoricalCurrencyAccumulator;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MegalDbManager {
    private SQLiteDatabase sales;

    /**
     * Lists every transfer line in the range, grouped under one header per batch, followed by a
     * line count and a quantity total.
     */
    private List<String> buildTransferStockReport(Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        Object[] range = {dbStart(fromDate), dbEndExclusive(toDate)};
        // 0 means no batch has been seen yet, so the first row always prints a header. This relies
        // on batch ids never being 0.
        int currentBatchId = 0;
        int entryCount = 0;
        double totalQty = 0.0;
        lines.add("Transfer Stock");
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("");
        // The ORDER BY starts with the batch datetime and then b.id, so all lines of one batch
        // come back next to each other. The header logic below depends on this. The id also splits
        // two batches that share the same datetime.
        String sql = "SELECT b.id AS batch_id, b.transfer_datetime, b.user_name, b.transfer_location_name, "
                + "l.item_kind, l.item_code, l.item_name, l.qty_transferred, l.stock_before, l.stock_after "
                + "FROM stock_transfer_batches b JOIN stock_transfer_lines l ON l.batch_id = b.id "
                + "WHERE b.transfer_datetime >= ? AND b.transfer_datetime < ? "
                + "ORDER BY b.transfer_datetime, b.id, l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(range))) {
            while (c.moveToNext()) {
                int batchId = c.getInt(col(c,"batch_id"));
                if (batchId != currentBatchId) {
                    // The blank line goes between batches only, never before the first one.
                    if (currentBatchId != 0) lines.add("");
                    currentBatchId = batchId;
                    lines.add("Transfer #" + batchId + "  |  " + text(c, "transfer_datetime") + "  |  Clerk " + text(c, "user_name") + "  |  To " + text(c, "transfer_location_name"));
                    lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 34) + "  " + padLeft("Before", 8) + "  " + padLeft("Transfer", 8) + "  " + padLeft("After", 8));
                    lines.add(repeat('-', 88));
                }
                entryCount++;
                // totalQty is one sum across all batches in the range, not a per-batch subtotal.
                totalQty = stockAdd(totalQty, c.getDouble(col(c,"qty_transferred")));
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 34) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_before"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty_transferred"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_after"))), 8));
            }
        }
        if (entryCount == 0) {
            lines.add("No transfer stock entries found for this date range.");
        } else {
            lines.add("");
            lines.add("Lines            : " + entryCount);
            lines.add("Total Transferred: " + qtyText(totalQty));
        }
        return lines;
    }

    /**
     * This is the generic form of the transfer report for other batch/line table pairs. The table
     * and column arguments are pasted into the SQL, because identifiers cannot be bound as ?
     * parameters. Callers must pass fixed names from code.
     */
    private List<String> buildMovementDetailReport(String title, String batchPrefix, String batchTable, String lineTable, String dateColumn, String qtyColumn, String qtyCaption, Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        Object[] range = {dbStart(fromDate), dbEndExclusive(toDate)};
        int currentBatchId = 0;
        int entryCount = 0;
        double totalQty = 0.0;
        lines.add(title);
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("");
        String sql = "SELECT b.id AS batch_id, b." + dateColumn + " AS movement_datetime, b.user_name, "
                + "l.item_kind, l.item_code, l.item_name, l." + qtyColumn + " AS movement_qty, l.stock_before, l.stock_after "
                + "FROM " + batchTable + " b JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ? "
                + "ORDER BY b." + dateColumn + ", b.id, l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(range))) {
            while (c.moveToNext()) {
                int batchId = c.getInt(col(c,"batch_id"));
                if (batchId != currentBatchId) {
                    if (currentBatchId != 0) lines.add("");
                    currentBatchId = batchId;
                    lines.add(batchPrefix + batchId + "  |  " + text(c, "movement_datetime") + "  |  " + text(c, "user_name"));
                    lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 34) + "  " + padLeft("Before", 8) + "  " + padLeft(qtyCaption, 8) + "  " + padLeft("After", 8));
                    lines.add(repeat('-', 88));
                }
                entryCount++;
                totalQty = stockAdd(totalQty, c.getDouble(col(c,"movement_qty")));
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 34) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_before"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"movement_qty"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"stock_after"))), 8));
            }
        }
        if (entryCount == 0) {
            // Locale.UK is fixed so the lowercased title does not depend on the device locale, for
            // example Turkish dotless i.
            lines.add("No " + title.toLowerCase(Locale.UK) + " entries found for this date range.");
        } else {
            lines.add("");
            lines.add("Lines         : " + entryCount);
            lines.add("Total " + qtyCaption + ": " + qtyText(totalQty));
        }
        return lines;
    }

    private List<String> buildPeriodSummaryReport(Date fromDate, Date toDate) {
        List<String> lines = new ArrayList<>();
        String fromText = dbStart(fromDate);
        String toExclusive = dbEndExclusive(toDate);
        lines.add("Period Summary");
        lines.add("From " + reportDate(fromDate) + " to " + reportDate(toDate));
        lines.add("Generated: " + nowReport());
        lines.add("");
        HistoricalCurrencyAccumulator salesTotals = new HistoricalCurrencyAccumulator();
        // Only PAID sales are counted. A NULL currency_code is grouped together with GBP rows, not
        // kept as its own group.
        String salesSql = "SELECT COALESCE(currency_code,'GBP') AS currency_code, COUNT(*) AS transaction_count, "
                + "COALESCE(SUM(subtotal),0) AS subtotal, COALESCE(SUM(tax),0) AS tax, COALESCE(SUM(total),0) AS total "
                + "FROM sales WHERE status='PAID' AND sale_datetime >= ? AND sale_datetime < ? "
                + "GROUP BY COALESCE(currency_code,'GBP') ORDER BY currency_code;";
        try (Cursor c = sales.rawQuery(salesSql, args(fromText, toExclusive))) {
            while (c.moveToNext()) {
                salesTotals.add(text(c, "currency_code"), c.getInt(col(c,"transaction_count")),
                        c.getDouble(col(c,"subtotal")), c.getDouble(col(c,"tax")), c.getDouble(col(c,"total")));
            }
        }
        // When the range has no paid sales, one zero row in the configured currency is added, so
        // the section still prints zero amounts instead of nothing.
        if (salesTotals.totals().isEmpty()) {
            salesTotals.add(loadPreferences().currencyCode, 0, 0.0, 0.0, 0.0);
        }
        lines.add("Sales");
        lines.add("Transactions : " + salesTotals.transactionCount());
        List<HistoricalCurrencyAccumulator.Totals> currencyTotals = salesTotals.totals();
        for (HistoricalCurrencyAccumulator.Totals totals : currencyTotals) {
            // The currency is labelled only when several currencies appear. A single-currency
            // report keeps the plain layout.
            if (currencyTotals.size() > 1) lines.add("Currency     : " + totals.currencyCode);
            lines.add("Subtotal     : " + reportMoney(totals.subtotal, totals.currencyCode));
            lines.add("Tax          : " + reportMoney(totals.tax, totals.currencyCode));
            lines.add("Total Sales  : " + reportMoney(totals.total, totals.currencyCode));
        }
        lines.add("");
        lines.add("Stock Movements");
        lines.add(padRight("Movement", 18) + "  " + padLeft("Batches", 8) + "          " + padLeft("Lines", 8) + "        " + padLeft("Items", 8));
        lines.add(repeat('-', 64));
        addMovementTotals(lines, "Stock In", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", fromText, toExclusive);
        addMovementTotals(lines, "Transfers Out", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", fromText, toExclusive);
        addMovementTotals(lines, "Wastage", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", fromText, toExclusive);
        addMovementByItem(lines, "Stock In By Item", "stock_in_batches", "stock_in_lines", "stock_in_datetime", "qty_received", fromText, toExclusive);
        addTransfersByLocation(lines, fromText, toExclusive);
        addMovementByItem(lines, "Transfers Out By Item", "stock_transfer_batches", "stock_transfer_lines", "transfer_datetime", "qty_transferred", fromText, toExclusive);
        addMovementByItem(lines, "Wastage By Item", "waste_batches", "waste_lines", "waste_datetime", "qty_wasted", fromText, toExclusive);
        addSalesItems(lines, fromText, toExclusive);
        return lines;
    }

    /**
     * Prints one summary row for a movement type. It takes the same fixed-identifier rule as
     * buildMovementDetailReport.
     */
    private void addMovementTotals(List<String> lines, String title, String batchTable, String lineTable, String dateColumn, String qtyColumn, String from, String toExclusive) {
        int batchCount = 0;
        int lineCount = 0;
        double qtyTotal = 0.0;
        String sql = "SELECT COUNT(DISTINCT b.id) AS batch_count, COUNT(l.id) AS line_count, "
                + "COALESCE(SUM(l." + qtyColumn + "),0) AS qty_total FROM " + batchTable + " b "
                + "LEFT JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ?;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            // An aggregate without GROUP BY always returns exactly one row. The zero defaults
            // above only matter if it does not.
            if (c.moveToFirst()) {
                batchCount = c.getInt(col(c,"batch_count"));
                lineCount = c.getInt(col(c,"line_count"));
                qtyTotal = c.getDouble(col(c,"qty_total"));
            }
        }
        lines.add(padRight(title, 18) + "  " + padLeft(String.valueOf(batchCount), 8) + " batches  " + padLeft(String.valueOf(lineCount), 8) + " lines  " + padLeft(qtyText(qtyTotal), 8) + " items");
    }

    private void addMovementByItem(List<String> lines, String title, String batchTable, String lineTable, String dateColumn, String qtyColumn, String from, String toExclusive) {
        lines.add("");
        lines.add(title);
        lines.add(padRight("Type", 10) + "  " + padRight("Code", 10) + "  " + padRight("Item", 38) + "  " + padLeft("Qty", 10));
        lines.add(repeat('-', 76));
        boolean empty = true;
        // The inner join drops batches that have no lines. Grouping by code and name as well as
        // kind means one code recorded under two names shows as two rows.
        String sql = "SELECT l.item_kind, l.item_code, l.item_name, COALESCE(SUM(l." + qtyColumn + "),0) AS qty "
                + "FROM " + batchTable + " b JOIN " + lineTable + " l ON l.batch_id = b.id "
                + "WHERE b." + dateColumn + " >= ? AND b." + dateColumn + " < ? "
                + "GROUP BY l.item_kind, l.item_code, l.item_name ORDER BY l.item_kind, l.item_name;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(reportItemKind(text(c, "item_kind")), 10) + "  "
                        + padRight(text(c, "item_code"), 10) + "  "
                        + padRight(text(c, "item_name"), 38) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10));
            }
        }
        if (empty) lines.add("No entries found.");
    }

    private void addTransfersByLocation(List<String> lines, String from, String toExclusive) {
        lines.add("");
        lines.add("Transfers Out By Location");
        lines.add(padRight("Location", 36) + "  " + padLeft("Batches", 8) + "  " + padLeft("Lines", 8) + "  " + padLeft("Qty", 10));
        lines.add(repeat('-', 70));
        boolean empty = true;
        // The join repeats each batch once per line, so batch_count needs DISTINCT. All rows with
        // a NULL location name fall into one group.
        String sql = "SELECT b.transfer_location_name, "
                + "COUNT(DISTINCT b.id) AS batch_count, "
                + "COUNT(l.id) AS line_count, "
                + "COALESCE(SUM(l.qty_transferred),0) AS qty FROM stock_transfer_batches b "
                + "LEFT JOIN stock_transfer_lines l ON l.batch_id=b.id "
                + "WHERE b.transfer_datetime >= ? AND b.transfer_datetime < ? "
                + "GROUP BY b.transfer_location_name ORDER BY b.transfer_location_name;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "transfer_location_name"), 36) + "  "
                        + padLeft(String.valueOf(c.getInt(col(c,"batch_count"))), 8) + "  "
                        + padLeft(String.valueOf(c.getInt(col(c,"line_count"))), 8) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10));
            }
        }
        if (empty) lines.add("No transfers found.");
    }

    private void addSalesItems(List<String> lines, String from, String toExclusive) {
        lines.add("");
        lines.add("Sales By PLU");
        lines.add(padRight("Product", 28) + "  " + padLeft("Each", 12) + "  " + padLeft("Qty", 10) + "  " + padLeft("Sales", 12));
        lines.add(repeat('-', 70));
        addProductSalesItemsQuery(lines, from, toExclusive, "No sales found.", 28);
        lines.add("");
        lines.add("Sales Modifiers");
        lines.add(padRight("Modifier", 42) + "  " + padLeft("Qty", 10) + "  " + padLeft("Sales", 12));
        lines.add(repeat('-', 70));
        // The modifier section has no "Each" column, so it goes through the generic query rather
        // than the product one.
        addSalesItemsQuery(lines, from, toExclusive, "modifier_name", "modifier_name", "slm.line_total", "FROM sale_line_modifiers slm JOIN sale_lines sl ON sl.id=slm.sale_line_id JOIN sales s ON s.id=sl.sale_id", "No modifiers sold.", 42);
    }

    /**
     * labelCol, groupCol, totalExpr and fromClause are pasted into the SQL text and must be fixed
     * expressions from code.
     */
    private void addSalesItemsQuery(List<String> lines, String from, String toExclusive, String labelCol, String groupCol, String totalExpr, String fromClause, String emptyText, int width) {
        boolean empty = true;
        // Unknown or missing currency codes are reported as GBP
        String currencyExpr = "CASE WHEN UPPER(TRIM(COALESCE(s.currency_code,''))) IN ('GBP','USD','EUR') THEN UPPER(TRIM(s.currency_code)) ELSE 'GBP' END";
        String sql = "SELECT " + labelCol + " AS item_name, " + currencyExpr + " AS currency_code, SUM(qty) AS qty, SUM(" + totalExpr + ") AS total " + fromClause + " "
                + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                + "GROUP BY " + currencyExpr + "," + groupCol + " ORDER BY " + currencyExpr + "," + groupCol + ";";
        // When sale_line_modifiers is joined to sale_lines, both tables have a qty column. An
        // unqualified SUM(qty) would then be ambiguous, so this branch uses slm.qty.
        if (fromClause.contains("sale_line_modifiers")) {
            sql = "SELECT " + labelCol + " AS item_name, " + currencyExpr + " AS currency_code, SUM(slm.qty) AS qty, SUM(" + totalExpr + ") AS total " + fromClause + " "
                    + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                    + "GROUP BY " + currencyExpr + "," + groupCol + " ORDER BY " + currencyExpr + "," + groupCol + ";";
        }
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "item_name"), width) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"total")), text(c, "currency_code")), 12));
            }
        }
        if (empty) lines.add(emptyText);
    }

    /**
     * Groups by unit price as well as product name, so a price change splits a product into rows.
     * For example, 3 sold at 1.50 and 2 at 1.75 give two rows, totalling 4.50 and 3.50.
     */
    private void addProductSalesItemsQuery(List<String> lines, String from, String toExclusive, String emptyText, int width) {
        boolean empty = true;
        String currencyExpr = "CASE WHEN UPPER(TRIM(COALESCE(s.currency_code,''))) IN ('GBP','USD','EUR') THEN UPPER(TRIM(s.currency_code)) ELSE 'GBP' END";
        // The total is qty * unit_price worked out here, not a stored line total. It must use the
        // same currency expression as addSalesItemsQuery so the sections agree.
        String sql = "SELECT sl.product_name AS item_name, sl.unit_price AS unit_price, " + currencyExpr + " AS currency_code, SUM(sl.qty) AS qty, SUM(sl.qty * sl.unit_price) AS total "
                + "FROM sale_lines sl JOIN sales s ON s.id=sl.sale_id "
                + "WHERE s.status='PAID' AND s.sale_datetime >= ? AND s.sale_datetime < ? "
                + "GROUP BY " + currencyExpr + ", sl.product_name, sl.unit_price ORDER BY " + currencyExpr + ", sl.product_name, sl.unit_price;";
        try (Cursor c = sales.rawQuery(sql, args(from, toExclusive))) {
            while (c.moveToNext()) {
                empty = false;
                lines.add(padRight(text(c, "item_name"), width) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"unit_price")), text(c, "currency_code")), 12) + "  "
                        + padLeft(qtyText(c.getDouble(col(c,"qty"))), 10) + "  "
                        + padLeft(reportMoney(c.getDouble(col(c,"total")), text(c, "currency_code")), 12));
            }
        }
        if (empty) lines.add(emptyText);
    }

    /**
     * Forecasts next month's stock from the last month of sales, for products and modifiers that
     * deduct stock when sold.
     */
    private List<String> buildStockRequirementReport() {
        List<String> lines = new ArrayList<>();
        Date today = new Date();
        // History runs from one month before today through the end of today, using the same
        // half-open bounds as the other reports.
        Date from = addMonths(today, -1);
        String fromText = dbStart(from);
        String toExclusive = dbEndExclusive(today);
        lines.add("Stock Requirements");
        lines.add("Sales history: " + reportDate(from) + " to " + reportDate(today));
        lines.add("Predicted next month uses the last month sales quantity.");
        lines.add("Refund records are ignored; the original paid sale is still counted because stock was used.");
        lines.add("Only active items with Deduct Stock when Sold enabled are included.");
        lines.add("");
        lines.add("PLUs");
        lines.add(padRight("PLU", 9) + "  " + padRight("Product", 28) + "  " + padLeft("Last", 8) + "  " + padLeft("Stock", 7) + "  " + padLeft("Forecast", 9) + "  " + padLeft("Need", 8) + "  " + padLeft("Min", 7) + "  " + padLeft("Total Req", 9));
        lines.add(repeat('-', 96));
        boolean foundProduct = false;
        for (Models.PosProduct product : loadProducts(true)) {
            // Items without stock deduction are skipped. If every item is skipped, the empty
            // message prints instead of rows.
            if (!product.deductStockWhenSold) continue;
            foundProduct = true;
            double last = productSalesQty(product.id, fromText, toExclusive);
            addRequirementLine(lines, product.pluCode, product.name, last, product.currentStock, product.minimumStockLevel);
        }
        if (!foundProduct) lines.add("No active stock-tracked PLUs were found.");

        lines.add("");
        lines.add("Modifiers");
        lines.add(padRight("No.", 9) + "  " + padRight("Modifier", 28) + "  " + padLeft("Last", 8) + "  " + padLeft("Stock", 7) + "  " + padLeft("Forecast", 9) + "  " + padLeft("Need", 8) + "  " + padLeft("Min", 7) + "  " + padLeft("Total Req", 9));
        lines.add(repeat('-', 96));
        boolean foundModifier = false;
        for (Models.PosModifier modifier : loadModifiers(true)) {
            if (!modifier.deductStockWhenSold) continue;
            foundModifier = true;
            double last = modifierSalesQty(modifier.id, fromText, toExclusive);
            // Modifiers have no PLU code, so their id fills the first column.
            addRequirementLine(lines, String.valueOf(modifier.id), modifier.name, last, modifier.currentStock, modifier.minimumStockLevel);
        }
        if (!foundModifier) lines.add("No active stock-tracked modifiers were found.");
        return lines;
    }

    /**
     * Need is forecast minus stock. Total Req also adds the minimum level. For example, forecast
     * 40, stock 25 and minimum 10 give Need 15 and Total Req 25.
     */
    private void addRequirementLine(List<String> lines, String code, String name, double lastMonthQty, double stock, double minimumStock) {
        double expectedForecastQty = stockUnitsForQty(lastMonthQty);
        double expectedNeed = nonNegativeStockQuantity(stockSubtract(expectedForecastQty, stock));
        double totalRequired = nonNegativeStockQuantity(stockSubtract(stockAdd(expectedForecastQty, minimumStock), stock));
        lines.add(padRight(code, 9) + "  " + padRight(name, 28) + "  " + padLeft(qtyText(lastMonthQty), 8) + "  " + padLeft(qtyText(stock), 7) + "  " + padLeft(qtyText(expectedForecastQty), 9) + "  " + padLeft(qtyText(expectedNeed), 8) + "  " + padLeft(qtyText(minimumStock), 7) + "  " + padLeft(qtyText(totalRequired), 9));
    }
}
