/*
 * Gates a remote cash-repair job: the request must come from this machine and identity, name this
 * machine as its target, carry a 64-character lowercase hex token and positive customer and
 * license ids, then pass the checks for its action.
 */
package com.dratebex;

import org.json.JSONObject;

public final class AuthorisedCashRepairCommand {
    public static final String CAPABILITY = "AUTHORISED_CASH_REPAIR_V1";
    public static final int MINIMUM_VERSION_CODE = 136;

    private AuthorisedCashRepairCommand() {}

    public static boolean accepts(JSONObject job, String requestMachine, String currentMachine,
        String requestIdentity, String currentIdentity, int versionCode) {
        // Missing JSON keys read as "" or 0 through optString and optInt, so an absent id or token
        // fails here; empty() runs before each equals, so a null request value never reaches
        // equals.
        if (job == null || versionCode < MINIMUM_VERSION_CODE || empty(requestMachine)
            || !requestMachine.equals(currentMachine) || empty(requestIdentity)
            || !requestIdentity.equals(currentIdentity)
            || !requestMachine.equals(job.optString("target_machine_hash"))
            || !job.optString("token").matches("[a-f0-9]{64}") || job.optInt("customer_id") <= 0
            || job.optInt("license_id") <= 0) return false;
        String action = job.optString("action");
        // Cancelling a pending bill needs only its id, a 64-hex hash and a real JSON boolean true;
        // a string "true" fails Boolean.TRUE.equals.
        if ("cancel_pending".equals(action))
            return job.optInt("pending_bill_id") > 0
                && job.optString("expected_pending_sha256").matches("[a-f0-9]{64}")
                && Boolean.TRUE.equals(job.opt("cancellation_confirmed"));
        if (!"inspect".equals(action) && !"apply".equals(action)) return false;
        if (job.optInt("sale_id") <= 0 || job.optInt("sale_no") <= 0
            || job.optInt("bill_id") <= 0 || job.optLong("amount_pence") <= 0
            || !job.optString("currency").matches("[A-Z]{3}")
            || !timestamp(job.optString("expected_sale_datetime"))
            || !timestamp(job.optString("expected_bill_closed_at"))) return false;
        // Inspect passes once the sale checks hold; apply also needs cash_confirmed true and a
        // 64-hex state hash.
        return "inspect".equals(action) || (Boolean.TRUE.equals(job.opt("cash_confirmed"))
            && job.optString("expected_state_sha256").matches("[a-f0-9]{64}"));
    }

    private static boolean timestamp(String value) {
        // Checks the digit layout dddd-dd-dd dd:dd:dd only; the value is not parsed.
        return value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    }
    private static boolean empty(String value) { return value == null || value.isEmpty(); }
}
