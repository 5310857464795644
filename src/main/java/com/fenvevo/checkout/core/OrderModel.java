package com.fenvevo.checkout.core;

import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.checkout.core.models.PaymentMethod;
import com.fenvevo.checkout.core.models.Transaction;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The order being paid through the SDK (one per SDK): its amounts, currency, items, payment
 * method and the transaction that paid it.
 */
public class OrderModel {

    /** One line of the order. */
    public static class OrderItem {
        private final String productName;
        private final BigDecimal netPrice;
        private final Integer quantity;

        public OrderItem(String productName, BigDecimal netPrice, Integer quantity) {
            this.productName = productName;
            this.netPrice = netPrice;
            this.quantity = quantity;
        }

        public String getProductName() { return productName; }
        public BigDecimal getNetPrice() { return netPrice; }
        public Integer getQuantity() { return quantity; }
    }

    /** The order's sums: gross (before tip), tip, and total (gross plus tip). */
    public class Totals {
        public BigDecimal grossAmount() { return grossAmount; }
        public BigDecimal tipAmount() { return tipAmount; }
        public BigDecimal totalAmount() { return grossAmount.add(tipAmount); }
    }

    private final String defaultCurrency;
    private final List<OrderItem> orderItems = new ArrayList<>();
    /** Values the checkout's caller passes through to the payment (keys in cube Params.PassThroughKey). */
    private final Map<String, Object> passThroughParams = new HashMap<>();
    private BigDecimal grossAmount;
    private BigDecimal tipAmount;
    private BigDecimal givenAmount;
    private String currency;
    private int paymentType;
    private PaymentMethod paymentMethod;
    private Transaction transaction;
    private String transactionId;
    private String clientUniqueTransactionId;
    private Integer successScreenTimeoutInSeconds;

    public OrderModel(EventBusWrapper eventBusWrapper, UserDetailsProvider userDetailsProvider,
                      ResourceProvider resourceProvider) {
        defaultCurrency = userDetailsProvider.getCurrencyCode();
        clearOrderPad();
    }

    /** Empties the order for the next payment, under a new client-side transaction id. */
    public void clearOrderPad() {
        orderItems.clear();
        passThroughParams.clear();
        grossAmount = BigDecimal.ZERO;
        tipAmount = BigDecimal.ZERO;
        givenAmount = null;
        currency = defaultCurrency;
        paymentType = 0;
        paymentMethod = null;
        transaction = new Transaction(null, false, null);
        transactionId = null;
        clientUniqueTransactionId = UUID.randomUUID().toString();
        successScreenTimeoutInSeconds = null;
    }

    public Totals getTotals() { return new Totals(); }
    public List<OrderItem> getOrderItems() { return orderItems; }
    public Map<String, Object> getPassThroughParams() { return passThroughParams; }
    public BigDecimal getGrossAmount() { return grossAmount; }
    public void setTipAmount(BigDecimal tipAmount) { this.tipAmount = tipAmount; }
    /** Cash handed over for a cash payment; null when not given. */
    public BigDecimal getGivenAmount() { return givenAmount; }
    public String getCurrency() { return currency; }
    public int getPaymentType() { return paymentType; }
    public PaymentMethod getPaymentMethod() { return paymentMethod; }
    public Transaction getTransaction() { return transaction; }
    public void setTransaction(Transaction transaction) { this.transaction = transaction; }
    public String getTransactionId() { return transactionId; }
    public String getClientUniqueTransactionId() { return clientUniqueTransactionId; }
    public Integer getSuccessScreenTimeoutInSeconds() { return successScreenTimeoutInSeconds; }
}
