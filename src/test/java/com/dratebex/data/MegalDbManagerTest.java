package com.dratebex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratebex.model.Models;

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
}
