/*
 * Robolectric tests run the till against a local back office that each test starts fresh and stops
 * afterwards. They then check what the server received or what the till stored. Jobs and orders
 * are queued with server.put, and await drives the main looper until the outcome shows. license
 * and await are static so the update tests can share them.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import replacement.BackOfficeServer;
import replacement.PrinterServer;

/** The till's back office sync against the replacement back office (BackOfficeServer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BackOfficeSyncTest {
    /**
     * A new temporary directory per test holds the server's files, including the received folder
     * that the last test inspects.
     */
    private File dir;
    private BackOfficeServer server;

    @Before
    public void startBackOffice() throws Exception {
        // Port 0 lets the server take any free port. The system property is set before each test
        // creates a till.
        dir = Files.createTempDirectory("backoffice").toFile();
        server = BackOfficeServer.start(0, dir);
        System.setProperty("dratebex.backoffice.url", "http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php");
    }

    @After
    public void stopBackOffice() {
        // Runs after every test, passing or failing, so each server is closed.
        server.close();
    }

    /** The licensed till's identity, stored by the test itself. */
    static void license() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "till-device-1");
        context.getSharedPreferences("megal_license", Context.MODE_PRIVATE).edit().putString("email", "owner@cafe.test")
                .putString("license_code", "LIC-0001").putString("location_name", "High Street").commit();
    }

    /** Runs the till's main thread (sync callbacks, reruns, the schedule) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.call());
    }

    private static MegalDbManager db() {
        // Each call opens a fresh manager after initAll, and callers close it when done.
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        return db;
    }

    @Test
    public void aPaidSaleIsUploadedAcceptedAndNotSentAgain() throws Exception {
        license();
        MainActivity activity = MainActivityTest.signedOn();
        MainActivityTest.press(activity, "Coffee");
        MainActivityTest.press(activity, "CASH");
        // Waits for the single sale upload, then for at least one more sync after it, so a resend
        // would have had a chance to happen.
        await(() -> server.uploads("sales").size() == 1);
        int syncs = server.received("sync").size();
        await(() -> server.received("sync").size() > syncs);
        int withSales = 0;
        // Counts syncs whose sales list is non-empty; exactly one means the accepted sale was not
        // sent again.
        for (Map<String, Object> sync : server.received("sync")) if (!((List<?>) sync.get("sales")).isEmpty()) withSales++;
        assertEquals(1, withSales);
    }

    @Test
    public void aClockInOnATillAwayFromUtcIsUploadedInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone five and a half hours ahead of UTC makes a local time mislabelled as UTC fail the
        // 120-second check. The old default is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            license();
            MainActivity activity = MainActivityTest.till().get();
            MainActivityTest.press(activity, "1");
            MainActivityTest.press(activity, "CLOCK_IN_OUT");
            await(() -> server.uploads("attendance").size() == 1);
            Map<?, ?> entry = (Map<?, ?>) server.uploads("attendance").values().iterator().next();
            // Instant.parse needs an ISO instant, so a timestamp without a zone marker fails here.
            Instant clockIn = Instant.parse((String) entry.get("clock_in_at"));
            assertTrue(entry.toString(), Duration.between(clockIn, Instant.now()).abs().getSeconds() < 120);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSettingsDeploymentChangesATillPreference() throws Exception {
        license();
        // Queued before the till starts, so the till's first sync can pick up the deployment.
        server.put("settings", "{\"values\":{\"till_name\":\"Bar 2\"}}");
        MainActivity activity = MainActivityTest.till().get();
        await(() -> MainActivityTest.screen(activity).contains("Back office settings applied."));
        MegalDbManager db = db();
        // Reads the preference back from the database, so the setting must be stored and not only
        // announced.
        assertEquals("Bar 2", db.loadPreferences().tillName);
        db.close();
    }

    @Test
    public void anOnlineOrderArrivesPrintsAndIsCancelledFromItsOnlineCheck() throws Exception {
        license();
        try (PrinterServer printer = PrinterServer.start(0, Files.createTempDirectory("printer").toFile())) {
            MegalDbManager db = db();
            Models.ReceiptSettings settings = db.loadReceiptSettings();
            // Points receipt printing at the local printer server over IP.
            settings.printerType = "IP";
            settings.networkHost = "127.0.0.1";
            settings.networkPort = printer.port();
            db.saveReceiptSettings(settings);
            Models.AppPreferences prefs = db.loadPreferences();
            prefs.dailyReconciliationEnabled = true;
            db.savePreferences(prefs);
            db.openTillSession(1, "Admin", new Models.CashCount());
            db.close();
            server.put("online_order", "{\"order_key\":\"order-key-0000000001\",\"order_id\":\"17\","
                    + "\"customer\":{\"name\":\"Ann\"},\"lines\":[{\"name\":\"Pizza\",\"qty\":1,\"unit_price\":9.5}]}");
            MainActivity activity = MainActivityTest.till().get();
            await(() -> MainActivityTest.screen(activity).contains("1 online order received"));
            // Joins every text the printer server returned, so the order line may appear in any of
            // them.
            String printed = String.join("", printer.awaitTexts(2, 10000));
            assertTrue(printed, printed.contains("1 x Pizza"));
            // The sync must report the order back as RECEIVED, with the local bill it created.
            await(() -> server.received("sync").toString().contains("status=RECEIVED, local_bill_id=1, message=Kitchen/order ticket"));
            MainActivityTest.press(activity, "1");
            MainActivityTest.press(activity, "SIGN_ON");

            // Opens the floor plan, clicks the table button labelled with the customer's name and
            // picks the dialog's neutral button. The looper is idled after each step so the click
            // is handled.
            FloorPlanActivity plan = Robolectric.buildActivity(FloorPlanActivity.class).setup().get();
            button(plan.getWindow().getDecorView(), "T1 · Ann").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The floor plan was built on its own, not started for a result by the till. Its
            // result intent is therefore handed to onlineCheckAction by reflection, with
            // setAccessible allowing the direct call.
            Intent result = shadowOf(plan).getResultIntent();
            Method action = MainActivity.class.getDeclaredMethod("onlineCheckAction", Intent.class);
            action.setAccessible(true);
            action.invoke(activity, result);
            MainActivityTest.press(activity, "Cancel online order");
            await(() -> MainActivityTest.screen(activity).contains("Online order cancelled."));
            db = db();
            // The bill id comes from the result intent; 0 is used only if the extra is absent.
            assertEquals("CLOSED", db.loadBillSummary(result.getIntExtra("bill_id", 0)).status);
            db.close();
            assertEquals(1, server.received("cancel_online_order").size());
        }
    }

    @Test
    public void aDojoTerminalNoteWithoutAnEditIdIsMergedIntoTheTill() throws Exception {
        license();
        MegalDbManager db = db();
        Models.CardPaymentSettings settings = db.loadCardPaymentSettings();
        // The note queued below names the same environment and terminal id as these saved
        // settings.
        settings.dojoApiKey = "sk_prod_replacement";
        settings.dojoEnvironment = "LIVE";
        settings.dojoTerminalId = "tm_ABCDEFGH";
        db.saveCardPaymentSettings(settings);
        db.close();
        server.put("dojo_terminal_note", "{\"environment\":\"LIVE\",\"terminal_id\":\"tm_ABCDEFGH\",\"note\":\"Bar\",\"revision\":5}");
        MainActivityTest.till();
        // Opens and closes a database on every poll, so each check reads what the till has written
        // so far.
        await(() -> {
            MegalDbManager till = db();
            try { return till.loadDojoTerminalNotes().getJSONObject(0).getString("note").equals("Bar"); } finally { till.close(); }
        });
    }

    /**
     * Depth-first search from view for the first Button whose text starts with start; returns null
     * when none matches.
     */
    private static Button button(View view, String start) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(start)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), start);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aSettingsBackupJobIsCapturedAndReceivedByTheBackOffice() throws Exception {
        license();
        // Queued before the till starts; the till must answer with a READY result whose payload
        // arrives as a Map.
        server.put("backup_job", "{\"action\":\"CAPTURE\"}");
        MainActivityTest.till();
        await(() -> !server.received("till_backup_result").isEmpty());
        Map<String, Object> result = server.received("till_backup_result").get(0);
        assertEquals("READY", result.get("status"));
        assertTrue(result.get("payload") instanceof Map);
    }

    @Test
    public void aFullBackupWaitsWhileABillIsOpen() throws Exception {
        license();
        MainActivity activity = MainActivityTest.signedOn();
        MegalDbManager db = db();
        Models.AppPreferences prefs = db.loadPreferences();
        prefs.clerkIdleLogoutSeconds = 0; // no idle sign-off sets the bill aside
        db.savePreferences(prefs);
        db.close();
        MainActivityTest.press(activity, "Coffee");
        // With Coffee on an open bill, the full capture job must answer WAITING and never begin
        // the full backup.
        server.put("backup_job", "{\"action\":\"CAPTURE_FULL\"}");
        await(() -> !server.received("till_backup_result").isEmpty());
        assertEquals("WAITING", server.received("till_backup_result").get(0).get("status"));
        assertTrue(server.received("till_backup_full_begin").isEmpty());
    }

    @Test
    public void withNoLicenceIdentityNothingIsSent() throws Exception {
        MainActivity activity = MainActivityTest.signedOn();
        MainActivityTest.press(activity, "Coffee");
        MainActivityTest.press(activity, "CASH");
        // Eight rounds of 10 s looper time, 80 s in all, give any scheduled sync repeated chances
        // to run.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // The server's received folder in this test's directory must be empty, meaning no request
        // of any kind arrived.
        assertEquals(0, new File(dir, "received").list().length);
    }
}
