/*
 * Rebuilds a printable bill from a stored JSON snapshot by filling a bill summary, its lines with
 * their modifiers, the tenders and the card payment records, all in the constructor. The paid
 * amount is summed from the tenders and the balance due is derived from it, while card records are
 * copied only for display. The snapshot's "bill" object, "lines" array and bill total are
 * required, and every other field falls back to an org.json default.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one parsed snapshot; the field references are final and the lists are filled only by the
 * constructor, so callers read them as a finished result.
 */
public final class StoredBillPrint {
    public final Models.BillSummary bill = new Models.BillSummary();
    public final List<Models.BillLine> lines = new ArrayList<>();
    public final List<Models.BillTender> tenders = new ArrayList<>();
    public final List<Models.CardPaymentRecord> cards = new ArrayList<>();

    /**
     * getJSONObject, getJSONArray and getDouble throw JSONException when "bill", "lines" or
     * "total" is absent, while "tenders" and "card_payments" may be missing.
     */
    public StoredBillPrint(JSONObject snapshot, boolean withDisclaimer) throws JSONException {
        JSONObject b = snapshot.getJSONObject("bill");
        bill.displayBillNo = b.optInt("source_bill_no");
        bill.tableName = b.optString("table_name");
        bill.customerName = b.optString("customer_name");
        bill.covers = b.optInt("covers");
        JSONObject takeaway = snapshot.optJSONObject("takeaway");
        // The bill's own check number wins; otherwise the takeaway block's value is used, and 0
        // when neither exists. Example: bill has no check_number and takeaway has 42, giving 42.
        bill.checkNumber = b.optInt("check_number", takeaway == null ? 0 : takeaway.optInt("check_number"));
        bill.openedAt = b.optString("opened_at");
        bill.notes = b.optString("notes");
        // withDisclaimer switches the header text; a snapshot without till_name prints "other
        // till".
        bill.printNotice = withDisclaimer
                ? "SHARED BILL COPY - last received from " + snapshot.optString("till_name", "other till") : "BILL";
        bill.externalOrderNumber = b.optString("external_order_number");
        bill.locationName = b.optString("location_name");
        bill.userName = snapshot.optString("clerk_name");
        bill.currencyCode = b.optString("currency_code", "GBP");
        bill.discountAmount = b.optDouble("discount_amount");
        bill.discountCaption = b.optString("discount_caption");
        bill.total = b.getDouble("total");
        bill.tax = b.optDouble("tax");
        // Subtotal falls back to total minus tax, e.g. total 12.00 and tax 2.00 give 10.00.
        bill.subtotal = b.optDouble("subtotal", bill.total - bill.tax);
        // Status is fixed whatever the snapshot says, marking the bill as rebuilt from storage.
        bill.status = "STORED";
        JSONArray sourceLines = snapshot.getJSONArray("lines");
        for (int i = 0; i < sourceLines.length(); i++) {
            JSONObject row = sourceLines.getJSONObject(i);
            Models.BillLine line = new Models.BillLine();
            line.productName = row.optString("product_name");
            line.qty = row.optDouble("qty");
            line.unitPrice = row.optDouble("unit_price");
            line.lineTotal = row.optDouble("line_total");
            line.taxRate = row.optDouble("tax_rate");
            line.discountAmount = row.optDouble("discount_amount");
            line.discountCaption = row.optString("discount_caption");
            // Modifiers are optional per line; when absent the line keeps its modifiers list
            // untouched.
            JSONArray modifiers = row.optJSONArray("modifiers");
            if (modifiers != null) {
                for (int j = 0; j < modifiers.length(); j++) {
                    JSONObject m = modifiers.getJSONObject(j);
                    Models.BillLineModifier mod = new Models.BillLineModifier();
                    mod.modifierName = m.optString("modifier_name");
                    mod.qty = m.optDouble("qty");
                    mod.priceDelta = m.optDouble("price_delta");
                    mod.lineTotal = m.optDouble("line_total");
                    line.modifiers.add(mod);
                }
            }
            lines.add(line);
        }
        JSONArray sourceTenders = snapshot.optJSONArray("tenders");
        if (sourceTenders != null) {
            for (int i = 0; i < sourceTenders.length(); i++) {
                JSONObject row = sourceTenders.getJSONObject(i);
                Models.BillTender tender = new Models.BillTender();
                tender.tenderCode = row.optString("tender_code");
                tender.tenderCaption = row.optString("tender_caption");
                tender.amount = row.optDouble("amount");
                tenders.add(tender);
                // Each tender's amount is added to paidAmount as it is read.
                bill.paidAmount += tender.amount;
            }
        }
        // Computed only after all tenders are summed. Example: total 25.00 with tenders 10.00 and
        // 15.00 gives 0; an overpayment gives a negative value.
        bill.balanceDue = bill.total - bill.paidAmount;
        // Card payment records are copied as they are and do not change paidAmount or balanceDue.
        JSONArray sourceCards = snapshot.optJSONArray("card_payments");
        if (sourceCards != null) {
            for (int i = 0; i < sourceCards.length(); i++) {
                JSONObject row = sourceCards.getJSONObject(i);
                Models.CardPaymentRecord card = new Models.CardPaymentRecord();
                card.provider = row.optString("provider");
                card.status = row.optString("status");
                card.amount = row.optDouble("amount");
                card.gratuityAmount = row.optDouble("gratuity_amount");
                card.transactionCode = row.optString("transaction_code");
                card.sumUpTransactionId = row.optString("sumup_transaction_id");
                card.checkoutId = row.optString("checkout_id");
                card.clientTransactionId = row.optString("client_transaction_id");
                cards.add(card);
            }
        }
    }
}
