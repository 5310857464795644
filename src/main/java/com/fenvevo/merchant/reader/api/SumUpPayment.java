/*
 * Holds one checkout's parameters. The private constructor leaves the nested Builder as the only
 * way to make one, and build checks only total and currency. Boxed fields read null until set,
 * while primitive fields read 0 or false.
 */
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * One checkout request: what {@link SumUpAPIHelper#createCheckoutIntent} puts into the payment
 * screen's intent. Built with {@link #builder()}; a field left unset stays null, and the helper
 * then leaves its extra out.
 */
public final class SumUpPayment {

    /** The currencies a checkout can be taken in, sent as their ISO code. */
    public enum Currency {
        GBP, EUR, USD;

        /**
         * Sends the constant's name, so EUR gives "EUR"; renaming a constant changes the code that
         * is sent.
         */
        public String getIsoCode() {
            return name();
        }
    }

    private BigDecimal total;
    private Currency currency;
    private BigDecimal tip;
    private Boolean tipOnCardReader;
    private String title;
    private String foreignTransactionId;
    private String receiptPhoneNumber;
    private String receiptEmailAddress;
    private HashMap<String, String> additionalInfo;
    private Boolean skipSuccess;
    private Boolean skipFailed;
    private Integer successScreenTimeout;
    /**
     * Primitive, so it reads 0 until set and cannot be told apart from an explicit 0.
     */
    private long pollingInterval;
    private long maxWaitingTime;
    private boolean unknownTransactionStatusEnabled;
    private boolean backButtonDisabledDuringRetry;
    private boolean hideOfflineStatusIndicator;

    private SumUpPayment() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public BigDecimal getTotal() { return total; }
    public Currency getCurrency() { return currency; }
    public BigDecimal getTip() { return tip; }
    public Boolean tipOnCardReader() { return tipOnCardReader; }
    public String getTitle() { return title; }
    public String getForeignTransactionId() { return foreignTransactionId; }
    public String getReceiptPhoneNumber() { return receiptPhoneNumber; }
    public String getReceiptEmailAddress() { return receiptEmailAddress; }
    /**
     * Returns the stored map itself, so changes a caller makes to it appear in the payment.
     */
    public HashMap<String, String> getAdditionalInfo() { return additionalInfo; }
    public Boolean isSkipSuccess() { return skipSuccess; }
    public Boolean isSkipFailed() { return skipFailed; }
    public Integer successScreenTimeout() { return successScreenTimeout; }
    public long getPollingInterval() { return pollingInterval; }
    public long getMaxWaitingTime() { return maxWaitingTime; }
    public boolean isUnknownTransactionStatusEnabled() { return unknownTransactionStatusEnabled; }
    public boolean isBackButtonDisabledDuringRetry() { return backButtonDisabledDuringRetry; }
    public boolean shouldHideOfflineStatusIndicator() { return hideOfflineStatusIndicator; }

    public static final class Builder {
        /**
         * The builder fills this one instance directly, so build returns that same object.
         * Building twice yields one payment, and a setter called after build changes it.
         */
        private final SumUpPayment payment = new SumUpPayment();

        public Builder total(BigDecimal total) { payment.total = total; return this; }
        public Builder currency(Currency currency) { payment.currency = currency; return this; }
        public Builder title(String title) { payment.title = title; return this; }
        public Builder foreignTransactionId(String id) { payment.foreignTransactionId = id; return this; }
        /**
         * Autoboxed: after this call isSkipSuccess returns TRUE or FALSE instead of null.
         */
        public Builder skipSuccessScreen(boolean skip) { payment.skipSuccess = skip; return this; }

        /** A checkout needs an amount and a currency; anything else is optional. */
        public SumUpPayment build() {
            // Only presence is checked. total(BigDecimal.ZERO) with currency EUR passes, while
            // total(new BigDecimal("10.00")) on its own throws because currency is null.
            if (payment.total == null || payment.currency == null) {
                throw new IllegalArgumentException("A checkout needs a total and a currency.");
            }
            return payment;
        }
    }
}
