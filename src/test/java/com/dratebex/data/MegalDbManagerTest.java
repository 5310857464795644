package com.dratebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratebex.model.Models;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MegalDbManagerTest {

    @Test
    public void freshInstallOpensAllDatabasesWithTheDefaultAdmin() {
        Context context = RuntimeEnvironment.getApplication();
        MegalDbManager db = new MegalDbManager(context);
        db.initAll();
        try {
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
            JSONArray sent = db.buildBackOfficeSyncData(50).getJSONArray("bills");
            db.setBillLocation(changed, 2, "Outside");
            db.markBackOfficeBillsAccepted(new JSONArray().put(unchanged).put(changed), sent);
            JSONArray pending = db.buildBackOfficeSyncData(50).getJSONArray("bills");
            assertEquals(1, pending.length());
            assertEquals(changed, pending.getJSONObject(0).getInt("local_bill_id"));
        } finally {
            db.close();
        }
    }
}
