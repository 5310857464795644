package com.dratebex;

import java.util.Locale;

/**
 * Decides which card provider takes card payments. The saved choice is app_settings
 * active_card_provider; SumUp also has its own sumup_enabled switch, which was the only setting
 * before the choice existed.
 */
public final class CardProviderPolicy {
    private static final String SUMUP = "SUMUP";
    private static final String DOJO = "DOJO";

    private CardProviderPolicy() {
    }

    /**
     * A saved DOJO choice wins. Otherwise SumUp is active only while its switch is on, so a blank,
     * unknown or SUMUP choice gives SUMUP when SumUp is enabled and "" (no card provider) when it
     * is not. The saved text is matched ignoring case and outer whitespace.
     */
    public static String resolveActiveProvider(String storedProvider, boolean sumUpEnabled) {
        if (DOJO.equals(normalize(storedProvider))) return DOJO;
        return sumUpEnabled ? SUMUP : "";
    }

    /**
     * Returns the trimmed, upper-cased id, e.g. " dojo " gives DOJO. Anything other than SUMUP or
     * DOJO, including blank or null, throws before the caller writes it.
     */
    public static String requireKnownProvider(String providerId) {
        String provider = normalize(providerId);
        if (!SUMUP.equals(provider) && !DOJO.equals(provider)) {
            throw new IllegalArgumentException("The card provider must be SumUp or Dojo.");
        }
        return provider;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }
}
