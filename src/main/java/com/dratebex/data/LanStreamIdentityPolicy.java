package com.dratebex.data;

/** Decides when a LAN stream must receive a new identity. */
public final class LanStreamIdentityPolicy {
    private LanStreamIdentityPolicy() {
    }

    public enum Decision {
        /** No previous identity, and the initial queue is safe to bind. */
        INITIAL_BIND,
        /** Site and till group match the previous identity. */
        UNCHANGED,
        /** The stream identity must be rotated. */
        ROTATE
    }

    /**
     * The next site id must be 16 to 100 characters after trimming, with no CR or LF, and the till
     * group must be 1 to 9999. Otherwise this throws. A previous identity counts as absent only
     * when its site is blank and its group is 0 or less. An absent identity binds only if the
     * initial queue is safe and otherwise rotates. Any change of site (case-sensitive) or of till
     * group rotates.
     */
    public static Decision decide(String previousSiteId, int previousTillGroup,
                                  String nextSiteId, int nextTillGroup,
                                  boolean initialQueueIsSafe) {
        String previousSite = clean(previousSiteId);
        String nextSite = clean(nextSiteId);
        if (nextSite.length() < 16 || nextSite.length() > 100
                || nextSite.indexOf('\r') >= 0 || nextSite.indexOf('\n') >= 0
                || nextTillGroup < 1 || nextTillGroup > 9999) {
            throw new IllegalArgumentException("Invalid LAN stream identity.");
        }
        if (previousSite.isEmpty() && previousTillGroup <= 0) {
            return initialQueueIsSafe ? Decision.INITIAL_BIND : Decision.ROTATE;
        }
        return previousSite.equals(nextSite) && previousTillGroup == nextTillGroup
                ? Decision.UNCHANGED : Decision.ROTATE;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
