package com.dratebex;

import com.dratebex.model.Models;

import java.util.Locale;

/** Central test/live isolation rules for Dojo payments. */
public final class DojoEnvironmentPolicy {
    private DojoEnvironmentPolicy() {}

    /** @param identifiers checkout/session/transaction/refund ids returned by Dojo or saved locally. */
    public static boolean isSandboxIdentifiers(String... identifiers) {
        // A null array or null entries never count; ids are trimmed and lower-cased, and a single
        // sandbox id is enough.
        if (identifiers == null) return false;
        for (String identifier : identifiers) {
            String id = value(identifier).toLowerCase(Locale.ROOT);
            if (id.startsWith("pi_sandbox_") || id.startsWith("ts_sandbox_")
                    || id.startsWith("tm_sandbox_") || id.startsWith("rf_sandbox_")) return true;
        }
        return false;
    }

    /** A pending row is sandbox if its saved environment or any saved Dojo id says so. */
    public static boolean isSandboxPayment(Models.PendingCardPayment payment) {
        // Only DOJO rows can be sandbox; one saved sandbox id outweighs a saved LIVE environment.
        return payment != null && "DOJO".equalsIgnoreCase(value(payment.provider))
                && ("SANDBOX".equalsIgnoreCase(value(payment.dojoEnvironment))
                || isSandboxIdentifiers(payment.checkoutId, payment.clientTransactionId, payment.dojoTerminal));
    }

    /** A posted row is sandbox if the row, returned Dojo state, or any identifier says so. */
    public static boolean isSandboxPayment(Models.CardPaymentRecord payment) {
        // The returned status test_successful also marks a posted row as sandbox.
        return payment != null && "DOJO".equalsIgnoreCase(value(payment.provider))
                && ("SANDBOX".equalsIgnoreCase(value(payment.environment))
                || "test_successful".equalsIgnoreCase(value(payment.status))
                || isSandboxIdentifiers(payment.checkoutId, payment.clientTransactionId,
                payment.sumUpTransactionId, payment.transactionCode));
    }

    public static boolean isLiveConfiguration(Models.CardPaymentSettings settings) {
        // Live needs all three: LIVE environment, an sk_prod_ key, and a terminal id without a
        // sandbox prefix.
        return settings != null && "LIVE".equalsIgnoreCase(settings.dojoEnvironment)
                && value(settings.dojoApiKey).startsWith("sk_prod_")
                && !isSandboxIdentifiers(settings.dojoTerminalId);
    }

    public static boolean isSandboxConfiguration(Models.CardPaymentSettings settings) {
        // The terminal id is not checked for sandbox mode.
        return settings != null && "SANDBOX".equalsIgnoreCase(settings.dojoEnvironment)
                && value(settings.dojoApiKey).startsWith("sk_sandbox_");
    }

    /** The environment retained by a pending row, before or after Dojo returns ids. */
    public static String savedEnvironment(Models.PendingCardPayment payment) {
        // Sandbox evidence wins over a saved LIVE; any other value gives "".
        return isSandboxPayment(payment) ? "SANDBOX"
                : payment != null && "LIVE".equalsIgnoreCase(payment.dojoEnvironment) ? "LIVE" : "";
    }

    public static boolean isSuccessfulStatus(String status) {
        return "SUCCESSFUL".equalsIgnoreCase(value(status)) || "SUCCESS".equalsIgnoreCase(value(status))
                || "PAID".equalsIgnoreCase(value(status));
    }

    /** Throws if the supplied real bill payment carries sandbox evidence or the configuration is not live. */
    public static void requireLiveCapture(Models.PendingCardPayment payment,
            Models.CardPaymentSettings settings, String... returnedIds) {
        // A blank saved environment passes; any other value that is not LIVE fails, as do sandbox
        // ids returned now.
        if (payment == null || !"DOJO".equalsIgnoreCase(value(payment.provider))
                || isSandboxPayment(payment) || isSandboxIdentifiers(returnedIds)
                || !value(payment.dojoEnvironment).isEmpty() && !"LIVE".equalsIgnoreCase(payment.dojoEnvironment)
                || !isLiveConfiguration(settings))
            throw new IllegalStateException("Dojo sandbox/test approval cannot pay a real bill. No real tender or sale was recorded; the saved payment is retained.");
        // The account check runs only after the environment checks pass.
        requireSameAccount(payment, settings);
    }

    /** Throws if a test approval/cancel is attempted in Live mode or with another account. */
    public static void requireSandboxCapture(Models.PendingCardPayment payment,
            Models.CardPaymentSettings settings, String... returnedIds) {
        if (payment == null || !"DOJO".equalsIgnoreCase(value(payment.provider))
                || !isSandboxConfiguration(settings)
                || (!isSandboxPayment(payment) && !isSandboxIdentifiers(returnedIds)))
            throw new IllegalStateException("This payment is not verified as a Dojo sandbox test. Keep the saved payment for review.");
        requireSameAccount(payment, settings);
    }

    /** A real refund is never created from sandbox payment evidence. */
    public static void requireRealRefund(Models.CardPaymentRecord payment) {
        if (isSandboxPayment(payment)) throw new IllegalStateException("A Dojo sandbox/test payment cannot create a real refund. No refund or stock movement was recorded.");
    }

    private static void requireSameAccount(Models.PendingCardPayment payment, Models.CardPaymentSettings settings) {
        // A blank saved terminal or account skips that check; a set one must match exactly.
        if (!value(payment.dojoTerminal).isEmpty() && !payment.dojoTerminal.equals(value(settings.dojoTerminalId)))
            throw new IllegalStateException("The saved Dojo terminal differs. Keep this payment pending for review.");
        if (value(payment.dojoAccount).isEmpty()) return;
        // Any failure to derive the current account identity counts as a mismatch.
        try { if (payment.dojoAccount.equals(DojoPaymentsClient.accountIdentity(settings))) return; }
        catch (Exception ignored) {}
        throw new IllegalStateException("The saved Dojo account or environment differs. Keep this payment pending for review.");
    }

    /**
     * Trimming makes whitespace-only values count as empty.
     */
    private static String value(String input) { return input == null ? "" : input.trim(); }
}
