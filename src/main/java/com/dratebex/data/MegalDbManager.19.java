package com.dratebex.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dratebex.LanAttendanceEvent;
import com.dratebex.model.Models;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MegalDbManager
{
    private SQLiteDatabase attendance;

    public static final class LanPeerSyncState
    {
        public String peerInstanceId = "";
        public String peerDeviceId = "";
        public String peerBootNonce = "";
        public String peerEventGeneration = "";
        public long receivedThroughSequence;
        public String localAckedGeneration = "";
        public long localAckedThroughSequence;
    }

    /**
     * Keeps sequences strictly increasing even when the stored counter is unreadable or behind the
     * event table. Example: counter "7" with latest local event 9 gives 10. Must run inside the
     * caller's transaction so the counter write and event insert commit together.
     */
    private long nextLanEventSequenceLocked()
    {
        long last;
        try { last = Long.parseLong(firstString(attendance, "SELECT v FROM lan_sync_meta WHERE k=? LIMIT 1;", args("next_event_seq"), "0")); }
        catch (NumberFormatException ignored) { last = lanLatestLocalEventSequence(); }
        long next = Math.max(last, lanLatestLocalEventSequence()) + 1L;
        exec(attendance, "INSERT OR REPLACE INTO lan_sync_meta (k,v) VALUES (?,?);", "next_event_seq", String.valueOf(next));
        return next;
    }

    private LanAttendanceEvent appendLocalAttendanceEventLocked(
            String originDeviceId,
            int tillGroupNumber,
            String shiftId,
            int userId,
            int userNumber,
            String userName,
            String clockInAt,
            String clockOutAt,
            String occurredAt)
    {
        String generation = lanEventGeneration();
        long sequence = nextLanEventSequenceLocked();
        // The event id is generation and sequence joined by a colon, e.g. sequence 12 gives
        // "<generation>:12".
        LanAttendanceEvent event = new LanAttendanceEvent(
                generation + ":" + sequence,
                trim(originDeviceId),
                generation,
                sequence,
                shiftId,
                Math.max(0, userId),
                Math.max(0, userNumber),
                trim(userName),
                backOfficeUtcDate(clockInAt),
                clockOutAt.isEmpty() ? "" : backOfficeUtcDate(clockOutAt),
                tillGroupNumber,
                backOfficeUtcDate(occurredAt));
        insertLanAttendanceEventLocked(event, true);
        return event;
    }

    /**
     * Returns 1 for clock-in, -1 for clock-out and 0 when rejected. The attendance row change and
     * its event are written in one transaction, so either both persist or neither does.
     */
    public synchronized int toggleAttendanceByUserNumber(
            int userNumber,
            String originDeviceId,
            int tillGroupNumber)
    {
        Models.PosUser user = findUserByNumber(userNumber);
        if (user == null || !user.isActive || trim(originDeviceId).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999)
            return 0;

        attendance.beginTransaction();
        try
        {
            long openId = 0;
            String shiftId = "";
            String clockInAt = "";
            // The oldest open shift for this user at this till; a null or blank clock_out_at
            // counts as open.
            try (Cursor c = attendance.rawQuery(
                    "SELECT id,shift_id,clock_in_at FROM attendance_entries WHERE user_number=? AND till_group_number=? "
                            + "AND TRIM(COALESCE(clock_out_at,''))='' ORDER BY clock_in_at,id LIMIT 1;",
                    args(user.userNumber, tillGroupNumber)))
            {
                if (c.moveToFirst())
                {
                    openId = c.getLong(0);
                    shiftId = c.getString(1);
                    clockInAt = c.getString(2);
                }
            }
            String now = nowSql();
            int result;
            if (openId == 0)
            {
                // A random shift id gives the shift one identity across devices, which
                // materializeLanAttendanceEventLocked matches on.
                shiftId = "shift_" + UUID.randomUUID();
                clockInAt = now;
                exec(attendance,
                        "INSERT INTO attendance_entries "
                                + "(user_id,user_number,user_name,clock_in_at,clock_out_at,"
                                + "sync_pending,shift_id,till_group_number) VALUES (?,?,?,?, '',1,?,?);",
                        user.id, user.userNumber, user.displayName, clockInAt,
                        shiftId, tillGroupNumber);
                result = 1;
            }
            else
            {
                exec(attendance,
                        "UPDATE attendance_entries SET clock_out_at=?,user_id=?,user_name=?,"
                                + "sync_pending=1 WHERE id=?;",
                        now, user.id, user.displayName, openId);
                result = -1;
            }
            // The clock-out time is sent only when closing; a new shift carries an empty one.
            appendLocalAttendanceEventLocked(originDeviceId, tillGroupNumber, shiftId,
                    user.id, user.userNumber, user.displayName,
                    clockInAt, result < 0 ? now : "", now);
            attendance.setTransactionSuccessful();
            return result;
        }
        finally { attendance.endTransaction(); }
    }

    public int toggleAttendanceByUserNumber(int userNumber)
    {
        // Clamps the stored till group into 1..9999 so the range check in the main overload never
        // rejects it.
        int till = Math.max(1, Math.min(9999, loadPreferences().tillGroupNumber));
        return toggleAttendanceByUserNumber(userNumber, lanInstallationId(), till);
    }

    public boolean isUserClockedIn(int userNumber, int tillGroupNumber)
    {
        // Non-positive inputs return false without querying, unlike the shift loaders, which map
        // them to group 1.
        if (userNumber <= 0 || tillGroupNumber <= 0) return false;
        return firstInt(attendance,
                "SELECT COUNT(*) FROM attendance_entries WHERE user_number=? AND till_group_number=? "
                        + "AND TRIM(COALESCE(clock_out_at,''))='';",
                args(userNumber, tillGroupNumber), 0) > 0;
    }

    public List<Models.AttendanceShift> loadOpenAttendanceShifts(int tillGroupNumber)
    {
        List<Models.AttendanceShift> list = new ArrayList<>();
        try (Cursor c = attendance.rawQuery(
                "SELECT id,shift_id,user_id,user_number,user_name,clock_in_at,"
                        + "clock_out_at,till_group_number FROM attendance_entries "
                        + "WHERE till_group_number=? AND TRIM(COALESCE(clock_out_at,''))='' "
                        + "ORDER BY user_name,user_number,clock_in_at,id;",
                args(Math.max(1, tillGroupNumber))))
        {
            while (c.moveToNext())
            {
                Models.AttendanceShift s = new Models.AttendanceShift();
                s.id = c.getInt(0);
                s.shiftId = c.getString(1);
                s.userId = c.getInt(2);
                s.userNumber = c.getInt(3);
                s.userName = c.getString(4);
                s.clockInAt = c.getString(5);
                s.clockOutAt = c.getString(6);
                s.tillGroupNumber = c.getInt(7);
                list.add(s);
            }
        }
        return list;
    }

    public int countOpenAttendanceShifts(int tillGroupNumber)
    {
        return firstInt(attendance,
                "SELECT COUNT(*) FROM attendance_entries WHERE till_group_number=? "
                        + "AND TRIM(COALESCE(clock_out_at,''))='';",
                args(Math.max(1, tillGroupNumber)), 0);
    }

    /**
     * Closes one open shift by id regardless of its user, leaving the stored user id and name as
     * they are.
     */
    public synchronized boolean forceClockOutShift(
            String shiftId, String originDeviceId, int tillGroupNumber)
    {
        String safeShiftId = trim(shiftId);
        if (safeShiftId.isEmpty() || trim(originDeviceId).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999) return false;
        attendance.beginTransaction();
        try
        {
            long rowId = 0;
            int userId = 0, userNumber = 0;
            String userName = "", clockInAt = "";
            try (Cursor c = attendance.rawQuery(
                    "SELECT id,user_id,user_number,user_name,clock_in_at FROM attendance_entries "
                            + "WHERE shift_id=? AND till_group_number=? AND TRIM(COALESCE(clock_out_at,''))='' "
                            + "LIMIT 1;",
                    args(safeShiftId, tillGroupNumber)))
            {
                if (c.moveToFirst())
                {
                    rowId = c.getLong(0); userId = c.getInt(1);
                    userNumber = c.getInt(2); userName = c.getString(3);
                    clockInAt = c.getString(4);
                }
            }
            // Returning inside the try still ends the transaction, without marking it successful;
            // nothing has been written yet.
            if (rowId == 0) return false;
            String now = nowSql();
            exec(attendance,
                    "UPDATE attendance_entries SET clock_out_at=?,sync_pending=1 WHERE id=?;",
                    now, rowId);
            appendLocalAttendanceEventLocked(originDeviceId, tillGroupNumber, safeShiftId,
                    userId, userNumber, userName, clockInAt, now, now);
            attendance.setTransactionSuccessful();
            return true;
        }
        finally { attendance.endTransaction(); }
    }

    /**
     * Inserts with INSERT OR IGNORE, then reads the row back by generation and sequence and
     * compares every field. An identical duplicate is accepted silently; a different event on the
     * same generation and sequence throws, which rolls back the caller's transaction. Returns true
     * only when this call added the row.
     */
    private boolean insertLanAttendanceEventLocked(LanAttendanceEvent e, boolean local)
    {
        exec(attendance,
                "INSERT OR IGNORE INTO lan_attendance_events "
                        + "(event_id,origin_device_id,event_generation,event_seq,event_type,"
                        + "entity_id,occurred_at,user_id,user_number,user_name,clock_in_at,"
                        + "clock_out_at,till_group_number,is_local) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                e.eventId, e.originDeviceId, e.eventGeneration, e.eventSequence,
                "ATTENDANCE_SHIFT_UPSERT", e.shiftId, e.occurredAt, e.userId,
                e.userNumber, e.userName, e.clockInAt, e.clockOutAt,
                e.tillGroupNumber, local ? 1 : 0);
        try (Cursor c = attendance.rawQuery(
                "SELECT event_id,origin_device_id,event_seq,entity_id,occurred_at,"
                        + "user_id,user_number,user_name,clock_in_at,clock_out_at,till_group_number "
                        + "FROM lan_attendance_events WHERE event_generation=? AND event_seq=?;",
                args(e.eventGeneration, e.eventSequence)))
        {
            // If no row has this generation and sequence after the insert, the insert was ignored
            // for some other reason and the event counts as unsaved.
            if (!c.moveToFirst()) throw new IllegalStateException("LAN attendance event was not saved.");
            if (!(e.eventId.equals(c.getString(0))
                    && e.originDeviceId.equals(c.getString(1))
                    && e.eventSequence == c.getLong(2)
                    && e.shiftId.equals(c.getString(3))
                    && e.occurredAt.equals(c.getString(4))
                    && e.userId == c.getInt(5)
                    && e.userNumber == c.getInt(6)
                    && e.userName.equals(c.getString(7))
                    && e.clockInAt.equals(c.getString(8))
                    && e.clockOutAt.equals(c.getString(9))
                    && e.tillGroupNumber == c.getInt(10)))
                throw new IllegalArgumentException("Conflicting LAN event generation and sequence.");
        }
        // changes() reports rows touched by the last INSERT, UPDATE or DELETE on this connection,
        // so the SELECT above does not disturb it; 0 means the event was already stored.
        return firstInt(attendance, "SELECT changes();", null, 0) > 0;
    }

    /**
     * Serves only local events of the current generation. A requester on another generation
     * restarts from sequence 0. Example: maxCount 500 reads 100, and 0 reads 1.
     */
    public synchronized List<LanAttendanceEvent> loadLocalLanAttendanceEvents(
            String requestedGeneration, long afterSequence, int maxCount)
    {
        List<LanAttendanceEvent> out = new ArrayList<>();
        String generation = lanEventGeneration();
        long after = generation.equals(trim(requestedGeneration)) ? Math.max(0, afterSequence) : 0;
        int count = Math.max(1, Math.min(100, maxCount));
        try (Cursor c = attendance.rawQuery(
                "SELECT event_id,origin_device_id,event_generation,event_seq,entity_id,"
                        + "user_id,user_number,user_name,clock_in_at,clock_out_at,"
                        + "till_group_number,occurred_at FROM lan_attendance_events "
                        + "WHERE is_local=1 AND event_generation=? AND event_seq>? "
                        + "ORDER BY event_seq LIMIT " + count + ";",
                args(generation, after)))
        {
            while (c.moveToNext()) out.add(readLanAttendanceEvent(c));
        }
        return out;
    }

    public synchronized List<LanAttendanceEvent> loadLocalLanAttendanceEventsForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String requestedGeneration,
            long afterSequence,
            int maxCount)
    {
        // The stream check runs before any event is read.
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return loadLocalLanAttendanceEvents(requestedGeneration, afterSequence, maxCount);
    }

    /**
     * Column order must match the SELECT in loadLocalLanAttendanceEvents; entity_id is the shift
     * id and occurred_at comes last.
     */
    private static LanAttendanceEvent readLanAttendanceEvent(Cursor c)
    {
        return new LanAttendanceEvent(
                c.getString(0), c.getString(1), c.getString(2), c.getLong(3),
                c.getString(4), c.getInt(5), c.getInt(6), c.getString(7),
                c.getString(8), c.getString(9), c.getInt(10), c.getString(11));
    }

    /**
     * Every event must match the batch origin, generation and till group, or the whole batch rolls
     * back. An empty list is allowed and still advances the apply mark. Returns the contiguous
     * applied-through sequence.
     */
    public synchronized long applyLanAttendanceEvents(
            String originDeviceId,
            String eventGeneration,
            int tillGroupNumber,
            List<LanAttendanceEvent> events)
    {
        // The cap of 100 matches the largest page loadLocalLanAttendanceEvents returns.
        if (trim(originDeviceId).isEmpty() || trim(eventGeneration).isEmpty()
                || tillGroupNumber < 1 || tillGroupNumber > 9999
                || events == null || events.size() > 100)
            throw new IllegalArgumentException("Invalid LAN attendance batch.");
        long through;
        attendance.beginTransaction();
        try
        {
            for (LanAttendanceEvent e : events)
            {
                if (!originDeviceId.equals(e.originDeviceId)
                        || !eventGeneration.equals(e.eventGeneration)
                        || e.tillGroupNumber != tillGroupNumber)
                    throw new IllegalArgumentException("LAN attendance event belongs to another origin or till group.");
                if (insertLanAttendanceEventLocked(e, false)) materializeLanAttendanceEventLocked(e);
            }
            through = advanceLanApplyStateLocked(eventGeneration);
            attendance.setTransactionSuccessful();
            return through;
        }
        finally { attendance.endTransaction(); }
    }

    public synchronized long applyLanAttendanceEventsForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String originDeviceId,
            String eventGeneration,
            List<LanAttendanceEvent> events)
    {
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return applyLanAttendanceEvents(
                originDeviceId, eventGeneration, expectedTillGroupNumber, events);
    }

    /**
     * Only called for newly inserted events, so a replayed event never touches attendance_entries
     * twice. A known shift must keep its till, user number (when both sides know it) and clock-in,
     * or the whole batch is rejected.
     */
    private void materializeLanAttendanceEventLocked(LanAttendanceEvent e)
    {
        String clockIn = lanDbDate(e.clockInAt);
        String clockOut = lanDbDate(e.clockOutAt);
        long rowId = 0;
        int existingNumber = 0, existingTill = 0;
        String existingIn = "", existingOut = "";
        try (Cursor c = attendance.rawQuery(
                "SELECT id,user_number,clock_in_at,clock_out_at,till_group_number "
                        + "FROM attendance_entries WHERE shift_id=? LIMIT 1;",
                args(e.shiftId)))
        {
            if (c.moveToFirst())
            {
                rowId = c.getLong(0);
                existingNumber = c.getInt(1);
                existingIn = c.getString(2);
                existingOut = c.getString(3);
                existingTill = c.getInt(4);
            }
        }
        // A local user with the same number supplies the id and name; otherwise the event's id,
        // clamped at 0, and name are kept.
        Models.PosUser localUser = e.userNumber > 0
                ? findUserByNumber(e.userNumber) : null;
        int localUserId = localUser == null ? Math.max(0, e.userId) : localUser.id;
        String localUserName = localUser == null ? e.userName : localUser.displayName;
        if (rowId == 0)
        {
            exec(attendance,
                    "INSERT INTO attendance_entries "
                            + "(user_id,user_number,user_name,clock_in_at,clock_out_at,"
                            + "sync_pending,shift_id,till_group_number) VALUES (?,?,?,?,?,1,?,?);",
                    localUserId, e.userNumber, localUserName, clockIn, clockOut,
                    e.shiftId, e.tillGroupNumber);
            return;
        }
        if (existingTill != e.tillGroupNumber
                || (existingNumber > 0 && e.userNumber > 0 && existingNumber != e.userNumber)
                || !existingIn.equals(clockIn))
            throw new IllegalArgumentException("Conflicting stable LAN attendance shift.");
        String mergedOut = existingOut;
        // Clock-out only moves later, compared as strings; an empty incoming clock-out never
        // reopens a closed shift.
        if (!clockOut.isEmpty() && (mergedOut.isEmpty() || clockOut.compareTo(mergedOut) > 0))
            mergedOut = clockOut;
        exec(attendance,
                "UPDATE attendance_entries SET user_id=?,user_number=?,user_name=?,"
                        + "clock_out_at=?,sync_pending=1 WHERE id=?;",
                localUserId, e.userNumber, localUserName, mergedOut, rowId);
    }

    /**
     * Walks forward from the stored mark while the next sequence exists, so gaps stop progress.
     * Example: mark 4 with stored sequences 5, 6 and 8 gives 6; 8 is counted only once 7 arrives.
     */
    private long advanceLanApplyStateLocked(String eventGeneration)
    {
        long through = firstLong(attendance,
                "SELECT through_event_seq FROM lan_sync_apply_state WHERE event_generation=? LIMIT 1;",
                args(eventGeneration), 0);
        while (firstInt(attendance,
                "SELECT COUNT(*) FROM lan_attendance_events WHERE event_generation=? AND event_seq=?;",
                args(eventGeneration, through + 1L), 0) > 0)
            ++through;
        // Creates the row at 0 if missing so the UPDATE below always has a row to set.
        exec(attendance,
                "INSERT OR IGNORE INTO lan_sync_apply_state (event_generation,through_event_seq) VALUES (?,0);",
                eventGeneration);
        exec(attendance,
                "UPDATE lan_sync_apply_state SET through_event_seq=?,updated_at=datetime('now') WHERE event_generation=?;",
                through, eventGeneration);
        return through;
    }

    public synchronized long lanAppliedThrough(String eventGeneration)
    {
        return firstLong(attendance,
                "SELECT through_event_seq FROM lan_sync_apply_state WHERE event_generation=? LIMIT 1;",
                args(trim(eventGeneration)), 0);
    }

    // Returns 1 for a new request, 0 for an exact repeat and -1 for a rejected one.
    public synchronized int registerLanReplay(
            String senderInstanceId, String senderBootNonce, long requestSequence, String requestDigest)
    {
        if (trim(senderInstanceId).isEmpty() || trim(senderBootNonce).isEmpty()
                || requestSequence <= 0 || trim(requestDigest).isEmpty()) return -1;
        try (Cursor c = attendance.rawQuery(
                "SELECT request_digest FROM lan_sync_replay "
                        + "WHERE sender_instance_id=? AND sender_boot_nonce=? AND request_seq=? LIMIT 1;",
                args(senderInstanceId, senderBootNonce, requestSequence)))
        {
            // An exact repeat returns before any write, so it is reported as 0 and not stored
            // again.
            if (c.moveToFirst()) return requestDigest.equals(c.getString(0)) ? 0 : -1;
        }
        long latest = firstLong(attendance,
                "SELECT COALESCE(MAX(request_seq),0) FROM lan_sync_replay "
                        + "WHERE sender_instance_id=? AND sender_boot_nonce=?;",
                args(senderInstanceId, senderBootNonce), 0);
        // A sequence at or below the highest seen for this instance and boot nonce is rejected,
        // even if its own row was pruned.
        if (requestSequence <= latest) return -1;
        exec(attendance,
                "INSERT INTO lan_sync_replay "
                        + "(sender_instance_id,sender_boot_nonce,request_seq,request_digest) "
                        + "VALUES (?,?,?,?);",
                senderInstanceId, senderBootNonce, requestSequence, requestDigest);
        // Keeps a window of 512 sequences. Example: request 1000 deletes rows below 488; the
        // newest row always survives.
        exec(attendance,
                "DELETE FROM lan_sync_replay WHERE sender_instance_id=? AND sender_boot_nonce=? "
                        + "AND request_seq<?;",
                senderInstanceId, senderBootNonce,
                Math.max(0, requestSequence - 512L));
        // This sweep covers all senders; once it removes every row for a sender and nonce, the
        // highest seen falls back to 0.
        exec(attendance, "DELETE FROM lan_sync_replay WHERE received_at<datetime('now','-14 days');");
        return 1;
    }

    public synchronized int registerLanReplayForStream(
            String expectedSiteId,
            int expectedTillGroupNumber,
            String expectedEventGeneration,
            String senderInstanceId,
            String senderBootNonce,
            long requestSequence,
            String requestDigest)
    {
        requireLanAttendanceStreamLocked(expectedSiteId, expectedTillGroupNumber, expectedEventGeneration);
        return registerLanReplay(
                senderInstanceId, senderBootNonce, requestSequence, requestDigest);
    }

    /**
     * Never returns null; with no stored row the fields keep their defaults of empty strings and
     * zeros.
     */
    public synchronized LanPeerSyncState loadLanPeerSyncState(String peerInstanceId)
    {
        LanPeerSyncState state = new LanPeerSyncState();
        state.peerInstanceId = trim(peerInstanceId);
        try (Cursor c = attendance.rawQuery(
                "SELECT peer_device_id,peer_boot_nonce,peer_event_generation,received_through_seq,"
                        + "local_acked_generation,local_acked_through_seq "
                        + "FROM lan_sync_peer_state WHERE peer_instance_id=? LIMIT 1;",
                args(state.peerInstanceId)))
        {
            if (c.moveToFirst())
            {
                state.peerDeviceId = c.getString(0);
                state.peerBootNonce = c.getString(1);
                state.peerEventGeneration = c.getString(2);
                state.receivedThroughSequence = c.getLong(3);
                state.localAckedGeneration = c.getString(4);
                state.localAckedThroughSequence = c.getLong(5);
            }
        }
        return state;
    }

}
