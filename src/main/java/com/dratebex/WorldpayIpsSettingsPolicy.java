/*
 * Holds the settings rules for a card-payment terminal link that runs either against an
 * on-premises host or a cloud service. It normalizes free-text mode and environment values, builds
 * the WebSocket endpoint URL, and finds the first user-facing error in a full settings set.
 * endpoint and validationError share the same normalizers and field validators, so changing a
 * helper changes both. All methods are static and keep no state. Inputs may be null, which the
 * trim helper turns into an empty string.
 */
package com.dratebex;

import java.util.Locale;

public final class WorldpayIpsSettingsPolicy {
    /**
     * Canonical mode and environment values. The normalizers only ever return one of these,
     * whatever case or spacing the stored setting had.
     */
    public static final String ON_PREMISE = "ON_PREMISE";
    public static final String CLOUD = "CLOUD";
    public static final String MUAT = "MUAT";
    public static final String PRODUCTION = "PRODUCTION";
    /**
     * The cloud link always uses this port. DEFAULT_ON_PREMISE_PORT only replaces an on-premises
     * port outside 1 to 65535.
     */
    public static final int CLOUD_PORT = 443;
    public static final int DEFAULT_ON_PREMISE_PORT = 7080;

    /**
     * Cloud hosts, picked in endpoint by environment. Any environment other than PRODUCTION gets
     * the MUAT host.
     */
    private static final String PRODUCTION_HOST = "ipscloud.worldpay.com";
    private static final String MUAT_HOST = "ws.muat.worldpaypp.com";

    private WorldpayIpsSettingsPolicy() {
    }

    /**
     * Trimmed and case-insensitive: " cloud " gives CLOUD, while null, blank or any other text
     * falls back to ON_PREMISE.
     */
    public static String normalizeConnectionMode(String value) {
        return CLOUD.equals(normalize(value)) ? CLOUD : ON_PREMISE;
    }

    public static String normalizeEnvironment(String value) {
        return PRODUCTION.equals(normalize(value)) ? PRODUCTION : MUAT;
    }

    /**
     * Example: mode "cloud" with port 7000 gives 443. Mode ON_PREMISE with port 0 gives 7080, and
     * with port 9000 gives 9000.
     */
    public static int normalizedPort(String connectionMode, int onPremisePort) {
        if (CLOUD.equals(normalizeConnectionMode(connectionMode))) {
            return CLOUD_PORT;
        }
        return onPremisePort >= 1 && onPremisePort <= 65535
                ? onPremisePort
                : DEFAULT_ON_PREMISE_PORT;
    }

    /**
     * Returns an empty string, not null, when the active mode lacks a usable host or paypoint, so
     * callers should test isEmpty. Only the fields for the active mode are read.
     */
    public static String endpoint(String connectionMode, String environment, String onPremiseHost,
            int onPremisePort, String onPremisePaypointId, String cloudPaypointRef) {
        if (CLOUD.equals(normalizeConnectionMode(connectionMode))) {
            String paypoint = trim(cloudPaypointRef);
            if (!validPaypointReference(paypoint)) {
                return "";
            }
            // Unlike validationError, an unrecognised environment is not rejected here but mapped
            // to the MUAT host.
            String host = PRODUCTION.equals(normalizeEnvironment(environment))
                    ? PRODUCTION_HOST
                    : MUAT_HOST;
            return "wss://" + host + ":" + CLOUD_PORT + "/ipc-app/payment/" + paypoint;
        }
        String host = normalizeHost(onPremiseHost);
        String paypoint = trim(onPremisePaypointId);
        if (host.isEmpty() || !validPaypointId(paypoint)) {
            return "";
        }
        return "wss://" + host + ":" + normalizedPort(ON_PREMISE, onPremisePort)
                + "/ipc-app/payment/" + paypoint;
    }

    /**
     * Each validator trims first, so " ABC123 " passes validPosId. Null becomes empty and fails
     * every pattern, since each pattern needs at least one character.
     */
    public static boolean validPaypointId(String value) {
        return matches(value, "[A-Za-z0-9_-]{1,100}");
    }

    public static boolean validPaypointReference(String value) {
        return matches(value, "[A-Za-z0-9_-]{1,20}");
    }

    public static boolean validPosId(String value) {
        return matches(value, "[A-Za-z0-9]{6}");
    }

    public static boolean validPosReference(String value) {
        return matches(value, "[A-Za-z0-9]{1,15}");
    }

    /**
     * Returns the first failing rule's message, or an empty string when all pass, so the check
     * order decides which message the user sees. A disabled integration skips every check.
     */
    public static String validationError(boolean enabled, String connectionMode, String environment,
            String onPremiseHost, int onPremisePort, String onPremisePaypointId,
            String cloudPaypointRef, String posId, String posReference, String currencyIsoCode,
            int connectTimeoutSeconds, int responseTimeoutSeconds) {
        if (!enabled) {
            return "";
        }
        String mode = normalizeConnectionMode(connectionMode);
        if (ON_PREMISE.equals(mode)) {
            if (!validOnPremiseHost(onPremiseHost)) {
                return "Enter a valid Worldpay on-premises host IP address or DNS name.";
            }
            if (onPremisePort < 1 || onPremisePort > 65535) {
                return "The Worldpay on-premises port must be between 1 and 65535.";
            }
            if (!validPaypointId(onPremisePaypointId)) {
                return "The Worldpay paypoint ID must be 1 to 100 letters, numbers, underscores or hyphens.";
            }
        } else {
            // Unlike normalizeEnvironment, this branch does not default: only MUAT or PRODUCTION,
            // in any case and spacing, are accepted.
            String normalizedEnvironment = normalize(environment);
            if (!MUAT.equals(normalizedEnvironment)
                    && !PRODUCTION.equals(normalizedEnvironment)) {
                return "Choose MUAT or Production for the Worldpay Cloud environment.";
            }
            if (!validPaypointReference(cloudPaypointRef)) {
                return "The Worldpay Cloud paypoint reference must be 1 to 20 letters, numbers, underscores or hyphens.";
            }
        }
        if (!validPosId(posId)) {
            return "The Worldpay POS ID must be exactly 6 letters or numbers.";
        }
        if (!validPosReference(posReference)) {
            return "The Worldpay POS reference must be 1 to 15 letters or numbers.";
        }
        // CurrencyProfile decides which currencies are supported; the message lists the codes
        // shown to the user.
        if (!CurrencyProfile.isSupported(currencyIsoCode)) {
            return "The Worldpay currency must be GBP, USD or EUR.";
        }
        if (connectTimeoutSeconds < 1 || connectTimeoutSeconds > 120) {
            return "The Worldpay connection timeout must be between 1 and 120 seconds.";
        }
        if (responseTimeoutSeconds < 15 || responseTimeoutSeconds > 3600) {
            return "The Worldpay response timeout must be between 15 and 3600 seconds.";
        }
        return "";
    }

    /**
     * Accepts a bare hostname, an IPv4 dotted quad, or an IPv6 literal with or without brackets.
     * Rejects any value carrying whitespace or URL parts such as a scheme, path, query, fragment
     * or user info.
     */
    public static boolean validOnPremiseHost(String value) {
        String host = trim(value);
        if (host.isEmpty() || host.matches(".*\\s+.*")
                || host.contains("://") || host.contains("/") || host.contains("?")
                || host.contains("#") || host.contains("@")) {
            return false;
        }
        // Brackets must come as a pair and enclose a colon, so "[host]" and "[::1" fail, while
        // "[::1]" continues with the brackets stripped.
        if (host.startsWith("[") || host.endsWith("]")) {
            if (!host.startsWith("[") || !host.endsWith("]")) {
                return false;
            }
            host = host.substring(1, host.length() - 1);
            if (!host.contains(":")) {
                return false;
            }
        }
        // Any colon means IPv6, and at least two colons are required. So "host:8080" fails and a
        // port cannot ride along in the host, while "::1" passes; ":::" is rejected.
        if (host.contains(":")) {
            return host.chars().filter(item -> item == ':').count() >= 2
                    && host.matches("[0-9A-Fa-f:.]+")
                    && !host.contains(":::");
        }
        // DNS-style checks: at most 253 characters, no leading, trailing or doubled dots, and each
        // label 1 to 63 characters, not starting or ending with a hyphen.
        if (!host.matches("[A-Za-z0-9.-]{1,253}")
                || host.startsWith(".") || host.endsWith(".") || host.contains("..")) {
            return false;
        }
        String[] labels = host.split("\\.");
        for (String label : labels) {
            if (label.isEmpty() || label.length() > 63
                    || label.startsWith("-") || label.endsWith("-")) {
                return false;
            }
        }
        if (host.matches("[0-9.]+")) {
            if (labels.length != 4) {
                return false;
            }
            for (String label : labels) {
                try {
                    if (Integer.parseInt(label) > 255) {
                        return false;
                    }
                } catch (NumberFormatException exception) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String normalizeHost(String value) {
        String host = trim(value);
        if (!validOnPremiseHost(host)) {
            return "";
        }
        // An unbracketed IPv6 literal is wrapped so its colons are not read as a port separator
        // when the URL is built.
        if (host.indexOf(':') >= 0 && (!host.startsWith("[") || !host.endsWith("]"))) {
            return "[" + host + "]";
        }
        return host;
    }

    private static boolean matches(String value, String pattern) {
        return trim(value).matches(pattern);
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * A fixed locale keeps upper-casing independent of the device's default locale.
     */
    private static String normalize(String value) {
        return trim(value).toUpperCase(Locale.UK);
    }
}
