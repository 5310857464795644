package com.dratebex;

/** Tracks the deadline and ownership token of a Dojo status poll. */
public final class DojoPollState {
    /**
     * Each start or stop increments this, so only the token from the latest start is owned.
     */
    private long generation;
    private long deadline;
    private boolean signatureSeen;

    /** Starts a new poll, invalidating every older token. */
    public long start(long deadline) {
        this.deadline = deadline;
        signatureSeen = false;
        return ++generation;
    }

    public void stop() { ++generation; }

    public boolean owns(long token) { return token == generation; }

    public boolean expired(long now) { return now >= deadline; }

    public long deadline() { return deadline; }

    public boolean firstSignature(long now) {
        if (signatureSeen) return false;
        signatureSeen = true;
        // Only the first signature prompt extends the deadline, to at least three minutes (180000
        // ms) from now.
        deadline = Math.max(deadline, now + 180000);
        return true;
    }

    /** One-second polling, measured from the start of the previous request. */
    public static long nextDelay(long startedAt, long now) {
        // A request that took 300 ms waits 700 ms. One that took 1500 ms waits the minimum of 1
        // ms.
        return Math.max(1, 1000 - Math.max(0, now - startedAt));
    }
}
