/*
 * Maps an HTTP status, method and path from the card-payment service to operator guidance, ending
 * every message with the status code.
 */
package com.dratebex;

/** Converts internal HTTP diagnostics into safe, actionable terminal-payment wording. */
public final class DojoErrorMessage {
    private DojoErrorMessage() {}

    public static String describe(int status, String method, String path, String detail) {
        String message;
        // Checks run in order, so a POST to /terminal-sessions gets its own 409 and 404 wording
        // before the generic 404 text; a 422 not on a cancel path falls through to the default.
        if (status == 401) message = "Dojo rejected the API key. Check the saved Dojo API key and Sandbox/Live environment in Card Payments.";
        else if (status == 403) message = "Dojo access was denied. Check the account permissions for this terminal.";
        else if (status == 409 && "POST".equals(method) && "/terminal-sessions".equals(path))
            message = "Dojo terminal is busy or unavailable. Finish any other transaction and check the terminal is online before retrying. The bill remains open.";
        else if (status == 404 && "POST".equals(method) && "/terminal-sessions".equals(path))
            message = "Dojo terminal was not found or is unavailable. Check the saved terminal ID and that the terminal is online.";
        else if (status == 404) message = "Dojo could not find the payment or session. Keep any pending payment for review; do not take another payment until its result is confirmed.";
        else if (status == 422 && path.endsWith("/cancel")) message = "Dojo cannot cancel this session at its current stage. Check the terminal and the pending payment result before retrying.";
        else if (status == 429) message = "Dojo is receiving too many requests. Wait before checking the pending payment again.";
        else if (status == 408 || status >= 500) message = "Dojo is temporarily unavailable or the request timed out. The result may be unresolved; check the pending payment before retrying.";
        else { message = "Dojo could not complete this request."; if (detail != null && !detail.trim().isEmpty()) message += " " + detail.trim(); }
        // The caller's detail is shown only in the default case; for example 400 with detail " bad
        // amount " yields "Dojo could not complete this request. bad amount (HTTP 400)".
        return message + " (HTTP " + status + ")";
    }
}
