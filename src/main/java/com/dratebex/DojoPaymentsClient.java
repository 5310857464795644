/*
 * Wraps the Dojo REST API for payment intents, terminal sessions, refunds and terminals, turning
 * JSON replies into the PaymentIntent and TerminalSession field holders. Each public call builds a
 * JSON body and goes through request and requestText. Those add auth, version, optional reseller
 * and idempotency headers and throw DojoRequestException on non-2xx replies. The result is parsed
 * with readIntent or readSession. Ids placed in paths pass pathId first. The ConnectionFactory can
 * supply connections other than URL.openConnection.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DojoPaymentsClient {
    /** The API address; the system property dratebex.dojo.url, read on each request, replaces it. */
    private static final String BASE_URL = "https://api.dojo.tech";
    private static final String API_VERSION = "2026-02-27";
    public static final String SOFTWARE_HOUSE_ID = "YOUR_SOFTWARE_HOUSE_ID";

    /**
     * Amounts are minor units; totalMinor and refundedMinor stay -1 when the reply omits them,
     * which fails the range checks in DojoMatchedRefund.step.
     */
    public static final class PaymentIntent {
        public String id = "", status = "", reference = "", currency = "", tipCurrency = "", totalCurrency = "";
        public long amountMinor, tipMinor, totalMinor = -1, refundedMinor = -1;
        /**
         * Sessions from the intent's history, one per id.
         */
        public final List<TerminalSession> sessions = new ArrayList<TerminalSession>();
        public boolean captured() { return "CAPTURED".equalsIgnoreCase(status); }
    }

    public static final class TerminalSession {
        public String id = "", status = "", terminalId = "", notification = "";
        public String type = "", intentId = "", currency = "";
        public long amountMinor = -1;
        public boolean captured() { return "CAPTURED".equalsIgnoreCase(status); }
        /**
         * Only InitiateRequested, Initiated and CancelRequested count as pending; any other
         * status, empty included, does not.
         */
        public boolean pending() {
            String value = status.toUpperCase(java.util.Locale.UK);
            return value.equals("INITIATEREQUESTED") || value.equals("INITIATED")
                    || value.equals("CANCELREQUESTED");
        }
        public boolean signatureRequired() {
            return "SIGNATUREVERIFICATIONREQUIRED".equalsIgnoreCase(status);
        }
    }

    interface ConnectionFactory {
        HttpURLConnection open(URL url) throws Exception;
    }

    private final ConnectionFactory connections;

    public DojoPaymentsClient() {
        this(new ConnectionFactory() {
            @Override public HttpURLConnection open(URL url) throws Exception {
                return (HttpURLConnection) url.openConnection();
            }
        });
    }

    DojoPaymentsClient(ConnectionFactory connections) { this.connections = connections; }

    /**
     * Prefers properties.tid and falls back to the terminal id when properties or tid is missing.
     */
    public static String terminalName(JSONObject terminal) {
        JSONObject properties = terminal.optJSONObject("properties");
        return properties == null ? terminal.optString("id")
                : properties.optString("tid", terminal.optString("id"));
    }

    /**
     * The reference is cut to at most 60 characters, while the full foreignTransactionId is sent
     * as the idempotency key.
     */
    public PaymentIntent createPaymentIntent(Models.CardPaymentSettings settings, long amountMinor,
                                             String foreignTransactionId, String description)
            throws Exception {
        JSONObject amount = new JSONObject().put("value", amountMinor)
                .put("currencyCode", settings.dojoCurrency);
        JSONObject body = new JSONObject().put("captureMode", "Auto").put("amount", amount)
                .put("reference", foreignTransactionId
                        .substring(0, Math.min(60, foreignTransactionId.length())))
                .put("description", description).put("paymentMethods", new JSONArray().put("Card"));
        return readIntent(request(settings, "POST", "/payment-intents", body, foreignTransactionId));
    }

    /**
     * The intent id is the idempotency key, so repeated sale session requests for one intent share
     * a key.
     */
    public TerminalSession createTerminalSession(Models.CardPaymentSettings settings, String intentId)
            throws Exception {
        JSONObject details = new JSONObject()
                .put("sale", new JSONObject().put("paymentIntentId", intentId))
                .put("sessionType", "Sale");
        JSONObject body = new JSONObject().put("terminalId", settings.dojoTerminalId)
                .put("details", details);
        return readSession(request(settings, "POST", "/terminal-sessions", body, intentId));
    }

    public TerminalSession getTerminalSession(Models.CardPaymentSettings settings, String sessionId)
            throws Exception {
        return readSession(request(settings, "GET", "/terminal-sessions/" + pathId(sessionId), null, ""));
    }

    public PaymentIntent getPaymentIntent(Models.CardPaymentSettings settings, String intentId)
            throws Exception {
        // The query asks for canceled intents to be returned as well.
        return readIntent(request(settings, "GET",
                "/payment-intents/" + pathId(intentId) + "?returnCanceled=true", null, ""));
    }

    /**
     * Hex SHA-256 of environment and trimmed key, always 64 characters, so accounts compare
     * without keeping the key; the same key in another environment gives another value.
     */
    public static String accountIdentity(Models.CardPaymentSettings settings) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] source = (settings.dojoEnvironment + ":" + settings.dojoApiKey.trim())
                .getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        // Masking with 255 turns a signed byte into 0 to 255, so -1 prints as ff.
        for (byte b : digest.digest(source)) out.append(String.format(Locale.ROOT, "%02x", b & 255));
        return out.toString();
    }

    /**
     * Searches intents created from five minutes before createdAt, which is parsed as epoch
     * milliseconds, in one page of 100. Extra pages or a missing data array throw rather than risk
     * missing the match.
     */
    public PaymentIntent findPaymentIntent(Models.CardPaymentSettings settings, Models.PendingCardPayment payment)
            throws Exception {
        long started = Long.parseLong(payment.createdAt);
        JSONObject body = new JSONObject()
                .put("startDate", Instant.ofEpochMilli(Math.max(0, started - 300000)).toString())
                .put("cursor", new JSONObject().put("limit", 100));
        JSONObject response = request(settings, "POST", "/payment-intents/search", body, "");
        // A non-empty after cursor, other than the text null, means more pages exist.
        if (!response.optString("after", "").isEmpty() && !"null".equals(response.optString("after", "")))
            throw new Exception("Dojo recovery search has more results. Keep pending for review.");
        JSONArray rows = response.optJSONArray("data");
        if (rows == null) throw new Exception("Dojo recovery search response is incomplete. Keep pending.");
        PaymentIntent match = null;
        for (int index = 0; index < rows.length(); index++) {
            JSONObject row = rows.optJSONObject(index);
            if (row != null && payment.foreignTransactionId.equals(row.optString("reference", ""))) {
                // Repeated rows with the same id are accepted; a second id with the same reference
                // is ambiguous.
                if (match != null && !match.id.equals(row.optString("id", "")))
                    throw new Exception("Multiple Dojo intents match. Keep pending for review.");
                match = readIntent(row);
            }
        }
        // The match is fetched again by id, so the result comes from the single-intent endpoint,
        // which includes canceled intents.
        return match == null ? null : getPaymentIntent(settings, match.id);
    }

    public void cancelPaymentIntent(Models.CardPaymentSettings settings, String intentId) throws Exception {
        request(settings, "DELETE", "/payment-intents/" + pathId(intentId), null, "");
    }

    public void cancelTerminalSession(Models.CardPaymentSettings settings, String sessionId) throws Exception {
        request(settings, "PUT", "/terminal-sessions/" + pathId(sessionId) + "/cancel",
                new JSONObject(), "");
    }

    public void submitSignature(Models.CardPaymentSettings settings, String sessionId, boolean approved)
            throws Exception {
        request(settings, "PUT", "/terminal-sessions/" + pathId(sessionId) + "/signature",
                new JSONObject().put("accepted", approved), "");
    }

    /**
     * Returns the refundId from the reply, or an empty string when it is missing.
     */
    public String refund(Models.CardPaymentSettings settings, String intentId,
                         long amountMinor, String idempotencyKey) throws Exception {
        JSONObject body = new JSONObject().put("amount", amountMinor)
                .put("refundReason", "Customer refund").put("notes", "Example POS refund");
        JSONObject response = request(settings, "POST",
                "/payment-intents/" + pathId(intentId) + "/refunds", body, idempotencyKey);
        return response.optString("refundId", "");
    }

    /**
     * Sent with an empty idempotency key, so no IdempotencyKey header goes out with this request.
     */
    public TerminalSession createMatchedRefund(Models.CardPaymentSettings settings, String intentId,
                                               long amountMinor, String currency)
            throws Exception {
        JSONObject amount = new JSONObject().put("value", amountMinor).put("currencyCode", currency);
        JSONObject refund = new JSONObject().put("paymentIntentId", intentId).put("amount", amount);
        JSONObject details = new JSONObject().put("sessionType", "MatchedRefund")
                .put("matchedRefund", refund);
        return readSession(request(settings, "POST", "/terminal-sessions",
                new JSONObject().put("terminalId", settings.dojoTerminalId).put("details", details), ""));
    }

    /**
     * Parses a top-level array. More than 500 terminals, or any id not tm_ followed by 8 to 188
     * allowed characters, throws. tm_ plus 188 is 191, the most pathId accepts.
     */
    public JSONArray getTerminals(Models.CardPaymentSettings settings) throws Exception {
        JSONArray terminals = new JSONArray(requestText(settings, "GET", "/terminals", null, ""));
        if (terminals.length() > 500) throw new Exception("Dojo returned too many terminals. Contact support.");
        for (int index = 0; index < terminals.length(); index++) {
            if (!terminals.getJSONObject(index).optString("id").matches("tm_[A-Za-z0-9_-]{8,188}"))
                throw new Exception("Dojo returned an invalid terminal ID.");
        }
        return terminals;
    }

    private JSONObject request(Models.CardPaymentSettings settings, String method, String path,
                               JSONObject body, String idempotencyKey) throws Exception {
        String text = requestText(settings, method, path, body, idempotencyKey);
        // A blank reply, such as from DELETE or PUT, becomes an empty object instead of a parse
        // error.
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private String requestText(Models.CardPaymentSettings settings, String method, String path,
                               JSONObject body, String idempotencyKey) throws Exception {
        // The key is checked before any connection is opened, so nothing is sent without
        // credentials.
        if (settings.dojoApiKey == null || settings.dojoApiKey.trim().isEmpty())
            throw new Exception("Dojo API key is not set.");
        HttpURLConnection connection = null;
        try {
            boolean requestBodyStarted = false;
            try {
            connection = connections.open(new URL(System.getProperty("dratebex.dojo.url", BASE_URL) + path));
            connection.setConnectTimeout(15000);
            // Read timeout is at least 15 seconds: dojoPollTimeoutSeconds 5 gives 15000 ms, 60
            // gives 60000 ms.
            connection.setReadTimeout(Math.max(15, settings.dojoPollTimeoutSeconds) * 1000);
            // Redirects are not followed, so a 3xx reply takes the error path below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Basic " + settings.dojoApiKey.trim());
            connection.setRequestProperty("Version", API_VERSION);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("software-house-id", SOFTWARE_HOUSE_ID);
            if (!settings.dojoResellerId.trim().isEmpty())
                connection.setRequestProperty("reseller-id", settings.dojoResellerId.trim());
            if (idempotencyKey != null && !idempotencyKey.isEmpty())
                connection.setRequestProperty("IdempotencyKey", idempotencyKey);
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Fixed-length streaming sends the UTF-8 byte count, not the character count.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    // From here a failure may mean the provider already received the request.
                    requestBodyStarted = true;
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // The error stream may be null; readAll then returns an empty string.
            String text = readAll(code >= 200 && code < 300
                    ? connection.getInputStream() : connection.getErrorStream());
            // The API key is replaced in the provider message before it reaches the exception
            // text.
            if (code < 200 || code >= 300) throw new DojoRequestException(code,
                    DojoErrorMessage.describe(code, method, path,
                    providerMessage(text).replace(settings.dojoApiKey.trim(), "[redacted]")));
            return text;
            } catch (IOException failure) {
                // A failure before the body stream was opened means the request was never sent.
                if (body != null && !requestBodyStarted)
                    throw DojoRequestException.notDispatched(failure);
                // Failures on requests without a body, or after the body started, keep their
                // IOException because their outcome is unknown.
                throw failure;
            }
        } finally {
            // Runs on every path, including failures before the response was read.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * A missing tipsAmount means a zero tip in the intent currency; a missing totalAmount leaves
     * -1. Missing fields become empty or -1, never null.
     */
    private static PaymentIntent readIntent(JSONObject o) {
        PaymentIntent p = new PaymentIntent();
        p.id = o.optString("id", ""); p.status = o.optString("status", "");
        p.reference = o.optString("reference", "");
        JSONObject amount = o.optJSONObject("amount");
        if (amount != null) {
            p.amountMinor = amount.optLong("value", -1);
            p.currency = amount.optString("currencyCode", "");
        }
        JSONObject tip = o.optJSONObject("tipsAmount");
        JSONObject total = o.optJSONObject("totalAmount");
        p.tipMinor = tip == null ? 0 : tip.optLong("value", -1);
        p.tipCurrency = tip == null ? p.currency : tip.optString("currencyCode", "");
        p.totalMinor = total == null ? -1 : total.optLong("value", -1);
        p.totalCurrency = total == null ? "" : total.optString("currencyCode", "");
        p.refundedMinor = o.optLong("refundedAmount", -1);
        JSONArray history = o.optJSONArray("terminalSessionHistory");
        Map<String, TerminalSession> sessions = new LinkedHashMap<String, TerminalSession>();
        if (history != null) for (int i = 0; i < history.length(); i++) {
            JSONObject entry = history.optJSONObject(i);
            JSONObject value = entry == null ? null : entry.optJSONObject("terminalSession");
            if (value != null) {
                TerminalSession session = readSession(value);
                // Sessions without an id are dropped; a later entry with a known id replaces the
                // value but keeps the first position.
                if (!session.id.isEmpty()) sessions.put(session.id, session);
            }
        }
        p.sessions.addAll(sessions.values());
        return p;
    }

    /**
     * The intent id, amount and currency are filled only from matchedRefund details; sale sessions
     * keep an empty intentId and amount -1.
     */
    private static TerminalSession readSession(JSONObject o) {
        TerminalSession s = new TerminalSession();
        s.id = o.optString("id", ""); s.status = o.optString("status", "");
        s.terminalId = o.optString("terminalId", "");
        JSONObject details = o.optJSONObject("details");
        if (details != null) {
            s.type = details.optString("sessionType", "");
            JSONObject refund = details.optJSONObject("matchedRefund");
            if (refund != null) {
                s.intentId = refund.optString("paymentIntentId", "");
                JSONObject amount = refund.optJSONObject("amount");
                if (amount != null) {
                    s.amountMinor = amount.optLong("value", -1);
                    s.currency = amount.optString("currencyCode", "");
                }
            }
        }
        JSONArray events = o.optJSONArray("notificationEvents");
        if (events != null) {
            // Entries that are not objects leave null in both arrays passed to
            // DojoTerminalProgress.latest.
            String[] types = new String[events.length()]; String[] times = new String[events.length()];
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (event != null) {
                    types[i] = event.optString("notificationType", "");
                    times[i] = event.optString("createdAt", "");
                }
            }
            s.notification = DojoTerminalProgress.latest(types, times);
        }
        return s;
    }

    /**
     * Only letters, digits, underscore and hyphen, 8 to 191 characters, so an id like ../x cannot
     * add path segments or a query.
     */
    private static String pathId(String id) throws Exception {
        if (id == null || !id.matches("[A-Za-z0-9_-]{8,191}"))
            throw new Exception("Dojo reference is invalid.");
        return id;
    }

    /**
     * Lines are joined without separators, which leaves JSON intact; a null stream gives an empty
     * string.
     */
    private static String readAll(InputStream input) throws Exception {
        if (input == null) return "";
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line; while ((line = reader.readLine()) != null) out.append(line);
        }
        return out.toString();
    }

    /**
     * Returns the first non-empty detail, message or title, or an empty string when the text is
     * not a JSON object.
     */
    private static String providerMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            for (String field : new String[]{"detail", "message", "title"}) {
                String value = json.optString(field, "").trim();
                if (!value.isEmpty() && !"null".equals(value)) return value;
            }
        } catch (Exception ignored) { }
        return "";
    }
}
