/*
 * Exercises single till functions on the landscape tablet layout, using the till, press and screen
 * helpers of MainActivityTest. till() seeds the database with a one-table floor plan and one
 * action button per requested function code, then starts the till and signs on with code 1.
 * chooseTable() runs the table plan the till started for a result. It opens Tables, picks the
 * first table, confirms if the plan is still open, and hands the plan's result back to the till.
 * Tests cover storing and reopening a table bill, PLU lookup, a booking bill from
 * BackOfficeServer, clocking in and out, and the age check.
 */
package com.dratebex;

import static com.dratebex.MainActivityTest.press;
import static com.dratebex.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import replacement.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TillFunctionsTest {

    /** The till of MainActivityTest with a table "Window 1" on the plan and the function buttons named. */
    private static MainActivity till(String... functions) throws Exception {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        // One area holding a single square table, id 1, at relative position and size; the
        // _new_tables entry names table 1 "Window 1" in area Main.
        db.saveFloorPlan(new JSONObject("{\"version\":1,\"default_area\":\"main\",\"takeaway_count\":20,\"areas\":[{\"id\":\"main\","
                + "\"name\":\"Main\",\"background\":\"\",\"tables\":[{\"id\":1,\"shape\":\"square\",\"x\":0.4,\"y\":0.4,\"w\":0.12,\"h\":0.12}]}],"
                + "\"_new_tables\":[{\"id\":1,\"table_name\":\"Window 1\",\"area_name\":\"Main\"}]}"));
        // Caption and function code are the same string so press() finds the button by its code;
        // each button gets its own row, starting at row 3.
        for (int i = 0; i < functions.length; i++) {
            Models.ActionButton button = new Models.ActionButton();
            button.caption = functions[i];
            button.functionCode = functions[i];
            button.rowIndex = 3 + i;
            db.saveActionButton(button);
        }
        db.close();
        // The database is written and closed before the till starts, so the till reads the seeded
        // plan and buttons.
        MainActivity activity = MainActivityTest.till().get();
        press(activity, "1");
        press(activity, "SIGN_ON");
        return activity;
    }

    /** The table plan the till started: its table "Window 1" is chosen (and its bill opened); its result goes back. */
    private static void chooseTable(MainActivity till) {
        Intent request = shadowOf(till).getNextStartedActivityForResult().intent;
        FloorPlanActivity plan = Robolectric.buildActivity(FloorPlanActivity.class, request).setup().get();
        click(plan.getWindow().getDecorView(), "Tables");
        // Item 0 is the first listed table, which with this plan is Window 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // If choosing the item did not already finish the plan, the dialog's positive button
        // confirms the choice.
        if (!plan.isFinishing()) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(till).receiveResult(request, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike find() in PhoneWalkTest, this clicks every Button with the caption in the tree and
     * does not check visibility.
     */
    private static void click(View view, String caption) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(caption)) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), caption);
        }
    }

    @Test
    public void aBillStoredAtATableComesBackWithItsLinesFromTheTablePlan() throws Exception {
        MainActivity activity = till("STORE_TABLE");
        press(activity, "Coffee");
        press(activity, "Tea");
        press(activity, "STORE_TABLE");
        chooseTable(activity);
        press(activity, "Smith");
        press(activity, "OK");
        assertTrue(screen(activity), screen(activity).contains("Bill stored at Window 1."));
        // Storing clears the bill from the till screen, so the Coffee line must be gone.
        assertFalse(screen(activity).contains("Coffee  £"));
        press(activity, "TABLE PLAN");
        chooseTable(activity);
        // Lines come back with their prices: 2.50 for Coffee plus 1.80 for Tea totals 4.30.
        assertTrue(screen(activity), screen(activity).contains("1 x Coffee  £2.50|1 x Tea  £1.80|Total  £4.30"));
    }

    @Test
    public void pluLookupRingsUpOneOfTheProductWithTheTypedPlu() throws Exception {
        MainActivity activity = till("PLU_LOOKUP");
        // The PLU is typed on the keypad before the function is pressed; 102 must ring up Tea.
        press(activity, "102");
        press(activity, "PLU_LOOKUP");
        assertTrue(screen(activity), screen(activity).contains("|1 x Tea  £1.80|Total  £1.80"));
    }

    @Test
    public void aCheckedInBookingBillIsPaidInCashAndThenNoLongerOpenedFromBookings() throws Exception {
        try (BackOfficeServer server = BackOfficeServer.start(0, Files.createTempDirectory("backoffice").toFile())) {
            // Set before the till starts, so its back-office calls reach the local server.
            System.setProperty("dratebex.backoffice.url", "http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php");
            BackOfficeSyncTest.license();
            // Today's date at 19:00 in ISO local form; the booking entry is then pressed by this
            // same text.
            String startsAt = LocalDate.now() + "T19:00:00";
            server.put("booking", "{\"id\":7,\"status\":\"CONFIRMED\",\"name\":\"Smith\",\"party_size\":2,\"currency_code\":\"GBP\",\"items\":[],\"starts_at\":\"" + startsAt + "\"}");
            MainActivity activity = till("BOOKINGS");
            press(activity, "Tea");
            press(activity, "BOOKINGS");
            // The booking list arrives asynchronously, so the test waits until a dialog is
            // showing.
            BackOfficeSyncTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            press(activity, startsAt);
            press(activity, "Check in without a table");
            BackOfficeSyncTest.await(() -> screen(activity).contains("Booking checked in."));
            MegalDbManager db = new MegalDbManager(activity);
            db.initAll();
            // Index 1 is expected to hold the checked-in booking's bill, in STORED status.
            assertEquals("STORED", db.loadOpenBills().get(1).status);
            db.close();
            press(activity, "Coffee");
            press(activity, "CASH");
            // Change of £0.00 means the cash taken matched the total exactly.
            assertTrue(screen(activity), screen(activity).contains("Paid. Change £0.00"));
            press(activity, "1");
            press(activity, "SIGN_ON");
            press(activity, "BOOKINGS");
            BackOfficeSyncTest.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            press(activity, startsAt);
            // Once the booking's bill is paid, the booking has nothing left to open.
            assertTrue(screen(activity), screen(activity).contains("Smith: there is nothing to choose."));
        }
    }

    @Test
    public void clocksInThenOutBeforeSigningOn() {
        // No sign-on: the code is typed and CLOCK_IN_OUT pressed on the sign-on screen, once to
        // clock in and once to clock out.
        MainActivity activity = MainActivityTest.till().get();
        press(activity, "1");
        press(activity, "CLOCK_IN_OUT");
        assertTrue(screen(activity), screen(activity).contains("Admin clocked in."));
        press(activity, "1");
        press(activity, "CLOCK_IN_OUT");
        assertTrue(screen(activity), screen(activity).contains("Admin clocked out."));
    }

    @Test
    public void anAgeCheckOfAFutureBirthIsRefusedAndAnUnderageOneIsRecordedRefused() throws Exception {
        MainActivity activity = till("AGE_CHECK");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        press(activity, "AGE_CHECK");
        // Tomorrow in dd/MM/yyyy, which must be refused as a future birth date.
        press(activity, LocalDate.now().plusDays(1).format(format));
        press(activity, "OK");
        assertTrue(screen(activity), screen(activity).contains("Date of birth cannot be in the future."));
        press(activity, "AGE_CHECK");
        // Born exactly 17 years ago today gives an age of 17.
        press(activity, LocalDate.now().minusYears(17).format(format));
        press(activity, "ID seen?");
        press(activity, "OK");
        press(activity, "Service refused");
        assertTrue(screen(activity), screen(activity).contains("Age check: 17, service refused."));
        MegalDbManager db = new MegalDbManager(activity);
        db.initAll();
        List<Models.AgeCheckRecord> checks = db.loadAgeChecks(false, 10);
        db.close();
        assertEquals(1, checks.size());
        assertEquals("REFUSED", checks.get(0).outcome);
        assertEquals(17, checks.get(0).ageYears);
        // The ID seen box was ticked before OK, so the record keeps idSeen as true.
        assertTrue(checks.get(0).idSeen);
    }
}
