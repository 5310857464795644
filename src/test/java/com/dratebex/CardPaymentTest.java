/*
 * Drives card sales and a card refund through MainActivity while the app talks to a local
 * DojoServer or SumUpServer on a loopback port. Each test starts a server in its own temporary
 * folder and points the app at it with a system property. It writes the provider settings straight
 * into the database through MegalDbManager, then presses buttons with MainActivityTest's press
 * helper. Card work finishes on another thread, so results are waited for with await, which
 * alternates real sleeps with runs of the main looper. Assertions then reopen the database to
 * check the bill, its tenders and the stored card payment or refund rows.
 */
package com.dratebex;

import static com.dratebex.MainActivityTest.press;
import static com.dratebex.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import replacement.DojoServer;
import replacement.SumUpServer;

/** CARD, card refunds and card settings through MainActivity against the Dojo and SumUp replacements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CardPaymentTest {
    /**
     * Gives each server a fresh directory; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Runs the main looper until the card thread's work shows. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, so roughly ten seconds of real time plus the looper
        // runs. Sleeping lets the card thread progress, and idling the main looper runs whatever
        // that thread posted back to the UI.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that never came true fails the test here
        // instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static MegalDbManager db() {
        // initAll prepares the databases before any load or save; every caller closes the manager
        // afterwards so the activity and later readers use their own connection.
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        return db;
    }

    /** A live Dojo account whose address is the replacement; the terminal is chosen in ADMIN or given. */
    private static void dojo(DojoServer server, String terminal) {
        server.timing(50, 60000);
        // The app reaches the server through this property; port() is the port the server actually
        // bound, since it was started with port 0.
        System.setProperty("dratebex.dojo.url", "http://127.0.0.1:" + server.port());
        MegalDbManager db = db();
        Models.CardPaymentSettings settings = db.loadCardPaymentSettings();
        settings.dojoApiKey = "sk_prod_replacement";
        settings.dojoEnvironment = "LIVE";
        // An empty terminal id leaves the choice to the ADMIN terminal list, as the first test
        // does.
        settings.dojoTerminalId = terminal;
        db.saveCardPaymentSettings(settings);
        db.saveActiveCardProvider("DOJO");
        // Closed before any activity starts, so the till reads the saved settings through its own
        // connection.
        db.close();
    }

    @Test
    public void dojoSaleOnTheTerminalChosenInAdminIsPaidWithACardTender() throws Exception {
        try (DojoServer server = DojoServer.start(0, dir.newFolder())) {
            dojo(server, "");
            MainActivity activity = MainActivityTest.signedOn();
            press(activity, "ADMIN");
            press(activity, "Card payments");
            press(activity, "Dojo terminals");
            // The terminal list comes from the server off the main thread, so the dialog has to be
            // showing before its item can be picked.
            await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // press picks the first list item whose text starts with this terminal id.
            press(activity, "RT000001");
            press(activity, "Coffee");
            press(activity, "CARD");
            await(() -> screen(activity).contains("Paid by card."));
            MegalDbManager db = db();
            Models.BillSummary bill = db.loadPreviousReceiptBill();
            assertEquals("PAID", bill.status);
            // The first tender of the bill must be the card tender, and the stored card payment
            // must point at a sale with a positive id.
            assertEquals("TENDER_CARD", db.loadBillTenders(bill.id).get(0).tenderCode);
            assertTrue(db.loadCardPaymentsForBill(bill.id).get(0).saleId > 0);
            db.close();
        }
    }

    @Test
    public void declinedDojoPaymentLeavesTheBillOpen() throws Exception {
        try (DojoServer server = DojoServer.start(0, dir.newFolder())) {
            dojo(server, "tm_replacement01");
            // Makes the server answer the coming payment with a decline, which the assertion below
            // expects to see on screen.
            server.queue("decline", 0);
            MainActivity activity = MainActivityTest.signedOn();
            press(activity, "Coffee");
            press(activity, "CARD");
            await(() -> screen(activity).contains("Card payment Declined. The bill stays open."));
            // Nothing was tendered, so the balance still equals one Coffee at 2.50.
            assertTrue(screen(activity).contains("Balance due  £2.50"));
        }
    }

    @Test
    public void paymentUnderWayWhenTheTillClosedIsRecoveredOnTheNextStart() throws Exception {
        try (DojoServer server = DojoServer.start(0, dir.newFolder())) {
            dojo(server, "tm_replacement01");
            // Overrides the timing dojo() set; the test relies on the payment still being under
            // way when the activity is destroyed.
            server.timing(500, 60000);
            // till() rather than signedOn(), because the controller is needed to destroy the
            // activity later.
            ActivityController<MainActivity> controller = MainActivityTest.till();
            MainActivity activity = controller.get();
            press(activity, "1");
            press(activity, "SIGN_ON");
            press(activity, "Coffee");
            press(activity, "CARD");
            // A non-empty client transaction id on the pending card payment shows the request has
            // been started.
            await(() -> {
                MegalDbManager db = db();
                boolean started = !db.loadPendingCardPayment().clientTransactionId.isEmpty();
                db.close();
                return started;
            });
            // Takes the activity through pause, stop and destroy while the pending payment is
            // still stored.
            controller.pause().stop().destroy();
            // Built directly rather than through till(), which would save the products and buttons
            // a second time; this new start must find the pending payment and finish it.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(() -> screen(again).contains("Paid by card."));
            MegalDbManager db = db();
            assertEquals("PAID", db.loadPreviousReceiptBill().status);
            // Once recovered, the pending record is no longer active.
            assertTrue(!db.loadPendingCardPayment().active);
            db.close();
        }
    }

    @Test
    public void sumUpCloudSaleOnAPairedReaderIsPaidAndPartlyRefunded() throws Exception {
        try (SumUpServer server = SumUpServer.start(0, dir.newFolder())) {
            server.timing(50, 60000);
            System.setProperty("dratebex.sumup.url", "http://127.0.0.1:" + server.port());
            MegalDbManager db = db();
            Models.CardPaymentSettings settings = db.loadCardPaymentSettings();
            settings.sumUpEnabled = true;
            settings.sumUpIntegrationMode = "CLOUD";
            settings.sumUpApiKey = "sumup-replacement-key";
            settings.sumUpMerchantCode = "MREPLACE1";
            settings.sumUpAffiliateKey = "affiliate-key";
            // A one-second poll interval keeps the wait for the cloud result short.
            settings.sumUpPollIntervalSeconds = 1;
            db.saveCardPaymentSettings(settings);
            db.close();
            MainActivity activity = MainActivityTest.signedOn();
            press(activity, "ADMIN");
            press(activity, "Card payments");
            press(activity, "Pair SumUp reader");
            // The new reader's code comes from the server and is typed into the pairing dialog's
            // text field.
            press(activity, server.newReader());
            press(activity, "OK");
            await(() -> screen(activity).contains("Reader paired"));
            // Quantity 2 before Coffee makes the bill 2 × 2.50 = 5.00.
            press(activity, "2");
            press(activity, "Coffee");
            press(activity, "CARD");
            await(() -> screen(activity).contains("Paid by card."));
            // The till signs off after a paid order, so the manager refund needs a fresh sign-on.
            press(activity, "1");
            press(activity, "SIGN_ON");
            press(activity, "MANAGER");
            press(activity, "Refund a card sale");
            press(activity, "Sale 1");
            // Refunds one of the two coffees: 1 × 2.50.
            press(activity, "1");
            press(activity, "OK");
            press(activity, "Quality issue");
            press(activity, "Not returned");
            await(() -> screen(activity).contains("Refunded £2.50 to the card."));
            db = db();
            // 5.00 paid minus 2.50 refunded leaves 2.50 still refundable on today's card payment.
            assertEquals(2.5, db.loadTodayRefundableCardPayments(5).get(0).refundableAmount(), 0.001);
            db.close();
            // Reads the refund row straight from sales.db; flag 0 is
            // SQLiteDatabase.OPEN_READWRITE.
            try (SQLiteDatabase sales = SQLiteDatabase.openDatabase(activity.getDatabasePath("sales.db").getPath(), null, 0);
                 Cursor refund = sales.rawQuery("SELECT amount, status, refund_sale_id FROM card_payment_refunds", null)) {
                assertTrue(refund.moveToFirst());
                assertEquals(2.5, refund.getDouble(0), 0.001);
                assertEquals("SUCCESSFUL", refund.getString(1));
                // A positive refund_sale_id shows the refund was also written as its own sale.
                assertTrue(refund.getInt(2) > 0);
            }
        }
    }
}
