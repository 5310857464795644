/*
 * Holds one transaction's card, products, identifying codes, amounts, currency, status and payment
 * details, and moves them across Android Parcels. writeToParcel and the Parcel constructor must
 * agree field by field on order and encoding. Nullable boxed numbers and the product list are each
 * preceded by a one-byte presence flag (0x00 absent, 0x01 present), while strings rely on Parcel's
 * own null handling. The nested Card and Product classes use the same scheme. Each class exposes a
 * CREATOR through which the framework rebuilds instances.
 */
package com.fenvevo.checkout.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Basic information of a transaction
 */
public class TransactionInfo implements Parcelable {

    /**
     * Written with writeValue, which records the value's type and accepts null, so a transaction
     * without card data still round-trips.
     */
    Card mCard;
    /**
     * Null and empty are kept apart by the flag byte: null comes back as null, and an empty list
     * comes back as an empty list.
     */
    List<Product> mProducts;

    String mTransactionCode;

    String mForeignTransactionId;

    String mMerchantCode;

    /**
     * Boxed Doubles let an absent amount stay null instead of becoming 0.0; the parcel flags
     * preserve that difference.
     */
    Double mAmount;

    String mCurrency;

    String mStatus;

    String mPaymentType;

    String mEntryMode;

    Integer mInstallments;

    Double mTipAmount;

    Double mVatAmount;

    /**
     * Stores the arguments as given, without validation, and keeps the caller's list reference.
     * Note that the parameter order differs from the field order: tipAmount follows amount, and
     * vatAmount comes last.
     */
    public TransactionInfo(List<Product> products,
                           String foreignTransactionId,
                           String merchantCode,
                           Double amount,
                           Double tipAmount,
                           String currency,
                           String status,
                           Integer installments,
                           Card card,
                           String transactionCode,
                           String paymentType,
                           String entryMode,
                           Double vatAmount) {
        mProducts = products;
        mForeignTransactionId = foreignTransactionId;
        mMerchantCode = merchantCode;
        mAmount = amount;
        mTipAmount = tipAmount;
        mCurrency = currency;
        mStatus = status;
        mInstallments = installments;
        mCard = card;
        mTransactionCode = transactionCode;
        mPaymentType = paymentType;
        mEntryMode = entryMode;
        mVatAmount = vatAmount;
    }

    public Double getAmount() {
        return mAmount;
    }

    public Card getCard() {
        return mCard;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getEntryMode() {
        return mEntryMode;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public Integer getInstallments() {
        return mInstallments;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    /**
     * Returns null when no list was supplied, or when the parcel carried a 0x00 product flag.
     */
    @Nullable
    public List<Product> getProducts() {
        return mProducts;
    }

    public String getStatus() {
        return mStatus;
    }

    public Double getTipAmount() {
        return mTipAmount;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public Double getVatAmount() {
        return mVatAmount;
    }

    @Override
    public String toString() {
        // Nested card and product values are rendered through their own toString methods.
        return "TransactionInfo{" + "card=" + mCard + ", products=" + mProducts + ", transactionCode='" + mTransactionCode + '\'' + ", foreignTransactionId='" + mForeignTransactionId + '\'' + ", merchantCode='" + mMerchantCode + '\'' + ", amount=" + mAmount + ", tipAmount=" + mTipAmount + ", vatAmount=" + mVatAmount + ", currency='" + mCurrency + '\'' + ", status='" + mStatus + '\'' + ", paymentType='" + mPaymentType + '\'' + ", entryMode='" + mEntryMode + '\'' + ", installments=" + mInstallments + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: card, product flag and list, the three codes, the amount, tip and VAT flags
     * with their doubles, four strings, then the installments flag. Any change here needs the
     * identical change in TransactionInfo(Parcel), or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mCard);
        // The flag tells the reader whether a list follows at all, so null is not confused with an
        // empty list.
        if (mProducts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.mProducts);
        }
        dest.writeString(this.mTransactionCode);
        dest.writeString(this.mForeignTransactionId);
        dest.writeString(this.mMerchantCode);
        // Example: amount 12.5 with a null tip writes 0x01 then 12.5, then 0x00 with no double. On
        // reading, the reader sees 0x00 and skips readDouble for the tip.
        if (mAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(mAmount);
        }
        if (mTipAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(mTipAmount);
        }
        if (mVatAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(mVatAmount);
        }
        dest.writeString(this.mCurrency);
        dest.writeString(this.mStatus);
        dest.writeString(this.mPaymentType);
        dest.writeString(this.mEntryMode);
        // Installments come last, so a reader that stops early loses only this field.
        if (mInstallments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(mInstallments);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each flag byte decides whether a value
     * follows before the next field is read.
     */
    public TransactionInfo(Parcel in) {
        this.mCard = (Card) in.readValue(Card.class.getClassLoader());
        // The list is treated as present only on 0x01. The numeric fields below are treated as
        // absent only on 0x00, so any other flag byte makes them read a value.
        if (in.readByte() == 0x01) {
            mProducts = new ArrayList<Product>();
            // readList fills the new ArrayList, using Product's class loader to resolve the
            // Parcelable elements written by writeList.
            in.readList(this.mProducts, Product.class.getClassLoader());
        } else {
            mProducts = null;
        }
        this.mTransactionCode = in.readString();
        this.mForeignTransactionId = in.readString();
        this.mMerchantCode = in.readString();
        if (in.readByte() == 0x00) {
            mAmount = null;
        } else {
            mAmount = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            mTipAmount = null;
        } else {
            mTipAmount = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            mVatAmount = null;
        } else {
            mVatAmount = in.readDouble();
        }
        this.mCurrency = in.readString();
        this.mStatus = in.readString();
        this.mPaymentType = in.readString();
        this.mEntryMode = in.readString();
        if (in.readByte() == 0x00) {
            mInstallments = null;
        } else {
            mInstallments = in.readInt();
        }
    }

    /**
     * The Parcelable contract requires this static CREATOR. It rebuilds instances through the
     * Parcel constructor and allocates typed arrays.
     */
    public static final Parcelable.Creator<TransactionInfo> CREATOR =
            new Parcelable.Creator<TransactionInfo>() {
                @Override
                public TransactionInfo createFromParcel(Parcel source) {
                    return new TransactionInfo(source);
                }

                @Override
                public TransactionInfo[] newArray(int size) {
                    return new TransactionInfo[size];
                }
            };

    /**
     * Data of the card used for payment
     */
    public static class Card implements Parcelable {

        /**
         * Gson maps the JSON key "last_4_digits" onto this field; mType carries no such
         * annotation.
         */
        @SerializedName("last_4_digits")
        String mLast4Digits;

        String mType;

        public Card(String last4Digits, String type) {
            mLast4Digits = last4Digits;
            mType = type;
        }

        public String getLast4Digits() {
            return mLast4Digits;
        }

        public String getType() {
            return mType;
        }

        @Override
        public String toString() {
            return "Card{" + "last4Digits='" + mLast4Digits + '\'' + ", type='" + mType + '\'' + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two strings are written in a fixed order, and Card(Parcel) reads them back in that
            // same order. Null strings survive because Parcel encodes them itself.
            dest.writeString(this.mLast4Digits);
            dest.writeString(this.mType);
        }

        public Card(Parcel in) {
            this.mLast4Digits = in.readString();
            this.mType = in.readString();
        }

        public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
            @Override
            public Card createFromParcel(Parcel source) {
                return new Card(source);
            }

            @Override
            public Card[] newArray(int size) {
                return new Card[size];
            }
        };
    }

    /**
     * A product that is part of a transaction
     */
    public static class Product implements Parcelable {

        /**
         * All three fields are nullable; price and quantity are boxed, so absence is kept distinct
         * from zero.
         */
        String mName;
        Double mPrice;
        Integer mQuantity;

        public Product(String name, Double price, Integer quantity) {
            mName = name;
            mPrice = price;
            mQuantity = quantity;
        }

        public String getName() {
            return mName;
        }

        public Double getPrice() {
            return mPrice;
        }

        public Integer getQuantity() {
            return mQuantity;
        }

        @Override
        public String toString() {
            return "Product{" + "name='" + mName + '\'' + ", price=" + mPrice + ", quantity="
                    + mQuantity + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mName);
            // Same flag scheme as TransactionInfo. Example: name "Tea", price 2.0, quantity null
            // writes the string, then 0x01 and 2.0, then 0x00 with no int.
            if (mPrice == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeDouble(mPrice);
            }
            if (mQuantity == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeInt(mQuantity);
            }
        }

        /**
         * Reads the name first, then a flag and an optional value for price and for quantity,
         * mirroring writeToParcel.
         */
        public Product(Parcel in) {
            this.mName = in.readString();
            if (in.readByte() == 0x00) {
                mPrice = null;
            } else {
                mPrice = in.readDouble();
            }
            if (in.readByte() == 0x00) {
                mQuantity = null;
            } else {
                mQuantity = in.readInt();
            }
        }

        /**
         * TransactionInfo(Parcel) relies on this through readList when it rebuilds each product
         * element.
         */
        public static final Parcelable.Creator<Product> CREATOR =
                new Parcelable.Creator<Product>() {
                    @Override
                    public Product createFromParcel(Parcel source) {
                        return new Product(source);
                    }

                    @Override
                    public Product[] newArray(int size) {
                        return new Product[size];
                    }
                };
    }
}
