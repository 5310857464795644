/*
 * Drives the till's card payments in SumUp SDK mode under Robolectric, where screens the SDK
 * starts for a result are recorded but never run. answer() builds the recorded screen from its
 * intent, presses Done when the button exists, and hands the result code and intent back to the
 * till. Each SDK step therefore needs one answer() call, in the order the till started them: login
 * first, then checkout. sdkMode() writes the card settings to the database and signs the SDK out.
 * signedOut() clears the SDK's access token, since its object graph lasts for the whole process
 * and a login would otherwise carry over between tests. Tests cover a sale, a result delivered
 * after recreation, a REST refund against SumUpServer, refusals while signed out, and the offline
 * helpers' callbacks.
 */
package com.dratebex;

import static com.dratebex.MainActivityTest.press;
import static com.dratebex.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;
import com.fenvevo.affiliate.di.AffiliateInjectionManager;
import com.fenvevo.contract.offline.OfflineSessionState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import replacement.AndroidKeyStoreStandIn;
import replacement.SumUpServer;

/** SumUp SDK mode: the SDK started by the Application, its login and checkout screens through the facade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SumUpSdkTest {
    /**
     * Gives each test a fresh folder, removed afterwards, used as SumUpServer's directory.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Runs the screen the till started for a result (Done on the success screen) and hands its answer back to the till. */
    private static Intent answer(MainActivity till) {
        return answer(till, till);
    }

    /** As answer(till), handing the answer to the till screen shown now (another once the screen was recreated). */
    private static Intent answer(MainActivity till, MainActivity shown) {
        // This takes the oldest intent not yet consumed, so calls must follow the order in which
        // the till started screens.
        ShadowActivity.IntentForResult started = shadowOf(till).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(started.intent), started.intent).setup().get();
        // Screens without this button must finish during setup on their own; the assertion below
        // enforces that.
        View done = screen.findViewById(com.fenvevo.txresult.R.id.btn_done);
        if (done != null) done.performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        // The result goes to shown, which may be a recreated till, while the request was recorded
        // on the original one.
        shadowOf(shown).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /** The SDK keeps its graph for the process, so a login of another test is undone. */
    private static void signedOut() {
        // The token lives in state shared across the process, so clearing it here affects every
        // later SDK call.
        ReaderModuleCoreState.Instance().getDaggerHandler().getSumUpHelperComponent().getIdentityModel().clearAccessToken();
    }

    /** SumUp in SDK mode with an affiliate key (and the REST API's key and merchant code), signed out of the SDK. */
    private static void sdkMode(String apiKey, String merchantCode) {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        Models.CardPaymentSettings settings = db.loadCardPaymentSettings();
        settings.sumUpEnabled = true;
        settings.sumUpAffiliateKey = "affiliate-key";
        settings.sumUpApiKey = apiKey;
        settings.sumUpMerchantCode = merchantCode;
        db.saveCardPaymentSettings(settings);
        db.saveActiveCardProvider("SUMUP");
        db.close();
        signedOut();
    }

    @Test
    public void applicationStartBuildsTheSdkGraph() {
        assertTrue(ReaderModuleCoreState.Instance().isSDK());
        // This is an identity check: the affiliate component must be the very instance the reader
        // handler holds.
        assertTrue(AffiliateInjectionManager.affiliateComponent
                == ReaderModuleCoreState.Instance().getDaggerHandler().getReaderComponent());
    }

    @Test
    public void tillSaleInSdkModeLogsInWithTheAffiliateKeyAndIsPaidWithTheSdkTransactionCode() {
        // Empty API key and merchant code leave only the affiliate key, which the SDK login uses.
        sdkMode("", "");
        MainActivity till = MainActivityTest.signedOn();
        press(till, "Coffee");
        press(till, "CARD");
        // The first answer is the login screen; the second, on the next line, is checkout, which
        // carries the transaction code.
        assertEquals(SumUpAPI.Response.SUCCESSFUL, answer(till).getIntExtra(SumUpAPI.Response.RESULT_CODE, 0));
        assertTrue(SumUpAPI.isLoggedIn());
        String txCode = answer(till).getStringExtra(SumUpAPI.Response.TX_CODE);
        assertTrue(screen(till).contains("Paid by card."));
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        Models.BillSummary bill = db.loadPreviousReceiptBill();
        assertEquals("PAID", bill.status);
        assertEquals("TENDER_CARD", db.loadBillTenders(bill.id).get(0).tenderCode);
        // The stored card payment must keep the SDK's transaction code, which later refunds look
        // up.
        assertEquals(txCode, db.loadCardPaymentsForBill(bill.id).get(0).transactionCode);
        db.close();
    }

    @Test
    public void sdkPaymentApprovedAfterTheTillScreenWasRecreatedPaysTheBill() {
        sdkMode("", "");
        ActivityController<MainActivity> controller = MainActivityTest.till();
        MainActivity till = controller.get();
        press(till, "1");
        press(till, "SIGN_ON");
        press(till, "Coffee");
        press(till, "CARD");
        // Only the login is answered before recreation; the checkout started afterwards is taken
        // from the original till and delivered to the recreated one.
        answer(till);
        MainActivity recreated = controller.recreate().get();
        assertEquals(SumUpAPI.Response.SUCCESSFUL, answer(till, recreated).getIntExtra(SumUpAPI.Response.RESULT_CODE, 0));
        assertTrue(screen(recreated).contains("Paid by card."));
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        assertEquals("PAID", db.loadPreviousReceiptBill().status);
        db.close();
    }

    @Test
    public void sdkCardSaleIsRefundedThroughTheRestApiByItsTransactionCode() throws Exception {
        try (SumUpServer server = SumUpServer.start(0, dir.newFolder())) {
            // The property points the till's REST calls at the local server and is set before the
            // till starts.
            System.setProperty("dratebex.sumup.url", "http://127.0.0.1:" + server.port());
            sdkMode("sumup-replacement-key", "MREPLACE1");
            MainActivity till = MainActivityTest.signedOn();
            press(till, "Coffee");
            press(till, "CARD");
            answer(till);
            // Registers the payment on the server under the SDK transaction code, for 2.5 GBP and
            // the same merchant code, so the refund can find it.
            server.sdkPayment(answer(till).getStringExtra(SumUpAPI.Response.TX_CODE), 2.5, "GBP", "MREPLACE1");
            press(till, "1");
            press(till, "SIGN_ON");
            press(till, "MANAGER");
            press(till, "Refund a card sale");
            press(till, "Sale 1");
            press(till, "1");
            press(till, "OK");
            press(till, "Quality issue");
            press(till, "Not returned");
            // The refund completes off the main thread, so the screen is polled for its message.
            CardPaymentTest.await(() -> screen(till).contains("Refunded £2.50 to the card."));
        }
    }

    @Test
    public void checkoutWithoutLoginIsRefusedAsNotLoggedIn() {
        ActivityController<MainActivity> till = MainActivityTest.till();
        // Signing out after the till is built ensures the checkout below runs with no login.
        signedOut();
        SumUpAPI.checkout(till.get(), SumUpPayment.builder().total(java.math.BigDecimal.ONE)
                .currency(SumUpPayment.Currency.GBP).build(), 7);
        Intent result = answer(till.get());
        assertEquals(SumUpAPI.Response.ERROR_NOT_LOGGED_IN, result.getIntExtra(SumUpAPI.Response.RESULT_CODE, 0));
    }

    @Test
    public void stoppingAnOfflineSessionSignedOutIsRefusedAsLoggedOut() throws InterruptedException {
        MainActivityTest.till();
        signedOut();
        // The callback writes into an array because a lambda cannot assign a local variable.
        Object[] result = new Object[1];
        ReaderModuleCoreState.Instance().getDaggerHandler().getReaderComponent().getStopOfflineSessionHelper()
                .stopOfflineSession(r -> result[0] = r);
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // callbacks posted there run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(OfflineOperationResult.StopOfflineSessionResult.UserLoggedOut.INSTANCE, result[0]);
    }

    @Test
    public void offlineHelpersOfASignedInSdkAnswerThroughTheirCallbacks() throws InterruptedException {
        AndroidKeyStoreStandIn.install();
        MainActivity till = MainActivityTest.till().get();
        SumUpAPI.openLoginActivity(till, SumUpLogin.create("affiliate-key"), 7);
        // Answering the login screen signs the SDK in before the offline helpers are called.
        answer(till);
        Object[] result = new Object[2];
        // Both helpers start before waiting; their answers may arrive in either order, so the wait
        // needs both slots filled.
        ReaderModuleCoreState.Instance().getDaggerHandler().getReaderComponent().getStartOfflineSessionHelper()
                .startOfflineSession(r -> result[0] = r);
        ReaderModuleCoreState.Instance().getDaggerHandler().getReaderComponent().getCurrentOfflineSessionInfoHelper()
                .getCurrentOfflineSessionInfo(r -> result[1] = r);
        CardPaymentTest.await(() -> result[0] != null && result[1] != null);
        assertEquals(OfflineOperationResult.StartOfflineSessionResult.FeatureNotEnabled.INSTANCE, result[0]);
        assertEquals(OfflineSessionState.NoActiveSession.INSTANCE, result[1]);
    }
}
