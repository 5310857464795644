package com.dratebex;

/** Caption markers identifying service charge and gratuity lines on a bill. */
public final class BillCharge {
    public static final String SERVICE = "[SERVICE_CHARGE]:", TIP = "[GRATUITY]";
    private BillCharge() {}
    /**
     * Service lines carry a rate after the marker; the gratuity caption must match exactly.
     */
    public static boolean isCharge(String caption) { return caption != null && (caption.startsWith(SERVICE) || caption.equals(TIP)); }
    /** @return 0 for a customer gratuity or a missing/corrupt service marker. */
    public static double serviceRate(String caption) {
        // Any text after the marker that does not parse gives rate 0.
        try { return caption != null && caption.startsWith(SERVICE) ? Double.parseDouble(caption.substring(SERVICE.length())) : 0d; }
        catch (NumberFormatException ignored) { return 0d; }
    }
    /** Round a positive percentage once; zero never creates a charge. */
    public static double amount(double billAmount, double percentage) {
        if (!Double.isFinite(billAmount) || !Double.isFinite(percentage)
                || percentage <= 0 || percentage > 100)
            throw new IllegalArgumentException("Enter a service charge percentage above 0 and up to 100.");
        // Rounded once to hundredths: a bill of 45.50 at 12.5% gives round(568.75) = 569, so 5.69.
        // A negative bill gives 0.
        return Math.round(Math.max(0, billAmount) * percentage) / 100d;
    }
}
