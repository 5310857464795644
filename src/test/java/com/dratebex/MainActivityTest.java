/*
 * Drives MainActivity through its own views and dialogs, and holds the helpers other tests reuse.
 * till seeds the database with two products and a CHEQUE button and starts the activity, and
 * signedOn signs on with code 1. press finds and clicks a button or dialog entry, and screen
 * flattens every shown text into one string for substring checks. Each press idles the main
 * looper, so work posted by a click is done before the next step. The tests cover sign-on, ringing
 * up, cash and cheque tenders, idle sign-off, reports under a shifted time zone, refunds, admin
 * edits, receipt printing and the floor plan editor.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import replacement.PrinterServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainActivityTest {

    /** Every text the screen shows, in view order; without the buttons' captions if buttons is false. */
    static List<String> texts(View view, boolean buttons) {
        List<String> out = new ArrayList<>();
        // Button extends TextView, so it is left out only when buttons is false; EditText fields
        // are always included.
        if (view instanceof TextView && (buttons || !(view instanceof Button))) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, parent before children, so the list follows the view tree's order.
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i), buttons));
        }
        return out;
    }

    static List<String> texts(View view) {
        return texts(view, true);
    }

    /**
     * Presses the button whose caption or function code is the token, or types a number that no
     * button shows on the keypad. While a dialog shows, the token picks its button or list item,
     * or else is typed into its text field.
     */
    static void press(MainActivity activity, String token) {
        // Only the most recent dialog is considered, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ListView items = dialog.getListView();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                // Prefix match, first hit wins: "Sale 1" picks the first item whose text begins
                // with it.
                if (items.getItemAtPosition(i).toString().startsWith(token)) {
                    shadowOf(dialog).clickOnItem(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            // find with EditText ignores the token and returns the dialog's first field.
            View field = find(dialog.getWindow().getDecorView(), EditText.class, token);
            // The token is typed only if no dialog button has that caption, replacing the field's
            // text; this is how numbers reach a dialog field instead of the keypad.
            if (field != null && find(dialog.getWindow().getDecorView(), Button.class, token) == null) {
                ((EditText) field).setText(token);
                return;
            }
            // No item or field took the token, so the button search below runs in the dialog
            // instead of the activity.
            activity = null;
        }
        View root = activity == null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View button = find(root, Button.class, token);
        // A number with no button of its own is keyed digit by digit: "10" presses 1 then 0. The
        // recursive calls keep the dialog or activity chosen above.
        if (button == null && token.matches("[0-9.]+")) {
            for (char c : token.toCharArray()) press(activity, String.valueOf(c));
            return;
        }
        // Any other unmatched token fails the test at once.
        if (button == null) throw new IllegalArgumentException("No button " + token);
        button.performClick();
        // Runs the work the click posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the type; a button must show the token as caption or carry it as function code. */
    private static View find(View view, Class<? extends View> type, String token) {
        // The view itself is checked before its children, so an outer match wins.
        if (type.isInstance(view)) {
            // Non-button types match on type alone.
            if (type != Button.class) return view;
            Object tag = view.getTag();
            // Caption line breaks become spaces and case is ignored, so a caption split over lines
            // matches the token with a space; a function code such as SIGN_ON must match exactly.
            if (((Button) view).getText().toString().replace('\n', ' ').equalsIgnoreCase(token)
                    || tag instanceof Models.ActionButton && token.equals(((Models.ActionButton) tag).functionCode)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, token);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Coffee (2.50) and Tea (1.80) saved as products with buttons on the main page, and a CHEQUE button; order
     * locations, which each new bill asks for, are off.
     */
    static ActivityController<MainActivity> till() {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        Models.AppPreferences prefs = db.loadPreferences();
        prefs.locationsEnabled = false;
        db.savePreferences(prefs);
        // Name, PLU code and price for each product.
        String[][] products = {{"Coffee", "101", "2.50"}, {"Tea", "102", "1.80"}};
        for (int i = 0; i < products.length; i++) {
            Models.PosProduct product = new Models.PosProduct();
            product.name = products[i][0];
            product.pluCode = products[i][1];
            product.price = Double.parseDouble(products[i][2]);
            Models.ActionButton button = new Models.ActionButton();
            button.actionKind = Models.ActionKind.PRODUCT;
            button.productId = db.saveProduct(product);
            button.caption = product.name;
            // colIndex 1 + 2i puts Coffee in column 1 and Tea in column 3.
            button.colIndex = 1 + 2 * i;
            db.saveActionButton(button);
        }
        Models.ActionButton cheque = new Models.ActionButton();
        cheque.caption = "CHEQUE";
        // press can reach this button by caption or by function code.
        cheque.functionCode = "CHEQUE";
        cheque.rowIndex = 2;
        db.saveActionButton(cheque);
        // Closed before the activity is built, so the activity reads the seeded rows through its
        // own connection.
        db.close();
        // setup() runs the activity through create, start and resume, making it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity signedOn() {
        MainActivity activity = till().get();
        // Login code 1 signs on the operator shown as Admin.
        press(activity, "1");
        press(activity, "SIGN_ON");
        return activity;
    }

    static String screen(MainActivity activity) {
        // Texts are joined with |, so an empty text shows as || in the expected strings.
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void freshInstallShowsMainPageWithItsFunctionButtons() {
        // Built without till(), so only what a fresh install creates is shown; MAIN, the page
        // code, comes first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertEquals("MAIN", shown.get(0));
        assertTrue(shown.toString(), shown.contains("SIGN ON"));
        assertTrue(shown.contains("CASH"));
        assertTrue(shown.contains("CREDIT CARD"));
        assertTrue(shown.contains("TABLE PLAN"));
    }

    @Test
    public void signsOnWithLoginCode1() {
        assertTrue(screen(signedOn()).contains("Operator: Admin"));
    }

    @Test
    public void wrongLoginCodeIsRefusedAndNothingElseWorks() {
        MainActivity activity = till().get();
        // 99 is keyed as 9 then 9, since no button shows 99.
        press(activity, "99");
        press(activity, "SIGN ON");
        assertTrue(screen(activity), screen(activity).contains("Signed off||Login code not recognised."));
        press(activity, "Coffee");
        assertTrue(screen(activity).contains("Sign on first."));
    }

    @Test
    public void ringsUpTwoProductsWithAQuantityAndKeepsThemAcrossRecreation() {
        ActivityController<MainActivity> controller = till();
        MainActivity activity = controller.get();
        press(activity, "1");
        press(activity, "SIGN_ON");
        // A typed number before a product sets its quantity: 3 × 2.50 = 7.50, plus one Tea at 1.80
        // makes 9.30.
        press(activity, "3");
        press(activity, "Coffee");
        press(activity, "Tea");
        // recreate destroys and rebuilds the activity; the sign-on and the open bill must come
        // back.
        String shown = screen(controller.recreate().get());
        assertTrue(shown, shown.contains("Operator: Admin"));
        assertTrue(shown, shown.contains("3 x Coffee  £7.50|1 x Tea  £1.80|Total  £9.30\nBalance due  £9.30"));
    }

    @Test
    public void paysCashWithChangeAndTheBillIsPaid() {
        MainActivity activity = signedOn();
        press(activity, "3");
        press(activity, "Coffee");
        // 10.00 tendered against 7.50 leaves 2.50 change.
        press(activity, "10");
        press(activity, "CASH");
        assertTrue(screen(activity), screen(activity).contains("Paid. Change £2.50"));
        MegalDbManager db = new MegalDbManager(activity);
        db.initAll();
        Models.BillSummary bill = db.loadPreviousReceiptBill();
        assertEquals("PAID", bill.status);
        // The tender stores the amount handed over, 10.00, not the 7.50 due.
        assertEquals(10.0, db.loadBillTenders(bill.id).get(0).amount, 0.001);
        db.close();
    }

    @Test
    public void chequeLargerThanTheBalanceIsRefusedButCashIsNot() {
        MainActivity activity = signedOn();
        press(activity, "Coffee");
        // 5.00 by cheque exceeds the 2.50 balance and is refused, leaving the bill open.
        press(activity, "5");
        press(activity, "CHEQUE");
        assertTrue(screen(activity), screen(activity).contains("change is given only from cash"));
        assertTrue(screen(activity).contains("Balance due  £2.50"));
        // The £5 button pays the same amount as cash, which may give 2.50 change.
        press(activity, "£5");
        assertTrue(screen(activity).contains("Paid. Change £2.50"));
    }

    @Test
    public void signsOffAfterAPaidOrderAndWhenIdleWithTheOpenBillSetAside() {
        MainActivity activity = signedOn();
        press(activity, "Coffee");
        press(activity, "CASH");
        // A paid order signs the operator off straight away.
        assertTrue(screen(activity), screen(activity).contains("Signed off||Paid. Change £0.00"));
        press(activity, "1");
        press(activity, "SIGN_ON");
        press(activity, "Tea");
        // Opens the admin dialog, which the idle sign-off must close as well.
        press(activity, "ADMIN");
        // Advances the main looper clock 30 seconds with no presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(screen(activity), screen(activity).contains("Signed off||Type your login code and press SIGN ON."));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The open Tea bill is set aside and no longer shown.
        assertFalse(screen(activity).contains("Tea  £"));
        press(activity, "1");
        press(activity, "SIGN_ON");
        // Signing on again brings the set-aside bill back.
        assertTrue(screen(activity), screen(activity).contains("1 x Tea  £1.80"));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void xReadAndTodaysSalesReportHoldARungUpSaleOnATillWhoseDateIsNotUtcs() {
        TimeZone zone = TimeZone.getDefault();
        // UTC-12 in the UTC morning, UTC+13 after it: the till's date is then not UTC's.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() < 11 ? "Etc/GMT+12" : "Etc/GMT-13"));
        try {
            MainActivity activity = signedOn();
            press(activity, "Coffee");
            press(activity, "CASH");
            press(activity, "1");
            press(activity, "SIGN_ON");
            press(activity, "MANAGER");
            press(activity, "X read");
            // One cash Coffee: 1 transaction, 2.50 in cash, nothing by card.
            assertTrue(dialogMessage(), dialogMessage().contains("1 transactions\nCash £2.50\nCard £0.00"));
            assertTrue(dialogMessage().endsWith("Total £2.50"));
            press(activity, "Close");
            press(activity, "MANAGER");
            press(activity, "Reports");
            press(activity, "SALES");
            press(activity, "OK");
            assertTrue(dialogMessage(), dialogMessage().contains("Transactions : 1"));
        } finally {
            // Restores the JVM default so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void zReadIsRefusedWhileSomeoneIsClockedIn() {
        MainActivity activity = signedOn();
        MegalDbManager db = new MegalDbManager(activity);
        db.initAll();
        // Clocks user 1 in directly through the database; the call is expected to return 1 here.
        assertEquals(1, db.toggleAttendanceByUserNumber(1, db.lanOriginDeviceId(), 1));
        db.close();
        press(activity, "MANAGER");
        press(activity, "Z read");
        assertTrue(screen(activity), screen(activity).contains("Z read refused"));
    }

    @Test
    public void cashRefundWritesARefundSaleWithNegativeAmounts() {
        MainActivity activity = signedOn();
        // Sells two coffees so one can be refunded.
        press(activity, "2");
        press(activity, "Coffee");
        press(activity, "CASH");
        press(activity, "1");
        press(activity, "SIGN_ON");
        press(activity, "MANAGER");
        press(activity, "Refund a cash sale");
        press(activity, "Sale 1");
        // Quantity 1 is typed into the refund dialog's field.
        press(activity, "1");
        press(activity, "OK");
        press(activity, "Quality issue");
        press(activity, "Not returned");
        assertTrue(screen(activity), screen(activity).contains("Refunded £2.50 in cash."));
        try (SQLiteDatabase sales = SQLiteDatabase.openDatabase(activity.getDatabasePath("sales.db").getPath(), null, 0);
             Cursor refund = sales.rawQuery("SELECT s.total, l.qty, s.refund_reason FROM sales s JOIN sale_lines l ON l.sale_id=s.id WHERE s.status='REFUND'", null)) {
            assertTrue(refund.moveToFirst());
            // The refund sale stores negative amounts: total -2.50 and line quantity -1.
            assertEquals(-2.5, refund.getDouble(0), 0.001);
            assertEquals(-1.0, refund.getDouble(1), 0.001);
            assertEquals("Quality issue", refund.getString(2));
        }
    }

    @Test
    public void aUserSavedInAdminSignsOnWithoutTheManagerEntries() {
        MainActivity activity = signedOn();
        press(activity, "ADMIN");
        press(activity, "Users");
        press(activity, "New");
        // The name is typed into the new-user form; the test then expects the saved user to sign
        // on with code 2.
        press(activity, "Sam");
        press(activity, "OK");
        press(activity, "2");
        press(activity, "SIGN_ON");
        assertTrue(screen(activity), screen(activity).contains("Operator: Sam"));
        press(activity, "MANAGER");
        // A user saved this way has no manager entries.
        assertTrue(screen(activity).contains("MANAGER is not available to Sam."));
    }

    @Test
    public void aDeletedMenuPageLeavesTheScreenAndTheLastPageKeepsItsCodeAndCannotBeDeleted() {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        Models.MenuPageInfo drinks = new Models.MenuPageInfo();
        drinks.pageCode = "DRINKS";
        db.saveMenuPage(drinks);
        Models.ActionButton button = new Models.ActionButton();
        // A MENU button on row 3 that opens the DRINKS page.
        button.actionKind = Models.ActionKind.MENU;
        button.caption = "Drinks";
        button.targetPage = "DRINKS";
        button.rowIndex = 3;
        db.saveActionButton(button);
        db.close();
        MainActivity activity = signedOn();
        assertTrue(screen(activity), screen(activity).contains("|Drinks|"));
        press(activity, "ADMIN");
        press(activity, "Menu pages");
        press(activity, "DRINKS");
        press(activity, "Delete");
        // After deletion the screen is back on MAIN and the button to the deleted page is gone.
        assertTrue(screen(activity), screen(activity).startsWith("MAIN|") && !screen(activity).contains("|Drinks|"));
        press(activity, "ADMIN");
        press(activity, "Menu pages");
        press(activity, "MAIN");
        // Includes button captions, so the check covers a Delete button as well as a Page code
        // label.
        List<String> form = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // MAIN, the last page, offers neither deletion nor a field to change its code.
        assertFalse(form.toString(), form.contains("Delete") || form.contains("Page code"));
    }

    @Test
    public void cashSaleOpensTheDrawerAndPrintsTheReceiptOnTheNetworkPrinter() throws Exception {
        try (PrinterServer printer = PrinterServer.start(0, Files.createTempDirectory("printer").toFile())) {
            MainActivity activity = signedOn();
            MegalDbManager db = new MegalDbManager(activity);
            db.initAll();
            Models.ReceiptSettings settings = db.loadReceiptSettings();
            // IP printing sends the receipt to the PrinterServer's loopback port.
            settings.printerType = "IP";
            settings.networkHost = "127.0.0.1";
            settings.networkPort = printer.port();
            db.saveReceiptSettings(settings);
            db.close();
            press(activity, "2");
            press(activity, "Coffee");
            press(activity, "Tea");
            press(activity, "10");
            // 2 × 2.50 + 1.80 = 6.80 due, 10.00 tendered, 3.20 change.
            press(activity, "CASH");
            // Joins what the printer received, which must hold the drawer pulse and the receipt
            // lines.
            String printed = String.join("", printer.awaitTexts(2, 10000));
            assertTrue(printed, printed.contains("[DRAWER PULSE pin 2]"));
            assertTrue(printed, printed.contains("2 x Coffee                           £5.00"));
            assertTrue(printed, printed.contains("1 x Tea                              £1.80"));
            assertTrue(printed, printed.contains("TOTAL                                £6.80"));
            assertTrue(printed, printed.contains("CHANGE                               £3.20"));
            // Printing finishes off the main thread, so the status is polled for up to 100 rounds
            // of 50 ms.
            for (int i = 0; i < 100 && !screen(activity).contains("Receipt printed."); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen(activity), screen(activity).contains("Receipt printed. No active kitchen printer is configured."));
        }
    }

    private static void click(View root, String caption) {
        // Unlike press, searches the given root, which can belong to another activity; a missing
        // button throws NullPointerException.
        find(root, Button.class, caption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTableAddedInTheFloorPlanEditorIsOnThePlanAfterSaving() {
        MainActivity activity = signedOn();
        press(activity, "ADMIN");
        press(activity, "Floor plan");
        // Robolectric does not start activities itself, so the editor is built from the intent
        // MainActivity tried to start.
        FloorPlanActivity editor = Robolectric.buildActivity(FloorPlanActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        click(editor.getWindow().getDecorView(), "Add table");
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(name.getWindow().getDecorView(), EditText.class, "")).setText("Window 1");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(editor.getWindow().getDecorView(), "Save");
        // A fresh editor, built without that intent, reads the saved plan back.
        FloorPlanActivity plan = Robolectric.buildActivity(FloorPlanActivity.class).setup().get();
        click(plan.getWindow().getDecorView(), "Tables");
        ListView tables = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, tables.getCount());
        // One table, with its name and the state Available.
        assertEquals("Window 1 · Available", tables.getItemAtPosition(0).toString());
    }
}
