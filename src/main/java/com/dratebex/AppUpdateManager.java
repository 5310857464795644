/*
 * Checks a JSON update manifest in the background, offers newer builds in a dialog, downloads the
 * APK into the app cache with progress and cancellation, verifies it and hands it to Android's
 * package installer. checkForUpdates starts a worker that fetches and validates the manifest, then
 * posts showUpdateAvailable to the UI thread. Pressing Upgrade runs downloadUpdate, whose worker
 * streams through downloadApk, checks hash, package name, version and signers in
 * verifyDownloadedApk, renames the file and calls installPendingUpdate. downloadVerified runs the
 * same fetch, download and checks on the caller's thread and returns the file instead of
 * installing. Volatile flags keep one check and one download at a time and let stop end work, and
 * onResume retries an install held up by the install-source permission.
 */
package com.dratebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class AppUpdateManager {
    /**
     * Preferences file holding one snoozed version code and the epoch millisecond until which it
     * stays hidden; a later snooze overwrites both.
     */
    private static final String PREFS_NAME = "megal_epos_updates";
    private static final String PREF_LATER_VERSION = "later_version";
    private static final String PREF_LATER_UNTIL = "later_until";

    /** The update manifest's address; the system property dratebex.update.url, read on each use, replaces it. */
    private static final String UPDATE_URL = "https://www.pos-vendor.example/downloads/android-update.json";

    /**
     * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    static final long RECHECK_INTERVAL_MS = 6L * 60L * 60L * 1000L;
    /**
     * How long Later hides the same version, also six hours.
     */
    private static final long LATER_DELAY_MS = 6L * 60L * 60L * 1000L;
    /**
     * Manifest reads stop above 64 KiB (65,536 bytes).
     */
    private static final long MAX_MANIFEST_BYTES = 64L * 1024L;
    /**
     * Download cap of 200 MiB (209,715,200 bytes), checked against both the declared length and
     * the running byte count.
     */
    private static final long MAX_APK_BYTES = 200L * 1024L * 1024L;

    private final Activity activity;
    /**
     * Set by the progress dialog's Cancel and by stop, polled by the download loop between reads,
     * and cleared at the start of each download.
     */
    private final AtomicBoolean downloadCancelled = new AtomicBoolean(false);

    /**
     * Written on worker threads and read on the UI thread, hence volatile; checking and
     * downloading make repeated calls no-ops while work runs, and nothing here ever clears stopped
     * once set.
     */
    private volatile boolean checking;
    private volatile boolean downloading;
    private volatile boolean stopped;
    /**
     * Set when the user opens the install-source settings screen, so onResume knows to retry the
     * install on return.
     */
    private boolean waitingForUnknownSourcesPermission;
    /**
     * Version last shown in the update dialog; it blocks showing that version again until a snooze
     * or a failed download resets it to 0.
     */
    private long promptedVersionCode;
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * The verified APK and its manifest data waiting for installation; set by the download worker
     * and cleared only after the installer activity starts.
     */
    private UpdateInfo pendingInfo;
    private File pendingApk;
    private final SafetyCheck safetyCheck;

    /**
     * Lets the host veto updates: a non-blank blockedReason stops both the Upgrade button and the
     * install, and beforeInstall runs just before the installer is launched.
     */
    interface SafetyCheck {
        String blockedReason();
        void beforeInstall();
    }

    AppUpdateManager(Activity activity, SafetyCheck safetyCheck) {
        this.activity = activity;
        this.safetyCheck = safetyCheck;
    }

    void checkForUpdates() {
        // Returns early while a check or download is running, after stop, or when the manifest
        // address is blank.
        if (stopped || checking || downloading) return;
        String url = updateUrl().trim();
        if (url.isEmpty()) return;

        // Set before the thread starts so the guard above sees it; the finally clears it on every
        // outcome.
        checking = true;
        new Thread(() -> {
            try {
                UpdateInfo info = fetchUpdateInfo();
                // Versions at or below 137 are not newer than this build. A snoozed version is
                // skipped quietly.
                if (info.versionCode <= 137L || isSnoozed(info.versionCode)) return;
                // Dialogs must be built on the UI thread, so the worker only posts the result.
                activity.runOnUiThread(() -> showUpdateAvailable(info));
            } catch (Exception e) {
                // Network, HTTP, JSON and validation failures are only logged; the next call
                // simply tries again.
                Log.w("DrateBex", "Update check failed", e);
            } finally {
                checking = false;
            }
        }, "DrateBex-UpdateCheck").start();
    }

    void onResume() {
        // Acts only after the settings screen was opened for a verified file that still exists; if
        // the permission is still off, the flag stays set and the next resume checks again.
        if (stopped || !waitingForUnknownSourcesPermission || pendingApk == null || pendingInfo == null || !pendingApk.isFile()) return;
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            waitingForUnknownSourcesPermission = false;
            installPendingUpdate();
        }
    }

    /**
     * The flags refuse new checks and downloads, a running download aborts at its next chunk, and
     * later UI posts see canUseActivity return false.
     */
    void stop() {
        stopped = true;
        downloadCancelled.set(true);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private UpdateInfo fetchUpdateInfo() throws Exception {
        // installed=137 reports the current build. The t= timestamp makes each request URL unique,
        // so caches cannot serve a stale manifest.
        String separator = updateUrl().contains("?") ? "&" : "?";
        URL url = new URL(updateUrl() + separator
                + "installed=137"
                + "&t=" + System.currentTimeMillis());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("User-Agent", "Megal EPOS Android/2.036");
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) throw new IllegalStateException("Update service returned HTTP " + status);
            String json = readText(connection.getInputStream(), MAX_MANIFEST_BYTES);
            JSONObject object = new JSONObject(json);
            UpdateInfo info = new UpdateInfo();
            // The opt getters give 0 or empty text for missing fields, which the check below
            // rejects; only notes may stay empty.
            info.versionCode = object.optLong("version_code", 0L);
            info.versionName = object.optString("version_name", "").trim();
            info.apkUrl = object.optString("apk_url", "").trim();
            // Accepts fingerprints written as colon-separated hex: AB:CD:… becomes abcd…, which
            // must then be exactly 64 hex digits.
            info.sha256 = object.optString("sha256", "").trim().replace(":", "").toLowerCase(Locale.UK);
            info.notes = object.optString("notes", "").trim();
            if (info.versionCode <= 0L || info.versionName.isEmpty() || !info.sha256.matches("[0-9a-f]{64}")) {
                throw new IllegalStateException("The update information is incomplete.");
            }
            // The manifest's APK address must pass the same scheme, host and path rules that
            // downloadApk applies to the address finally reached.
            validateTrustedApkUrl(info.apkUrl);
            return info;
        } finally {
            connection.disconnect();
        }
    }

    private static String updateUrl() {
        return System.getProperty("dratebex.update.url", UPDATE_URL);
    }

    /**
     * Hides a version only while both hold: the stored code equals this one and the stored
     * deadline is still ahead, so snoozing 138 does not hide 139.
     */
    private boolean isSnoozed(long versionCode) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        return preferences.getLong(PREF_LATER_VERSION, 0L) == versionCode
                && preferences.getLong(PREF_LATER_UNTIL, 0L) > System.currentTimeMillis();
    }

    private void showUpdateAvailable(UpdateInfo info) {
        // Re-checks because the posted call may run after stop or after an earlier check already
        // showed the same version.
        if (!canUseActivity() || info.versionCode <= 137L || promptedVersionCode == info.versionCode) return;
        promptedVersionCode = info.versionCode;
        StringBuilder message = new StringBuilder();
        message.append("Version ").append(info.versionName).append(" is available.\n\n");
        if (!info.notes.isEmpty()) message.append(info.notes).append("\n\n");
        message.append("Press Upgrade to download the verified update. Android will then open its update screen. All Megal EPOS data and settings will be retained.");

        // The dialog cannot be dismissed by back or outside taps, so only Upgrade or Later closes
        // it; Later records the snooze.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Megal EPOS Update Available")
                .setMessage(message.toString())
                .setPositiveButton("Upgrade", null)
                .setNegativeButton("Later", (d, which) -> snooze(info.versionCode))
                .setCancelable(false)
                .create();
        // The real Upgrade handler is attached to the button after show, replacing AlertDialog's
        // own handling, which would dismiss the dialog on any click; this keeps it open while the
        // safety check blocks.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A null safety check, or a null or blank reason, lets the upgrade proceed.
            String reason = safetyCheck == null ? "" : safetyCheck.blockedReason();
            if (reason != null && !reason.trim().isEmpty()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Finish Current Operation")
                        .setMessage(reason)
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }
            dialog.dismiss();
            downloadUpdate(info);
        }));
        dialog.show();
    }

    private void snooze(long versionCode) {
        // Resetting the prompt marker lets this version be offered again once the snooze expires.
        promptedVersionCode = 0L;
        activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit()
                .putLong(PREF_LATER_VERSION, versionCode)
                .putLong(PREF_LATER_UNTIL, System.currentTimeMillis() + LATER_DELAY_MS)
                .apply();
    }

    private void downloadUpdate(UpdateInfo info) {
        // Ignores a second Upgrade while a download runs or after stop; clearing the cancel flag
        // undoes a Cancel left from a previous download.
        if (downloading || stopped) return;
        downloading = true;
        downloadCancelled.set(false);
        showDownloadProgress(info);
        new Thread(() -> {
            File partial = null;
            try {
                File directory = new File(activity.getCacheDir(), "updates");
                if (!directory.exists() && !directory.mkdirs()) {
                    throw new IllegalStateException("The update folder could not be created.");
                }
                // Both files are named by version code, with .apk.part for the download and .apk
                // once verified; leftovers from an earlier attempt are removed first so only this
                // download's bytes are checked.
                partial = new File(directory, "DrateBex-" + info.versionCode + ".apk.part");
                File apk = new File(directory, "DrateBex-" + info.versionCode + ".apk");
                deleteFile(partial);
                deleteFile(apk);

                downloadApk(info, partial);
                // Catches a Cancel pressed after the last chunk arrived, which the loop inside
                // downloadApk cannot see.
                if (downloadCancelled.get()) throw new DownloadCancelledException();
                verifyDownloadedApk(info, partial);
                // The .apk name appears only after every check has passed, so installPendingUpdate
                // is never handed an unverified file.
                if (!partial.renameTo(apk)) throw new IllegalStateException("The downloaded update could not be prepared.");

                // Set before posting, so the install that runs on the UI thread reads these
                // values.
                pendingInfo = info;
                pendingApk = apk;
                activity.runOnUiThread(() -> {
                    dismissProgress();
                    installPendingUpdate();
                });
            } catch (DownloadCancelledException e) {
                // Cancellation is silent: the partial file is removed and the dialog closes with
                // no error shown.
                deleteFile(partial);
                activity.runOnUiThread(this::dismissProgress);
            } catch (Exception e) {
                deleteFile(partial);
                Log.e("DrateBex", "Update download failed", e);
                // Lets the next check offer the same version again.
                promptedVersionCode = 0L;
                activity.runOnUiThread(() -> {
                    dismissProgress();
                    showError("Update Failed", safeMessage(e, "The update could not be downloaded or verified."));
                });
            } finally {
                // Cleared on every outcome so the next Upgrade can start.
                downloading = false;
            }
        }, "DrateBex-UpdateDownload").start();
    }

    /**
     * A remote update's download, on the caller's thread: the published release must be the job's
     * version, and passes the same download and checks as the Upgrade button's. Returns the verified file.
     */
    File downloadVerified(long versionCode) throws Exception {
        // Unlike downloadUpdate it touches no dialog, prompt or downloading state and reports
        // every failure by throwing.
        UpdateInfo info = fetchUpdateInfo();
        // Example: a job for version 139 fails while the manifest still publishes 138.
        if (info.versionCode != versionCode) throw new IllegalStateException("Version " + versionCode + " is not the published release.");
        File directory = new File(activity.getCacheDir(), "updates");
        File partial = new File(directory, "DrateBex-" + versionCode + ".apk.part");
        File apk = new File(directory, "DrateBex-" + versionCode + ".apk");
        if (!directory.exists() && !directory.mkdirs()) throw new IllegalStateException("The update folder could not be created.");
        deleteFile(apk);
        // Clears an earlier Cancel, but stop still aborts the read loop.
        downloadCancelled.set(false);
        try {
            downloadApk(info, partial);
            verifyDownloadedApk(info, partial);
            if (!partial.renameTo(apk)) throw new IllegalStateException("The downloaded update could not be prepared.");
            return apk;
        } finally {
            // After a successful rename the .part file no longer exists, so this removes only what
            // a failed or cancelled attempt left.
            deleteFile(partial);
        }
    }

    private void downloadApk(UpdateInfo info, File destination) throws Exception {
        URL url = new URL(info.apkUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/vnd.android.package-archive");
            connection.setRequestProperty("User-Agent", "Megal EPOS Android/2.036");
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) throw new IllegalStateException("Update download returned HTTP " + status);
            // Checks the address actually reached after any redirects, not only the one the
            // manifest named.
            validateTrustedApkUrl(connection.getURL().toString());

            // getContentLengthLong returns -1 when the server sends no length; then only the
            // running total below enforces the cap.
            long expectedBytes = connection.getContentLengthLong();
            if (expectedBytes > MAX_APK_BYTES) throw new IllegalStateException("The update file is unexpectedly large.");

            long downloaded = 0L;
            int lastPercent = -1;
            byte[] buffer = new byte[32 * 1024];
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream output = new FileOutputStream(destination)) {
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked once per chunk, so a cancel takes effect after the current read
                    // returns.
                    if (downloadCancelled.get() || stopped) throw new DownloadCancelledException();
                    downloaded += read;
                    // Aborts before writing the chunk that crosses the cap.
                    if (downloaded > MAX_APK_BYTES) throw new IllegalStateException("The update file is unexpectedly large.");
                    output.write(buffer, 0, read);
                    // Example: 25,000,000 of 50,000,000 bytes gives 50; under the cap the long
                    // product cannot overflow. Posting only when the value changes limits UI work
                    // to about one post per percent.
                    int percent = expectedBytes > 0L ? (int) Math.min(100L, downloaded * 100L / expectedBytes) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        updateDownloadProgress(percent, downloaded, expectedBytes);
                    }
                }
                output.flush();
            }
            // A body that ended early without an error still fails when the server declared its
            // length.
            if (expectedBytes > 0L && downloaded != expectedBytes) {
                throw new IllegalStateException("The update download was incomplete.");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void verifyDownloadedApk(UpdateInfo info, File apk) throws Exception {
        String actualHash = sha256(apk);
        // The whole file is hashed before Android parses it, so a mismatched archive is rejected
        // before any package inspection.
        if (!actualHash.equalsIgnoreCase(info.sha256)) {
            throw new SecurityException("The update checksum did not match.");
        }

        PackageManager packageManager = activity.getPackageManager();
        // GET_SIGNING_CERTIFICATES exists from API 28 and fills signingInfo; older releases fill
        // the signatures array instead.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), flags);
        PackageInfo installedInfo = packageManager.getPackageInfo(activity.getPackageName(), flags);
        // A null result means Android could not parse the archive; a different package name would
        // install as a separate app.
        if (packageInfo == null || !activity.getPackageName().equals(packageInfo.packageName)) {
            throw new SecurityException("The update is not a Megal EPOS package.");
        }
        // From API 28 getLongVersionCode also carries the major version bits; older releases offer
        // only the int field.
        long archiveVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode()
                : packageInfo.versionCode;
        // The archive must carry exactly the version the manifest promised and must be newer than
        // build 137. This stops a manifest from describing one release while serving another.
        if (archiveVersionCode != info.versionCode || archiveVersionCode <= 137L) {
            throw new SecurityException("The update version does not match the published release.");
        }

        // The update must share at least one signing certificate with the installed app.
        Set<String> archiveSigners = signerDigests(packageInfo);
        Set<String> installedSigners = signerDigests(installedInfo);
        // retainAll leaves only digests present in both sets; both sets are built fresh by
        // signerDigests, so nothing shared is changed.
        archiveSigners.retainAll(installedSigners);
        if (archiveSigners.isEmpty()) {
            throw new SecurityException("The update signing certificate does not match Megal EPOS.");
        }
    }

    private Set<String> signerDigests(PackageInfo packageInfo) throws Exception {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && packageInfo.signingInfo != null) {
            // With several signers Android returns all current ones; with one signer it returns
            // the signing history, which includes earlier certificates in a rotation lineage.
            signatures = packageInfo.signingInfo.hasMultipleSigners()
                    ? packageInfo.signingInfo.getApkContentsSigners()
                    : packageInfo.signingInfo.getSigningCertificateHistory();
        } else {
            signatures = packageInfo.signatures;
        }
        Set<String> result = new HashSet<>();
        // No certificates gives an empty set, which fails the intersection check.
        if (signatures == null) return result;
        for (Signature signature : signatures) {
            // Each certificate becomes the lowercase hex of its SHA-256 digest, so sets compare by
            // value.
            result.add(hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
        }
        return result;
    }

    private void installPendingUpdate() {
        // Returns quietly when no verified file is waiting, such as after it was removed from the
        // cache, or when the activity is gone.
        if (pendingApk == null || pendingInfo == null || !pendingApk.isFile() || !canUseActivity()) return;
        String reason = safetyCheck == null ? "" : safetyCheck.blockedReason();
        if (reason != null && !reason.trim().isEmpty()) {
            // The pending file and fields stay in place, so a later call made once the check is
            // clear can still install it.
            showError("Update Ready", reason + "\n\nThe downloaded update will remain ready.");
            return;
        }
        // Without the per-app install-source permission, sends the user to settings instead of
        // launching the installer.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            showUnknownSourcesPermission();
            return;
        }

        try {
            if (safetyCheck != null) safetyCheck.beforeInstall();
            // getUriForFile needs a FileProvider with this authority whose paths cover the cache's
            // updates folder; otherwise it throws into the catch below.
            Uri packageUri = FileProvider.getUriForFile(activity,
                    "com.dratebex.updates", pendingApk);
            // The read grant lets the installer open the content URI for this app-private file.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setData(packageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Cleared only after the installer starts, so a failure leaves the file ready for
            // another try.
            pendingApk = null;
            pendingInfo = null;
        } catch (Exception e) {
            Log.e("DrateBex", "Could not open Android update installer", e);
            showError("Update Failed", safeMessage(e, "Android could not open the update installer."));
        }
    }

    private void showUnknownSourcesPermission() {
        new AlertDialog.Builder(activity)
                .setTitle("Allow Megal EPOS Updates")
                .setMessage("Android needs one-time permission to install Megal EPOS updates. On the next screen, enable Allow from this source, then return to Megal EPOS.")
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    // Set only when the user chooses settings, so onResume does not retry after
                    // Cancel.
                    waitingForUnknownSourcesPermission = true;
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void showDownloadProgress(UpdateInfo info) {
        // 20 dp converted to pixels, e.g. 40 px at density 2.0.
        int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(pad, pad, pad, pad);

        progressText = new TextView(activity);
        progressText.setText("Preparing version " + info.versionName + "...");
        container.addView(progressText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Indeterminate until the first known percentage arrives, and it stays so when the server
        // gives no length.
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = pad;
        container.addView(progressBar, barParams);

        // Clicking Cancel closes the dialog and raises the flag; the worker sees it at its next
        // chunk, deletes the partial file and ends without an error.
        progressDialog = new AlertDialog.Builder(activity)
                .setTitle("Downloading Megal EPOS Update")
                .setView(container)
                .setNegativeButton("Cancel", (dialog, which) -> downloadCancelled.set(true))
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    private void updateDownloadProgress(int percent, long downloadedBytes, long totalBytes) {
        activity.runOnUiThread(() -> {
            // Runs on the UI thread; once dismissProgress has nulled the views, late posts do
            // nothing.
            if (progressBar == null || progressText == null || !canUseActivity()) return;
            if (percent >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                progressText.setText("Downloaded " + percent + "%");
            } else {
                progressBar.setIndeterminate(true);
                // Example: 3,145,728 bytes show as Downloaded 3.0 MB.
                progressText.setText(String.format(Locale.UK, "Downloaded %.1f MB",
                        downloadedBytes / (1024d * 1024d)));
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Nulling the views turns any progress update still queued into a no-op.
        progressDialog = null;
        progressBar = null;
        progressText = null;
    }

    private void showError(String title, String message) {
        // Errors are dropped when the manager is stopped or the activity is finishing or
        // destroyed, so no dialog is attached to a dead window.
        if (!canUseActivity()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private boolean canUseActivity() {
        return !stopped && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static String readText(InputStream input, long maxBytes) throws Exception {
        StringBuilder builder = new StringBuilder();
        long total = 0L;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            char[] buffer = new char[2048];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                // Counts two bytes per char as an upper bound for the size limit.
                total += read * 2L;
                // Example: 32,768 chars count as 65,536 and pass, while any further chunk fails.
                if (total > maxBytes) throw new IllegalStateException("The update information was unexpectedly large.");
                builder.append(buffer, 0, read);
            }
        }
        return builder.toString();
    }

    private static void validateTrustedApkUrl(String value) throws Exception {
        URL url = new URL(value);
        // The rules are https, the update address's host, a path under /downloads/ and ending in .apk in any
        // case. The query string is not part of getPath.
        if (!"https".equalsIgnoreCase(url.getProtocol())
                || !new URL(updateUrl()).getHost().equalsIgnoreCase(url.getHost())
                || !url.getPath().startsWith("/downloads/")
                || !url.getPath().toLowerCase(Locale.UK).endsWith(".apk")) {
            // The allowed host is read from updateUrl() on each call, so it follows the same
            // property override as the manifest address. Example: an https address on that host
            // with path /downloads/pos-138.APK and any query passes, while http, another host or
            // /files/pos.apk fail.
            throw new SecurityException("The update download address is not trusted.");
        }
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[32 * 1024];
        // Streams in 32 KiB chunks, so an archive of up to 200 MiB is never held in memory.
        try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
            int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        return hex(digest.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        // Masking with 0xff turns negative bytes into their unsigned value, so byte -1 becomes ff.
        for (byte b : bytes) builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return builder.toString();
    }

    private static String safeMessage(Exception e, String fallback) {
        // Uses the trimmed exception message when it has one, such as The update checksum did not
        // match., and the fallback when it is null or blank.
        return e == null || e.getMessage() == null || e.getMessage().trim().isEmpty()
                ? fallback
                : e.getMessage().trim();
    }

    private static void deleteFile(File file) {
        // Accepts null and absent files; a failed delete is only logged, by file name.
        if (file != null && file.exists() && !file.delete()) {
            Log.w("DrateBex", "Could not delete temporary update file " + file.getName());
        }
    }

    /**
     * Manifest fields; the empty-text defaults mean later checks never meet null.
     */
    private static final class UpdateInfo {
        long versionCode;
        String versionName = "";
        String apkUrl = "";
        String sha256 = "";
        String notes = "";
    }

    /**
     * Marks a cancellation by the user or by stop, so downloadUpdate skips the error dialog.
     */
    private static final class DownloadCancelledException extends Exception {
    }
}
