/*
 * Runs MegalDbManager on Robolectric's application context against the local databases it creates.
 * Every test builds its own manager, calls initAll before anything else and closes it in a finally
 * block, so the databases are released even when an assertion fails. The tests cover the files and
 * default admin a fresh install gets, which bills a back office sync still sends, closing a
 * cancelled online order's bill, turning a confirmed voucher redemption into a tender, restoring a
 * settings backup, and checking a full backup archive against its manifest.
 */
package com.dratebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratebex.TillFullBackup;
import com.dratebex.model.Models;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MegalDbManagerTest {

    @Test
    public void freshInstallOpensAllDatabasesWithTheDefaultAdmin() {
        Context context = RuntimeEnvironment.getApplication();
        MegalDbManager db = new MegalDbManager(context);
        db.initAll();
        try {
            // All seven database files must exist after initAll. The file name is the assertion
            // message, so a failure names the missing one.
            for (String name : Arrays.asList("core.db", "users.db", "sales.db", "printers.db",
                    "catalog.db", "modifiers.db", "attendance.db")) {
                assertTrue(name, context.getDatabasePath(name).exists());
            }
            Models.PosUser admin = db.findUserByLoginCode("1");
            assertNotNull(admin);
            assertEquals("Admin", admin.displayName);
            assertEquals("MAIN", db.getDefaultPageCode());
        } finally {
            db.close();
        }
    }

    @Test
    public void acceptedBillChangedSinceItWasSentStaysPending() throws Exception {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        try {
            int unchanged = db.createBill(1, 1, "Admin");
            int changed = db.createBill(1, 1, "Admin");
            // The bills array is captured here, before either bill changes, and is later handed
            // back as the copy that was sent.
            JSONArray sent = db.buildBackOfficeSyncData(50).getJSONArray("bills");
            // Changing the location after the send makes the sent copy of this bill stale, while
            // the other bill still matches its sent copy.
            db.setBillLocation(changed, 2, "Outside");
            // Both ids come back as accepted, yet only the unchanged bill leaves the pending set.
            // The next sync holds one bill, the changed one.
            db.markBackOfficeBillsAccepted(new JSONArray().put(unchanged).put(changed), sent);
            JSONArray pending = db.buildBackOfficeSyncData(50).getJSONArray("bills");
            assertEquals(1, pending.length());
            assertEquals(changed, pending.getJSONObject(0).getInt("local_bill_id"));
        } finally {
            db.close();
        }
    }

    @Test
    public void importedOnlineOrderCancelledByTheServerClosesItsBill() throws Exception {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        try {
            Models.AppPreferences prefs = db.loadPreferences();
            prefs.dailyReconciliationEnabled = true;
            db.savePreferences(prefs);
            db.openTillSession(1, "Admin", new Models.CashCount());
            String key = "order-key-0000000001";
            // The order has one line: one Pizza at 9.5. The order_key given here is what
            // onlineOrderKey returns for the new bill.
            int bill = db.importOnlineOrder(new JSONObject().put("order_key", key).put("order_id", "17")
                    .put("lines", new JSONArray().put(new JSONObject().put("name", "Pizza").put("qty", 1).put("unit_price", 9.5))));
            assertEquals(key, db.onlineOrderKey(bill));
            // Cancellation runs in two steps: begin, then finish with the same order key. Finish
            // returns true and leaves the bill CLOSED.
            db.beginOnlineCancellation(bill);
            assertTrue(db.finishOnlineOrderCancellation(bill, key, 1, "Admin", false));
            assertEquals("CLOSED", db.loadBillSummary(bill).status);
        } finally {
            db.close();
        }
    }

    @Test
    public void voucherConfirmedOnRedeemAddsAVoucherTender() throws Exception {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        try {
            // Binding the site id with number 1 sets the group scope to the two joined by a colon,
            // as the next assertion shows.
            db.bindLanAttendanceStreamIdentity("site-0000000000007", 1);
            String scope = db.currentGroupScope();
            assertEquals("site-0000000000007:1", scope);
            int bill = db.createBill(1, 1, "Admin");
            db.addProductToBill(bill, db.createMiscItemProduct("Gift"), 1, 12.5, 1, "Gift");
            // The redemption of 500 pence becomes a pending voucher request in this scope until it
            // is completed.
            JSONObject request = db.vouchers.prepare(scope, "voucher_redeem", bill, "GIFT-1", 500, "GBP", "");
            assertEquals(1, db.pendingVouchers(scope).length());
            // The completion echoes the request_key with ok true. Afterwards nothing is pending,
            // and the bill's first tender is a voucher of 500 / 100 = 5.0.
            db.completeVoucher(scope, request, new JSONObject().put("ok", true)
                    .put("request_key", request.getString("request_key")).put("amount_pence", 500));
            assertEquals(0, db.pendingVouchers(scope).length());
            Models.BillTender tender = db.loadBillTenders(bill).get(0);
            assertEquals("TENDER_VOUCHER", tender.tenderCode);
            assertEquals(5.0, tender.amount, 0.001);
        } finally {
            db.close();
        }
    }

    @Test
    public void settingsBackupRestoreBringsBackAChangedPreference() throws Exception {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        try {
            Models.AppPreferences prefs = db.loadPreferences();
            prefs.tillName = "Front till";
            db.savePreferences(prefs);
            JSONObject backup = db.captureTillSettingsBackup();
            prefs.tillName = "Renamed";
            db.savePreferences(prefs);
            // Restore returns the configuration as it stood before, so its till_name is "Renamed".
            // The saved preferences go back to the backed-up "Front till".
            JSONObject before = db.restoreTillSettingsBackup("token-1", backup);
            assertEquals("Renamed", before.getJSONObject("configuration").getString("till_name"));
            assertEquals("Front till", db.loadPreferences().tillName);
        } finally {
            db.close();
        }
    }

    @Test
    public void fullBackupArchiveMatchesItsManifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MegalDbManager db = new MegalDbManager(context);
        db.initAll();
        try {
            TillFullBackup.Archive archive = db.captureTillFullBackupArchive("job42");
            JSONObject manifest = archive.manifest;
            assertEquals(archive.file.length(), manifest.getLong("archive_bytes"));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive.file.toPath()));
            // BigInteger with signum 1 reads the digest as positive, and %064x pads it to 64 hex
            // digits, so leading zero bytes are kept.
            assertEquals(String.format("%064x", new BigInteger(1, digest)), manifest.getString("archive_sha256"));
            assertEquals(8, manifest.getJSONArray("files").length());
            // Loading the archive again by its job id "job42" must give the same manifest text.
            assertEquals(manifest.toString(), TillFullBackup.loadArchive(context, "job42").manifest.toString());
        } finally {
            db.close();
        }
    }
}
