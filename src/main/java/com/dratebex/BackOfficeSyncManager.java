/*
 * Runs a till's exchanges with the Back Office server. A repeating sync pass uploads batches of
 * local records and applies what the server sends back. One-off requests cover online order
 * cancellation, booking calendar and arrival, vouchers, adjustment refunds, settings and full
 * backups, and terminal notes. Network work runs on one shared single-thread executor, and results
 * go back to the UI through a main-looper Handler; most of these posts skip the listener once
 * stop() has run. Each request starts from identityRequest and goes out through postJson, and most
 * paths compare bookingIdentityKey before and after the call so a reply is not applied if the
 * till's identity changed meanwhile. syncNow, performSync and the delayed rerun form a loop that
 * keeps at most one sync pass running per instance.
 */
package com.dratebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per listener. Its state is the stop flag, the running and rerun flags for the sync
 * loop, and the reconnect flag guarded by lifecycleLock; network work always goes through the
 * static EXECUTOR.
 */
public final class BackOfficeSyncManager {
    /**
     * Listener for sync-pass outcomes, called on the main thread except onFullBackupQuiesce, which
     * runs on the executor thread. onFullBackupPrepare must return an empty string for a full
     * capture to go ahead; any other text is reported to the server as WAITING. With the default
     * methods a full backup therefore never captures: prepare returns a busy message, and quiesce
     * throws, which would be reported as FAILED.
     */
    public interface Callback {
        void onSettingsApplied();
        default void onGroupJoinStatus(JSONObject status) {}
        default void onRemoteUpdate(JSONObject job) {}
        default void onAuthorisedCashRepair(JSONObject result) {}
        default String onFullBackupPrepare(String jobToken) { return "Waiting for the till screen."; }
        default void onFullBackupQuiesce() throws Exception { throw new IOException("Backup capture is unavailable."); }
        default void onFullBackupFinished(String jobToken) {}
        void onConnectionRestored();
        void onOnlineOrderPrintWarning(String warning);
        void onOnlineOrdersReceived(int count);
    }

    public interface ClerkOrderCallback {
        void onOrderLoaded(JSONObject order, String errorMessage);
    }

    /**
     * Receives the cancellation outcome on the main thread. The message is empty when cancelled is
     * true, and refunded is only true after the local bill closed.
     */
    public interface OnlineOrderCancellationCallback {
        void onResult(boolean cancelled, boolean refunded, String message);
    }

    /**
     * Shared result shape for calendar, voucher and refund requests. The result can be non-null
     * even when errorMessage is set, because the server's reply is kept after a later check fails.
     */
    public interface CalendarCallback {
        void complete(JSONObject result, String errorMessage);
    }

    /**
     * Cancels an online order on the server, then closes the local bill. Nothing is queued once
     * stop() has run. The bill is put into its cancellation state by beginOnlineCancellation
     * before the request is sent, and no step here undoes that on failure. So a failed attempt
     * leaves the bill in that state, and the message tells staff to retry.
     */
    public void cancelOnlineOrder(
            int billId,
            int tillUserId,
            String tillUserName,
            OnlineOrderCancellationCallback resultCallback
    ) {
        if (stopped) return;
        EXECUTOR.execute(() -> {
            boolean cancelled = false;
            boolean refunded = false;
            String error = "";
            try {
                LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
                String orderKey = db.onlineOrderKey(billId);
                // An invalid identity or an empty order key aborts before any local state changes.
                if (!identity.isValid() || orderKey.isEmpty()) {
                    throw new IllegalStateException("The online bill or till connection is unavailable.");
                }
                // The identity key is captured before the request so that it can be compared with
                // the key read after the reply arrives.
                String expectedBooking = bookingIdentityKey(identity);
                db.beginOnlineCancellation(billId);
                JSONObject body = identityRequest(identity, "cancel_online_order");
                body.put("order_key", orderKey);
                body.put("local_bill_id", billId);
                body.put("till_user_id", tillUserId);
                body.put("till_user_name", tillUserName);
                JSONObject response = postJson(body);
                // Only an ok reply whose status is exactly CANCELLED counts. An ok reply with any
                // other status still fails, with the server's message or a fixed fallback.
                if (
                        response == null
                                || !response.optBoolean("ok", false)
                                || !"CANCELLED".equals(response.optString("status", ""))
                ) {
                    throw new IllegalStateException(
                            response == null
                                    ? "No cancellation confirmation was received. Keep the bill open and retry."
                                    : response.optString("message", "The order remains open. Check Back Office and retry.")
                    );
                }
                // The identity is read again after the reply. If the email, licence code or
                // machine hash changed while the request was in flight, the local bill is left
                // untouched even though the server cancelled the order.
                if (!expectedBooking.equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                    throw new IllegalStateException("The till location changed. Keep the cancellation pending.");
                }
                // A reply without a refunded field is treated as not refunded.
                refunded = response.optBoolean("refunded", false);
                // A false return means the server side is done but the local bill did not close.
                // The attempt is reported as a failure so the bill is not shown as cancelled.
                if (!db.finishOnlineOrderCancellation(billId, orderKey, tillUserId, tillUserName, refunded)) {
                    throw new IllegalStateException(
                            "The server cancelled the order, but the till bill did not close. Reopen it and retry cancellation."
                    );
                }
                cancelled = true;
            } catch (Exception e) {
                // Any failure becomes the message, including IOExceptions and JSON errors from
                // postJson and the checks above. Exceptions without text get a fixed fallback.
                error = e.getMessage() == null
                        ? "Cancellation could not be confirmed. Keep the bill open and retry."
                        : e.getMessage();
            }
            // Effectively-final copies are needed because the lambda posted to the main thread
            // cannot capture the reassigned locals.
            boolean finalCancelled = cancelled;
            boolean finalRefunded = refunded;
            String finalError = error;
            // Delivered on the main thread, and skipped if stop() ran before the post was handled.
            mainHandler.post(() -> {
                if (!stopped) resultCallback.onResult(finalCancelled, finalRefunded, finalError);
            });
        });
    }

    /**
     * Key that ties a reply to the till identity it was requested under. It is built from email,
     * licence code and machine hash, and every before-and-after identity comparison in this class
     * uses it.
     */
    public static String bookingIdentityKey(LicenseManager.SyncIdentity identity) {
        return BookingArrivalPolicy.identityKey(identity.email, identity.licenceCode, identity.machineHash);
    }

    /**
     * Sends a booking action with fields supplied by the caller. Keys from extra are copied after
     * the identity fields, so a same-named key replaces them, while client_capabilities is always
     * overwritten afterwards. Only the booking_calendar action stores anything: the returned
     * bookings are merged under the identity key captured before the request.
     */
    public void bookingCalendarRequest(String action, JSONObject extra, CalendarCallback callback) {
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            String error = "";
            try {
                LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
                // expected is taken before both the validity check and the request, so the later
                // comparison covers the whole round trip.
                String expected = bookingIdentityKey(identity);
                if (!identity.isValid()) throw new IllegalStateException("Connect this till to Back Office first.");
                JSONObject body = identityRequest(identity, action);
                java.util.Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, extra.get(key));
                }
                body.put("client_capabilities", new JSONArray().put("BOOKING_CALENDAR_V1")
                        .put("BOOKING_TABLES_V1")
                        .put("BOOKING_COUNTER_DEPOSITS_V1")
                        .put("BOOKING_MENU_CHOICES_V1"));
                response = postJson(body);
                // A missing reply and an ok-false reply both fail here, before the identity check,
                // so nothing is merged.
                if (response == null || !response.optBoolean("ok")) {
                    throw new IllegalStateException(response == null
                            ? "No confirmation received. Retry the same saved booking request."
                            : response.optString("message", "Booking request failed."));
                }
                // A reply that arrives after the identity changed is still handed to the callback
                // together with an error, but it is not merged.
                if (!expected.equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                    throw new IllegalStateException("The till location changed. Refresh bookings.");
                }
                // getString throws when date or timezone is missing. In that case the reply
                // already assigned to response is still passed to the callback, alongside the
                // error text.
                if ("booking_calendar".equals(action)) {
                    db.mergeCalendarBookings(
                            expected,
                            response.optLong("site_customer_id"),
                            response.optJSONArray("bookings"),
                            response.getString("date"),
                            response.getString("timezone")
                    );
                }
            } catch (Exception e) {
                // Exceptions without text, such as some connection failures, get a fixed fallback
                // message.
                error = e.getMessage() == null ? "Could not reach the booking server." : e.getMessage();
            }
            JSONObject finalResponse = response;
            String finalError = error;
            mainHandler.post(() -> {
                if (!stopped) callback.complete(finalResponse, finalError);
            });
        });
    }

    /**
     * Voucher actions are scoped to the till group as well as to the identity key. Both are
     * compared after the reply, and a change discards it before anything is stored. Unlike the
     * booking path, a missing reply is only reported after that comparison, so a location change
     * takes precedence in the message.
     */
    public void voucherRequest(String action, JSONObject extra, CalendarCallback callback) {
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            String error = "";
            try {
                LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
                // An empty group scope means the till is not yet in a group, and the request is
                // refused before sending.
                String expected = db.currentGroupScope();
                if (!identity.isValid() || expected.isEmpty()) {
                    throw new IllegalStateException("Connect this till to its location and till group first.");
                }
                JSONObject body = identityRequest(identity, action);
                java.util.Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, extra.get(key));
                }
                // The group number is read from saved preferences at send time and overrides any
                // till_group_number in extra.
                body.put("till_group_number", db.loadPreferences().tillGroupNumber)
                        .put("client_capabilities", new JSONArray().put("VOUCHERS_V1"));
                response = postJson(body);
                if (!expected.equals(db.currentGroupScope())
                        || !bookingIdentityKey(identity).equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                    throw new IllegalStateException("The till location changed. Recover the voucher on its original location.");
                }
                if (response == null) {
                    throw new IllegalStateException("No voucher confirmation received. Check the saved request before retrying.");
                }
                // A request that carries request_key is settled locally from whatever reply came
                // back, even one with ok false, before ok is checked. A returned voucher is cached
                // the same way, so a rejection that includes the voucher still refreshes the
                // cache.
                if (extra.has("request_key")) db.completeVoucher(expected, extra, response);
                JSONObject voucher = response.optJSONObject("voucher");
                if (voucher != null) db.cacheVouchers(expected, new JSONArray().put(voucher));
                // The ok check comes last, so a rejected request still reaches completeVoucher and
                // the cache before it is reported as an error.
                if (!response.optBoolean("ok")) throw new IllegalStateException(response.optString("message", "Voucher request remains pending."));
            } catch (Exception e) {
                error = e.getMessage() == null ? "Voucher request remains pending." : e.getMessage();
            }
            JSONObject finalResponse = response;
            String finalError = error;
            mainHandler.post(() -> { if (!stopped) callback.complete(finalResponse, finalError); });
        });
    }

    /**
     * Replays every pending voucher request for the current group, then refreshes the voucher
     * list. A change of scope or identity mid-loop returns at once and leaves the remaining
     * requests pending for a later pass. A null reply skips completion for that request and moves
     * on to the next. Exceptions propagate to performSync, which only logs them.
     */
    private void syncVouchers(LicenseManager.SyncIdentity identity) throws Exception {
        String scope = db.currentGroupScope();
        if (scope.isEmpty()) return;
        JSONArray requests = db.pendingVouchers(scope);
        for (int index = 0; index < requests.length(); index++) {
            JSONObject localRequest = requests.getJSONObject(index);
            // Each saved request supplies its own action. Its stored keys are then copied over the
            // identity fields, and the group and capabilities are set last.
            JSONObject body = identityRequest(identity, localRequest.getString("action"));
            java.util.Iterator<String> keys = localRequest.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.put(key, localRequest.get(key));
            }
            body.put("till_group_number", db.loadPreferences().tillGroupNumber)
                    .put("client_capabilities", new JSONArray().put("VOUCHERS_V1"));
            JSONObject response = postJson(body);
            if (!scope.equals(db.currentGroupScope())
                    || !bookingIdentityKey(identity).equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                return;
            }
            // The reply is stored even when its ok is false; only a missing reply leaves the
            // request pending.
            if (response != null) db.completeVoucher(scope, localRequest, response);
        }
        JSONObject request = identityRequest(identity, "voucher_list")
                .put("till_group_number", db.loadPreferences().tillGroupNumber)
                .put("client_capabilities", new JSONArray().put("VOUCHERS_V1"));
        JSONObject response = postJson(request);
        // The list is cached only from an ok reply, and only while both the scope and the identity
        // key still match the values held when the replay began.
        if (response != null
                && response.optBoolean("ok")
                && scope.equals(db.currentGroupScope())
                && bookingIdentityKey(identity).equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
            db.cacheVouchers(scope, response.optJSONArray("vouchers"));
        }
    }
    /**
     * Refunds an online adjustment. prepareOnlineAdjustmentRefund builds the payload before any
     * network call, and its keys are copied over the identity fields. The identity check runs even
     * when no reply came back, so a location change is reported first.
     */
    public void refundOnlineAdjustment(int adjustmentId, int userId, String userName, CalendarCallback callback) {
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            String error = "";
            try {
                LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
                String expected = bookingIdentityKey(identity);
                if (!identity.isValid()) throw new IllegalStateException("Connect this till to Back Office first.");
                JSONObject payload = db.prepareOnlineAdjustmentRefund(adjustmentId, userId, userName);
                JSONObject body = identityRequest(identity, "refund_online_adjustment");
                java.util.Iterator<String> keys = payload.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, payload.get(key));
                }
                body.put("client_capabilities", new JSONArray().put("ONLINE_ORDER_EDITS_V1"));
                response = postJson(body);
                if (!expected.equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                    throw new IllegalStateException("The till location changed. Keep this refund pending.");
                }
                // A REJECTED status is recorded locally. The request still fails below, because
                // REJECTED is not CONFIRMED.
                if (response != null && "REJECTED".equals(response.optString("status"))) {
                    db.rejectOnlineAdjustmentRefund(response);
                }
                // Success needs both ok true and status CONFIRMED. For example, an ok reply with
                // status PENDING throws with the server's message, and
                // completeOnlineAdjustmentRefund is not called.
                if (response == null || !response.optBoolean("ok") || !"CONFIRMED".equals(response.optString("status"))) {
                    throw new IllegalStateException(
                            response == null
                                    ? "No confirmation received. Check the saved refund result before retrying."
                                    : response.optString("message", "Refund is still pending.")
                    );
                }
                db.completeOnlineAdjustmentRefund(response);
            } catch (Exception e) {
                error = e.getMessage() == null ? "Refund remains pending." : e.getMessage();
            }
            JSONObject finalResponse = response;
            String finalError = error;
            mainHandler.post(() -> { if (!stopped) callback.complete(finalResponse, finalError); });
        });
    }

    /**
     * errorMessage is empty on success. customerErrorReleased carries the result of
     * releaseRejectedBookingArrival and stays false when no reply came back.
     */
    public interface BookingArrivalCallback {
        void onArrival(int billId, String errorMessage, boolean customerErrorReleased);
    }

    /**
     * Confirms a booking arrival from the request saved for scope and saleId and, on success,
     * imports it as a bill whose id is passed back. billId stays 0 on any failure. The scope must
     * equal the one stored for the current identity key, so an arrival saved under another
     * location is refused before sending.
     */
    public void checkInBooking(String scope, long saleId, BookingArrivalCallback callback) {
        if (stopped) return;
        EXECUTOR.execute(() -> {
            int billId = 0;
            String error = "";
            boolean released = false;
            try {
                LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
                String expected = bookingIdentityKey(identity);
                if (!identity.isValid() || !scope.equals(db.bookingScope(expected))) {
                    throw new IllegalStateException("Connect this till to the booking location and refresh before marking arrival.");
                }
                JSONObject saved = db.bookingArrivalRequest(scope, saleId);
                // The saved request is the body source: its keys overwrite the identity fields,
                // and only the capability list is added afterwards.
                if (saved == null) throw new IllegalStateException("The saved arrival request could not be found.");
                JSONObject body = identityRequest(identity, "booking_check_in");
                java.util.Iterator<String> keys = saved.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, saved.get(key));
                }
                body.put("client_capabilities", new JSONArray().put("BOOKING_ARRIVALS_V1")
                        .put("BOOKING_TABLES_V1")
                        .put("BOOKING_COUNTER_DEPOSITS_V1")
                        .put("BOOKING_MENU_CHOICES_V1"));
                JSONObject response = postJson(body);
                // A reply that is not ok releases the saved arrival through
                // releaseRejectedBookingArrival. When no reply came back nothing is released, and
                // the saved request stays for a retry from Bookings.
                if (response == null || !response.optBoolean("ok", false)) {
                    if (response != null) {
                        released = db.releaseRejectedBookingArrival(expected, scope, saleId, response);
                    }
                    throw new IllegalStateException(response == null
                            ? "No arrival confirmation was received. Reopen Bookings and retry this saved arrival."
                            : response.optString("message", "Arrival was not confirmed. Reopen Bookings and retry."));
                }
                // The confirmed reply is retained before the import. If importBookingArrival then
                // throws, the server's confirmation is already stored, and only the import is
                // reported as failed.
                db.retainBookingArrivalResponse(expected, scope, saleId, response);
                billId = db.importBookingArrival(expected, scope, saleId);
            } catch (Exception e) {
                error = e.getMessage() == null ? "Arrival could not be confirmed. Retry from Bookings." : e.getMessage();
            }
            int finalBillId = billId;
            String finalError = error;
            boolean finalReleased = released;
            mainHandler.post(() -> { if (!stopped) callback.onArrival(finalBillId, finalError, finalReleased); });
        });
    }

    /**
     * Capability names advertised in the sync request's client_capabilities list. The other
     * capability strings are added inline in performSync.
     */
    private static final String MENU_LAYOUT_CAPABILITY = "MENU_LAYOUT_16X10_V1";
    static final String LEGACY_MENU_IMPORT_CAPABILITY = "LEGACY_MENU_IMPORT_V1";
    static final String CARD_PROVIDER_SELECTOR_CAPABILITY = "CARD_PROVIDER_SELECTOR_V1";
    static final String MENU_BUTTON_VARIANTS_CAPABILITY = "MENU_BUTTON_VARIANTS_V1";
    static final String DECIMAL_STOCK_CAPABILITY = "DECIMAL_STOCK_V1";
    static final String POS_CURRENCY_CAPABILITY = "POS_CURRENCY_V1";
    static final String COMPULSORY_CLOCK_IN_CAPABILITY = "COMPULSORY_CLOCK_IN_V1";
    static final String MISC_ITEM_CAPABILITY = "MISC_ITEM_V1";
    static final String PRINT_PREVIOUS_RECEIPT_CAPABILITY = "PRINT_PREVIOUS_RECEIPT_V1";
    static final String AGE_CHECK_CAPABILITY = "AGE_CHECK_V1";
    static final String CANCEL_TENDER_CAPABILITY = "CANCEL_TENDER_V1";
    static final String BOOKING_ARRIVALS_CAPABILITY = "BOOKING_ARRIVALS_V1";
    static final String ALLOW_Z_READ_CLOCKED_IN_CAPABILITY = "ALLOW_Z_READ_CLOCKED_IN_V1";
    /** The back office address; the system property dratebex.backoffice.url, read on each request, replaces it. */
    private static final String BACKOFFICE_URL = "https://backoffice.example/api/backoffice-sync.php";
    /**
     * Upper bound on characters read from one reply: 16 * 1024 * 1024 = 16,777,216. readStream
     * throws once the buffer grows past it.
     */
    private static final int MAX_RESPONSE_CHARS = 16 * 1024 * 1024;
    /**
     * 120,000 ms, two minutes. A printer health result checked more recently than this is sent
     * without probing again.
     */
    private static final long PRINTER_PROBE_INTERVAL_MS = 120000L;
    /**
     * Row limit passed to buildBackOfficeSyncData for each pass. A pass that sent a full batch of
     * sales, bills, stock movements or attendance schedules another pass.
     */
    private static final int SALE_BATCH_SIZE = 50;
    /**
     * Static, so every instance shares one worker thread and all their requests run one at a time,
     * in the order submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final MegalDbManager db;
    private final Callback callback;
    private final LanGroupKeyStore lanGroupKeyStore;
    /**
     * Handler bound to the main looper. stop() clears only the messages posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * running is true from the compareAndSet in syncNow until the finally block of performSync.
     * rerunRequested records any syncNow calls that arrive in that window.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean rerunRequested = new AtomicBoolean(false);
    /**
     * Held around the two database batches in performSync, the work in processTillBackup and the
     * reconnect flag. Each batch rechecks stopped inside the lock.
     */
    private final Object lifecycleLock = new Object();
    /**
     * Written by stop() and read on both the executor and main threads, hence volatile.
     */
    private volatile boolean stopped;
    /**
     * Guarded by lifecycleLock. It is true after a pass whose request got no reply, so the next
     * pass that does get a reply reports onConnectionRestored.
     */
    private boolean waitingForReconnect;

    public BackOfficeSyncManager(Context context, MegalDbManager db, Callback callback) {
        // Keeps the application context, so queued tasks and the handler never hold on to the
        // context that was passed in.
        this.context = context.getApplicationContext();
        this.db = db;
        this.callback = callback;
        lanGroupKeyStore = new LanGroupKeyStore(this.context);
    }

    /**
     * Starts a pass unless one is already running. In that case only the rerun flag is set, and
     * the finally block of the running pass schedules another syncNow 500 ms later. For example,
     * three calls during one pass give a single follow-up pass.
     */
    public void syncNow() {
        if (stopped) return;
        if (!running.compareAndSet(false, true)) {
            rerunRequested.set(true);
            return;
        }
        EXECUTOR.execute(this::performSync);
    }

    public void syncClerkOrders() {
    }

    /**
     * Sets stopped and discards every pending post on mainHandler, including delayed reruns and
     * undelivered results. Work already on the executor still finishes.
     */
    public void stop() { stopped = true; mainHandler.removeCallbacksAndMessages(null); }
    /**
     * The close is queued behind any work already submitted to the shared executor rather than run
     * at once.
     */
    public void closeDatabaseWhenStopped() { stop(); EXECUTOR.execute(db::close); }

    /**
     * Runs one full pass. The upload is built under the lock and posted; then, back under the
     * lock, acknowledgements and downloads from the reply are applied. Cash repair, backups and
     * join export follow outside the lock. Listener results are collected into locals and
     * delivered together from finally, so they reach the main thread even after an early return or
     * an exception. retryRequested asks for a follow-up pass 500 ms later.
     */
    private void performSync() {
        boolean settingsApplied = false;
        boolean retryRequested = false;
        boolean archivePollRequested = false;
        boolean networkAttempted = false;
        boolean connectionEstablished = false;
        int onlineOrdersImported = 0;
        String onlineOrderPrintWarning = "";
        JSONObject lanBootstrapStatus = null;
        JSONObject remoteUpdateJob = null;
        String remoteUpdateReport = "";
        JSONObject authorisedCashResult = null;
        try {
            LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
            // Without a valid identity the pass returns before any network attempt, so the
            // reconnect state is left unchanged.
            if (!identity.isValid()) return;
            JSONObject body;
            int preferredTillGroup;
            int sentSales;
            int sentBills;
            int sentStockMovements;
            int sentReconciliationSessions;
            int sentReconciliationMovements;
            synchronized (lifecycleLock) {
                if (stopped) return;
                // The body is built under the lock so that a stop() is seen before any records are
                // read. buildBackOfficeSyncData caps each batch at SALE_BATCH_SIZE.
                body = db.buildBackOfficeSyncData(SALE_BATCH_SIZE);
                body.put("online_ordering_capable", true);
                Models.AppPreferences preferences = db.loadPreferences();
                body.put("online_ordering_accepting", preferences.onlineOrdersEnabled);
                preferredTillGroup = preferences.tillGroupNumber;
                Models.TillSession session = db.loadOpenTillSession();
                body.put("reconciliation_enabled", preferences.dailyReconciliationEnabled);
                // reconciliation_open is true, and reconciliation_session_id is the session's id,
                // only when reconciliation is enabled and a session is open. Otherwise they are
                // false and 0.
                body.put(
                        "reconciliation_open",
                        preferences.dailyReconciliationEnabled && session != null
                );
                body.put(
                        "reconciliation_session_id",
                        preferences.dailyReconciliationEnabled && session != null
                                ? session.id
                                : 0
                );
                JSONArray onlineAcknowledgements =
                        db.loadPendingOnlineOrderAcknowledgements();
                body.put("online_order_acknowledgements", onlineAcknowledgements);
                JSONObject archivePoll = db.prepareBackOfficeArchivePoll();
                // archivePollRequested records that a poll was sent, so the failure paths below
                // can call failBackOfficeArchivePoll.
                if (archivePoll != null) { body.put("archive_poll", archivePoll); archivePollRequested = true; }
            }
            // The counts of what was sent are taken before the request. After the reply they
            // decide whether more records are probably still waiting.
            JSONArray sales = body.optJSONArray("sales");
            sentSales = sales == null ? 0 : sales.length();
            JSONArray bills = body.optJSONArray("bills");
            sentBills = bills == null ? 0 : bills.length();
            JSONArray stockMovements = body.optJSONArray("stock_movements");
            sentStockMovements = stockMovements == null ? 0 : stockMovements.length();
            JSONArray reconciliationSessions = body.optJSONArray("reconciliation_sessions");
            sentReconciliationSessions =
                    reconciliationSessions == null ? 0 : reconciliationSessions.length();
            JSONArray reconciliationMovements = body.optJSONArray("reconciliation_movements");
            sentReconciliationMovements =
                    reconciliationMovements == null ? 0 : reconciliationMovements.length();
            // The identity fields are put after the data, so they replace any same-named keys
            // produced by buildBackOfficeSyncData.
            body.put("action", "sync");
            body.put("email", identity.email);
            body.put("license_code", identity.licenceCode);
            body.put("machine_hash", identity.machineHash);
            body.put("platform", "ANDROID");
            body.put("client_capabilities", new JSONArray()
                    .put(MENU_LAYOUT_CAPABILITY)
                    .put(LEGACY_MENU_IMPORT_CAPABILITY)
                    .put(CARD_PROVIDER_SELECTOR_CAPABILITY)
                    .put(MENU_BUTTON_VARIANTS_CAPABILITY)
                    .put(DECIMAL_STOCK_CAPABILITY)
                    .put(POS_CURRENCY_CAPABILITY)
                    .put(COMPULSORY_CLOCK_IN_CAPABILITY)
                    .put(MISC_ITEM_CAPABILITY)
                    .put(PRINT_PREVIOUS_RECEIPT_CAPABILITY)
                    .put(AGE_CHECK_CAPABILITY)
                    .put(CANCEL_TENDER_CAPABILITY)
                    .put(BOOKING_ARRIVALS_CAPABILITY)
                    .put("FLOOR_PLAN_V1")
                    .put("BOOKING_CALENDAR_V1")
                    .put("BOOKING_TABLES_V1")
                    .put("BOOKING_COUNTER_DEPOSITS_V1")
                    .put("BOOKING_MENU_CHOICES_V1")
                    .put("ONLINE_ORDER_EDITS_V1")
                    .put("LAN_GROUP_OPERATIONS_V1")
                    .put("LAN_LOCAL_GROUP_V2")
                    .put("LAN_APPROVAL_V1")
                    .put("LAN_BOOTSTRAP_V1")
                    .put("GROUP_STOCK_V1")
                    .put("VOUCHERS_V1")
                    .put("BILL_CHARGES_V1")
                    .put("LEGACY_VOUCHER_V1")
                    .put(ALLOW_Z_READ_CLOCKED_IN_CAPABILITY)
                    .put("LAN_ATTENDANCE_SYNC_V1")
                    .put("DOJO_TERMINAL_NOTES_V1"));
            // A key-generation failure sends an empty public key instead of aborting the pass.
            try {
                body.put("lan_public_key", new LanApprovalStore(context).pairing().publicKey());
            } catch (GeneralSecurityException ignored) {
                body.put("lan_public_key", "");
            }
            body.put("dojo_terminal_notes", db.loadDojoTerminalNotes());
            body.put("till_group_number", preferredTillGroup);
            String tillName = db.loadPreferences().tillName.trim();
            // Falls back to machineDisplayName when the saved till name is blank after trimming.
            body.put("machine_name", tillName.isEmpty() ? LicenseManager.machineDisplayName() : tillName);
            body.put("location_name", identity.locationName);
            body.put("client_version", "2.036");
            body.put("responsiveness", ResponsivenessMonitor.report(context));
            // Later capabilities are appended to the same array that was created above.
            body.getJSONArray("client_capabilities").put("COMPLETED_DOJO_RECONCILIATION_V1");
            body.put("completed_dojo_reconciliation_result", db.completedDojoReconciliationResult());
            body.getJSONArray("client_capabilities").put("AUTHORISED_CASH_REPAIR_V1");
            body.put("authorised_cash_repair_result", db.confirmedCashSaleReconciliationResult());
            body.put("lan_bootstrap_ack", db.lanBootstrapAck(preferredTillGroup));
            body.getJSONArray("client_capabilities").put("LAN_JOIN_CHOICE_V1");
            body.getJSONArray("client_capabilities").put("LAN_AUTO_JOIN_V1");
            body.getJSONArray("client_capabilities").put("TILL_SETTINGS_BACKUP_V1");
            body.getJSONArray("client_capabilities").put("TILL_FULL_BACKUP_V1");
            // The identity of the remote-update state is captured before the request. A returned
            // job reaches the listener only if that identity still matches when the main thread
            // handles it.
            remoteUpdateReport = RemoteUpdateState.identity(context);
            body.getJSONArray("client_capabilities").put("REMOTE_UPDATE_V1");
            body.put("remote_update", RemoteUpdateState.report(context));
            body.put("lan_bootstrap_choice", new LanJoinChoice(context, preferredTillGroup)
                    .request());
            body.put("lan_bootstrap_download",
                    new LanBootstrapDownload(context).request());
            // Printer health is optional: any failure leaves the field out and the pass continues.
            try {
                body.put("printer_health", printerHealthData());
            } catch (Exception ignored) {
            }
            // Set just before posting, so a failure while building the body does not touch
            // reconnect tracking.
            networkAttempted = true;
            JSONObject response = postJson(body);
            // Any parsed reply counts as a connection, even one with ok false or an HTTP error
            // body, because postJson also reads error streams. An IOException leaves this false.
            connectionEstablished = response != null;
            // On a missing or ok-false reply nothing sent is acknowledged locally, and no
            // follow-up is scheduled beyond a pending rerun request.
            if (response == null || !response.optBoolean("ok", false)) {
                if (archivePollRequested) db.failBackOfficeArchivePoll();
                return;
            }
            // Voucher replay runs before the acknowledgements and outside the lock, and its
            // failure only logs.
            try {
                syncVouchers(identity);
            } catch (Exception voucherException) {
                Log.w("MegalVoucher", "Voucher sync retained for retry", voucherException);
            }
            // Second locked batch. If stop() ran during the request, nothing from the reply is
            // applied.
            synchronized (lifecycleLock) {
                if (stopped) return;
                // Absent accepted ids and cursors default to 0 or null, and the db calls receive
                // them as they are.
                db.markBackOfficeSalesAccepted(response.optLong("accepted_last_sale_id", 0L));
                JSONObject completedDojoReconciliation =
                        response.optJSONObject("completed_dojo_reconciliation");
                // The completed payment reconciliation is applied only when it names this
                // machine's hash and the identity key has not changed since the pass began. A
                // failure to apply it only logs.
                if (completedDojoReconciliation != null
                        && identity.machineHash.equals(
                                completedDojoReconciliation.optString("machine_hash")
                        )
                        && bookingIdentityKey(identity).equals(
                                bookingIdentityKey(LicenseManager.syncIdentity(context))
                        )) {
                    try {
                        db.reconcileCompletedDojo(completedDojoReconciliation);
                    } catch (Exception reconciliationException) {
                        Log.w(
                                "MegalReconciliation",
                                "Completed payment marker preserved for retry",
                                reconciliationException
                        );
                    }
                }
                db.markBackOfficeAgeChecksAccepted(
                        response.optJSONArray("accepted_age_check_ids")
                );
                db.acceptLocalBookingResults(
                        bookingIdentityKey(identity),
                        response.optJSONArray("accepted_offline_bookings")
                );
                db.acknowledgeLocalCounterDeposits(
                        bookingIdentityKey(identity),
                        response.optJSONArray("accepted_offline_counter_deposit_keys")
                );
                // Failures while caching bookings are swallowed, so they cannot block the
                // acknowledgements that follow.
                try {
                    db.cacheBookings(
                            bookingIdentityKey(identity),
                            response.optLong("booking_site_customer_id", 0L),
                            response.optBoolean("booking_sync_available", false),
                            response.optJSONArray("bookings"),
                            response.optString(
                                    "booking_sync_message",
                                    "Booking sync is unavailable. Showing the last saved snapshot."
                            )
                    );
                    db.cacheLocalBookingSettings(
                            bookingIdentityKey(identity),
                            response.optJSONObject("local_booking_settings")
                    );
                } catch (Exception ignored) {
                }
                // Bills are acknowledged against the array that was sent, together with the ids
                // the server accepted.
                db.markBackOfficeBillsAccepted(response.optJSONArray("accepted_bill_ids"), bills);
                db.markBackOfficeProviderPaymentsAccepted(
                        response.optLong("accepted_last_provider_payment_id", 0L)
                );
                db.markBackOfficeAttendanceAccepted(response.optLong("accepted_last_attendance_id", 0L));
                db.markBackOfficeStockMovementsAccepted(response.optJSONObject("accepted_stock_cursors"));
                db.markBackOfficeReconciliationAccepted(
                        response.optJSONArray("accepted_reconciliation_session_ids"),
                        response.optJSONArray("accepted_reconciliation_movement_ids")
                );
                db.markOnlineOrderAcknowledgementsAccepted(
                        response.optJSONArray("accepted_online_order_keys")
                );
                db.mergeDojoTerminalNotes(response.optJSONArray("dojo_terminal_notes"));
                // accept is called with the lan_approval object even when it is absent, in which
                // case it receives null.
                new LanApprovalStore(context).accept(response.optJSONObject("lan_approval"));
                // The approval carries the group's LAN sync key ring (or {"available":false}, which clears it).
                if (response.optJSONObject("lan_approval") != null) {
                    try {
                        lanGroupKeyStore.applyProvisioning(response.getJSONObject("lan_approval").optJSONObject("lan_sync"), preferredTillGroup);
                    } catch (Exception keyError) {
                        Log.w("MegalLAN", "LAN sync keys not applied", keyError);
                    }
                }
                // Each order is imported on its own. A JSONException rejects just that order,
                // using its key and id. Any other exception ends the rest of the pass through the
                // outer catch. Only imports that return a positive value are counted.
                JSONArray onlineOrders = response.optJSONArray("online_orders");
                if (onlineOrders != null) {
                    for (int orderIndex = 0; orderIndex < onlineOrders.length(); orderIndex++) {
                        JSONObject order = onlineOrders.optJSONObject(orderIndex);
                        if (order == null) continue;
                        try {
                            if (db.importOnlineOrder(order) > 0) onlineOrdersImported++;
                        } catch (JSONException invalidOrder) {
                            db.rejectOnlineOrder(
                                    order.optString("order_key", ""),
                                    order.optString("order_id", ""),
                                    invalidOrder.getMessage() == null
                                            ? "The online order could not be imported."
                                            : invalidOrder.getMessage()
                            );
                        }
                    }
                    // Any non-empty list triggers a follow-up pass, even if every order in it was
                    // rejected.
                    if (onlineOrders.length() > 0) retryRequested = true;
                }
                // Runs after the imports, so any print work they left pending can be claimed in
                // this same pass.
                onlineOrderPrintWarning = printPendingOnlineOrderTickets();
                long clearedDeploymentId = response.optLong("acknowledged_deployment_id", 0L);
                // The settings acknowledgement is cleared only for a positive deployment id; 0
                // means the field was absent.
                if (clearedDeploymentId > 0L) db.clearBackOfficeSettingsAck(clearedDeploymentId);
                // A poll the server did not complete is retried in a follow-up pass instead of
                // being failed.
                if (response.optBoolean("archive_poll_completed", false)) {
                    db.completeBackOfficeArchivePoll(response.optLong("archive_through_sale_id", 0L));
                } else if (archivePollRequested) {
                    retryRequested = true;
                }
                JSONObject bootstrapResponse = response.optJSONObject("lan_bootstrap");
                // The listener receives the raw bootstrap object, or null when the reply has none.
                lanBootstrapStatus = bootstrapResponse;
                if (response.optJSONObject("lan_approval") != null
                        && response.getJSONObject("lan_approval").optBoolean("approved")) {
                    new LanJoinChoice(context, preferredTillGroup).clear();
                }
                // While a group join is in progress, Back Office settings are not applied.
                boolean joining = bootstrapResponse != null
                        && !"COMPLETE".equals(bootstrapResponse.optString("status"));
                // Status COMPLETE means not joining. DOWNLOAD fetches and applies the group
                // snapshot. Any other status counts as joining without a download. Settings are
                // skipped in every joining case.
                if (joining && "DOWNLOAD".equals(bootstrapResponse.optString("status"))) {
                    try {
                        JSONObject snapshot =
                                new LanBootstrapDownload(context).receive(bootstrapResponse);
                        if (snapshot != null) {
                            db.applyLanBootstrap(snapshot);
                            settingsApplied = true;
                        }
                        // A follow-up pass runs whether or not a snapshot arrived, so a download
                        // that is still in progress keeps being polled.
                        retryRequested = true;
                    } catch (Exception error) {
                        Log.w(
                                "MegalLAN",
                                "Group download not yet applied; sharing remains blocked",
                                error
                        );
                        // The reply is copied before its status is changed. The listener sees
                        // APPLY_BLOCKED with the error message, while response itself stays
                        // unchanged.
                        lanBootstrapStatus = new JSONObject(bootstrapResponse.toString())
                                .put("status", "APPLY_BLOCKED")
                                .put(
                                        "message",
                                        error.getMessage() == null
                                                ? "Group data could not be applied. Sharing remains blocked."
                                                : error.getMessage()
                                );
                    }
                }
                // While joining, any settings in the reply are ignored until a later pass.
                JSONObject settings = joining ? null : response.optJSONObject("settings");
                if (settings != null) {
                    long deploymentId = settings.optLong("deployment_id", 0L);
                    try {
                        db.applyBackOfficeSettings(deploymentId, settings.optJSONObject("values"));
                        settingsApplied = true;
                    } catch (Exception applyError) {
                        // A failed apply is recorded against its deployment id, and the pass goes
                        // on.
                        db.recordBackOfficeSettingsFailure(
                                deploymentId,
                                applyError.getMessage() == null ? "Settings could not be applied." : applyError.getMessage()
                        );
                    }
                    // A follow-up pass runs after any settings delivery, whether it was applied or
                    // failed.
                    retryRequested = true;
                }
                // For example, 50 sales sent with a batch size of 50 means the batch may have been
                // cut short, so another pass runs. 49 sales trigger nothing here.
                if (sentSales >= SALE_BATCH_SIZE || sentBills >= SALE_BATCH_SIZE) retryRequested = true;
                JSONArray attendance = body.optJSONArray("attendance");
                JSONArray ageChecks = body.optJSONArray("age_checks");
                JSONArray acceptedAttendance = response.optJSONArray("accepted_age_check_ids");
                if (ageChecks != null && (ageChecks.length() >= SALE_BATCH_SIZE
                        && acceptedAttendance != null && acceptedAttendance.length() > 0)) {
                    retryRequested = true;
                }
                if (attendance != null && attendance.length() >= SALE_BATCH_SIZE) retryRequested = true;
                if (sentStockMovements >= SALE_BATCH_SIZE) retryRequested = true;
                // The reconciliation thresholds are fixed at 20 sessions and 50 movements.
                if (sentReconciliationSessions >= 20
                        || sentReconciliationMovements >= 50) {
                    retryRequested = true;
                }
            }
            // Cash repair runs outside the lock. The identity is read again here, and accepts
            // compares it with the identity captured at the start of the pass.
            JSONObject cashRepair = response.optJSONObject("authorised_cash_repair");
            LicenseManager.SyncIdentity currentIdentity =
                    LicenseManager.syncIdentity(context);
            if (!stopped && AuthorisedCashRepairCommand.accepts(
                    cashRepair,
                    identity.machineHash,
                    currentIdentity.machineHash,
                    bookingIdentityKey(identity),
                    bookingIdentityKey(currentIdentity),
                    137
            )) {
                try {
                    authorisedCashResult = db.reconcileConfirmedCashSale(cashRepair);
                    // The follow-up pass sends authorised_cash_repair_result, which every sync
                    // request includes.
                    retryRequested = true;
                } catch (Exception repairError) {
                    Log.w(
                            "MegalReconciliation",
                            "Authorised cash repair retained for review/retry",
                            repairError
                    );
                }
            }
            // Backups and remote update jobs are handled only in passes whose reply carried
            // neither a bootstrap nor settings. A restore applied by processTillBackup also sets
            // settingsApplied.
            if (response.optJSONObject("lan_bootstrap") == null
                    && response.optJSONObject("settings") == null) {
                remoteUpdateJob = response.optJSONObject("remote_update_job");
                try {
                    if (processTillBackup(identity) || settingsApplied) settingsApplied = true;
                } catch (Exception backupError) {
                    Log.w("MegalBackup", "Settings backup request retained for retry.");
                }
            }
            // Only the first join export request is served per pass, and only by a till that has
            // approved itself for this group with its current public key. A successful upload
            // schedules another pass.
            JSONArray requests = response.optJSONArray("lan_join_export_requests");
            if (requests != null && requests.length() > 0) {
                LanApprovalStore store = new LanApprovalStore(context);
                if (store.selfApproved(identity.machineHash, preferredTillGroup, store.pairing().publicKey())) {
                    try {
                        JSONObject request = requests.getJSONObject(0);
                        JSONObject exportBody = identityRequest(identity, "lan_join_source_upload");
                        JSONObject chunk = new LanJoinExport(context).chunk(
                                request,
                                db,
                                preferredTillGroup,
                                identity.machineHash
                        );
                        java.util.Iterator<String> keys = chunk.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            exportBody.put(key, chunk.get(key));
                        }
                        exportBody.put("till_group_number", preferredTillGroup);
                        // Checked after building the chunk and before posting, so a chunk built
                        // under an old identity or group number is never sent.
                        if (!bookingIdentityKey(identity).equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))
                                || db.loadPreferences().tillGroupNumber != preferredTillGroup) {
                            throw new IllegalStateException("Source identity changed.");
                        }
                        JSONObject exportResponse = postJson(exportBody);
                        if (exportResponse != null && exportResponse.optBoolean("ok")) retryRequested = true;
                    } catch (Exception exportException) {
                        Log.w("MegalLAN", "Joining source upload retained for retry", exportException);
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception in the pass fails a requested archive poll. A failure in that call is
            // ignored, so finally still runs normally.
            if (archivePollRequested) {
                try {
                    db.failBackOfficeArchivePoll();
                } catch (Exception ignoredArchive) {
                }
            }
        } finally {
            // running is cleared first, so a syncNow arriving from here on starts a new pass
            // directly instead of only setting the flag.
            running.set(false);
            boolean sendConnectionRestored = false;
            synchronized (lifecycleLock) {
                // Example: pass A throws an IOException, so waitingForReconnect becomes true. Pass
                // B gets a reply, so it reports restored and clears the flag. Pass C gets a reply
                // and reports nothing.
                if (networkAttempted) {
                    if (connectionEstablished) {
                        sendConnectionRestored = waitingForReconnect;
                        waitingForReconnect = false;
                    } else {
                        waitingForReconnect = true;
                    }
                }
            }
            // Because || short-circuits, rerunRequested is read and cleared only when
            // retryRequested is false; otherwise it stays set for a later pass.
            boolean runAgain = retryRequested || rerunRequested.getAndSet(false);
            boolean finalSettingsApplied = settingsApplied;
            boolean finalReconnectionDetected = sendConnectionRestored;
            int finalOnlineOrdersImported = onlineOrdersImported;
            String finalOnlineOrderPrintWarning = onlineOrderPrintWarning;
            JSONObject finalLanBootstrapStatus = lanBootstrapStatus;
            JSONObject finalRemoteUpdateJob = remoteUpdateJob;
            JSONObject finalAuthorisedCashResult = authorisedCashResult;
            String finalRemoteUpdateReport = remoteUpdateReport;
            boolean finalRunAgain = runAgain;
            // All listener calls go out in one main-thread post, in a fixed order. The follow-up
            // uses postDelayed, which stop() removes.
            mainHandler.post(() -> {
                if (stopped) return;
                if (finalSettingsApplied && callback != null) callback.onSettingsApplied();
                if (callback != null) callback.onGroupJoinStatus(finalLanBootstrapStatus);
                if (callback != null && finalRemoteUpdateJob != null && finalRemoteUpdateReport.equals(
                        RemoteUpdateState.identity(context)
                )) callback.onRemoteUpdate(finalRemoteUpdateJob);
                if (callback != null && finalAuthorisedCashResult != null) {
                    callback.onAuthorisedCashRepair(finalAuthorisedCashResult);
                }
                if (finalReconnectionDetected && callback != null) callback.onConnectionRestored();
                if (finalOnlineOrdersImported > 0 && callback != null) {
                    callback.onOnlineOrdersReceived(finalOnlineOrdersImported);
                }
                if (!finalOnlineOrderPrintWarning.isEmpty() && callback != null) {
                    callback.onOnlineOrderPrintWarning(finalOnlineOrderPrintWarning);
                }
                if (finalRunAgain) mainHandler.postDelayed(this::syncNow, 500L);
            });
        }
    }

    /**
     * Polls for one backup job and answers it. Returns true only when a RESTORE was applied.
     * CAPTURE_FULL is handed to processFullTillBackup. No job, a changed identity or a stop during
     * the lock returns false without posting a result. Otherwise exactly one till_backup_result is
     * posted, and a null poll reply or a missing action throws to performSync.
     */
    private boolean processTillBackup(LicenseManager.SyncIdentity identity) throws Exception {
        JSONObject poll = backupRequest(identity, "till_backup_poll");
        JSONObject job = postJson(poll).optJSONObject("job");
        if (job == null) return false;
        if (!bookingIdentityKey(identity).equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
            return false;
        }
        if ("CAPTURE_FULL".equals(job.getString("action"))) {
            processFullTillBackup(identity, job.getString("token"));
            return false;
        }
        JSONObject result = backupRequest(identity, "till_backup_result")
                .put("token", job.getString("token"));
        boolean changed = false;
        try {
            synchronized (lifecycleLock) {
                if (stopped) return false;
                // CAPTURE replies READY with the settings payload. RESTORE replies WAITING when
                // restoreTillSettingsBackup returns null, else APPLIED with the previous values.
                // Any failure, including an unsupported action, becomes FAILED without detail.
                if ("CAPTURE".equals(job.getString("action"))) {
                    result.put("status", "READY").put("payload", db.captureTillSettingsBackup());
                } else if ("RESTORE".equals(job.getString("action"))) {
                    JSONObject before = db.restoreTillSettingsBackup(
                            job.getString("token"), job.getJSONObject("payload"));
                    if (before == null) {
                        result.put("status", "WAITING");
                    } else {
                        result.put("status", "APPLIED").put("before", before);
                        changed = true;
                    }
                } else {
                    throw new IOException("Unsupported backup action.");
                }
            }
        } catch (Exception backupError) {
            result.put("status", "FAILED");
        }
        postJson(result);
        return changed;
    }

    /**
     * Identity body that carries only the two backup capabilities. It is used for every backup
     * poll, result and upload request.
     */
    private JSONObject backupRequest(
            LicenseManager.SyncIdentity identity,
            String action
    ) throws Exception {
        return identityRequest(identity, action).put(
                "client_capabilities",
                new JSONArray()
                        .put("TILL_SETTINGS_BACKUP_V1")
                        .put("TILL_FULL_BACKUP_V1")
        );
    }

    /**
     * Captures a full till backup, or reuses a stored one, and uploads it for token. A stored
     * archive that fails to load is reported as FAILED. Without a stored archive the listener is
     * asked on the main thread whether capture can start. A server rejection reports
     * UPLOAD_REJECTED. Other upload failures throw to the caller and leave the archive stored, so
     * a later call with the same token finds it through loadArchive instead of capturing again.
     */
    private void processFullTillBackup(
            LicenseManager.SyncIdentity identity,
            String token
    ) throws Exception {
        if (stopped) return;
        TillFullBackup.Archive archive;
        try {
            archive = TillFullBackup.loadArchive(context, token);
        } catch (Exception corruptArchive) {
            postJson(backupRequest(identity, "till_backup_result")
                    .put("token", token)
                    .put("status", "FAILED")
                    .put("error_code", TillFullBackup.safeFailureReason(corruptArchive)));
            return;
        }
        if (archive == null) {
            // The FutureTask runs on the main thread while this worker waits up to 5 seconds.
            // Example: the listener returns "" within 5 s, so quiesce and capture follow. It
            // returns text, so the status is WAITING. It takes 6 s, so TimeoutException gives
            // FAILED.
            java.util.concurrent.FutureTask<String> preparation =
                    new java.util.concurrent.FutureTask<>(
                            () -> callback == null
                                    ? "Waiting for the till screen."
                                    : callback.onFullBackupPrepare(token)
                    );
            mainHandler.post(preparation);
            String unavailableStatus = null;
            String failureReason = null;
            try {
                String busyMessage = preparation.get(5, java.util.concurrent.TimeUnit.SECONDS);
                if (!busyMessage.isEmpty()) {
                    unavailableStatus = "WAITING";
                } else {
                    // Quiesce runs on this worker thread, and the identity is checked again
                    // afterwards, so nothing is captured under a changed identity.
                    callback.onFullBackupQuiesce();
                    if (stopped || !bookingIdentityKey(identity)
                            .equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
                        throw new IOException("The till identity changed before capture.");
                    }
                    archive = db.captureTillFullBackupArchive(token);
                }
            } catch (Exception error) {
                // cancel(false) leaves a prepare call that is already running on the main thread
                // uninterrupted.
                preparation.cancel(false);
                unavailableStatus = "FAILED";
                failureReason = TillFullBackup.safeFailureReason(error);
                // Only a timestamp and the reduced failure reason are kept, in private shared
                // preferences.
                context.getSharedPreferences("megal_full_backup_diagnostics", Context.MODE_PRIVATE)
                        .edit()
                        .putString("last_failure_at", java.time.Instant.now().toString())
                        .putString("last_failure_type", failureReason)
                        .apply();
            } finally {
                // Posted after every outcome of this block, including WAITING and FAILED, and
                // without a stopped check.
                mainHandler.post(() -> {
                    if (callback != null) callback.onFullBackupFinished(token);
                });
            }
            if (unavailableStatus != null) {
                JSONObject unavailable = backupRequest(identity, "till_backup_result")
                        .put("token", token)
                        .put("status", unavailableStatus);
                if (failureReason != null) unavailable.put("error_code", failureReason);
                postJson(unavailable);
                return;
            }
        }
        // Identity is checked again before uploading. A change returns silently and leaves any
        // archive in place.
        if (stopped || !bookingIdentityKey(identity).equals(
                bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
            return;
        }
        String expectedBooking = bookingIdentityKey(identity);
        try {
            // Each request produced by the transfer is sent through this lambda, which checks the
            // identity again every time. A change mid-upload throws an IOException that propagates
            // past the rejection catch.
            TillFullBackupTransfer.upload(archive, token, request -> {
                if (stopped || !expectedBooking.equals(bookingIdentityKey(
                        LicenseManager.syncIdentity(context)))) {
                    throw new IOException("The till identity changed during upload.");
                }
                JSONObject authenticatedRequest = backupRequest(
                        identity, request.getString("action"));
                java.util.Iterator<String> values = request.keys();
                while (values.hasNext()) {
                    String key = values.next();
                    // The action is already set by backupRequest, so only the remaining keys are
                    // copied across.
                    if (!"action".equals(key)) {
                        authenticatedRequest.put(key, request.get(key));
                    }
                }
                JSONObject response = postJson(authenticatedRequest);
                if (response != null
                        && "FULL_BACKUP_REJECTED".equals(response.optString("code"))) {
                    throw new FullBackupUploadRejected();
                }
                if (response == null || !response.optBoolean("ok")) {
                    throw new IOException("The backup upload was not acknowledged.");
                }
                return response;
            });
        } catch (FullBackupUploadRejected rejected) {
            postJson(backupRequest(identity, "till_backup_result")
                    .put("token", token)
                    .put("status", "FAILED")
                    .put("error_code", "UPLOAD_REJECTED"));
            return;
        }
        // The archive is removed only after upload returns normally.
        TillFullBackup.discardArchive(context, token);
    }

    /**
     * Claims and queues at most 100 pending prints per call, stopping early when the claim returns
     * 0 or less. Each queued job calls syncNow when it finishes. A job that cannot be prepared or
     * queued is finished as failed at once, and its warning is collected. Returns the warnings
     * joined by newlines, or "" when there are none.
     */
    private String printPendingOnlineOrderTickets() {
        java.util.List<String> failures = new java.util.ArrayList<>();
        for (int processed = 0; processed < 100; processed++) {
            int billId = db.claimPendingOnlineOrderPrint();
            if (billId <= 0) break;
            try {
                OnlineOrderPrintJob job = OnlineOrderPrintJob.prepare(context, db, billId);
                ReceiptWorkQueue.INSTANCE.submit(
                        job,
                        receiptAction -> mainHandler.post(receiptAction),
                        result -> {
                            // After stop() the completion does nothing, so it neither warns nor
                            // starts a new pass.
                            if (stopped) return;
                            if (!job.succeeded() && callback != null) {
                                callback.onOnlineOrderPrintWarning(job.warning());
                            }
                            syncNow();
                        }
                );
            } catch (Exception error) {
                String detail = error.getMessage() == null
                        ? error.getClass().getSimpleName()
                        : error.getMessage();
                String warning = "Online order bill " + billId + " could not be queued: "
                        + detail + ". Check the kitchen before deliberately retrying; no automatic retry will occur.";
                db.finishOnlineOrderPrint(billId, false, warning);
                failures.add(warning);
            }
        }
        return String.join("\n", failures);
    }

    /**
     * Builds the printer_health section of the sync request. Example: health checked 90,000 ms ago
     * is sent as it is, while 130,000 ms ago or never checked (0) triggers probeConnection first.
     * The timestamps are sent as UTC strings, or "" when unset.
     */
    private JSONObject printerHealthData() throws Exception {
        long now = System.currentTimeMillis();
        ReceiptPrinter.PrinterHealth health =
                ReceiptPrinter.loadPrinterHealth(context, db.loadReceiptSettings());
        if (health.checkedAtMillis <= 0L || now - health.checkedAtMillis >= PRINTER_PROBE_INTERVAL_MS) {
            health = ReceiptPrinter.probeConnection(context, db.loadReceiptSettings());
        }
        JSONObject data = new JSONObject();
        data.put("status", health.status);
        data.put("printer_name", health.printerName);
        data.put("connection_type", health.connectionType);
        data.put("endpoint", health.endpoint);
        data.put("message", health.message);
        data.put("checked_at", utcDate(health.checkedAtMillis));
        data.put("last_success_at", utcDate(health.lastSuccessAtMillis));
        return data;
    }

    /**
     * Returns "" for 0 or negative times; for example, 1000 gives 1970-01-01T00:00:01Z. A new
     * formatter is built on each call because SimpleDateFormat is not thread-safe. Locale.UK keeps
     * the digits ASCII.
     */
    private static String utcDate(long millis) {
        if (millis <= 0L) return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }


    /**
     * Exchanges terminal notes on the caller's own thread, without the executor. Throws when the
     * reply is missing or not ok. Merges the returned notes only if the identity key is unchanged.
     */
    public static void refreshDojoTerminalNotes(
            Context context,
            MegalDbManager db
    ) throws Exception {
        LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
        if (!identity.isValid()) return;
        String expected = bookingIdentityKey(identity);
        JSONObject body = identityRequest(identity, "dojo_terminal_notes");
        body.put("dojo_terminal_notes", db.loadDojoTerminalNotes());
        JSONObject response = postJson(body);
        if (response == null || !response.optBoolean("ok", false)) {
            throw new Exception("Shared notes are not available yet.");
        }
        if (expected.equals(bookingIdentityKey(LicenseManager.syncIdentity(context)))) {
            db.mergeDojoTerminalNotes(response.optJSONArray("dojo_terminal_notes"));
        }
    }

    /**
     * Base body shared by every request: the action plus the three identity fields. Callers add or
     * overwrite the remaining keys.
     */
    private static JSONObject identityRequest(
            LicenseManager.SyncIdentity identity,
            String action
    ) throws Exception {
        JSONObject body = new JSONObject();
        body.put("action", action);
        body.put("email", identity.email);
        body.put("license_code", identity.licenceCode);
        body.put("machine_hash", identity.machineHash);
        return body;
    }

    /**
     * Reports the remote-update state with app_running false, using a 3000 ms timeout; the reply
     * is ignored. A null identity is tolerated.
     */
    static void reportRemoteInstall(Context context) throws Exception {
        LicenseManager.SyncIdentity identity = LicenseManager.syncIdentity(context);
        if (identity == null || !identity.isValid()) return;
        JSONObject body = identityRequest(identity, "remote_update_result");
        body.put("client_capabilities", new JSONArray().put("REMOTE_UPDATE_V1"));
        body.put("remote_update", RemoteUpdateState.report(context).put("app_running", false));
        postJson(body, 3000);
    }

    /**
     * Default timeout of 12,000 ms, giving a 10,000 ms connect timeout and a 12,000 ms read
     * timeout.
     */
    private static JSONObject postJson(JSONObject body) throws Exception {
        return postJson(body, 12000);
    }

    /**
     * Posts body as JSON and parses the reply. Example: a 3000 ms timeout connects and reads
     * within 3000 ms each. An HTTP status of 400 or above reads the error stream, so error bodies
     * are parsed like normal replies, and callers must check ok. An empty or absent body returns
     * null, and text that is not JSON throws JSONException.
     */
    private static JSONObject postJson(
            JSONObject body,
            int timeoutMilliseconds
    ) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty("dratebex.backoffice.url", BACKOFFICE_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(Math.min(timeoutMilliseconds, 10000));
            connection.setReadTimeout(timeoutMilliseconds);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "Megal EPOS Android/2.036");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends a Content-Length and writes the bytes without
            // HttpURLConnection buffering the whole body first.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.getOutputStream().write(bytes);
            InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String response = readStream(stream);
            return response.isEmpty() ? null : new JSONObject(response);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * A null stream yields "", which postJson turns into null. readLine drops line breaks, and
     * JSON needs none between tokens. The size check runs after each line, so the buffer can pass
     * the limit by up to one line before the exception is thrown.
     */
    private static String readStream(InputStream stream) throws Exception {
        if (stream == null) return "";
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
                if (output.length() > MAX_RESPONSE_CHARS) throw new IllegalStateException("Back Office response is too large.");
            }
        }
        return output.toString();
    }

    /**
     * An IOException subtype, so it can be thrown from the upload callback. Its own catch
     * separates a server rejection from other IO failures, which propagate.
     */
    private static final class FullBackupUploadRejected extends IOException {
        FullBackupUploadRejected() { super("The server rejected this backup archive."); }
    }
}
