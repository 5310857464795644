/*
 * Picks the most recent terminal progress event and turns Dojo statuses and notifications into
 * bounded, readable terminal text.
 */
package com.dratebex;

import java.time.Instant;

/** Converts unordered Dojo terminal progress into stable, user-facing terminal text. */
public final class DojoTerminalProgress {
    private DojoTerminalProgress() {}

    /**
     * Orders by ISO-8601 instant, and on equal times the later index wins. Unparseable or missing
     * timestamps, including a shorter timestamps array, are caught and skipped. If none parse, the
     * last non-blank type is returned; with no types, the result is empty.
     */
    public static String latest(String[] types, String[] timestamps) {
        String latest = "";
        String fallback = "";
        Instant latestTime = null;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == null || types[i].trim().isEmpty()) continue;
            fallback = types[i].trim();
            try {
                Instant current = Instant.parse(timestamps[i]);
                if (latestTime == null || !current.isBefore(latestTime)) {
                    latest = fallback;
                    latestTime = current;
                }
            } catch (Exception ignored) {}
        }
        return latestTime == null ? fallback : latest;
    }

    /**
     * A non-empty notification always wins over the status text.
     */
    public static String message(String status, String latestNotification) {
        String notification = words(latestNotification);
        if (!notification.isEmpty()) return notification;
        if (starting(status)) return "Waiting for Dojo terminal…";
        String phase = result(status);
        return phase.isEmpty() ? "Waiting for Dojo terminal…" : "Waiting for Dojo terminal: " + phase;
    }

    /**
     * Maps both spellings of a cancelled status to "Cancelled"; other statuses only pass through
     * words.
     */
    public static String result(String status) {
        return "Canceled".equalsIgnoreCase(status) || "Cancelled".equalsIgnoreCase(status)
                ? "Cancelled" : words(status);
    }

    public static String detail(String status, String latestNotification) {
        if (starting(status)) return "Terminal output: " + message(status, latestNotification);
        return "Terminal status: " + (result(status).isEmpty() ? "Not yet confirmed" : result(status))
                + "\nTerminal output: "
                + (words(latestNotification).isEmpty() ? "No terminal message received" : words(latestNotification));
    }

    public static String lastMessage(String latestNotification) {
        String notification = words(latestNotification);
        return notification.isEmpty() ? "No terminal message received." : "Last terminal message: " + notification;
    }

    private static boolean starting(String status) {
        return "Initiated".equalsIgnoreCase(status) || "InitiateRequested".equalsIgnoreCase(status);
    }

    /**
     * Example: "CardInserted" becomes "Card Inserted". Spaces are inserted after the 100-character
     * cut, so the result can exceed 100 characters.
     */
    private static String words(String raw) {
        if (raw == null) return "";
        // Control characters become spaces before trimming, so they cannot split or inject display
        // lines.
        String safe = raw.replaceAll("[\\p{Cntrl}]", " ").trim();
        if (safe.length() > 100) safe = safe.substring(0, 100);
        return safe.replaceAll("([a-z])([A-Z])", "$1 $2");
    }
}
