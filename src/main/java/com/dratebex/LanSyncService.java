/*
 * Runs a till's LAN attendance sync on three background tasks: a UDP listener that admits peer
 * beacons, an HTTP server that answers sealed exchanges, and a tick that sends this till's beacon
 * and then pushes to the peers it has seen recently. start builds the service, checks the key
 * ring, binds the db's origin and stream identity, then opens both sockets on SYNC_PORT before
 * launching the tasks. Events received in either direction go through apply, which runs the shared
 * reducer before the db write, and progress per peer is kept in the db's peer sync state. The
 * listener fills beacons and peers, which the tick reads; cursors live only for this run.
 */
package com.dratebex;

import android.content.Context;
import android.util.Log;

import com.dratebex.data.MegalDbManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LAN till group's transport. A presence beacon (UDP, SYNC_PORT) names this till to its group; beacons whose
 * presence HMAC and approved-member proof check out fill the PeerDirectory. Each peer seen is sent an exchange
 * (HTTP POST EXCHANGE_PATH on SYNC_PORT, AES-GCM sealed under the group key with the MEGAL-LAN/1 route as AAD):
 * this till's attendance events the peer has not acknowledged, and its cursor of the peer's events; the answer
 * carries the peer's events after that cursor and its acknowledgement. Everything is re-checked on each use:
 * the till's own approval (LanApprovalStore, which needs the licence), the key ring (LanGroupKeyStore) and, for
 * every peer, its roster key. The address is the system property dratebex.lan.address, "own[,reached,...]": the
 * address bound (default: any) and those the beacon is sent to (default: the broadcast address).
 */
public final class LanSyncService {
    private static final String TAG = "MegalLAN";
    /**
     * scheduleWithFixedDelay counts this from the end of one tick, so a slow round of exchanges
     * delays the next beacon instead of overlapping it.
     */
    private static final long TICK_MS = 1000L;
    private final Context context;
    private final MegalDbManager db;
    private final LanApprovalStore approvals;
    private final LanGroupKeyStore keys;
    private final LanLocalPairing pairing;
    /**
     * bootNonce is new for each construction and is passed to matchesReceiver in both exchange and
     * answer, tying every route to this run of the till.
     */
    private final String deviceId, instanceId, bootNonce = UUID.randomUUID().toString();
    /**
     * Read once from preferences; a later change of group number is not seen by this instance.
     */
    private final int group;
    /**
     * Null binds the wildcard address, because InetSocketAddress with a null address means any
     * local address.
     */
    private final InetAddress own;
    private final List<InetAddress> reached = new ArrayList<>();
    private final LanSyncProtocol.PeerDirectory peers = new LanSyncProtocol.PeerDirectory();
    /**
     * Used only by answer, keyed by sender instance, boot nonce and request sequence, plus a hash
     * of the raw request text.
     */
    private final LanSyncProtocol.ReplayWindow replay = new LanSyncProtocol.ReplayWindow();
    /**
     * Shared by apply on the tick thread (outgoing exchanges) and the serve thread (incoming
     * ones), and held in memory for this run.
     */
    private final LanSyncProtocol.AttendanceReducer reducer = new LanSyncProtocol.AttendanceReducer();
    /** Per peer instance: its last valid beacon (with "address"), and this boot's cursor of its events. */
    private final Map<String, JSONObject> beacons = new ConcurrentHashMap<>();
    /**
     * Created on the first exchange with a peer instance; lost on restart, so a new run starts
     * each peer's cursor afresh.
     */
    private final Map<String, LanSyncProtocol.ContiguousCursor> cursors = new ConcurrentHashMap<>();
    /**
     * Gives outgoing exchanges their request_sequence, starting at 1 in this run; the peer's
     * answer must echo it.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * nanoTime is monotonic, so peer ageing in PeerDirectory ignores wall-clock changes.
     */
    private final long startedNanos = System.nanoTime();
    /**
     * serve and listen each block in a loop for the service's life, and tick takes the third
     * thread.
     */
    private final ScheduledExecutorService work = Executors.newScheduledThreadPool(3);
    private ServerSocket server;
    private DatagramSocket presence;
    /**
     * Volatile because the loops read it on pool threads while stop sets it from another thread.
     */
    private volatile boolean stopped;

    private LanSyncService(Context context, MegalDbManager db) throws Exception {
        this.context = context.getApplicationContext();
        this.db = db;
        approvals = new LanApprovalStore(this.context);
        keys = new LanGroupKeyStore(this.context);
        pairing = approvals.pairing();
        deviceId = LicenseManager.syncIdentity(this.context).machineHash;
        group = db.loadPreferences().tillGroupNumber;
        instanceId = db.lanInstallationId();
        String[] setting = System.getProperty("dratebex.lan.address", "").split(",");
        own = setting[0].trim().isEmpty() ? null : InetAddress.getByName(setting[0].trim());
        for (int i = 1; i < setting.length; i++) if (!setting[i].trim().isEmpty()) reached.add(InetAddress.getByName(setting[i].trim()));
        if (reached.isEmpty()) reached.add(InetAddress.getByName("255.255.255.255"));
    }

    /** Starts the till's group transport when it is approved into its group and holds the group's key; else null. */
    public static LanSyncService start(Context context, MegalDbManager db) {
        // Declared outside the try so the catch can stop a half-started service and close what it
        // opened.
        LanSyncService service = null;
        try {
            service = new LanSyncService(context, db);
            LanSyncProtocol.KeyRing ring = service.ring();
            if (ring == null) return null;
            // Both identities are bound before any task starts, so events served and applied
            // belong to this device, site and group.
            db.bindLanOriginDeviceId(service.deviceId);
            db.bindLanAttendanceStreamIdentity(ring.siteId, service.group);
            service.server = new ServerSocket();
            // Reuse lets a restarted till bind SYNC_PORT again while the old socket lingers.
            service.server.setReuseAddress(true);
            service.server.bind(new InetSocketAddress(service.own, LanSyncProtocol.SYNC_PORT));
            // Created unbound so reuse and broadcast can be set before bind, which the options
            // need.
            service.presence = new DatagramSocket(null);
            service.presence.setReuseAddress(true);
            service.presence.setBroadcast(true);
            service.presence.bind(new InetSocketAddress(service.own, LanSyncProtocol.SYNC_PORT));
            service.work.execute(service::serve);
            service.work.execute(service::listen);
            service.work.scheduleWithFixedDelay(service::tick, 0L, TICK_MS, TimeUnit.MILLISECONDS);
            return service;
        } catch (Exception error) {
            Log.w(TAG, "LAN group transport not started", error);
            if (service != null) service.stop();
            return null;
        }
    }

    /**
     * The flag is set first so the loops treat the errors caused by closing the sockets as
     * shutdown and do not log them.
     */
    public void stop() {
        stopped = true;
        // Interruption does not unblock accept or receive; closing the sockets below does, by
        // making them throw.
        work.shutdownNow();
        try { if (server != null) server.close(); } catch (Exception ignored) { }
        if (presence != null) presence.close();
    }

    /** The group's key ring while this till is an approved, licensed member of its group; else null. */
    private LanSyncProtocol.KeyRing ring() {
        // Approval is checked on every call, so losing it stops beacons, exchanges and answers at
        // their next use without a restart.
        return approvals.selfApproved(deviceId, group, pairing.publicKey()) ? keys.loadForGroup(group) : null;
    }

    private long elapsedMs() { return (System.nanoTime() - startedNanos) / 1_000_000L; }

    private void tick() {
        try {
            LanSyncProtocol.KeyRing ring = ring();
            if (ring == null || stopped) return;
            // Receivers drop a beacon whose sent time is more than PEER_TTL_MS from their own
            // clock, so the tills' clocks must agree within that.
            long sent = System.currentTimeMillis();
            String generation = db.lanEventGeneration(), keyId = ring.current.keyId;
            // The MAC key is derived from the current key, site, group and key id, and the
            // authenticated data covers every beacon field, port and send time included; the
            // receiver rebuilds it from the fields it receives.
            byte[] mac = LanSyncCrypto.hmacSha256(LanSyncCrypto.derivePresenceKey(ring.current.copyKey(), ring.siteId, group, keyId),
                    LanSyncCrypto.buildPresenceAuthenticatedData(ring.siteId, group, deviceId, instanceId, bootNonce,
                            generation, LanSyncProtocol.SYNC_PORT, keyId, sent));
            // The proof is signed with this till's pairing key over device, group, instance, boot
            // nonce, generation, send time and protocol version; site and key id are covered by
            // the MAC instead.
            byte[] beacon = new JSONObject().put("site_id", ring.siteId).put("group", group).put("device_id", deviceId)
                    .put("instance_id", instanceId).put("boot_nonce", bootNonce).put("generation", generation)
                    .put("port", LanSyncProtocol.SYNC_PORT).put("key_id", keyId).put("sent_at", sent)
                    .put("mac", b64(mac)).put("proof", pairing.sign(LanLocalPairing.beaconProof(deviceId, group, instanceId,
                            bootNonce, generation, sent, String.valueOf(LanSyncProtocol.VERSION))))
                    .toString().getBytes(StandardCharsets.UTF_8);
            // A failed send is logged and skipped so one unreachable target does not hold up the
            // others or the exchanges below.
            for (InetAddress to : reached) {
                try { presence.send(new DatagramPacket(beacon, beacon.length, to, LanSyncProtocol.SYNC_PORT)); }
                catch (Exception unreachable) { Log.w(TAG, "Presence beacon not sent to " + to, unreachable); }
            }
            // Peer names are instance ids that listen stores in beacons before observing them, so
            // the lookup finds that peer's latest beacon; a failed exchange is logged and the next
            // peer is tried.
            for (String peer : peers.snapshot(elapsedMs())) {
                try { exchange(ring, beacons.get(peer)); }
                catch (Exception failed) { Log.w(TAG, "LAN exchange with " + peer + " failed", failed); }
            }
        } catch (Exception error) {
            Log.w(TAG, "LAN group tick failed", error);
        }
    }

    /** Beacons of other members of this group: a valid presence HMAC, fresh, and signed by the peer's roster key. */
    private void listen() {
        // A datagram longer than 4096 bytes is truncated, its JSON fails to parse and the beacon
        // is ignored.
        byte[] buffer = new byte[4096];
        while (!stopped) {
            try {
                // A new packet each time resets the length to the whole buffer; the buffer is
                // reused, but its text is parsed before the next receive.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                presence.receive(packet);
                // A missing field makes getString or getLong throw, and the beacon is logged and
                // ignored.
                JSONObject b = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                String device = b.getString("device_id"), instance = b.getString("instance_id"), boot = b.getString("boot_nonce"),
                        generation = b.getString("generation"), keyId = b.getString("key_id");
                long sent = b.getLong("sent_at");
                LanSyncProtocol.KeyRing ring = ring();
                // Skips this till's own looped-back broadcasts, other sites or groups, unknown key
                // ids and send times off by more than PEER_TTL_MS in either direction.
                if (ring == null || instance.equals(instanceId) || !ring.matches(b.getString("site_id"), b.getInt("group"))
                        || ring.resolve(keyId) == null || Math.abs(System.currentTimeMillis() - sent) > LanSyncProtocol.PEER_TTL_MS) continue;
                // Uses the beacon's key id, so a peer still on an older key in the ring is
                // accepted; the port is taken from the beacon.
                byte[] expected = LanSyncCrypto.hmacSha256(LanSyncCrypto.derivePresenceKey(ring.resolve(keyId).copyKey(), ring.siteId, group, keyId),
                        LanSyncCrypto.buildPresenceAuthenticatedData(ring.siteId, group, device, instance, boot, generation,
                                b.getInt("port"), keyId, sent));
                // An empty key means the device is not on the approved roster for this group.
                String peerKey = approvals.peerKey(device, group);
                if (!LanSyncCrypto.constantTimeEquals(expected, unb64(b.getString("mac"))) || peerKey.isEmpty()
                        || !LanLocalPairing.verify(peerKey, LanLocalPairing.beaconProof(device, group, instance, boot, generation,
                        sent, String.valueOf(LanSyncProtocol.VERSION)), b.getString("proof"))) continue;
                // put adds the packet's source address to the stored beacon, so exchange connects
                // back to where the datagram came from; a later beacon from the same instance
                // replaces it.
                beacons.put(instance, b.put("address", packet.getAddress().getHostAddress()));
                peers.observe(instance, elapsedMs());
            } catch (Exception error) {
                // Errors after stop come from the closed socket and are not logged.
                if (!stopped) Log.w(TAG, "LAN beacon ignored", error);
            }
        }
    }

    private void exchange(LanSyncProtocol.KeyRing ring, JSONObject peer) throws Exception {
        String peerInstance = peer.getString("instance_id"), peerDevice = peer.getString("device_id");
        LanSyncProtocol.ContiguousCursor cursor = cursors.computeIfAbsent(peerInstance, k -> new LanSyncProtocol.ContiguousCursor());
        // The stored state holds how far the peer has acknowledged this till's events, which picks
        // what is sent below.
        MegalDbManager.LanPeerSyncState state = db.loadLanPeerSyncState(peerInstance);
        String generation = db.lanEventGeneration();
        // Carries up to 100 local events after the peer's acknowledged point, plus this run's
        // cursor so the peer returns its events after it.
        JSONObject plain = new JSONObject()
                .put("events", toJson(db.loadLocalLanAttendanceEventsForStream(ring.siteId, group, generation,
                        state.localAckedGeneration, state.localAckedThroughSequence, 100)))
                .put("after_generation", cursor.generation()).put("after_sequence", cursor.through());
        // This till is the sender; the receiver is the peer's device and boot nonce from its
        // beacon, with a new sequence and the current key id.
        LanSyncProtocol.Route route = new LanSyncProtocol.Route(ring.siteId, group, deviceId, instanceId, bootNonce, generation,
                peerDevice, peer.getString("boot_nonce"), sequence.incrementAndGet(), ring.current.keyId);
        // The connection is plain HTTP; the body's secrecy and integrity come from seal.
        HttpURLConnection http = (HttpURLConnection) new URL("http", peer.getString("address"), LanSyncProtocol.SYNC_PORT,
                LanSyncProtocol.EXCHANGE_PATH).openConnection();
        // These bound how long a silent peer stalls the serial tick: up to 3 s to connect and 5 s
        // per read.
        http.setConnectTimeout(3000);
        http.setReadTimeout(5000);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Sealed with "POST" in the authenticated data, while answers use "RESPONSE", so a request
        // cannot be opened as an answer.
        try (OutputStream out = http.getOutputStream()) { out.write(seal(ring, "POST", route, plain)); }
        // A refusal throws before anything is recorded, so the same events are offered again next
        // tick.
        if (http.getResponseCode() != 200) throw new IllegalStateException("Peer answered " + http.getResponseCode());
        JSONObject envelope;
        try (InputStream in = http.getInputStream()) { envelope = new JSONObject(new String(read(in, -1), StandardCharsets.UTF_8)); }
        // The route is read from the clear envelope and checked before the body is opened.
        LanSyncProtocol.Route answer = route(envelope);
        // The answer must come from the instance contacted, echo this request's sequence and key
        // id, and name this till and boot as receiver.
        if (!answer.senderDeviceId.equals(peerDevice) || !answer.senderInstanceId.equals(peerInstance)
                || answer.requestSequence != route.requestSequence || !answer.keyId.equals(route.keyId)
                || !answer.matchesReceiver(ring.siteId, group, deviceId, bootNonce, ring)) throw new GeneralSecurityException("Wrong LAN answer route.");
        JSONObject reply = open(ring, "RESPONSE", answer, envelope);
        // Approval is checked again after the round trip; if this till or the peer has left the
        // roster, the reply is dropped unapplied and unrecorded.
        if (!approvals.selfApproved(deviceId, group, pairing.publicKey()) || approvals.peerKey(peerDevice, group).isEmpty()) return;
        List<LanAttendanceEvent> events = fromJson(reply.getJSONArray("events"));
        // Applied before the cursor and state move, so if apply throws, nothing advances and the
        // batch is asked for again next tick.
        apply(ring, answer, events);
        for (LanAttendanceEvent e : events) cursor.observe(e.eventGeneration, e.eventSequence);
        state.peerDeviceId = peerDevice;
        state.peerBootNonce = answer.senderBootNonce;
        state.peerEventGeneration = answer.senderEventGeneration;
        state.receivedThroughSequence = cursor.through();
        state.localAckedGeneration = generation;
        // The peer's "through" is what its apply returned for the events sent, and becomes the
        // point after which the next exchange sends.
        state.localAckedThroughSequence = reply.getLong("through");
        db.recordLanPeerSyncStateForStream(ring.siteId, group, generation, state);
    }

    /** A peer's events: each through the reducer (a conflicting shift refuses the batch), then into the db. */
    private long apply(LanSyncProtocol.KeyRing ring, LanSyncProtocol.Route from, List<LanAttendanceEvent> events) {
        // The reducer sees the whole batch before the db does, so a refusal by the reducer leaves
        // the db unwritten.
        for (LanAttendanceEvent e : events) reducer.apply(e);
        // Returns the db's result, which answer sends back as "through".
        return db.applyLanAttendanceEventsForStream(ring.siteId, group, db.lanEventGeneration(), from.senderDeviceId,
                from.senderEventGeneration, events);
    }

    /** The endpoint: HTTP/1.1 POST EXCHANGE_PATH, one request per connection. */
    private void serve() {
        while (!stopped) {
            // try-with-resources closes the socket after one response, matching the Connection:
            // close header.
            try (Socket socket = server.accept()) {
                // Bounds each read by a silent client to 5 s on the single serve thread.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                // ISO-8859-1 maps bytes to chars one to one, so header text is not altered by
                // decoding.
                String[] head = new String(readHead(in), StandardCharsets.ISO_8859_1).split("\r\n");
                int length = -1;
                // "content-length:" is 15 characters, so substring(15) is the value; the last such
                // header wins, and a non-number throws to the outer catch, which closes the
                // connection with no response.
                for (String line : head) if (line.toLowerCase(java.util.Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                String[] request = head[0].split(" ");
                // Stays 404 for any other method or path and for a missing or oversized length.
                int status = 404;
                byte[] body = new byte[0];
                // 1 << 20 is 1,048,576 bytes; a missing Content-Length leaves length at -1 and is
                // refused.
                if (request.length > 1 && "POST".equals(request[0]) && LanSyncProtocol.EXCHANGE_PATH.equals(request[1])
                        && length >= 0 && length <= 1 << 20) {
                    try {
                        // If the client closes early, fewer bytes arrive, the JSON fails to parse
                        // and the status is 400.
                        body = answer(read(in, length));
                        status = 200;
                    } catch (SecurityException refused) {
                        status = 403;
                    } catch (Exception invalid) {
                        Log.w(TAG, "LAN exchange refused", invalid);
                        // answer throws IllegalStateException for a replayed request, which maps
                        // to 409.
                        status = invalid instanceof IllegalStateException ? 409 : 400;
                    }
                }
                OutputStream out = socket.getOutputStream();
                // Refusals carry an empty body with Content-Length 0.
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Refused") + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (Exception error) {
                if (!stopped) Log.w(TAG, "LAN connection failed", error);
            }
        }
    }

    /**
     * One exchange from a peer: its route must name this till, this boot and the group's key; the sender must be
     * on the approved roster; the sealed body must open under the route; and it must be new (ReplayWindow).
     */
    private byte[] answer(byte[] request) throws Exception {
        LanSyncProtocol.KeyRing ring = ring();
        JSONObject envelope = new JSONObject(new String(request, StandardCharsets.UTF_8));
        LanSyncProtocol.Route route = route(envelope);
        // Membership is checked before decrypting, so a sender off the roster gets 403 without a
        // decrypt attempt.
        if (ring == null || !route.matchesReceiver(ring.siteId, group, deviceId, bootNonce, ring)
                || approvals.peerKey(route.senderDeviceId, group).isEmpty()) throw new SecurityException("Not a member of this till group.");
        JSONObject plain = open(ring, "POST", route, envelope);
        // The replay check runs after the body opens, so only requests sealed under the group key
        // reach the window; any result other than 1 gives 409.
        if (replay.accept(route.senderInstanceId, route.senderBootNonce, route.requestSequence,
                LanGroupReplicaPolicy.hash(new String(request, StandardCharsets.UTF_8))) != 1) throw new IllegalStateException("Replayed LAN exchange.");
        String generation = db.lanEventGeneration();
        long through = apply(ring, route, fromJson(plain.getJSONArray("events")));
        MegalDbManager.LanPeerSyncState state = db.loadLanPeerSyncState(route.senderInstanceId);
        state.peerDeviceId = route.senderDeviceId;
        state.peerBootNonce = route.senderBootNonce;
        state.peerEventGeneration = route.senderEventGeneration;
        state.receivedThroughSequence = through;
        db.recordLanPeerSyncStateForStream(ring.siteId, group, generation, state);
        // optString and optLong give "" and 0 when the requester sent no cursor.
        JSONObject reply = new JSONObject().put("through", through).put("events", toJson(db.loadLocalLanAttendanceEventsForStream(
                ring.siteId, group, generation, plain.optString("after_generation"), plain.optLong("after_sequence"), 100)));
        // The answer route mirrors the request: this till as sender, the requester as receiver,
        // same sequence and key id, which exchange's route checks require.
        return seal(ring, "RESPONSE", new LanSyncProtocol.Route(ring.siteId, group, deviceId, instanceId, bootNonce, generation,
                route.senderDeviceId, route.senderBootNonce, route.requestSequence, route.keyId), reply);
    }

    /**
     * Method and path join the route fields, so changing any clear envelope field makes decryption
     * fail.
     */
    private static byte[] aad(String method, LanSyncProtocol.Route r) throws GeneralSecurityException {
        return LanSyncCrypto.buildAad(method, LanSyncProtocol.EXCHANGE_PATH, r.siteId, r.tillGroup, r.senderDeviceId,
                r.senderInstanceId, r.senderBootNonce, r.senderEventGeneration, r.receiverDeviceId, r.receiverBootNonce,
                r.requestSequence, r.keyId);
    }

    /**
     * An unknown key id throws GeneralSecurityException; the key is derived per site, group and
     * key id.
     */
    private static byte[] transportKey(LanSyncProtocol.KeyRing ring, String keyId) throws GeneralSecurityException {
        LanSyncProtocol.KeyMaterial key = ring.resolve(keyId);
        if (key == null) throw new GeneralSecurityException("Unknown LAN key.");
        return LanSyncCrypto.deriveTransportKey(key.copyKey(), ring.siteId, ring.tillGroup, keyId);
    }

    private static byte[] seal(LanSyncProtocol.KeyRing ring, String method, LanSyncProtocol.Route r, JSONObject plain) throws Exception {
        // A fresh random nonce for every message sealed.
        byte[] nonce = new byte[LanSyncCrypto.NONCE_BYTES];
        new SecureRandom().nextBytes(nonce);
        LanSyncCrypto.Sealed sealed = LanSyncCrypto.encrypt(transportKey(ring, r.keyId), nonce, aad(method, r),
                plain.toString().getBytes(StandardCharsets.UTF_8));
        // The route goes in clear because the receiver needs it to pick the key and rebuild the
        // authenticated data.
        return new JSONObject().put("site_id", r.siteId).put("till_group", r.tillGroup).put("sender_device_id", r.senderDeviceId)
                .put("sender_instance_id", r.senderInstanceId).put("sender_boot_nonce", r.senderBootNonce)
                .put("sender_event_generation", r.senderEventGeneration).put("receiver_device_id", r.receiverDeviceId)
                .put("receiver_boot_nonce", r.receiverBootNonce).put("request_sequence", r.requestSequence).put("key_id", r.keyId)
                .put("nonce", b64(sealed.nonce)).put("ciphertext", b64(sealed.ciphertext)).put("tag", b64(sealed.tag))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject open(LanSyncProtocol.KeyRing ring, String method, LanSyncProtocol.Route r, JSONObject e) throws Exception {
        return new JSONObject(new String(LanSyncCrypto.decrypt(transportKey(ring, r.keyId), unb64(e.getString("nonce")), aad(method, r),
                unb64(e.getString("ciphertext")), unb64(e.getString("tag"))), StandardCharsets.UTF_8));
    }

    /**
     * Missing fields default to "" or 0 here, and then fail the route checks or decryption rather
     * than throwing.
     */
    private static LanSyncProtocol.Route route(JSONObject e) {
        return new LanSyncProtocol.Route(e.optString("site_id"), e.optInt("till_group"), e.optString("sender_device_id"),
                e.optString("sender_instance_id"), e.optString("sender_boot_nonce"), e.optString("sender_event_generation"),
                e.optString("receiver_device_id"), e.optString("receiver_boot_nonce"), e.optLong("request_sequence"), e.optString("key_id"));
    }

    /**
     * Field names must match those read by fromJson.
     */
    private static JSONArray toJson(List<LanAttendanceEvent> events) throws Exception {
        JSONArray out = new JSONArray();
        for (LanAttendanceEvent e : events) {
            out.put(new JSONObject().put("event_id", e.eventId).put("origin_device_id", e.originDeviceId)
                    .put("event_generation", e.eventGeneration).put("event_sequence", e.eventSequence).put("shift_id", e.shiftId)
                    .put("user_id", e.userId).put("user_number", e.userNumber).put("user_name", e.userName)
                    .put("clock_in_at", e.clockInAt).put("clock_out_at", e.clockOutAt).put("till_group_number", e.tillGroupNumber)
                    .put("occurred_at", e.occurredAt));
        }
        return out;
    }

    /**
     * A missing or mistyped field throws, rejecting the whole batch rather than skipping one
     * event.
     */
    private static List<LanAttendanceEvent> fromJson(JSONArray events) throws Exception {
        List<LanAttendanceEvent> out = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            out.add(new LanAttendanceEvent(e.getString("event_id"), e.getString("origin_device_id"), e.getString("event_generation"),
                    e.getLong("event_sequence"), e.getString("shift_id"), e.getInt("user_id"), e.getInt("user_number"),
                    e.getString("user_name"), e.getString("clock_in_at"), e.getString("clock_out_at"),
                    e.getInt("till_group_number"), e.getString("occurred_at")));
        }
        return out;
    }

    private static byte[] readHead(InputStream in) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, matched = 0;
        // Stops at the blank line ending the head, at end of stream, or at 8192 bytes.
        while (matched < 4 && (c = in.read()) >= 0 && head.size() < 8192) {
            // matched counts how much of CRLFCRLF has been seen; a stray '\r' restarts it at 1, so
            // "\r\r\n\r\n" still ends with matched at 4.
            matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            head.write(c);
        }
        return head.toByteArray();
    }

    /** The given number of bytes, or (-1) all until the end; at most 1 MiB. */
    private static byte[] read(InputStream in, int length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // With a length, each read asks only for the remaining bytes, so nothing after the body is
        // consumed; with -1 it reads to end of stream.
        while ((length < 0 || out.size() < length) && (n = in.read(buffer, 0, length < 0 ? buffer.length
                : Math.min(buffer.length, length - out.size()))) > 0) {
            out.write(buffer, 0, n);
            // The check comes after the write, so exactly 1 MiB is accepted and one byte more
            // throws.
            if (out.size() > 1 << 20) throw new IllegalArgumentException("LAN message too large.");
        }
        return out.toByteArray();
    }

    private static String b64(byte[] value) { return Base64.getEncoder().encodeToString(value); }
    /**
     * The standard Base64 alphabet; malformed text throws IllegalArgumentException.
     */
    private static byte[] unb64(String value) { return Base64.getDecoder().decode(value); }
}
