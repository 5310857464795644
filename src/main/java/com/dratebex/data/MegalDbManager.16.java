package com.dratebex.data;

import android.database.sqlite.SQLiteDatabase;
import com.dratebex.CardProviderPolicy;
import com.dratebex.WorldpayIpsSettingsPolicy;
import com.dratebex.model.Models;
import java.util.List;

/**
 * Keeps two databases apart: core holds app_settings as string key/value pairs, and sales holds
 * card_payment_transactions, card_payment_refunds and sales.
 */
public final class MegalDbManager {
    private SQLiteDatabase core;
    private SQLiteDatabase sales;

    /**
     * Every value is read as a string with its own default for a missing key. The range checks at
     * the end run after all reads, so a stored value that parses but is out of range is replaced
     * there.
     */
    public Models.CardPaymentSettings loadCardPaymentSettings() {
        Models.CardPaymentSettings s = new Models.CardPaymentSettings();
        s.sumUpEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_enabled"), "0"));
        String storedProvider = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("active_card_provider"), "");
        // sumUpEnabled is read first because it is passed into the provider resolution along with
        // the stored provider id.
        s.activeProvider = CardProviderPolicy.resolveActiveProvider(storedProvider, s.sumUpEnabled);
        s.sumUpIntegrationMode = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_integration_mode"), "SDK"));
        // Any mode other than CLOUD, after upper-casing, becomes SDK. For example, "cloud" gives
        // CLOUD, while "" or "REST" give SDK.
        if (!"CLOUD".equals(s.sumUpIntegrationMode)) s.sumUpIntegrationMode = "SDK";
        s.sumUpApiKey = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_api_key"), "");
        s.sumUpMerchantCode = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_merchant_code"), "");
        s.sumUpReaderId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_reader_id"), "");
        s.sumUpAffiliateKey = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_affiliate_key"), "");
        s.sumUpAppId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_app_id"), "com.dratebex");
        s.sumUpCurrency = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_currency"), "GBP"));
        s.sumUpMinorUnit = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_minor_unit"), "2"), 2);
        s.sumUpDescription = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_description"), "Megal EPOS");
        s.sumUpReturnUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_return_url"), "");
        s.sumUpPollTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_poll_timeout_seconds"), "120"), 120);
        s.sumUpPollIntervalSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_poll_interval_seconds"), "2"), 2);
        s.onlineCheckoutEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_checkout_enabled"), "0"));
        s.onlineCheckoutReturnUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_return_url"), "");
        s.onlineCheckoutRedirectUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("sumup_online_redirect_url"), "");
        s.onlineOrderImportUrl = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("online_order_import_url"), "");
        s.onlineOrderSharedSecret = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("online_order_shared_secret"), "");
        s.worldpayIpsEnabled = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_enabled"), "0"));
        s.worldpayIpsConnectionMode = WorldpayIpsSettingsPolicy.normalizeConnectionMode(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_connection_mode"), "ON_PREMISE"));
        s.worldpayIpsEnvironment = WorldpayIpsSettingsPolicy.normalizeEnvironment(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_environment"), "MUAT"));
        s.worldpayIpsHost = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_host"), "");
        // The port is normalised as for "ON_PREMISE", whatever connection mode was read above. The
        // save path does the same.
        s.worldpayIpsPort = WorldpayIpsSettingsPolicy.normalizedPort("ON_PREMISE", parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_port"), "7080"), 7080));
        s.worldpayIpsPaypointId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_paypoint_id"), "");
        s.worldpayIpsPaypointReference = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_paypoint_reference"), "");
        s.worldpayIpsPosId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_pos_id"), "");
        s.worldpayIpsPosReference = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_pos_reference"), "");
        s.worldpayIpsCurrency = upper(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_currency"), "GBP"));
        s.worldpayIpsConnectTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_connect_timeout_seconds"), "15"), 15);
        s.worldpayIpsResponseTimeoutSeconds = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("worldpay_ips_response_timeout_seconds"), "120"), 120);
        // Out-of-range values are reset to the default here, not clamped. Save clamps instead, so
        // a minor unit of 7 loads as 2 but saves as 4. After that save it reads back as 4.
        if (s.sumUpMinorUnit < 0 || s.sumUpMinorUnit > 4) s.sumUpMinorUnit = 2;
        // A timeout under 15 loads as 120. On save, 10 is stored as max(15, 10) = 15, which then
        // reads back as 15.
        if (s.sumUpPollTimeoutSeconds < 15) s.sumUpPollTimeoutSeconds = 120;
        if (s.sumUpPollIntervalSeconds < 1) s.sumUpPollIntervalSeconds = 2;
        // This also covers a stored empty value, which would otherwise pass through upper() as "".
        if (s.worldpayIpsCurrency.isEmpty()) s.worldpayIpsCurrency = "GBP";
        if (s.worldpayIpsConnectTimeoutSeconds < 1) s.worldpayIpsConnectTimeoutSeconds = 15;
        if (s.worldpayIpsResponseTimeoutSeconds < 1) s.worldpayIpsResponseTimeoutSeconds = 120;
        return s;
    }

    /**
     * Only the provider key is written here. saveCardPaymentSettings never writes
     * active_card_provider.
     */
    public void saveActiveCardProvider(String providerId) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);",
                new Object[]{"active_card_provider", CardProviderPolicy.requireKnownProvider(providerId)});
    }

    /**
     * Worldpay validation runs on the raw, untrimmed fields before any write. A rejected
     * configuration throws before the first INSERT, so no key is changed.
     */
    public void saveCardPaymentSettings(Models.CardPaymentSettings s) {
        String worldpayValidationError = WorldpayIpsSettingsPolicy.validationError(
                s.worldpayIpsEnabled,
                s.worldpayIpsConnectionMode,
                s.worldpayIpsEnvironment,
                s.worldpayIpsHost,
                s.worldpayIpsPort,
                s.worldpayIpsPaypointId,
                s.worldpayIpsPaypointReference,
                s.worldpayIpsPosId,
                s.worldpayIpsPosReference,
                s.worldpayIpsCurrency,
                s.worldpayIpsConnectTimeoutSeconds,
                s.worldpayIpsResponseTimeoutSeconds);
        // An empty string from validationError means the settings passed.
        if (!worldpayValidationError.isEmpty()) {
            throw new IllegalArgumentException(worldpayValidationError);
        }
        // Same SDK/CLOUD rule as on load, so the stored mode is always one of the two.
        String mode = upper(s.sumUpIntegrationMode);
        if (!"CLOUD".equals(mode)) mode = "SDK";
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_enabled", s.sumUpEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_integration_mode", mode);
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_api_key", trim(s.sumUpApiKey));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_merchant_code", trim(s.sumUpMerchantCode));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_reader_id", trim(s.sumUpReaderId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_affiliate_key", trim(s.sumUpAffiliateKey));
        // A blank app id, description or currency is stored as its default. A reload therefore
        // sees the same value that load would have used for a missing key.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_app_id", trim(s.sumUpAppId).isEmpty() ? "com.dratebex" : trim(s.sumUpAppId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_currency", upper(s.sumUpCurrency).isEmpty() ? "GBP" : upper(s.sumUpCurrency));
        // The value is clamped to 0..4 on save. For example, -1 is stored as 0 and 9 is stored as
        // 4.
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_minor_unit", String.valueOf(Math.max(0, Math.min(4, s.sumUpMinorUnit))));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_description", trim(s.sumUpDescription).isEmpty() ? "Megal EPOS" : trim(s.sumUpDescription));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_return_url", trim(s.sumUpReturnUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_poll_timeout_seconds", String.valueOf(Math.max(15, s.sumUpPollTimeoutSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_poll_interval_seconds", String.valueOf(Math.max(1, s.sumUpPollIntervalSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_checkout_enabled", s.onlineCheckoutEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_return_url", trim(s.onlineCheckoutReturnUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "sumup_online_redirect_url", trim(s.onlineCheckoutRedirectUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "online_order_import_url", trim(s.onlineOrderImportUrl));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "online_order_shared_secret", trim(s.onlineOrderSharedSecret));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_enabled", s.worldpayIpsEnabled ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_connection_mode", WorldpayIpsSettingsPolicy.normalizeConnectionMode(s.worldpayIpsConnectionMode));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_environment", WorldpayIpsSettingsPolicy.normalizeEnvironment(s.worldpayIpsEnvironment));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_host", trim(s.worldpayIpsHost));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_port", String.valueOf(WorldpayIpsSettingsPolicy.normalizedPort("ON_PREMISE", s.worldpayIpsPort)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_paypoint_id", trim(s.worldpayIpsPaypointId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_paypoint_reference", trim(s.worldpayIpsPaypointReference));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_pos_id", trim(s.worldpayIpsPosId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_pos_reference", trim(s.worldpayIpsPosReference));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_currency", upper(s.worldpayIpsCurrency).isEmpty() ? "GBP" : upper(s.worldpayIpsCurrency));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_connect_timeout_seconds", String.valueOf(Math.max(1, s.worldpayIpsConnectTimeoutSeconds)));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "worldpay_ips_response_timeout_seconds", String.valueOf(Math.max(1, s.worldpayIpsResponseTimeoutSeconds)));
    }

    /**
     * The in-flight card payment is kept as separate app_settings keys. If no keys exist, the
     * result is inactive, with ids and amount of 0, currency GBP and provider SUMUP.
     */
    public Models.PendingCardPayment loadPendingCardPayment() {
        Models.PendingCardPayment p = new Models.PendingCardPayment();
        p.active = "1".equals(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_active"), "0"));
        p.billId = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_bill_id"), "0"), 0);
        p.billNo = parseInt(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_bill_no"), "0"), 0);
        p.amount = parseDouble(firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_amount"), "0"), 0);
        p.currency = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_currency"), "GBP");
        p.provider = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_provider"), "SUMUP");
        p.foreignTransactionId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_foreign_transaction_id"), "");
        p.checkoutId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_checkout_id"), "");
        p.clientTransactionId = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_client_transaction_id"), "");
        p.createdAt = firstString(core, "SELECT v FROM app_settings WHERE k=? LIMIT 1;", args("pending_card_created_at"), "");
        return p;
    }

    /**
     * Each field is written as its own key, so every field overwrites its previous value,
     * including empty ones.
     */
    public void savePendingCardPayment(Models.PendingCardPayment p) {
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_active", p.active ? "1" : "0");
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_bill_id", String.valueOf(p.billId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_bill_no", String.valueOf(p.billNo));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_amount", String.valueOf(p.amount));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_currency", trim(p.currency));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_provider", trim(p.provider));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_foreign_transaction_id", trim(p.foreignTransactionId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_checkout_id", trim(p.checkoutId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_client_transaction_id", trim(p.clientTransactionId));
        exec(core, "INSERT OR REPLACE INTO app_settings (k, v) VALUES (?, ?);", "pending_card_created_at", trim(p.createdAt));
    }

    /**
     * Keys are overwritten with the values of a fresh PendingCardPayment, not deleted. After this,
     * load returns whatever that object holds by default.
     */
    public void clearPendingCardPayment() {
        Models.PendingCardPayment empty = new Models.PendingCardPayment();
        savePendingCardPayment(empty);
    }

    /**
     * Same as the full overload, with an empty SumUp transaction id.
     */
    public void logCardPaymentResult(Models.PendingCardPayment p, String status, String message, String transactionCode) {
        logCardPaymentResult(p, status, message, transactionCode, "");
    }

    /**
     * Every call inserts a new row, so logging the same payment twice gives two rows. updated_at
     * comes from SQLite datetime('now'), which is UTC.
     */
    public void logCardPaymentResult(Models.PendingCardPayment p, String status, String message, String transactionCode, String sumUpTransactionId) {
        exec(sales, "INSERT INTO card_payment_transactions (bill_id, bill_no, provider, amount, currency, foreign_transaction_id, checkout_id, client_transaction_id, status, message, transaction_code, sumup_transaction_id, updated_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,datetime('now'));",
                p.billId, p.billNo, trim(p.provider), p.amount, trim(p.currency), trim(p.foreignTransactionId), trim(p.checkoutId), trim(p.clientTransactionId), trim(status), trim(message), trim(transactionCode), trim(sumUpTransactionId));
    }

    /**
     * A zero bill or sale id does nothing. If the sale row is missing, sale_no is stored as 0
     * while sale_id is still set.
     */
    public void linkSuccessfulCardPaymentsToSale(int billId, int saleId) {
        if (billId == 0 || saleId == 0) return;
        int saleNo = firstInt(sales, "SELECT sale_no FROM sales WHERE id=? LIMIT 1;", args(saleId), 0);
        // Every successful row for the bill is linked, with the status compared
        // case-insensitively. Failed or pending attempts keep no sale link.
        exec(sales, "UPDATE card_payment_transactions SET sale_id=?, sale_no=?, updated_at=datetime('now') WHERE bill_id=? AND LOWER(status) IN ('successful','success','paid');", saleId, saleNo, billId);
    }

    public List<Models.CardPaymentRecord> loadCardPaymentsForBill(int billId) {
        // Returns at most 100 successful payments for the bill.
        return loadCardPayments("c.bill_id=? AND LOWER(c.status) IN ('successful','success','paid')", args(billId), 100);
    }

    public List<Models.CardPaymentRecord> loadRecentRefundableCardPayments(int limit) {
        // A payment stays listed while its amount minus successful refunds is above 0.004, which
        // absorbs floating-point residue. For example, 10.00 with 9.996 refunded leaves 0.004 and
        // is not listed, while 0.01 left is listed. A limit below 1 is raised to 1.
        return loadCardPayments("LOWER(c.status) IN ('successful','success','paid') AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", null, Math.max(1, limit));
    }

    public List<Models.CardPaymentRecord> loadTodayRefundableCardPayments(int limit) {
        // Also requires a linked sale that is PAID and dated today in local time. A payment with
        // no sale_id never appears here.
        return loadCardPayments("LOWER(c.status) IN ('successful','success','paid') AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", null, Math.max(1, limit));
    }

    public Models.CardPaymentRecord findCardPaymentById(int paymentId) {
        // No status or refund filter is applied, so this finds failed and fully refunded payments
        // too.
        List<Models.CardPaymentRecord> rows = loadCardPayments("c.id=?", args(paymentId), 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Models.CardPaymentRecord findRefundableCardPaymentById(int paymentId) {
        // Uses the same conditions as the today list. A payment from an earlier day, or one not
        // linked to a paid sale, returns null even if money remains unrefunded.
        List<Models.CardPaymentRecord> rows = loadCardPayments("c.id=? AND LOWER(c.status) IN ('successful','success','paid') AND EXISTS (SELECT 1 FROM sales day_sale WHERE day_sale.id=c.sale_id AND UPPER(day_sale.status)='PAID' AND date(day_sale.sale_datetime,'localtime')=date('now','localtime')) AND (c.amount - COALESCE((SELECT SUM(r.amount) FROM card_payment_refunds r WHERE r.card_payment_transaction_id=c.id AND UPPER(r.status)='SUCCESSFUL'),0)) > 0.004", args(paymentId), 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

}
