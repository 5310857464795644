package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.dratebex.CurrencyProfile;
import com.dratebex.model.Models;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class MegalDbManager {

  private SQLiteDatabase catalog;
  private SQLiteDatabase modifiers;
  private SQLiteDatabase sales;

      private void applyRefundModifierStock(double lineQty, Models.BillLineModifier bm, String disposition, int wasteBatchId) {
          Models.PosModifier mod = findModifier(bm.modifierId);
          if (mod == null || !mod.deductStockWhenSold) return;
          // The line quantity is multiplied by the modifier's own quantity, with no variant stock
          // multiplier. For example, 3 lines × 2 = 6 units back to the modifier pool.
          double deductionUnits = stockUnitsForQty(stockMultiply(lineQty, bm.qty));
          double before = mod.currentStock;
          double after = before;
          if (deductionUnits > 0.0d && "ITEM_RETURNED".equals(disposition)) {
              after = stockAdd(before, deductionUnits);
              exec(modifiers, "UPDATE modifiers SET current_stock=? WHERE id=?;", after, mod.id);
          }
          // A waste line is written only for items kept as waste. The stock is not restored in
          // that case, so stock_before and stock_after are always equal there.
          if (deductionUnits > 0.0d && wasteBatchId != 0 && "ITEM_IN_WASTE".equals(disposition)) {
              exec(sales, "INSERT INTO waste_lines (batch_id, item_kind, item_id, item_code, item_name, qty_wasted, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?);",
                      wasteBatchId, "MODIFIER", bm.modifierId, mod.modifierCode, bm.modifierName, deductionUnits, before, after);
          }
      }

      private boolean refundLineHasTrackedStock(Models.BillLine line) {
          Models.PosProduct product = findProduct(line.productId);
          // A line counts as tracked if its product deducts stock, or if any of its modifiers
          // does.
          if (product != null && product.deductStockWhenSold) {
              return true;
          }

          for (Models.BillLineModifier modifier : line.modifiers) {
              Models.PosModifier poolModifier = findModifier(modifier.modifierId);
              if (poolModifier != null && poolModifier.deductStockWhenSold) {
                  return true;
              }
          }
          return false;
      }

    public void cancelOpenBill(int billId, int userId, String userName, String reason) {
        // Online-order bills, booking bills and bills holding a booking deposit are never
        // cancelled here.
        if (isOnlineOrderBill(billId) || isBookingBill(billId)) {
            return;
        }
        if (bookingDepositPence(billId) > 0) {
            return;
        }
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return;
        // Child rows are deleted before the bill is updated. The bill row itself is kept, zeroed
        // and closed, with the reason stored in notes.
        exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
        exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
        exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
        exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
        exec(sales, "UPDATE bills SET subtotal=0, tax=0, total=0, status='CLOSED', closed_at=datetime('now'), payment_method='', notes=?, user_id=?, user_name=?, discount_amount=0, discount_caption='' WHERE id=?;",
                trim(reason), userId, trim(userName), billId);
    }

    public void discardTrainingBill(int billId) {
        if (billId == 0) return;
        Models.BillSummary bill = loadBillSummary(billId);
        if (bill == null || !"OPEN".equalsIgnoreCase(bill.status)) return;
        // Only open bills marked "__TRAINING__" are discarded. Any other bill id returns without
        // change.
        if (!"__TRAINING__".equals(bill.notes)) return;
        // All deletes run in one transaction, children before the parent bill, so a failure leaves
        // the training bill whole.
        sales.beginTransaction();
        try {
            // Only card transactions not yet tied to a sale are removed, where sale_id is null or
            // 0.
            exec(sales, "DELETE FROM card_payment_transactions WHERE bill_id=? AND COALESCE(sale_id,0)=0;", billId);
            exec(sales, "DELETE FROM bill_tenders WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bill_kitchen_messages WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bill_line_modifiers WHERE bill_line_id IN (SELECT id FROM bill_lines WHERE bill_id=?);", billId);
            exec(sales, "DELETE FROM bill_lines WHERE bill_id=?;", billId);
            exec(sales, "DELETE FROM bills WHERE id=?;", billId);
            sales.setTransactionSuccessful();
        } finally {
            sales.endTransaction();
        }
    }

    public void discardStaleTrainingBills() {
        // Collect IDs first and close the cursor, then discard each bill.
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = sales.rawQuery(
                "SELECT id FROM bills WHERE status='OPEN' AND notes=?;",
                args("__TRAINING__"))) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        }
        for (int id : ids) discardTrainingBill(id);
    }

    public void closeBillWithReason(int billId, int userId, String userName, String reason) {
        if (billId == 0) return;
        // This runs with no status check and leaves lines, tenders and totals as they are.
        exec(sales, "UPDATE bills SET status='CLOSED', closed_at=datetime('now'), payment_method='', notes=?, user_id=?, user_name=? WHERE id=?;",
                trim(reason), userId, trim(userName), billId);
    }

    private void validateStock(List<Models.BillLine> lines) {
        Map<Integer, Double> productDemand = new LinkedHashMap<>();
        Map<Integer, Double> poolDemand = new LinkedHashMap<>();
        for (Models.BillLine l : lines) {
            // saleStockDelta is negative for a sale, so negating it gives positive demand in units
            // scaled by the variant multiplier. Demand is totalled per id across all lines before
            // any comparison.
            addUnits(productDemand, l.productId, -saleStockDelta(l.qty, l.stockMultiplier));
            for (Models.BillLineModifier m : l.modifiers) {
                addUnits(poolDemand, m.modifierId, stockUnitsForQty(stockMultiply(l.qty, m.qty)));
            }
        }
        for (Map.Entry<Integer, Double> e : productDemand.entrySet()) {
            Models.PosProduct p = findProduct(e.getKey());
            // Only tracked items that disallow negative stock are checked. The check compares
            // total demand with the currentStock of the loaded item.
            if (p != null && p.deductStockWhenSold && !p.allowNegativeStock && p.currentStock < e.getValue())
                throw new SQLiteException("Out of stock: " + p.name);
        }
        for (Map.Entry<Integer, Double> e : poolDemand.entrySet()) {
            Models.PosModifier m = findModifier(e.getKey());
            if (m != null && m.deductStockWhenSold && !m.allowNegativeStock && m.currentStock < e.getValue())
                throw new SQLiteException("Out of stock: " + m.name);
        }
    }

    private void deductStock(List<Models.BillLine> lines) {
        Map<Integer, Double> productDemand = new LinkedHashMap<>();
        Map<Integer, Double> poolDemand = new LinkedHashMap<>();
        for (Models.BillLine l : lines) {
            addUnits(productDemand, l.productId, -saleStockDelta(l.qty, l.stockMultiplier));
            for (Models.BillLineModifier m : l.modifiers) {
                addUnits(poolDemand, m.modifierId, stockUnitsForQty(stockMultiply(l.qty, m.qty)));
            }
        }

        for (Map.Entry<Integer, Double> e : productDemand.entrySet()) {
            Models.PosProduct p = findProduct(e.getKey());
            if (p == null || !p.deductStockWhenSold || e.getValue() <= 0d) {
                continue;
            }
            // The new level is computed from the loaded currentStock, not decremented in SQL.
            // Validation must run against the same loaded values for the result to agree.
            exec(catalog, "UPDATE products SET current_stock=? WHERE id=?;", stockSubtract(p.currentStock, e.getValue()), e.getKey());
        }

        for (Map.Entry<Integer, Double> e : poolDemand.entrySet()) {
            Models.PosModifier m = findModifier(e.getKey());
            if (m == null || !m.deductStockWhenSold || e.getValue() <= 0d) {
                continue;
            }
            exec(modifiers, "UPDATE modifiers SET current_stock=? WHERE id=?;", stockSubtract(m.currentStock, e.getValue()), e.getKey());
        }
    }

    private static void addUnits(Map<Integer, Double> target, int id, double units) {
        // Ids of zero or below, and non-positive units, are dropped. Lines without a real product
        // or modifier, or with a zero quantity, add no demand.
        if (id <= 0 || units <= 0d) {
            return;
        }
        Double existing = target.get(id);
        target.put(id, existing == null ? units : stockAdd(existing, units));
    }

    static double stockUnitsForQty(double qty) { return Double.isFinite(qty) && qty > 0 ? nonNegativeStockQuantity(qty) : 0; }

    static double stockUnitsForVariant(double qty, double stockMultiplier) {
        return stockUnitsForQty(stockMultiply(qty, validStockMultiplier(stockMultiplier)));
    }

    static double saleStockDelta(double qty, double stockMultiplier) {
        return -stockUnitsForVariant(qty, stockMultiplier);
    }

    static double returnedRefundStockDelta(double qty, double stockMultiplier) {
        return stockUnitsForVariant(qty, stockMultiplier);
    }

    static Double validPriceOverride(Double price) {
        // Returns null for null, non-finite, negative or above 1E09. Callers treat null as no
        // override.
        return price == null || !Double.isFinite(price) || price < 0
                || price > 1E09 ? null : price;
    }

    static String reconciliationMovementCurrency(String sessionCurrency) {
        return CurrencyProfile.normalize(sessionCurrency);
    }

    static boolean isValidStockMultiplier(double value) {
        return Double.isFinite(value) && value > 0 && value <= 1_000_000;
    }

    public static double validStockMultiplier(double value) {
        // A multiplier that is not finite, or is outside the range above 0 up to 1,000,000, falls
        // back to 1.0. For example, 0 or NaN counts as 1 unit per qty.
        return isValidStockMultiplier(value) ? value : 1.0;
    }

    static boolean isValidStockQuantityInput(double value) {
        return Double.isFinite(value) && value > 0 && value <= 1_000_000_000;
    }

    static double stockQuantity(double value) {
        // NaN and infinities become 0.0. So does -0.0, because it compares equal to 0.0 and fails
        // the test, which keeps a negative zero out of stored stock.
        return Double.isFinite(value) && value != 0.0 ? value : 0.0;
    }

    static double nonNegativeStockQuantity(double value) {
        return Math.max(0.0, stockQuantity(value));
    }

    static double stockAdd(double before, double delta) {
        // BigDecimal.valueOf works on each double's shortest decimal form, so 0.1 + 0.2 gives 0.3
        // rather than 0.30000000000000004. The sum is then normalised by stockQuantity.
        return stockQuantity(BigDecimal.valueOf(before).add(BigDecimal.valueOf(delta)).doubleValue());
    }

    static double stockSubtract(double before, double delta) {
        return stockQuantity(BigDecimal.valueOf(before).subtract(BigDecimal.valueOf(delta)).doubleValue());
    }

    static double stockMultiply(double qty, double multiplier) {
        return stockQuantity(BigDecimal.valueOf(qty).multiply(BigDecimal.valueOf(multiplier)).doubleValue());
    }

    private static boolean nearlyEqual(double left, double right) {
        // The tolerance is 0.000001.
        return Math.abs(left - right) < 0.000001d;
    }

    private double currentStock(String itemKind, int itemId) {
        if ("MODIFIER".equals(upper(itemKind))) {
            return stockQuantity(firstDouble(modifiers, "SELECT current_stock FROM modifiers WHERE id=? LIMIT 1;", args(itemId), 0));
        }
        return stockQuantity(firstDouble(catalog, "SELECT current_stock FROM products WHERE id=? LIMIT 1;", args(itemId), 0));
    }

    private boolean allowNegativeStock(String itemKind, int itemId) {
        if ("MODIFIER".equals(upper(itemKind))) {
            // When no row is found, the default of 1 means the item counts as allowing negative
            // stock.
            return firstInt(modifiers, "SELECT allow_negative_stock FROM modifiers WHERE id=? LIMIT 1;", args(itemId), 1) != 0;
        }
        return firstInt(catalog, "SELECT allow_negative_stock FROM products WHERE id=? LIMIT 1;", args(itemId), 1) != 0;
    }

    private void recalcBillTotals(int billId) {
        double gross = 0d;
        double taxTotal = 0d;
        try (Cursor c = sales.rawQuery(
                "SELECT COALESCE(SUM(line_total),0) AS gross_total, COALESCE(SUM(line_total - (line_total / (1 + tax_rate))),0) AS tax_total FROM bill_lines WHERE bill_id=?;",
                args(billId)
        )) {
            if (c.moveToFirst()) {
                gross = c.getDouble(col(c, "gross_total"));
                taxTotal = c.getDouble(col(c, "tax_total"));
            }
        }

        double billDiscount = firstDouble(sales, "SELECT COALESCE(discount_amount, 0) FROM bills WHERE id=? LIMIT 1;", args(billId), 0d);
        // The bill discount is clamped to the range 0 to gross, so the total can never go below
        // zero.
        billDiscount = Math.max(0d, Math.min(billDiscount, gross));
        double lineGross = gross;
        gross -= billDiscount;
        // Scale the tax down in proportion to the bill-level discount.
        if (lineGross > 0d && billDiscount > 0d) {
            // For example, gross 12.00, tax 2.00 and discount 3.00 give gross 9.00, tax 2.00 ×
            // 9/12 = 1.50 and subtotal 7.50.
            taxTotal = taxTotal * (gross / lineGross);
        }

        double subtotal = gross - taxTotal;
        long subtotalPence = firstLong(sales, "SELECT online_subtotal_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        long taxPence = firstLong(sales, "SELECT online_tax_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        long totalPence = firstLong(sales, "SELECT online_total_pence FROM bills WHERE id=? LIMIT 1;", args(billId), -1L);
        // Stored online pence figures replace the computed ones only when all three read as
        // non-negative. For example, 1234 becomes 12.34.
        if (subtotalPence >= 0 && taxPence >= 0 && totalPence >= 0) {
            subtotal = subtotalPence / 100.0;
            taxTotal = taxPence / 100.0;
            gross = totalPence / 100.0;
        }
        exec(sales, "UPDATE bills SET subtotal=?, tax=?, total=? WHERE id=?;", subtotal, taxTotal, gross, billId);
    }

    private void recalcBillLineTotal(int billLineId) {
        if (billLineId == 0) return;
        double qty = 0d;
        double unitPrice = 0d;
        double lineDiscount = 0d;
        try (Cursor c = sales.rawQuery("SELECT qty, unit_price, COALESCE(discount_amount, 0) AS discount_amount FROM bill_lines WHERE id=? LIMIT 1;", args(billLineId))) {
            if (c.moveToFirst()) {
                qty = c.getDouble(col(c, "qty"));
                unitPrice = c.getDouble(col(c, "unit_price"));
                lineDiscount = c.getDouble(col(c, "discount_amount"));
            }
        }
        // A missing line or a non-positive qty leaves the line and its modifiers unchanged.
        if (qty <= 0d) return;
        // Each modifier total is line qty × modifier qty × price_delta. For example, 2 × 1 × 0.50
        // = 1.00.
        exec(sales, "UPDATE bill_line_modifiers SET line_total=(? * qty * price_delta) WHERE bill_line_id=?;", qty, billLineId);
        double modifierTotal = firstDouble(sales, "SELECT COALESCE(SUM(line_total),0) FROM bill_line_modifiers WHERE bill_line_id=?;", args(billLineId), 0d);
        double gross = (qty * unitPrice) + modifierTotal;
        // The line discount is clamped to the range 0 to gross, so line_total never goes negative.
        lineDiscount = Math.max(0d, Math.min(lineDiscount, gross));
        exec(sales, "UPDATE bill_lines SET discount_amount=?, line_total=? WHERE id=?;", lineDiscount, gross - lineDiscount, billLineId);
    }

    private static final class StockOutcome {
        final double before;
        final double after;
        StockOutcome(double before, double after) {
            this.before = before;
            this.after = after;
        }
    }

    private static final class BookingImportLine {
        Models.PosProduct product;
        String caption;
        long unitPricePence;
        double quantity;
        double taxRate;
    }

    private static final class SaleLineRepairCandidate {
        final int saleId;
        final int orderNo;
        final boolean refund;
        SaleLineRepairCandidate(int saleId, int orderNo, boolean refund) {
            this.saleId = saleId;
            this.orderNo = orderNo;
            this.refund = refund;
        }
    }

    private static final class LegacyMenuImportData {
        final JSONArray pages;
        final JSONArray buttons;
        final boolean coordinatesExplicitlyLandscape;

        LegacyMenuImportData(JSONArray pages, JSONArray buttons, boolean coordinatesExplicitlyLandscape) {
            this.pages = pages;
            this.buttons = buttons;
            this.coordinatesExplicitlyLandscape = coordinatesExplicitlyLandscape;
        }
    }

    public static final class LanPeerSyncState {
        public String peerInstanceId = "";
        public String peerDeviceId = "";
        public String peerBootNonce = "";
        public String peerEventGeneration = "";
        public String localAckedGeneration = "";
        public long receivedThroughSequence;
        public long localAckedThroughSequence;
    }

}
