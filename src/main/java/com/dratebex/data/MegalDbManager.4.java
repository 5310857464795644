package com.dratebex.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

public final class MegalDbManager {
    private SQLiteDatabase printers;
    private SQLiteDatabase sales;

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

    /**
     * Rebuilds missing sale_lines for PAID or REFUND sales by copying the lines of the newest PAID
     * or REFUND bill whose bill_no equals the sale's order_no. Each sale commits or rolls back on
     * its own, so one bad sale does not undo the others.
     */
    private void repairSalesMissingLines() {
        // Candidates are collected and the cursor is closed before any transaction starts, so the
        // inserts below never run while the query is still being read.
        List<SaleLineRepairCandidate> candidates = new ArrayList<>();
        try (Cursor c = sales.rawQuery("SELECT s.id, COALESCE(s.order_no,0) AS order_no, s.status FROM sales s WHERE UPPER(s.status) IN ('PAID','REFUND') AND NOT EXISTS (SELECT 1 FROM sale_lines sl WHERE sl.sale_id=s.id) ORDER BY s.id;", null)) {
            while (c.moveToNext()) {
                int orderNo = c.getInt(col(c, "order_no"));
                // A missing order_no is coalesced to 0, and a sale with no positive order number
                // has no bill to copy from, so it is skipped.
                if (orderNo <= 0) continue;
                candidates.add(new SaleLineRepairCandidate(c.getInt(col(c, "id")), orderNo, "REFUND".equalsIgnoreCase(text(c, "status"))));
            }
        }
        // Integer.MAX_VALUE marks that no sale has been repaired yet.
        int firstRepairedSaleId = Integer.MAX_VALUE;
        for (SaleLineRepairCandidate candidate : candidates) {
            // If several bills share the number, the highest id wins. Bills without lines are
            // excluded so a match always has something to copy.
            int billId = firstInt(sales, "SELECT b.id FROM bills b WHERE b.bill_no=? AND UPPER(b.status) IN ('PAID','REFUND') AND EXISTS (SELECT 1 FROM bill_lines bl WHERE bl.bill_id=b.id) ORDER BY b.id DESC LIMIT 1;", args(candidate.orderNo), 0);
            if (billId <= 0) continue;
            int copied = 0;
            boolean ok = false;
            sales.beginTransaction();
            try {
                // A missing stock_multiplier defaults to 1, so the copied line still scales stock
                // by one unit.
                try (Cursor bl = sales.rawQuery("SELECT id, product_id, product_name, qty, unit_price, COALESCE(stock_multiplier,1) AS stock_multiplier, COALESCE(tax_rate,0) AS tax_rate, COALESCE(discount_amount,0) AS discount_amount, COALESCE(discount_caption,'') AS discount_caption, line_total, COALESCE(original_sale_line_id,0) AS original_sale_line_id, COALESCE(stock_disposition,'') AS stock_disposition FROM bill_lines WHERE bill_id=? ORDER BY id;", args(billId))) {
                    while (bl.moveToNext()) {
                        int billLineId = bl.getInt(col(bl, "id"));
                        double qty = bl.getDouble(col(bl, "qty"));
                        double discount = bl.getDouble(col(bl, "discount_amount"));
                        double total = bl.getDouble(col(bl, "line_total"));
                        // Refund lines are forced negative whatever sign the bill stored, so 2 and
                        // -2 both become -2. Unit price and tax rate keep their sign.
                        if (candidate.refund) {
                            qty = -Math.abs(qty);
                            discount = -Math.abs(discount);
                            total = -Math.abs(total);
                        }
                        exec(sales, "INSERT INTO sale_lines (sale_id, order_no, product_id, product_name, qty, unit_price, stock_multiplier, tax_rate, discount_amount, discount_caption, line_total, original_sale_line_id, stock_disposition, stock_before, stock_after) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,0,0);", candidate.saleId, candidate.orderNo, text(bl, "product_id"), text(bl, "product_name"), qty, bl.getDouble(col(bl, "unit_price")), bl.getDouble(col(bl, "stock_multiplier")), bl.getDouble(col(bl, "tax_rate")), discount, text(bl, "discount_caption"), total, bl.getInt(col(bl, "original_sale_line_id")), text(bl, "stock_disposition"));
                        // This must run right after the sale line insert, because the modifier
                        // inserts below would change last_insert_rowid.
                        int saleLineId = firstInt(sales, "SELECT last_insert_rowid();", null, 0);
                        try (Cursor m = sales.rawQuery("SELECT modifier_id, modifier_code, modifier_name, qty, price_delta, line_total FROM bill_line_modifiers WHERE bill_line_id=? ORDER BY id;", args(billLineId))) {
                            while (m.moveToNext()) {
                                double mQty = m.getDouble(col(m, "qty"));
                                double mTotal = m.getDouble(col(m, "line_total"));
                                if (candidate.refund) {
                                    mQty = -Math.abs(mQty);
                                    mTotal = -Math.abs(mTotal);
                                }
                                exec(sales, "INSERT INTO sale_line_modifiers (sale_line_id, modifier_id, modifier_code, modifier_name, qty, price_delta, line_total) VALUES (?,?,?,?,?,?,?);", saleLineId, m.getInt(col(m, "modifier_id")), text(m, "modifier_code"), text(m, "modifier_name"), mQty, m.getDouble(col(m, "price_delta")), mTotal);
                            }
                        }
                        copied++;
                    }
                }
                // If no line was copied, the transaction ends without being marked successful, so
                // nothing is committed and the sale is not queued.
                if (copied > 0) {
                    // OR IGNORE keeps a constraint conflict on an already queued sale from rolling
                    // back the copied lines.
                    exec(sales, "INSERT OR IGNORE INTO backoffice_upload_queue (sale_id) VALUES (?);", candidate.saleId);
                    sales.setTransactionSuccessful();
                    ok = true;
                }
            } catch (RuntimeException ignored) {
                // A sale whose lines cannot be copied is rolled back and left as it is.
            } finally {
                sales.endTransaction();
            }
            // Only sales that actually committed count toward rewinding the upload position.
            if (ok) firstRepairedSaleId = Math.min(firstRepairedSaleId, candidate.saleId);
        }
        if (firstRepairedSaleId != Integer.MAX_VALUE) {
            long lastUploaded = backOfficeLongSetting("backoffice_last_sale_id", 0L);
            // Moves the upload position back so repaired sales are sent again. With 120 uploaded
            // and 115 as the first repaired sale, it becomes 114. If the position is below the
            // first repaired id, those sales are still pending and it is left unchanged.
            if (lastUploaded >= firstRepairedSaleId) backOfficePutSetting("backoffice_last_sale_id", String.valueOf(firstRepairedSaleId - 1L));
        }
    }

    /**
     * Safe to run on every start. New databases get every column from CREATE TABLE, and older
     * tables gain missing columns one at a time.
     */
    private void ensureSchemaPrinters() {
        exec(printers, "CREATE TABLE IF NOT EXISTS receipt_printers (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_name TEXT NOT NULL DEFAULT 'Main Receipt Printer', port_name TEXT NOT NULL DEFAULT 'COM1', baud_rate INTEGER NOT NULL DEFAULT 9600, data_bits INTEGER NOT NULL DEFAULT 8, parity TEXT NOT NULL DEFAULT 'N', stop_bits INTEGER NOT NULL DEFAULT 1, printer_type TEXT NOT NULL DEFAULT 'USB', cash_drawer_enabled INTEGER NOT NULL DEFAULT 1, network_mac TEXT NOT NULL DEFAULT '', network_host TEXT NOT NULL DEFAULT '', network_port INTEGER NOT NULL DEFAULT 9100, usb_vendor_id INTEGER NOT NULL DEFAULT 0, usb_product_id INTEGER NOT NULL DEFAULT 0, usb_device_name TEXT NOT NULL DEFAULT '', header_logo_path TEXT NOT NULL DEFAULT '', footer_logo_path TEXT NOT NULL DEFAULT '', is_default INTEGER NOT NULL DEFAULT 1);");
        // SQLite rejects adding a column that already exists, and a NOT NULL column it adds must
        // have a non-null default. That is why each ALTER is guarded and every column has a
        // default.
        if (!columnExists(printers, "receipt_printers", "printer_type")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN printer_type TEXT NOT NULL DEFAULT 'USB';");
        if (!columnExists(printers, "receipt_printers", "cash_drawer_enabled")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN cash_drawer_enabled INTEGER NOT NULL DEFAULT 1;");
        if (!columnExists(printers, "receipt_printers", "network_host")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_host TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "network_mac")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_mac TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "network_port")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN network_port INTEGER NOT NULL DEFAULT 9100;");
        if (!columnExists(printers, "receipt_printers", "usb_vendor_id")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_vendor_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "receipt_printers", "usb_product_id")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_product_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "receipt_printers", "usb_device_name")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN usb_device_name TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "header_logo_path")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN header_logo_path TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "receipt_printers", "footer_logo_path")) exec(printers, "ALTER TABLE receipt_printers ADD COLUMN footer_logo_path TEXT NOT NULL DEFAULT '';");
        exec(printers, "CREATE TABLE IF NOT EXISTS receipt_printer_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_id INTEGER NOT NULL, line_type TEXT NOT NULL, line_order INTEGER NOT NULL, line_text TEXT NOT NULL DEFAULT '');");
        exec(printers, "CREATE INDEX IF NOT EXISTS idx_rpl_printer_type_order ON receipt_printer_lines(printer_id, line_type, line_order);");
        exec(printers, "CREATE TABLE IF NOT EXISTS kitchen_printers (id INTEGER PRIMARY KEY AUTOINCREMENT, printer_code TEXT NOT NULL UNIQUE, printer_name TEXT NOT NULL DEFAULT '', printer_type TEXT NOT NULL DEFAULT 'USB', location TEXT NOT NULL DEFAULT '', use_receipt_printer INTEGER NOT NULL DEFAULT 0, network_mac TEXT NOT NULL DEFAULT '', network_host TEXT NOT NULL DEFAULT '', network_port INTEGER NOT NULL DEFAULT 9100, usb_vendor_id INTEGER NOT NULL DEFAULT 0, usb_product_id INTEGER NOT NULL DEFAULT 0, usb_device_name TEXT NOT NULL DEFAULT '', sort_order INTEGER NOT NULL DEFAULT 0, is_active INTEGER NOT NULL DEFAULT 1);");
        if (!columnExists(printers, "kitchen_printers", "use_receipt_printer")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN use_receipt_printer INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "network_mac")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_mac TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "kitchen_printers", "network_host")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_host TEXT NOT NULL DEFAULT '';");
        if (!columnExists(printers, "kitchen_printers", "network_port")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN network_port INTEGER NOT NULL DEFAULT 9100;");
        if (!columnExists(printers, "kitchen_printers", "usb_vendor_id")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_vendor_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "usb_product_id")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_product_id INTEGER NOT NULL DEFAULT 0;");
        if (!columnExists(printers, "kitchen_printers", "usb_device_name")) exec(printers, "ALTER TABLE kitchen_printers ADD COLUMN usb_device_name TEXT NOT NULL DEFAULT '';");
        exec(printers, "CREATE INDEX IF NOT EXISTS idx_kitchen_printers_sort ON kitchen_printers(sort_order, printer_code);");
        // Seeding runs last so the default printer row is written against the full column set.
        seedDefaultPrinter();
    }
}
