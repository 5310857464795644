/*
 * Shared constants and helper types for exchanging attendance events between peers on a local
 * network, keyed by site, till group and device. An incoming request's Route is checked against
 * the receiver's identity and a KeyRing of current and previous KeyMaterial. ReplayWindow then
 * filters repeated or stale sequences per sender boot, ContiguousCursor tracks the gap-free
 * sequence reached within a generation, and AttendanceReducer folds accepted events into per-shift
 * state. PeerDirectory separately remembers which senders were seen recently. The mutable helpers
 * synchronize every public method on their own instance.
 */
package com.dratebex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LanSyncProtocol {
    public static final String CAPABILITY = "attendance_sync_v1";
    public static final String BACK_OFFICE_CAPABILITY = "LAN_ATTENDANCE_SYNC_V1";
    public static final String EXCHANGE_PATH = "/megal-lan/v1/events/exchange";
    public static final int VERSION = 1;
    public static final int SYNC_PORT = 47778;
    /**
     * PeerDirectory.snapshot drops any sender last seen more than this many milliseconds before
     * the time it is given.
     */
    public static final long PEER_TTL_MS = 10_000L;

    private LanSyncProtocol() {
    }

    public static final class Route {
        public final String senderInstanceId;
        public final String senderDeviceId;
        public final String senderBootNonce;
        public final String senderEventGeneration;
        public final String receiverDeviceId;
        public final String receiverBootNonce;
        public final String siteId;
        public final int tillGroup;
        public final long requestSequence;
        public final String keyId;

        public Route(String siteId,
                     int tillGroup,
                     String senderDeviceId,
                     String senderInstanceId,
                     String senderBootNonce,
                     String senderEventGeneration,
                     String receiverDeviceId,
                     String receiverBootNonce,
                     long requestSequence,
                     String keyId) {
            this.senderInstanceId = senderInstanceId;
            this.senderDeviceId = senderDeviceId;
            this.senderBootNonce = senderBootNonce;
            this.senderEventGeneration = senderEventGeneration;
            this.receiverDeviceId = receiverDeviceId;
            this.receiverBootNonce = receiverBootNonce;
            this.siteId = siteId;
            this.tillGroup = tillGroup;
            this.requestSequence = requestSequence;
            this.keyId = keyId;
        }

        public boolean matchesReceiver(String expectedSiteId,
                                        int expectedTillGroup,
                                        String expectedReceiverDeviceId,
                                        String expectedReceiverBootNonce,
                                        KeyRing keyRing) {
            // Null expected values yield false instead of throwing. The sender boot nonce and
            // event generation must be non-empty and the sequence positive. The key ring must
            // belong to the same site and till group, and keyId must resolve to its current or
            // previous key.
            return expectedSiteId != null
                    && expectedSiteId.equals(siteId)
                    && tillGroup == expectedTillGroup
                    && expectedReceiverDeviceId != null
                    && expectedReceiverDeviceId.equals(receiverDeviceId)
                    && expectedReceiverBootNonce != null
                    && expectedReceiverBootNonce.equals(receiverBootNonce)
                    && senderBootNonce != null
                    && !senderBootNonce.isEmpty()
                    && senderEventGeneration != null
                    && !senderEventGeneration.isEmpty()
                    && requestSequence > 0L
                    && keyRing != null
                    && keyRing.matches(expectedSiteId, expectedTillGroup)
                    && keyRing.resolve(keyId) != null;
        }
    }

    /**
     * Each sender instance plus boot nonce forms one scope. For each scope it keeps the highest
     * accepted sequence, and for each accepted sequence it keeps that delivery's digest. No
     * entries are ever removed.
     */
    public static final class ReplayWindow {
        private final Map<String, Long> highestBySenderBoot = new HashMap<>();
        private final Map<String, String> exactDeliveryDigestBySender = new HashMap<>();

        public synchronized boolean accept(String senderInstanceId, long sequence) {
            // The fixed boot nonce and sequence-derived digest make a repeat of the same sequence
            // return 0. That maps to false, so only first deliveries count as accepted.
            return accept(senderInstanceId, "legacy-boot", sequence, "legacy-" + sequence) == 1;
        }

        /**
         * Returns 1 for a new delivery, 0 for a resend with the same digest, and -1 for bad input,
         * a conflicting digest or a stale sequence. Example: accept 5 (1), resend 5 with the same
         * digest (0), then 3 (-1).
         */
        public synchronized int accept(String senderInstanceId, String senderBootNonce, long sequence, String digest) {
            if (senderInstanceId == null || senderInstanceId.isEmpty()
                    || senderBootNonce == null || senderBootNonce.isEmpty()
                    || digest == null || digest.isEmpty() || sequence <= 0L) {
                return -1;
            }
            String bootScope = senderInstanceId + "\n" + senderBootNonce;
            String exactDeliveryKey = bootScope + "\n" + sequence;
            String previousDigest = exactDeliveryDigestBySender.get(exactDeliveryKey);
            // The exact-delivery lookup runs before the high-water check. Otherwise a legitimate
            // resend of the latest sequence would be rejected as stale.
            if (previousDigest != null) return previousDigest.equals(digest) ? 0 : -1;
            long previous = highestBySenderBoot.getOrDefault(bootScope, 0L);
            // Gaps are allowed: after 5, sequence 7 is accepted, but a later 6 returns -1.
            if (sequence <= previous) return -1;
            highestBySenderBoot.put(bootScope, sequence);
            exactDeliveryDigestBySender.put(exactDeliveryKey, digest);
            return 1;
        }
    }

    public static final class PeerDirectory {
        private final Map<String, Long> lastSeenBySender = new HashMap<>();

        public synchronized void observe(String senderInstanceId, long nowElapsedMs) {
            // A later observation overwrites the earlier time. Pruning happens only in snapshot.
            if (senderInstanceId == null || senderInstanceId.isEmpty() || nowElapsedMs < 0L) return;
            lastSeenBySender.put(senderInstanceId, nowElapsedMs);
        }

        public synchronized List<String> snapshot(long nowElapsedMs) {
            // Example: at 25000 ms the cutoff is 15000, so a sender seen at 14999 is removed and
            // one seen at 15000 is kept.
            long oldestAcceptedMs = nowElapsedMs - PEER_TTL_MS;
            lastSeenBySender.entrySet().removeIf(entry -> entry.getValue() < oldestAcceptedMs);
            List<String> result = new ArrayList<>(lastSeenBySender.keySet());
            // Sorting gives callers a stable order. The list is wrapped so it cannot be modified.
            result.sort(Comparator.naturalOrder());
            return Collections.unmodifiableList(result);
        }
    }

    public static final class KeyRing {
        public final String siteId;
        public final int tillGroup;
        public final KeyMaterial current;
        public final KeyMaterial previous;

        public KeyRing(String siteId, int tillGroup, KeyMaterial current, KeyMaterial previous) {
            // Site ids must be 16 to 100 characters and till groups 1 to 9999. A previous key is
            // optional but must not reuse the current key id.
            if (siteId == null || siteId.length() < 16 || siteId.length() > 100
                    || tillGroup < 1 || tillGroup > 9999
                    || current == null || (previous != null && previous.keyId.equals(current.keyId))) {
                throw new IllegalArgumentException("Invalid LAN key ring.");
            }
            this.siteId = siteId;
            this.tillGroup = tillGroup;
            this.current = current;
            this.previous = previous;
        }

        public KeyMaterial resolve(String keyId) {
            // The current key is checked first. A null keyId matches neither and yields null.
            if (current.keyId.equals(keyId)) return current;
            if (previous != null && previous.keyId.equals(keyId)) return previous;
            return null;
        }

        public boolean matches(String expectedSiteId, int expectedTillGroup) {
            return siteId.equals(expectedSiteId) && tillGroup == expectedTillGroup;
        }
    }

    public static final class KeyMaterial {
        public final String keyId;
        private final byte[] key;

        public KeyMaterial(String keyId, byte[] key) {
            // Blankness and the 100-character limit are checked before trimming, and the key must
            // be exactly GROUP_KEY_BYTES long. The stored key is a private copy of the array.
            if (keyId == null || keyId.trim().isEmpty() || keyId.length() > 100
                    || key == null || key.length != LanSyncCrypto.GROUP_KEY_BYTES) {
                throw new IllegalArgumentException("Invalid LAN group key.");
            }
            this.keyId = keyId.trim();
            this.key = Arrays.copyOf(key, key.length);
        }

        /** Returns a fresh copy of the key. */
        public byte[] copyKey() {
            return Arrays.copyOf(key, key.length);
        }
    }

    /**
     * Tracks the highest sequence n such that every sequence from 1 to n was observed within the
     * current generation. Out-of-order arrivals wait in pending.
     */
    public static final class ContiguousCursor {
        private String generation = "";
        private long through;
        private final Set<Long> pending = new HashSet<>();

        public synchronized long observe(String acceptedGeneration, long sequence) {
            if (acceptedGeneration == null || acceptedGeneration.isEmpty() || sequence <= 0L) return through;
            // A different generation restarts counting. Example: with generation A at 3,
            // observe(B, 1) returns 1.
            if (!acceptedGeneration.equals(this.generation)) {
                generation = acceptedGeneration;
                through = 0L;
                pending.clear();
            }
            if (sequence <= through) return through;
            pending.add(sequence);
            while (pending.remove(through + 1L)) through++;
            return through;
        }

        public synchronized long through() { return through; }
        public synchronized String generation() { return generation; }
    }

    /**
     * Fields are mutable inside the reducer. Callers receive copies made by the private copy
     * constructor.
     */
    public static final class Shift {
        public final String shiftId;
        public int userNumber;
        public String userName = "";
        public String clockInAt = "";
        public String clockOutAt = "";

        private Shift(String shiftId) { this.shiftId = shiftId; }
        private Shift(Shift other) {
            shiftId = other.shiftId;
            userNumber = other.userNumber;
            userName = other.userName;
            clockInAt = other.clockInAt;
            clockOutAt = other.clockOutAt;
        }
    }

    /** Deterministic, idempotent reducer for attendance events. */
    public static final class AttendanceReducer {
        private final Set<String> eventIds = new HashSet<>();
        private final Map<String, Shift> shifts = new HashMap<>();

        /**
         * A repeated eventId returns false without touching state. The first event with a clock-in
         * sets the user. Later events must repeat that clock-in and, when both user numbers are
         * positive, the same user, or an exception is thrown.
         */
        public synchronized boolean apply(LanAttendanceEvent event) {
            if (!eventIds.add(event.eventId)) return false;
            Shift shift = shifts.computeIfAbsent(event.shiftId, Shift::new);
            if (shift.clockInAt.isEmpty()) {
                shift.clockInAt = event.clockInAt;
                shift.userNumber = event.userNumber;
                shift.userName = event.userName;
            } else if (!shift.clockInAt.equals(event.clockInAt)
                    || (shift.userNumber > 0 && event.userNumber > 0 && shift.userNumber != event.userNumber)) {
                throw new IllegalArgumentException("Conflicting stable attendance shift.");
            }
            // Clock-out values are compared as strings, so the lexicographically greatest
            // non-empty value is kept regardless of arrival order.
            if (!event.clockOutAt.isEmpty()
                    && (shift.clockOutAt.isEmpty() || event.clockOutAt.compareTo(shift.clockOutAt) > 0)) {
                shift.clockOutAt = event.clockOutAt;
            }
            return true;
        }

        public synchronized Shift get(String shiftId) {
            Shift shift = shifts.get(shiftId);
            // Returning a copy keeps callers from altering the reducer's shift.
            return shift == null ? null : new Shift(shift);
        }
    }
}
