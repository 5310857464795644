package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.dratebex.data.MegalDbManager;
import com.dratebex.model.Models;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import replacement.AndroidKeyStoreStandIn;
import replacement.BackOfficeServer;

/** Tills of one LAN group approved by the back office replacement, exchanging attendance on two loopback addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LanSyncTest {
    /**
     * The same site id goes into every approval and into the AAD and body of each sealed request,
     * so the till sees matching values.
     */
    private static final String SITE = "site-0000000000000001";
    /**
     * Sent base64 as key k1 in every approval; request derives its transport key from the same
     * bytes, so till A can open the test's own requests.
     */
    private static final byte[] GROUP_KEY = new byte[32];
    private File dir;
    private BackOfficeServer server;
    /**
     * Set by the tests that start till A; stop tears it down.
     */
    private ActivityController<MainActivity> till;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Filled before each test, so the key bytes do not depend on which test runs first.
        Arrays.fill(GROUP_KEY, (byte) 7);
        dir = Files.createTempDirectory("lan").toFile();
        server = BackOfficeServer.start(0, dir);
        // The till's syncs go to this server on the port it bound.
        System.setProperty("dratebex.backoffice.url", "http://127.0.0.1:" + server.port() + "/api/backoffice-sync.php");
        System.setProperty("dratebex.lan.address", "127.0.0.1,127.0.0.2");
        Context context = RuntimeEnvironment.getApplication();
        // Till A's device id; approvals and lanKey match it through
        // LanGroupReplicaPolicy.hash("till-a").
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "till-a");
        // A complete licence identity; LicenseManagerTest shows the licence code is needed besides
        // the other two entries.
        context.getSharedPreferences("megal_license", Context.MODE_PRIVATE).edit().putString("email", "owner@cafe.test")
                .putString("license_code", "LIC-0001").putString("location_name", "High Street").commit();
    }

    @After
    public void stop() {
        // Only some tests start a till, hence the null check; the back office property stays set
        // and is replaced by the next start.
        if (till != null) till.pause().stop().destroy();
        System.clearProperty("dratebex.lan.address");
        server.close();
    }

    @Test
    public void twoTillsOfOneGroupSeeEachOthersClockIn() throws Exception {
        // User 2 is saved on till A only, so its appearance on till B later depends on
        // replication.
        MegalDbManager db = db();
        Models.PosUser bea = new Models.PosUser();
        bea.userNumber = 2;
        bea.displayName = "Bea";
        db.saveUser(bea);
        db.close();
        // Till B runs TillStart in a separate JVM on the same classpath with the addresses
        // reversed, a licence string ending in device id till-b, and a script of button tokens:
        // clock in user 1, wait, then sign on and open the manager's open-shift list. Its output
        // goes to till-b.txt for the later check.
        Process tillB = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Ddratebex.backoffice.url=" + System.getProperty("dratebex.backoffice.url"),
                "-Ddratebex.lan.address=127.0.0.2,127.0.0.1", "-Dtill.license=owner@cafe.test;LIC-0001;High Street;till-b",
                "-Dtill.screenshot=" + new File(dir, "till-b.png"),
                "-Dtill.script=1;CLOCK_IN_OUT;WAIT;WAIT;WAIT;WAIT;1;SIGN_ON;MANAGER_MENU;Open shifts",
                "org.junit.runner.JUnitCore", "com.dratebex.TillStart")
                .redirectErrorStream(true).redirectOutput(new File(dir, "till-b.txt")).start();
        try {
            till = MainActivityTest.till();
            // Both tills must have synced once and reported their LAN public keys before a roster
            // naming both can be built.
            await(() -> lanKey("till-b") != null && lanKey("till-a") != null);
            // Each till gets an approval whose roster holds both devices with the keys they
            // reported.
            approve("till-a", "till-a", lanKey("till-a"), "till-b", lanKey("till-b"));
            approve("till-b", "till-a", lanKey("till-a"), "till-b", lanKey("till-b"));
            // Till B's clock-in of user 1 has reached till A.
            await(() -> openShifts().contains("Admin (1)"));
            // Clocks user 2 in on till A, which till B should then receive.
            MainActivityTest.press(till.get(), "2");
            MainActivityTest.press(till.get(), "CLOCK_IN_OUT");
            assertTrue(MainActivityTest.screen(till.get()).contains("Bea clocked in."));
            // Till B's script must run to its end within two minutes.
            assertTrue(tillB.waitFor(120, TimeUnit.SECONDS));
            String shown = new String(Files.readAllBytes(new File(dir, "till-b.txt").toPath()), StandardCharsets.UTF_8);
            // Till B's shift list must show both its own clock-in and the one from till A.
            assertTrue(shown, shown.contains("Admin (1) since") && shown.contains("Bea (2) since"));
            // Both shifts are open on till A, user 1 listed before user 2.
            assertEquals("Admin (1)|Bea (2)", openShifts());
        } finally {
            // Kills the child JVM even when an assertion failed.
            tillB.destroy();
        }
    }

    @Test
    public void anEventFromATillOutsideTheRosterIsRefused() throws Exception {
        // Till A is approved with a roster of till-a and till-b only.
        JSONObject beacon = approvedTill();
        // till-x seals with the right group key but is not on the roster, so till A answers 403
        // and records no shift.
        assertEquals(403, post(beacon, "till-x", 1, event("till-x", 1, "")));
        assertEquals("", openShifts());
    }

    @Test
    public void aReplayedExchangeChangesNothing() throws Exception {
        JSONObject beacon = approvedTill();
        // Sealed once so the identical bytes can be sent again later.
        byte[] clockIn = request(beacon, "till-b", 1, event("till-b", 1, ""));
        assertEquals(200, post(clockIn));
        // The event has an empty clock-out, so it opens a shift for user 7.
        assertEquals("Cy (7)", openShifts());
        // Sequence 2 from the same sender carries a clock-out and closes that shift.
        assertEquals(200, post(beacon, "till-b", 2, event("till-b", 2, "2025-01-01T17:00:00Z")));
        // Re-sending the sequence 1 request is refused with 409.
        assertEquals(409, post(clockIn));
        // The shift stays closed: the replayed clock-in did not reopen it.
        assertEquals("", openShifts());
    }

    /** Till A approved with a roster of itself and till-b (a key of the test's own); its first beacon to 127.0.0.2. */
    private JSONObject approvedTill() throws Exception {
        // till-b's roster key comes from a pairing the test creates; no till-b process runs in
        // this path.
        String tillB = new LanLocalPairing().publicKey();
        // Till A's own key comes from its LanApprovalStore; the approval is stored before the
        // activity starts so its first sync can return it.
        approve("till-a", "till-a", new LanApprovalStore(RuntimeEnvironment.getApplication()).pairing().publicKey(), "till-b", tillB);
        // Binding the peer address on the sync port catches till A's beacons; the 100 ms timeout
        // keeps each receive short.
        try (DatagramSocket listen = new DatagramSocket(new InetSocketAddress("127.0.0.2", LanSyncProtocol.SYNC_PORT))) {
            listen.setSoTimeout(100);
            till = MainActivityTest.till();
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            // Up to 200 rounds, each moving the main looper 250 ms ahead so delayed sync and
            // beacon work can run, then waiting up to 100 ms for a datagram.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                try {
                    listen.receive(packet);
                    // The beacon JSON carries the device_id and boot_nonce that request uses as
                    // receiver fields.
                    return new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                } catch (java.net.SocketTimeoutException notYet) {
                    // the till syncs, is approved and starts beaconing
                }
            }
        }
        throw new AssertionError("No beacon from the approved till.");
    }

    private void approve(String till, String... members) throws Exception {
        // Every roster entry is valid for 86,400,000 ms, one day, from now.
        long now = System.currentTimeMillis();
        JSONArray roster = new JSONArray();
        // members alternates device name and public key, so the loop steps by two; an odd count
        // would read past the end at members[i + 1].
        for (int i = 0; i < members.length; i += 2) {
            roster.put(new JSONObject().put("device_id", LanGroupReplicaPolicy.hash(members[i])).put("public_key", members[i + 1])
                    .put("valid_until_ms", now + 86_400_000L));
        }
        // Stored on the server under lan_approval: device_id and machine_hash are both the hash of
        // the till's name, and lan_sync names group 1, SITE and key k1 as the CURRENT key.
        server.put("lan_approval", new JSONObject().put("machine_hash", LanGroupReplicaPolicy.hash(till)).put("approved", true)
                .put("device_id", LanGroupReplicaPolicy.hash(till)).put("email", "owner@cafe.test").put("group", 1)
                .put("issued_at_ms", now).put("members", roster)
                .put("lan_sync", new JSONObject().put("available", true).put("protocol_version", 1).put("till_group_number", 1)
                        .put("site_id", SITE).put("keys", new JSONArray().put(new JSONObject().put("key_id", "k1")
                                .put("role", "CURRENT").put("key_base64", Base64.getEncoder().encodeToString(GROUP_KEY)))))
                .toString());
    }

    /** The LAN public key a till sent with its syncs. */
    private String lanKey(String device) throws Exception {
        for (Map<String, Object> sync : server.received("sync")) {
            // Returns the key from the first sync whose machine_hash matches the hashed device
            // name.
            if (LanGroupReplicaPolicy.hash(device).equals(sync.get("machine_hash"))) return (String) sync.get("lan_public_key");
        }
        // null until that till has synced, which the first test polls for with await.
        return null;
    }

    private static LanAttendanceEvent event(String device, long sequence, String clockOut) {
        // The event id is the generation plus the sequence: till-b with sequence 1 gives
        // gen_till-b:1 in generation gen_till-b. User id and number are both 7, and an empty
        // clockOut leaves the shift open.
        return new LanAttendanceEvent("gen_" + device + ":" + sequence, LanGroupReplicaPolicy.hash(device), "gen_" + device, sequence,
                "shift-" + device, 7, 7, "Cy", "2025-01-01T09:00:00Z", clockOut, 1, "2025-01-01T09:00:00Z");
    }

    /** An exchange as a group member with the group's key would seal it, from {@code device}. */
    private static byte[] request(JSONObject to, String device, long sequence, LanAttendanceEvent e) throws Exception {
        String sender = LanGroupReplicaPolicy.hash(device);
        // The transport key is derived from GROUP_KEY with the site, group 1 and key id k1; the
        // nonce is 12 random bytes per request.
        byte[] key = LanSyncCrypto.deriveTransportKey(GROUP_KEY, SITE, 1, "k1"), nonce = new byte[12];
        new java.security.SecureRandom().nextBytes(nonce);
        // The AAD binds the method, path and envelope values; the body below repeats each of those
        // values except method and path, so it must carry exactly what was sealed.
        byte[] aad = LanSyncCrypto.buildAad("POST", LanSyncProtocol.EXCHANGE_PATH, SITE, 1, sender, "instance-" + device, "boot-1",
                e.eventGeneration, to.getString("device_id"), to.getString("boot_nonce"), sequence, "k1");
        // The plaintext holds the exchange cursor fields and the one event, field by field.
        JSONObject plain = new JSONObject().put("after_generation", "").put("after_sequence", 0).put("events", new JSONArray()
                .put(new JSONObject().put("event_id", e.eventId).put("origin_device_id", e.originDeviceId)
                        .put("event_generation", e.eventGeneration).put("event_sequence", e.eventSequence).put("shift_id", e.shiftId)
                        .put("user_id", e.userId).put("user_number", e.userNumber).put("user_name", e.userName)
                        .put("clock_in_at", e.clockInAt).put("clock_out_at", e.clockOutAt).put("till_group_number", 1)
                        .put("occurred_at", e.occurredAt)));
        // encrypt returns the nonce, ciphertext and tag separately; each goes into the body
        // base64-encoded.
        LanSyncCrypto.Sealed sealed = LanSyncCrypto.encrypt(key, nonce, aad, plain.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("site_id", SITE).put("till_group", 1).put("sender_device_id", sender)
                .put("sender_instance_id", "instance-" + device).put("sender_boot_nonce", "boot-1")
                .put("sender_event_generation", e.eventGeneration).put("receiver_device_id", to.getString("device_id"))
                .put("receiver_boot_nonce", to.getString("boot_nonce")).put("request_sequence", sequence).put("key_id", "k1")
                .put("nonce", Base64.getEncoder().encodeToString(sealed.nonce))
                .put("ciphertext", Base64.getEncoder().encodeToString(sealed.ciphertext))
                .put("tag", Base64.getEncoder().encodeToString(sealed.tag)).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int post(JSONObject to, String device, long sequence, LanAttendanceEvent e) throws Exception {
        return post(request(to, device, sequence, e));
    }

    private static int post(byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + LanSyncProtocol.SYNC_PORT
                + LanSyncProtocol.EXCHANGE_PATH).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) { out.write(body); }
        // Only the status code is used; 200, 403 and 409 are the outcomes the tests expect.
        return http.getResponseCode();
    }

    /** The open shifts of group 1 on till A, "name (number)" joined by "|". */
    private static String openShifts() {
        MegalDbManager db = db();
        StringBuilder shifts = new StringBuilder();
        // Group 1 is the till group every approval and event here uses.
        for (Models.AttendanceShift shift : db.loadOpenAttendanceShifts(1)) {
            shifts.append(shifts.length() == 0 ? "" : "|").append(shift.userName).append(" (").append(shift.userNumber).append(")");
        }
        db.close();
        // Empty when no shift is open.
        return shifts.toString();
    }

    private static MegalDbManager db() {
        MegalDbManager db = new MegalDbManager(RuntimeEnvironment.getApplication());
        db.initAll();
        return db;
    }

    /** Runs till A's main thread until the condition holds (up to a minute and a half). */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each round sleeps 25 ms so background threads can work, then advances till A's main
        // looper by 250 ms so tasks posted with a delay run without waiting for them in real time.
        for (int i = 0; i < 1800 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.call());
    }
}
