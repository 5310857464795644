/*
 * Holds the point-of-sale data model as classes with public fields, plus a few static helpers that
 * turn stored strings into fixed values. Money comes in two forms: till sessions and cash counts
 * use whole pence in long fields, while bills, sales, refunds and card records use double currency
 * amounts, which money() formats through CurrencyProfile. Helper inputs are trimmed and
 * upper-cased with UK locale rules before matching, and anything unrecognized falls back to a
 * default such as NOT_RETURNED, FUNCTION or no manager access. Most string fields start as empty
 * strings and each list field starts as an empty list, so readers can often skip null checks.
 */
package com.dratebex.model;

import com.dratebex.CurrencyProfile;
import com.dratebex.WorldpayIpsSettingsPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class Models {
    /**
     * Ordered from largest to smallest in pence. Each index matches the same index in
     * CASH_DENOMINATION_LABELS and in CashCount.amountsPence, so the three arrays must stay the
     * same length and order.
     */
    public static final int[] CASH_DENOMINATIONS_PENCE =
            new int[]{5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};

    public static final String[] CASH_DENOMINATION_LABELS =
            new String[]{"£50", "£20", "£10", "£5", "£2", "£1", "50p", "20p", "10p", "5p", "2p", "1p"};

    /**
     * These three codes are the only values normalizeRefundStockDisposition will return.
     */
    public static final String REFUND_STOCK_NOT_RETURNED = "NOT_RETURNED";
    public static final String REFUND_STOCK_RETURNED = "ITEM_RETURNED";
    public static final String REFUND_STOCK_WASTE = "ITEM_IN_WASTE";

    private Models() {
    }

    /**
     * Formats in GBP when the caller gives no currency.
     */
    public static String money(double value) {
        return money(value, "GBP");
    }

    public static String money(double value, String currencyCode) {
        return CurrencyProfile.format(value, currencyCode);
    }

    /**
     * Returns one of the two accepted codes after trimming and UK upper-casing, and NOT_RETURNED
     * for null, blank or unknown input. For example, " item_in_waste " becomes ITEM_IN_WASTE,
     * while "RETURNED" becomes NOT_RETURNED.
     */
    public static String normalizeRefundStockDisposition(String disposition) {
        String value = disposition == null ? "" : disposition.trim().toUpperCase(Locale.UK);
        if (REFUND_STOCK_RETURNED.equals(value) || REFUND_STOCK_WASTE.equals(value)) {
            return value;
        }
        return REFUND_STOCK_NOT_RETURNED;
    }

    /**
     * Normalizes first, so an unknown disposition is shown as "Not returned", the same way it is
     * stored.
     */
    public static String refundStockDispositionLabel(String disposition) {
        String value = normalizeRefundStockDisposition(disposition);
        if (REFUND_STOCK_RETURNED.equals(value)) return "Item returned";
        if (REFUND_STOCK_WASTE.equals(value)) return "Item in waste";
        return "Not returned";
    }

    public enum ActionKind {
        MENU,
        PRODUCT,
        MODIFIER,
        FUNCTION
    }

    /**
     * Only the user types ADMIN and MANAGER pass, after trimming and case folding. The default
     * PosUser type STANDARD, null and blank all fail. This check does not read PosUser.isManager.
     */
    public static boolean userTypeHasManagerAccess(String userType) {
        if (userType == null) return false;
        String normalized = userType.trim().toUpperCase(Locale.UK);
        return "ADMIN".equals(normalized) || "MANAGER".equals(normalized);
    }

    /**
     * Maps a stored action type to ActionKind. Null, blank or unrecognized text falls back to
     * FUNCTION, so a bad row never throws here.
     */
    public static ActionKind actionKindFromDb(String value) {
        if (value == null) return ActionKind.FUNCTION;
        String normalized = value.trim().toUpperCase(Locale.UK);
        switch (normalized) {
            case "MENU":
                return ActionKind.MENU;
            case "PRODUCT":
                return ActionKind.PRODUCT;
            case "MODIFIER":
                return ActionKind.MODIFIER;
            case "FUNCTION":
            // FUNCTION shares its branch with default, so an unknown value and an explicit
            // FUNCTION cannot be told apart after mapping.
            default:
                return ActionKind.FUNCTION;
        }
    }

    /**
     * Holds one pence amount per denomination, at the same index as CASH_DENOMINATIONS_PENCE.
     */
    public static final class CashCount {
        public final long[] amountsPence = new long[CASH_DENOMINATIONS_PENCE.length];

        /**
         * Adds up every slot but counts negative slots as zero. For example, {1000, -500, 200} in
         * the first three slots gives 1200.
         */
        public long totalPence() {
            long total = 0L;
            for (long amount : amountsPence) total += Math.max(0L, amount);
            return total;
        }

        /**
         * The slots are primitive longs, so arraycopy gives an independent array: changing the
         * copy never changes the original.
         */
        public CashCount copy() {
            CashCount copy = new CashCount();
            System.arraycopy(amountsPence, 0, copy.amountsPence, 0, amountsPence.length);
            return copy;
        }
    }

    /**
     * Tracks one till session's cash position in whole pence. The three CashCount fields start as
     * empty counts rather than null.
     */
    public static final class TillSession {
        public int id;
        public String status = "";
        public String currencyCode = "GBP";
        public long openingFloatPence;
        public long expectedCashPence;
        public long closingCountPence;
        public long retainedFloatPence;
        public long addedFloatPence;
        public long removedCashPence;
        public long cashInPence;
        public long cashOutPence;
        public long netCashSalesPence;
        public long variancePence;
        public int openedByUserId;
        public String openedByUserName = "";
        public String openedAt = "";
        public int openingSaleId;
        public CashCount openingCount = new CashCount();
        public int closedByUserId;
        public String closedByUserName = "";
        public String closedAt = "";
        public CashCount closingCount = new CashCount();
        public CashCount retainedFloat = new CashCount();
    }

    /**
     * Keeps totals as double currency units, unlike TillSession, which keeps long pence.
     * Converting between the two needs explicit scaling by 100.
     */
    public static final class ReadSummary {
        public String currencyCode = "GBP";
        public int transactionCount;
        public int fromSaleId;
        public int toSaleId;
        public double cashTotal;
        public double cardTotal;
        public double onlineTotal;
        public double totalSales;
        public double cashRefundTotal;
        public double cardRefundTotal;
        public double onlineRefundTotal;
        public String lastZReadAt = "";
        public String periodStartAt = "";
        public String periodEndAt = "";
    }

    /**
     * Both parts start as empty objects, so a summary can be filled in one field at a time without
     * null checks.
     */
    public static final class ReconciliationSummary {
        public TillSession session = new TillSession();
        public ReadSummary readSummary = new ReadSummary();
    }

    /**
     * Defaults used when no stored preference overrides them.
     */
    public static final class AppPreferences {
        public boolean kioskMode;
        public boolean modifierWindowPersists;
        public String currencyCode = "GBP";
        public boolean allowNegativeStock;
        public boolean dailyReconciliationEnabled;
        public String tillName = "";
        public String tillLocation = "";
        public int tillGroupNumber = 1;
        /**
         * Held as an "HH:MM" string, not a parsed time.
         */
        public String backOfficePollTime = "03:00";
        public int clerkIdleLogoutSeconds = 30;
        public boolean clerkSignOffAfterOrder = true;
        public boolean modifierMenuEnabled = true;
        /**
         * Stored as 20.0, while PosProduct and PosModifier taxRate default to 0.20. The two are on
         * different scales and need converting before they are compared.
         */
        public double vatRate = 20.0;
        public boolean chargeVat = true;
        public int currentSaleNo = 1;
        public boolean locationsEnabled = true;
        public boolean onlineOrdersEnabled;
    }

    /**
     * userType and isManager are separate fields, and userTypeHasManagerAccess reads only
     * userType.
     */
    public static final class PosUser {
        public int id;
        public int userNumber;
        public String loginCode = "";
        public String displayName = "";
        public String userType = "STANDARD";
        public boolean isManager;
        public boolean compulsoryClockIn;
        public boolean allowNoSale;
        public boolean allowXRead;
        public boolean allowYRead;
        public boolean allowRefunds;
        public boolean isActive = true;
    }

    public static final class AttendanceShift {
        public int id;
        public int userId;
        public int userNumber;
        public String shiftId = "";
        public String userName = "";
        public String clockInAt = "";
        public String clockOutAt = "";
        public int tillGroupNumber = 1;
    }

    /**
     * Stock fields are doubles, so fractional stock levels can be held.
     */
    public static final class PosModifier {
        public int id;
        public String modifierType = "ADDON";
        public String modifierCode = "";
        public String name = "";
        public double priceDelta;
        public double taxRate = 0.20;
        public double currentStock;
        public double minimumStockLevel;
        public boolean deductStockWhenSold;
        public int sortOrder;
        public String buttonColor = "#EEF1F4";
        public boolean allowNegativeStock = true;
        public boolean allowDiscount = true;
        public boolean isActive = true;
    }

    /**
     * modifierIds and optionMenuIds hold several ids in one string. Their format is set by
     * whatever code writes and parses them.
     */
    public static final class PosProduct {
        public int id;
        public int departmentId;
        public String departmentName = "";
        public String salesDepartment = "";
        public int salesDepartmentId;
        public String salesDepartmentName = "";
        public String pluCode = "";
        public String name = "";
        public double price;
        public boolean openPrice;
        public double taxRate = 0.20;
        public double currentStock;
        public double minimumStockLevel;
        public boolean deductStockWhenSold;
        public String modifierIds = "";
        public String optionMenuIds = "";
        public boolean availableOnline;
        public String buttonColor = "#EEF1F4";
        public boolean allowNegativeStock = true;
        public boolean allowDiscount = true;
        public boolean isActive = true;
    }

    /**
     * Unlike most model classes, the string fields here have no initial value and are null until
     * assigned.
     */
    public static final class AgeCheckRecord {
        public long id;
        public int localBillId;
        public int userId;
        public String userName;
        public String outcome;
        public String idType;
        public String idNumber;
        public String dateOfBirth;
        public int ageYears;
        public boolean idSeen;
        public String checkedAt;
    }

    public static final class OptionMenu {
        public int id;
        public String menuCode = "";
        public String name = "";
        public String optionItemIds = "";
        public boolean isActive = true;
        public int sortOrder;
    }

    public static final class SalesDepartment {
        public int id;
        public String departmentCode = "";
        public String departmentName = "";
        public boolean isActive = true;
        public int sortOrder;
    }

    public static final class Department {
        public int id;
        public String deptCode = "";
        public String deptName = "";
        public String pageCode = "";
    }

    public static final class KitchenPrinter {
        public int id;
        public String printerCode = "";
        public String printerName = "";
        public String printerType = "USB";
        public int usbVendorId;
        public int usbProductId;
        public String usbDeviceName = "";
        public String location = "";
        public String networkMac = "";
        public String networkHost = "";
        public int networkPort = 9100;
        public boolean useReceiptPrinter;
        public boolean isActive = true;
    }

    public static final class OrderLocation {
        public int id;
        public String locationName = "";
        public boolean isActive = true;
        public int sortOrder;
    }

    public static final class TransferLocation {
        public int id;
        public String locationName = "";
        public boolean isActive = true;
        public int sortOrder;
    }

    public static final class RefundReason {
        public int id;
        public String reasonText = "";
        public boolean isActive = true;
        public int sortOrder;
    }

    public static final class TableSummary {
        public int id;
        public String tableName = "";
        public String areaName = "";
        public int seats;
        public double balance;
        public int activeBillId;
        public int activeBillNo;
        public String customerName = "";
        public String locationName = "";
    }

    /**
     * displayBillNo and billNo are separate fields and are filled independently.
     */
    public static final class BillSummary {
        public int id;
        public int displayBillNo;
        public int billNo;
        public int tableId;
        public int userId;
        public int locationId;
        public String externalOrderNumber = "";
        public String tableName = "";
        public String userName = "";
        public String status = "";
        public String openedAt = "";
        public String closedAt = "";
        public double subtotal;
        public double discountAmount;
        public double tax;
        public double total;
        public double paidAmount;
        public double balanceDue;
        public String paymentMethod = "";
        public String notes = "";
        public String customerName = "";
        public String locationName = "";
        public String discountCaption = "";
        public String currencyCode = "GBP";
        public int checkNumber;
        public int covers;
        public String printNotice = "";
    }

    /**
     * A cash sale that may still be partly refunded.
     */
    public static final class RefundableCashSale {
        public int saleId;
        public int billId;
        public int billNo;
        public int saleNo;
        public String currencyCode = "GBP";
        public String saleDateTime = "";
        public double totalAmount;
        public double cashPaidAmount;
        public double cashRefundedAmount;
        public String paymentMethod = "";

        /**
         * Clamps at zero. For example, 10.00 paid with 12.00 already refunded gives 0.0, not
         * -2.00.
         */
        public double refundableAmount() {
            return Math.max(0.0, cashPaidAmount - cashRefundedAmount);
        }
    }

    /**
     * A sale line offered for refund, with amounts per unit and the quantity still refundable.
     */
    public static final class RefundableSaleLine {
        public int saleId;
        public int saleLineId;
        public int productId;
        public String productName = "";
        public double availableQty;
        public double purchasedQty;
        public double refundedQty;
        public double unitPrice;
        public double paidPerUnit;
        public double grossPerUnit;
        public double discountPerUnit;
        public double taxRate;
        public double stockMultiplier = 1.0;
        public String discountCaption = "";
        public final List<BillLineModifier> modifiers = new ArrayList<>();

        /**
         * Limits the quantity to the range 0..availableQty, then rounds paidPerUnit times that
         * quantity to 2 decimal places. For example, paidPerUnit 1.25 with qty 3 and availableQty
         * 2 gives 2.50. A negative qty, or a negative availableQty, gives 0.0.
         */
        public double amountForQty(double qty) {
            double safeQty = Math.max(0.0, Math.min(qty, availableQty));
            // Math.round returns a long, and dividing by 100.0 turns it back into a double with 2
            // decimal places.
            return Math.round(paidPerUnit * safeQty * 100.0) / 100.0;
        }
    }

    /**
     * A line on a bill. Its modifiers list is final and starts empty, so callers add to it rather
     * than replace it.
     */
    public static final class BillLine {
        public int id;
        public int originalSaleLineId;
        public int productId;
        public String productName = "";
        public double qty;
        public double unitPrice;
        public double modifierTotal;
        public double baseLineTotal;
        public double discountAmount;
        public double lineTotal;
        public double taxRate;
        public double stockMultiplier = 1.0;
        public String discountCaption = "";
        /**
         * Starts as the NOT_RETURNED code, matching what normalizeRefundStockDisposition gives for
         * unknown input.
         */
        public String stockDisposition = REFUND_STOCK_NOT_RETURNED;
        public final List<BillLineModifier> modifiers = new ArrayList<>();
    }

    /**
     * Implements Serializable, and every field is a primitive or a String, so the whole object can
     * go through Java serialization.
     */
    public static final class PendingCardPayment implements java.io.Serializable {
        public int billId;
        public int billNo;
        public double amount;
        public String currency = "GBP";
        public String provider = "SUMUP";
        public String foreignTransactionId = "";
        public String checkoutId = "";
        public String clientTransactionId = "";
        public String createdAt = "";
        public boolean active;
        public String dojoPhase = "";
        public String dojoAccount = "";
        public String dojoTerminal = "";
        public String dojoPreviousSessions = "";
        public String dojoEnvironment = "";
        public boolean dojoCloseTestBill;
    }

    public static final class BillLineModifier {
        public int id;
        public int billLineId;
        public int modifierId;
        public String modifierCode = "";
        public String modifierName = "";
        public double priceDelta;
        public double qty;
        public double lineTotal;
    }

    public static final class BillTender {
        public int id;
        public int billId;
        public String tenderCode = "";
        public String tenderCaption = "";
        public double amount;
        public String createdAt = "";
    }

    public static final class StockItem {
        public String itemKind = "";
        public int itemId;
        public String code = "";
        public String name = "";
        public double currentStock;
        public double stockMultiplier = 1.0;
        public boolean allowNegativeStock = true;
    }

    /**
     * Provider settings grouped by field-name prefix. activeProvider and the per-provider enabled
     * flags are separate fields.
     */
    public static final class CardPaymentSettings {
        public boolean onlineCheckoutEnabled;
        public String activeProvider = "";

        public boolean sumUpEnabled;
        public String sumUpApiKey = "";
        public String sumUpMerchantCode = "";
        public String sumUpReaderId = "";
        public String sumUpAffiliateKey = "";
        public String sumUpAppId = "com.dratebex";
        public String sumUpCurrency = "GBP";
        /**
         * Decimal places for the currency, which is 2 for the default GBP.
         */
        public int sumUpMinorUnit = 2;
        public String sumUpDescription = "Megal EPOS";
        public String sumUpReturnUrl = "";
        public int sumUpPollTimeoutSeconds = 120;
        public int sumUpPollIntervalSeconds = 2;
        public String sumUpIntegrationMode = "SDK";

        public String onlineCheckoutReturnUrl = "";
        public String onlineCheckoutRedirectUrl = "";
        public String onlineOrderImportUrl = "";
        public String onlineOrderSharedSecret = "";

        public boolean worldpayIpsEnabled;
        public String worldpayIpsConnectionMode = "ON_PREMISE";
        public String worldpayIpsEnvironment = "MUAT";
        public String worldpayIpsHost = "";
        /**
         * The default port comes from WorldpayIpsSettingsPolicy, so that class is the one place to
         * change it.
         */
        public int worldpayIpsPort = WorldpayIpsSettingsPolicy.DEFAULT_ON_PREMISE_PORT;
        public String worldpayIpsPaypointId = "";
        public String worldpayIpsPaypointReference = "";
        public String worldpayIpsPosId = "";
        public String worldpayIpsPosReference = "";
        public String worldpayIpsCurrency = "GBP";
        public int worldpayIpsConnectTimeoutSeconds = 15;
        public int worldpayIpsResponseTimeoutSeconds = 120;

        public String dojoApiKey = "";
        public String dojoEnvironment = "SANDBOX";
        public String dojoTerminalId = "";
        public String dojoCurrency = "GBP";
        public String dojoResellerId = "";
        public int dojoPollTimeoutSeconds = 120;
    }

    /**
     * Receipt printer setup. The serial fields default to 9600 baud, 8 data bits, no parity and 1
     * stop bit.
     */
    public static final class ReceiptSettings {
        public int printerId;
        public String printerName = "Main Receipt Printer";
        public String printerType = "USB";
        public int usbVendorId;
        public int usbProductId;
        public String portName = "COM1";
        public int baudRate = 9600;
        public int dataBits = 8;
        public String parity = "N";
        public int stopBits = 1;
        public boolean cashDrawerEnabled = true;
        public String networkMac = "";
        public String networkHost = "";
        public int networkPort = 9100;
        public String usbDeviceName = "";
        public String headerLogoPath = "";
        public String footerLogoPath = "";
        /**
         * Each array holds exactly 10 slots, and each slot starts as null rather than empty. The
         * array reference is final, but its slots can be written.
         */
        public final String[] headerLines = new String[10];
        public final String[] footerLines = new String[10];
    }

    public static final class CardPaymentRecord {
        public int id;
        public int billId;
        public int billNo;
        public int saleId;
        public int saleNo;
        public String provider = "";
        public String currency = "GBP";
        public double amount;
        public double refundedAmount;
        public String sumUpTransactionId = "";
        public String transactionCode = "";
        public String foreignTransactionId = "";
        public String checkoutId = "";
        public String clientTransactionId = "";
        public String status = "";
        public String message = "";
        public String createdAt = "";
        public String environment = "";
        public double gratuityAmount;

        /**
         * Returns the trimmed foreignTransactionId when it is not blank, otherwise the trimmed
         * clientTransactionId. If both are blank the result is "". It relies on both fields being
         * non-null, as their empty-string defaults are.
         */
        public String paymentReference() {
            if (!foreignTransactionId.trim().isEmpty()) return foreignTransactionId.trim();
            return clientTransactionId.trim();
        }

        /**
         * Clamps at zero in the same way as RefundableCashSale.refundableAmount.
         */
        public double refundableAmount() {
            return Math.max(0.0, amount - refundedAmount);
        }
    }

    /**
     * booking starts as null, unlike the string fields here.
     */
    public static final class BookingEntry {
        public long bookingId;
        public String scopeKey = "";
        public String arrivalState = "";
        public int billId;
        public JSONObject booking;
    }

    public static final class MenuPageInfo {
        public int sortOrder;
        public String pageCode = "";
        public String title = "";
        public boolean isDefault;
    }

    /**
     * The defaults put a new button at row 1, column 1 with span 1 in the LEFT zone of a landscape
     * layout. That position passes the 1-based grid check in LegacyMenuImportNormalizer.
     */
    public static final class ActionButton {
        public int id;
        public String pageCode = "";
        public String layoutOrientation = "LANDSCAPE";
        public String zoneCode = "LEFT";
        public String caption = "";
        public ActionKind actionKind = ActionKind.FUNCTION;
        public int rowIndex = 1;
        public int colIndex = 1;
        public int rowSpan = 1;
        public int colSpan = 1;
        public int productId;
        public double productPrice;
        /**
         * Uses the boxed Double type so it can be null, unlike the primitive productPrice, which
         * is always set.
         */
        public Double priceOverride;
        public double stockMultiplier = 1.0;
        public String targetPage = "";
        public String functionCode = "";
        public String buttonColor = "#EEF1F4";
        public String textColor = "#FFFFFF";
    }

}
