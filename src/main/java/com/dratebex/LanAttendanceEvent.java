package com.dratebex;

/**
 * One attendance shift upsert exchanged between tills of a LAN group. The shift id is the entity
 * the event updates; times are UTC text that sorts in time order, and a blank clockOutAt means
 * the shift is still open.
 */
public final class LanAttendanceEvent {
    public final String eventId;
    public final String originDeviceId;
    public final String eventGeneration;
    public final long eventSequence;
    public final String shiftId;
    public final int userId;
    public final int userNumber;
    public final String userName;
    public final String clockInAt;
    public final String clockOutAt;
    public final int tillGroupNumber;
    public final String occurredAt;

    public LanAttendanceEvent(String eventId,
                              String originDeviceId,
                              String eventGeneration,
                              long eventSequence,
                              String shiftId,
                              int userId,
                              int userNumber,
                              String userName,
                              String clockInAt,
                              String clockOutAt,
                              int tillGroupNumber,
                              String occurredAt) {
        this.eventId = eventId;
        this.originDeviceId = originDeviceId;
        this.eventGeneration = eventGeneration;
        this.eventSequence = eventSequence;
        this.shiftId = shiftId;
        this.userId = userId;
        this.userNumber = userNumber;
        this.userName = userName;
        this.clockInAt = clockInAt;
        this.clockOutAt = clockOutAt;
        this.tillGroupNumber = tillGroupNumber;
        this.occurredAt = occurredAt;
    }
}
