/*
 * Robolectric tests drive the till's update paths against local servers. An update file whose
 * digest does not match is refused. Remote-update jobs from the back office either ask for action
 * or wait, and the installed build reports the result. Each test sets a system property to point
 * the till at its server before starting it, then polls with BackOfficeSyncTest.await until the
 * expected dialog, screen text or report appears.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import replacement.BackOfficeServer;
import replacement.UpdateServer;

/** The till's self-update against the replacement update server, and a remote-update job from the back office. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppUpdateTest {
    /**
     * Reads the newest alert dialog's title when title is true, else its message. With no dialog
     * yet, String.valueOf yields the string "null" instead of throwing, so polling can compare
     * safely before any dialog opens.
     */
    private static String dialog(boolean title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence text = dialog == null ? null : title ? shadowOf(dialog).getTitle() : shadowOf(dialog).getMessage();
        return String.valueOf(text);
    }

    @Test
    public void aNewerReleaseWhoseFileDoesNotMatchItsHashIsRefused() throws Exception {
        File dir = Files.createTempDirectory("updates").toFile();
        // The apk holds arbitrary text, and the manifest below gives version 138 a 64-hex-digit
        // digest that this text does not hash to, so the checksum step has to fail.
        Files.write(new File(dir, "DrateBex-138.apk").toPath(), "not the published release".getBytes());
        Files.write(new File(dir, "android-update.json").toPath(),
                ("{\"version_code\":138,\"version_name\":\"2.037\",\"sha256\":\"" + "ab".repeat(32) + "\"}").getBytes());
        // The default socket factory is process-wide; it is saved here and restored in finally so
        // later tests keep the original one.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (UpdateServer server = UpdateServer.start(0, dir)) {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            System.setProperty("dratebex.update.url", "https://localhost:" + server.port() + "/downloads/android-update.json");
            MainActivityTest.till();
            BackOfficeSyncTest.await(() -> dialog(true).equals("Megal EPOS Update Available"));
            assertEquals(true, dialog(false).startsWith("Version 2.037 is available."));
            // Accepting the offer must end in the failure dialog carrying the checksum message.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            BackOfficeSyncTest.await(() -> dialog(true).equals("Update Failed"));
            assertEquals("The update checksum did not match.", dialog(false));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    /** Robolectric's Android grants no "install unknown apps": an unforced job on an idle till asks for action. */
    @Test
    public void aRemoteUpdateAndroidWontInstallUnattendedShowsTheActionRequired() throws Exception {
        try (BackOfficeServer server = BackOfficeServer.start(0, Files.createTempDirectory("backoffice").toFile())) {
            System.setProperty("dratebex.backoffice.url", "http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php");
            BackOfficeSyncTest.license();
            MainActivity activity = MainActivityTest.till().get();
            // Queued after the till has started; await then runs the main looper until a sync
            // picks the job up and the screen shows the message.
            server.put("remote_update_job", "{\"token\":\"" + "0e".repeat(32) + "\",\"version_code\":138,\"backup_saved\":true,\"force_update\":false}");
            BackOfficeSyncTest.await(() -> MainActivityTest.screen(activity).contains("Android does not let this till install updates unattended."));
            // The status saved in RemoteUpdateState's preferences must read ACTION_REQUIRED as
            // well as the screen text.
            assertEquals("ACTION_REQUIRED", RemoteUpdateState.prefs(activity).getString("status", ""));
        }
    }

    /**
     * A forced job waits on the keypad entry (ForcedUpdatePolicy). Robolectric installs no package, so
     * the updated build's side starts from Android's MY_PACKAGE_REPLACED, whose result reaches the back office.
     */
    @Test
    public void aForcedRemoteUpdateWaitsForTheTillAndTheInstalledBuildReportsIt() throws Exception {
        File dir = Files.createTempDirectory("backoffice").toFile();
        try (BackOfficeServer server = BackOfficeServer.start(0, dir)) {
            System.setProperty("dratebex.backoffice.url", "http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php");
            BackOfficeSyncTest.license();
            MainActivity activity = MainActivityTest.signedOn();
            // Pressing 5 leaves an unsaved keypad entry, which keeps the forced job waiting.
            MainActivityTest.press(activity, "5");
            String token = "0f".repeat(32);
            server.put("remote_update_job", "{\"token\":\"" + token + "\",\"version_code\":137,\"backup_saved\":true,\"force_update\":true}");
            BackOfficeSyncTest.await(() -> MainActivityTest.screen(activity).contains("Save or clear the keypad entry before the forced update."));
            SharedPreferences prefs = RemoteUpdateState.prefs(activity);
            assertEquals("WAITING_IDLE", prefs.getString("status", ""));

            // Sends MY_PACKAGE_REPLACED to this package only; the updated build's report starts
            // from this broadcast.
            activity.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(activity.getPackageName()));
            BackOfficeSyncTest.await(() -> !server.received("remote_update_result").isEmpty());
            // Takes the remote_update map from the first remote_update_result request; the token
            // ties the report back to the job queued above.
            Map<?, ?> report = (Map<?, ?>) server.received("remote_update_result").get(0).get("remote_update");
            assertEquals(token, report.get("token"));
            assertEquals("COMPLETE", report.get("status"));
            assertEquals(false, report.get("app_running"));
        } finally {
        }
    }
}
