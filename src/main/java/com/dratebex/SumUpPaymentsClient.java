/*
 * Wraps a card-payment REST API using HttpURLConnection and org.json. It covers pairing readers,
 * starting reader checkouts, looking up and refunding transactions, reading reader status, and
 * creating or reading hosted online checkouts. Each public method checks its inputs from
 * CardPaymentSettings, builds a JSON body, and hands method, path, key and body to request.
 * request resolves the path against the configured host, sends a bearer-authenticated call, and
 * returns the parsed object or throws SumUpException. Parsing helpers copy reply fields into small
 * mutable result classes, defaulting missing strings to "". The class keeps no instance state, and
 * the host is read again on each call.
 */
package com.dratebex;

import com.dratebex.model.Models;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small SumUp REST client. */
public final class SumUpPaymentsClient {
  /**
   * This prefix with a trailing slash is the only form of absolute URL that request accepts, so
   * the bearer key is sent only to this host. The system property dratebex.sumup.url, read on each
   * request, replaces it.
   */
  private static final String API_HOST = "https://api.fenvevo.com";
  /**
   * Added only to relative paths that do not already start with "/v". For example, "/checkouts"
   * becomes host + "/v0.1/checkouts".
   */
  private static final String BASE_PATH = "/v0.1";
  /**
   * Used for both the connect timeout and the read timeout of every request.
   */
  private static final int TIMEOUT_MS = 15_000;

  /**
   * Pairs a reader by posting its pairing code and a name, with a blank name replaced by a fixed
   * default. A null code is sent as "", leaving rejection to the server. The reply may wrap the
   * reader in "data" or be the reader itself, so both shapes are read. A reply without a "device"
   * object leaves the device fields as "".
   */
  public Reader createReader(Models.CardPaymentSettings settings, String pairingCode, String readerName) throws IOException, SumUpException {
    JSONObject body = new JSONObject();
    try {
      body.put("pairing_code", pairingCode == null ? "" : pairingCode.trim());
      body.put("name", blank(readerName) ? "Megal EPOS Solo" : readerName.trim());
    } catch (JSONException exception) { throw new SumUpException("Could not build SumUp reader pairing request.", exception); }
    String path = "/merchants/" + enc(settings.sumUpMerchantCode) + "/readers";
    JSONObject response = request("POST", path, settings.sumUpApiKey, body);
    JSONObject data = response.optJSONObject("data");
    if (data == null) data = response;
    Reader reader = new Reader();
    reader.id = data.optString("id", "");
    reader.name = data.optString("name", "");
    reader.status = data.optString("status", "");
    JSONObject device = data.optJSONObject("device");
    if (device != null) {
      reader.deviceIdentifier = device.optString("identifier", "");
      reader.deviceModel = device.optString("model", "");
    }
    // Checked after parsing, so a 2xx reply with no reader id still reaches the caller as an
    // error.
    if (blank(reader.id)) throw new SumUpException("SumUp did not return a reader id.");
    return reader;
  }

  /**
   * Fails on an unsupported currency before any network call. The amount is sent as an integer in
   * minor units: 12.345 with minor unit 2 becomes 1235. The affiliate block is added only when an
   * affiliate key is configured. The reply must carry a "data" object with a non-blank
   * client_transaction_id, while checkoutId may stay "".
   */
  public ReaderCheckout createReaderCheckout(Models.CardPaymentSettings settings, double amount, String foreignTransactionId, String description) throws IOException, SumUpException {
    requireSupportedPaymentCurrency(settings.sumUpCurrency);
    JSONObject body = new JSONObject();
    try {
      JSONObject total = new JSONObject();
      total.put("currency", settings.sumUpCurrency);
      total.put("minor_unit", settings.sumUpMinorUnit);
      total.put("value", minorAmount(amount, settings.sumUpMinorUnit));
      body.put("total_amount", total);
      // A blank per-call description falls back to the configured default description.
      body.put("description", blank(description) ? settings.sumUpDescription : description);
      if (!blank(settings.sumUpReturnUrl)) body.put("return_url", settings.sumUpReturnUrl);
      if (!blank(settings.sumUpAffiliateKey)) {
        JSONObject affiliate = new JSONObject();
        // A blank configured app id is replaced by a fixed package-style default.
        affiliate.put("app_id", blank(settings.sumUpAppId) ? "com.dratebex" : settings.sumUpAppId);
        affiliate.put("key", settings.sumUpAffiliateKey);
        affiliate.put("foreign_transaction_id", foreignTransactionId);
        body.put("affiliate", affiliate);
      }
    } catch (JSONException exception) { throw new SumUpException("Could not build SumUp terminal request.", exception); }
    String path = "/merchants/" + enc(settings.sumUpMerchantCode) + "/readers/" + enc(settings.sumUpReaderId) + "/checkout";
    JSONObject document = request("POST", path, settings.sumUpApiKey, body).optJSONObject("data");
    if (document == null) throw new SumUpException("SumUp did not return checkout details.");
    ReaderCheckout checkout = new ReaderCheckout();
    checkout.checkoutId = document.optString("checkout_id", "");
    checkout.clientTransactionId = document.optString("client_transaction_id", "");
    if (blank(checkout.clientTransactionId)) throw new SumUpException("SumUp did not return a client transaction id.");
    return checkout;
  }

  /**
   * These four lookups differ only in the query field passed to getTransaction. That field also
   * decides which reference readTransactionStatus may prefill from the looked-up value.
   */
  public TransactionStatus getTransactionByClientTransactionId(Models.CardPaymentSettings settings, String clientTransactionId) throws IOException, SumUpException {
    return getTransaction(settings, "client_transaction_id", clientTransactionId);
  }

  public TransactionStatus getTransactionById(Models.CardPaymentSettings settings, String transactionId) throws IOException, SumUpException {
    return getTransaction(settings, "id", transactionId);
  }

  public TransactionStatus getTransactionByTransactionCode(Models.CardPaymentSettings settings, String transactionCode) throws IOException, SumUpException {
    return getTransaction(settings, "transaction_code", transactionCode);
  }

  public TransactionStatus getTransactionByForeignTransactionId(Models.CardPaymentSettings settings, String foreignTransactionId) throws IOException, SumUpException {
    return getTransaction(settings, "foreign_transaction_id", foreignTransactionId);
  }

  /**
   * The path starts with "/v2.1", so request joins it to API_HOST without BASE_PATH. Both the
   * parameter name and the value are URL-encoded.
   */
  private TransactionStatus getTransaction(Models.CardPaymentSettings settings, String parameter, String value) throws IOException, SumUpException {
    // Both checks run before request, so neither case makes an HTTP call; request itself then
    // rejects a blank API key.
    if (blank(settings.sumUpMerchantCode)) throw new SumUpException("SumUp merchant code is not set.");
    if (blank(value)) throw new SumUpException("The SumUp transaction reference is missing.");
    String path = "/v2.1/merchants/" + enc(settings.sumUpMerchantCode) + "/transactions?" + enc(parameter) + "=" + enc(value);
    return readTransactionStatus(request("GET", path, settings.sumUpApiKey, null), parameter, value);
  }

  /**
   * Reads the reply first as one transaction at top level. When the query field is
   * client_transaction_id or foreign_transaction_id, the searched value stands in if the reply
   * omits that field. If there is no top-level status and an "items" array exists, only the first
   * item is used. It overwrites every field, except that the two references keep their earlier
   * values as fallbacks.
   */
  private TransactionStatus readTransactionStatus(JSONObject source, String parameter, String value) {
    TransactionStatus status = new TransactionStatus();
    status.id = source.optString("id", "");
    status.clientTransactionId = source.optString("client_transaction_id", "client_transaction_id".equals(parameter) ? value : "");
    status.foreignTransactionId = source.optString("foreign_transaction_id", "foreign_transaction_id".equals(parameter) ? value : "");
    status.transactionCode = source.optString("transaction_code", "");
    status.status = source.optString("status", "");
    status.simpleStatus = source.optString("simple_status", "");
    status.amount = source.optDouble("amount", 0);
    status.refundedAmount = source.optDouble("refunded_amount", 0);
    status.currency = source.optString("currency", "");
    status.cardType = source.optString("card_type", "");
    readRefundLink(status, source);
    // For example, {"items":[{"status":"SUCCESSFUL"}]} has no top-level status, so item 0 fills
    // the result. An empty or non-array "items" leaves the top-level defaults in place.
    if (blank(status.status) && source.has("items")) {
      JSONArray items = source.optJSONArray("items");
      JSONObject item = items == null ? null : items.optJSONObject(0);
      if (item != null) {
        status.id = item.optString("id", "");
        status.clientTransactionId = item.optString("client_transaction_id", status.clientTransactionId);
        status.foreignTransactionId = item.optString("foreign_transaction_id", status.foreignTransactionId);
        status.transactionCode = item.optString("transaction_code", "");
        status.status = item.optString("status", "");
        status.simpleStatus = item.optString("simple_status", "");
        status.amount = item.optDouble("amount", 0);
        status.refundedAmount = item.optDouble("refunded_amount", 0);
        status.currency = item.optString("currency", "");
        status.cardType = item.optString("card_type", "");
        // A refund URL or limits read from the top level survive unless the item carries its own
        // refund link.
        readRefundLink(status, item);
      }
    }
    return status;
  }

  /**
   * Takes the first link whose rel equals "refund" in any case, then stops. Its href is kept only
   * when isSumUpApiUrl accepts it. The min and max limits fall back to the values already on the
   * status.
   */
  private static void readRefundLink(TransactionStatus status, JSONObject source) {
    JSONArray links = source.optJSONArray("links");
    if (links == null) return;
    for (int index = 0; index < links.length(); index++) {
      JSONObject link = links.optJSONObject(index);
      if (link == null || !"refund".equalsIgnoreCase(link.optString("rel", ""))) continue;
      String href = link.optString("href", "").trim();
      if (isSumUpApiUrl(href)) status.refundUrl = href;
      status.minRefundAmount = link.optDouble("min_amount", status.minRefundAmount);
      status.maxRefundAmount = link.optDouble("max_amount", status.maxRefundAmount);
      return;
    }
  }

  /**
   * Rounds the amount to two decimals and checks it against the reported limits, using a 0.004
   * tolerance for double noise. When the amount matches the remaining refundable amount, no body
   * is sent, as a full refund. For example, with 20.00 remaining, 19.999 rounds to 20.0 and posts
   * no body, while 12.5 posts {"amount":12.5}. If nothing is reported as remaining, the amount is
   * always sent and no upper check applies.
   */
  public void refundTransaction(Models.CardPaymentSettings settings, TransactionStatus transaction, double amount) throws IOException, SumUpException {
    if (blank(settings.sumUpMerchantCode)) throw new SumUpException("SumUp merchant code is not set.");
    if (transaction == null || blank(transaction.id)) throw new SumUpException("SumUp transaction id is missing.");
    if (amount <= 0) throw new SumUpException("Refund amount must be greater than zero.");
    double refundAmount = roundedAmount(amount);
    double remoteRemaining = transaction.refundableAmount();
    // The minimum applies only when the link reported one above the tolerance.
    if (transaction.minRefundAmount > 0.004 && refundAmount + 0.004 < transaction.minRefundAmount) {
      throw new SumUpException("SumUp requires a minimum refund of " + money(transaction.minRefundAmount, transaction.currency) + ".");
    }
    if (remoteRemaining > 0.004 && refundAmount > remoteRemaining + 0.004) {
      throw new SumUpException("SumUp reports only " + money(remoteRemaining, transaction.currency) + " remains refundable.");
    }
    boolean fullRefund = remoteRemaining > 0.004 && Math.abs(refundAmount - roundedAmount(remoteRemaining)) <= 0.004;
    JSONObject body = null;
    if (!fullRefund) {
      body = new JSONObject();
      try { body.put("amount", refundAmount); }
      catch (JSONException exception) { throw new SumUpException("Could not build the SumUp refund request.", exception); }
    }
    // Uses the refund link when it points at the configured host. Otherwise it falls back to a
    // versioned path keyed by transaction id, which request joins to the host without BASE_PATH.
    String path = isSumUpApiUrl(transaction.refundUrl) ? transaction.refundUrl : "/v0.1/me/refund/" + enc(transaction.id);
    // The reply body is discarded; any 2xx counts as success, and other codes throw inside
    // request.
    request("POST", path, settings.sumUpApiKey, body);
  }

  /**
   * Requires a "data" object in the reply. A missing battery level stays -1, which
   * ReaderStatus.summary uses to omit the battery text.
   */
  public ReaderStatus getReaderStatus(Models.CardPaymentSettings settings) throws IOException, SumUpException {
    String path = "/merchants/" + enc(settings.sumUpMerchantCode) + "/readers/" + enc(settings.sumUpReaderId) + "/status";
    JSONObject data = request("GET", path, settings.sumUpApiKey, null).optJSONObject("data");
    if (data == null) throw new SumUpException("SumUp did not return reader status.");
    ReaderStatus status = new ReaderStatus();
    status.status = data.optString("status", "");
    status.state = data.optString("state", "");
    status.connectionType = data.optString("connection_type", "");
    status.firmwareVersion = data.optString("firmware_version", "");
    status.batteryLevel = data.optDouble("battery_level", -1);
    return status;
  }

  /**
   * Unlike the reader checkout, the amount goes out in major units rounded to two decimals, with
   * hosted checkout switched on. The return and redirect URLs are added only when configured. The
   * reply is read from the top level, not from "data".
   */
  public HostedCheckout createHostedCheckout(Models.CardPaymentSettings settings, double amount, String reference, String description) throws IOException, SumUpException {
    requireSupportedPaymentCurrency(settings.sumUpCurrency);
    JSONObject body = new JSONObject();
    try {
      body.put("checkout_reference", reference);
      body.put("amount", roundedAmount(amount));
      body.put("currency", settings.sumUpCurrency);
      body.put("merchant_code", settings.sumUpMerchantCode);
      body.put("description", blank(description) ? settings.sumUpDescription : description);
      if (!blank(settings.onlineCheckoutReturnUrl)) body.put("return_url", settings.onlineCheckoutReturnUrl);
      if (!blank(settings.onlineCheckoutRedirectUrl)) body.put("redirect_url", settings.onlineCheckoutRedirectUrl);
      body.put("hosted_checkout", new JSONObject().put("enabled", true));
    } catch (JSONException exception) { throw new SumUpException("Could not build SumUp online checkout request.", exception); }
    JSONObject response = request("POST", "/checkouts", settings.sumUpApiKey, body);
    return readHostedCheckout(response);
  }

  public HostedCheckout getHostedCheckout(Models.CardPaymentSettings settings, String checkoutId) throws IOException, SumUpException {
    return readHostedCheckout(request("GET", "/checkouts/" + enc(checkoutId), settings.sumUpApiKey, null));
  }

  /**
   * The transaction code from the first "transactions" entry wins over the top-level one.
   * transactionStatus is set only from that entry, otherwise it stays "".
   */
  private HostedCheckout readHostedCheckout(JSONObject response) {
    HostedCheckout status = new HostedCheckout();
    status.checkoutId = response.optString("id", "");
    status.checkoutReference = response.optString("checkout_reference", "");
    status.status = response.optString("status", "");
    status.hostedCheckoutUrl = response.optString("hosted_checkout_url", "");
    status.transactionCode = response.optString("transaction_code", "");
    JSONArray transactions = response.optJSONArray("transactions");
    if (transactions != null && transactions.length() > 0) {
      JSONObject transaction = transactions.optJSONObject(0);
      if (transaction != null) {
        status.transactionCode = transaction.optString("transaction_code", status.transactionCode);
        status.transactionStatus = transaction.optString("status", "");
      }
    }
    return status;
  }

  /**
   * Accepts three path forms. An absolute URL on the configured host is used as is, a path
   * starting with "/v" is appended to the host, and any other path starting with "/" also gets
   * BASE_PATH. Anything else is rejected before connecting. A body is written only when non-null,
   * with Content-Length taken from its UTF-8 byte count.
   */
  private JSONObject request(String method, String path, String apiKey, JSONObject body) throws IOException, SumUpException {
    if (blank(apiKey)) throw new SumUpException("SumUp API key is not set.");
    String endpoint;
    if (isSumUpApiUrl(path)) endpoint = path;
    else if (path.startsWith("/v")) endpoint = apiHost() + path;
    else if (path.startsWith("/")) endpoint = apiHost() + BASE_PATH + path;
    else throw new SumUpException("SumUp returned an invalid API address.");
    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS); connection.setReadTimeout(TIMEOUT_MS);
    connection.setRequestMethod(method);
    connection.setRequestProperty("Authorization", "Bearer " + apiKey.trim());
    connection.setRequestProperty("Accept", "application/json");
    if (body != null) {
      byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
      connection.setDoOutput(true); connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
      try (OutputStream out = connection.getOutputStream()) { out.write(bytes); }
    }
    // Reading the code sends the request. Non-2xx replies are read from the error stream, which
    // may be null; readAll turns that into "".
    int code = connection.getResponseCode();
    String text = readAll(code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream());
    connection.disconnect();
    // Parsing happens before the status check, so an error reply whose body is not valid JSON
    // surfaces as the invalid-JSON error rather than the status code.
    JSONObject json = parseJson(text);
    // For example, a 401 reply of {"message":"bad token"} throws "SumUp 401: bad token".
    if (code < 200 || code >= 300) {
      String message = readErrorMessage(json, text);
      throw new SumUpException("SumUp " + code + ": " + message);
    }
    return json;
  }

  /**
   * Takes the first non-blank top-level text among detail, message, error_message, title and
   * error. "errors" may be an object or an array, in which case its first element is used. That
   * error's own message replaces the top-level one, and its code is appended in parentheses unless
   * already contained. A trace id is added last, and the raw body is the final fallback. For
   * example, {"errors":{"message":"Bad amount","code":"INVALID"},"trace_id":"t1"} gives "Bad
   * amount (INVALID) [trace t1]".
   */
  private static String readErrorMessage(JSONObject json, String fallback) {
    String message = firstPresent(json, "detail", "message", "error_message", "title", "error");
    JSONObject error = json.optJSONObject("errors");
    if (error == null) {
      JSONArray errors = json.optJSONArray("errors");
      error = errors == null ? null : errors.optJSONObject(0);
    }
    if (error != null) {
      String errorMessage = firstPresent(error, "detail", "message", "reason", "title");
      String code = firstPresent(error, "code", "error_code", "type");
      if (!blank(errorMessage)) message = errorMessage;
      if (!blank(code) && !message.contains(code)) {
        message = blank(message) ? code : message + " (" + code + ")";
      }
    }
    String trace = firstPresent(json, "trace_id", "traceId");
    if (!blank(trace)) {
      message = (blank(message) ? "Request rejected" : message) + " [trace " + trace + "]";
    }
    return blank(message) ? (blank(fallback) ? "Request rejected." : fallback) : message;
  }

  /**
   * Trims each value and skips empty ones and the literal text "null" in any case. Returns "" when
   * no name matches.
   */
  private static String firstPresent(JSONObject object, String... names) {
    for (String name : names) {
      String value = object.optString(name, "").trim();
      if (!value.isEmpty() && !"null".equalsIgnoreCase(value)) return value;
    }
    return "";
  }

  /**
   * A blank body, such as a 204 reply or a missing error stream, becomes an empty object so
   * callers can use opt methods without null checks. A body that is not a JSON object throws.
   */
  private static JSONObject parseJson(String text) throws SumUpException {
    try { return blank(text) ? new JSONObject() : new JSONObject(text); }
    catch (JSONException exception) { throw new SumUpException("SumUp returned invalid JSON.", exception); }
  }

  /**
   * readLine drops line terminators, so a multi-line body is joined without separators.
   */
  private static String readAll(InputStream stream) throws IOException {
    if (stream == null) return "";
    StringBuilder builder = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) builder.append(line);
    }
    return builder.toString();
  }

  /**
   * Trims the value, maps null to "", and form-encodes it, so spaces become "+". UTF-8 is a
   * standard charset, so the catch is not reached in practice.
   */
  private static String enc(String value) {
    try { return URLEncoder.encode(value == null ? "" : value.trim(), "UTF-8"); }
    catch (Exception exception) { return ""; }
  }

  /**
   * Going through Double.toString keeps the printed decimal digits rather than the binary value.
   * For example, 0.285 with minor unit 2 becomes 28.5, which HALF_UP rounds to 29. A negative
   * minor unit is treated as 0.
   */
  private static long minorAmount(double amount, int minorUnit) {
    return new BigDecimal(Double.toString(amount))
        .movePointRight(Math.max(0, minorUnit))
        .setScale(0, RoundingMode.HALF_UP)
        .longValue();
  }

  /**
   * Uses the same string route, so 2.675 rounds to 2.68 even though its binary value lies just
   * below 2.675.
   */
  private static double roundedAmount(double amount) {
    return new BigDecimal(Double.toString(amount))
        .setScale(2, RoundingMode.HALF_UP)
        .doubleValue();
  }

  /**
   * Requires the host followed by "/", so a longer host name that starts with the same text does
   * not match. A null value returns false.
   */
  private static boolean isSumUpApiUrl(String value) {
    return value != null && value.startsWith(apiHost() + "/");
  }

  /**
   * Because the property is read on every call, changing it at runtime moves both request targets
   * and the refund links that are accepted.
   */
  private static String apiHost() { return System.getProperty("dratebex.sumup.url", API_HOST); }

  private static String money(double amount, String currency) {
    return CurrencyProfile.format(amount, currency);
  }

  /**
   * Both checkout methods call this before building a body, so a rejected currency never reaches
   * the network.
   */
  private static void requireSupportedPaymentCurrency(String currency) throws SumUpException {
    if (!CurrencyProfile.isSupported(currency)) throw new SumUpException("SumUp currency must be GBP, USD or EUR.");
  }

  private static boolean blank(String value) { return value == null || value.trim().isEmpty(); }

  public static final class Reader {
    public String id = "", name = "", status = "", deviceIdentifier = "", deviceModel = "";
    /**
     * Uses the name, or the id when the name is blank, then appends the model and status when
     * present. For example, id "r1", model "m1" and status "paired" give "r1 m1 paired".
     */
    public String summary() { return (blank(name) ? id : name) + (blank(deviceModel) ? "" : " " + deviceModel) + (blank(status) ? "" : " " + status); }
  }

  public static final class ReaderCheckout {
    public String checkoutId = "";
    public String clientTransactionId = "";
  }

  /**
   * Filled by readTransactionStatus and readRefundLink, then passed back into refundTransaction.
   */
  public static final class TransactionStatus {
    public String id = "";
    public String clientTransactionId = "";
    public String foreignTransactionId = "";
    public String transactionCode = "";
    public String status = "";
    public String simpleStatus = "";
    public String refundUrl = "";
    public String currency = "";
    public String cardType = "";
    public double amount;
    public double refundedAmount;
    /**
     * Both limits stay 0 when no refund link reports them, and the refund checks ignore values at
     * or below 0.004.
     */
    public double minRefundAmount;
    public double maxRefundAmount;

    /**
     * Prefers the reported maximum; otherwise uses amount minus refunded amount, floored at 0. For
     * example, 30 with 12.5 refunded leaves 17.5.
     */
    public double refundableAmount() {
      if (maxRefundAmount > 0.004) return maxRefundAmount;
      return Math.max(0, amount - refundedAmount);
    }

    /**
     * Compares lowercase text. The simple status accepts "successful" or "success", and the raw
     * status accepts "successful" or "paid".
     */
    public boolean isSuccessful() {
      String simple = simpleStatus.toLowerCase(Locale.UK);
      String raw = status.toLowerCase(Locale.UK);
      return "successful".equals(simple) || "success".equals(simple)
          || "successful".equals(raw) || "paid".equals(raw);
    }

    public boolean isRefundableState() {
      String simple = simpleStatus.toLowerCase(Locale.UK);
      String raw = status.toLowerCase(Locale.UK);
      // A transaction already marked refunded also passes. How much remains is judged separately
      // by refundableAmount.
      return isSuccessful() || "refunded".equals(simple) || "refunded".equals(raw);
    }

    public boolean isFinishedFailure() {
      String simple = simpleStatus.toLowerCase(Locale.UK);
      String raw = status.toLowerCase(Locale.UK);
      // Accepts both spellings of cancelled in either field.
      return "failed".equals(simple) || "cancelled".equals(simple) || "canceled".equals(simple)
          || "declined".equals(simple) || "failed".equals(raw)
          || "cancelled".equals(raw) || "canceled".equals(raw) || "declined".equals(raw);
    }

    public String summary() {
      // Prefers the simple status and appends the transaction code when present.
      String state = blank(simpleStatus) ? status : simpleStatus;
      return blank(transactionCode) ? state : state + " " + transactionCode;
    }
  }

  public static final class ReaderCheckoutStatus {
    public String checkoutId = "";
    public String clientTransactionId = "";
    public String status = "", paymentStatus = "", paymentFailureReason = "", readerSerialNumber = "", readerFirmwareVersion = "", cardType = "";
    /**
     * Only a raw status of "successful", in any case, counts as success here.
     */
    public boolean isSuccessful() { return "successful".equals(status.toLowerCase(Locale.UK)); }
    public boolean isFinishedFailure() { String value = status.toLowerCase(Locale.UK); return "failed".equals(value) || "cancelled".equals(value); }
    /**
     * A failure reason takes precedence, giving "status: reason"; otherwise the payment status is
     * appended after " / " when present.
     */
    public String summary() { return !blank(paymentFailureReason) ? status + ": " + paymentFailureReason : (blank(paymentStatus) ? status : status + " / " + paymentStatus); }
  }

  public static final class HostedCheckout {
    public String checkoutId = "";
    public String checkoutReference = "";
    public String status = "";
    public String hostedCheckoutUrl = "";
    public String transactionCode = "";
    public String transactionStatus = "";
  }

  public static final class ReaderStatus {
    public String status = "";
    public String state = "";
    public String connectionType = "";
    public String firmwareVersion = "";
    public double batteryLevel = -1;
    /**
     * Fields are separated by two spaces. The battery level is rounded, so 87.6 shows as "Battery
     * 88%", and it is omitted when negative.
     */
    public String summary() { return status + "  " + state + "  " + connectionType + (batteryLevel >= 0 ? "  Battery " + Math.round(batteryLevel) + "%" : ""); }
  }

  public static final class SumUpException extends Exception {
    /**
     * The constructors are package-private, so only code in this package can create the exception.
     */
    SumUpException(String message) { super(message); }
    SumUpException(String message, Throwable cause) { super(message, cause); }
  }
}
