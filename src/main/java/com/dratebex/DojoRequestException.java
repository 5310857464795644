/*
 * Carries the HTTP status of a failed Dojo request, or marks a connection failure before sending,
 * so callers can tell whether the request might have taken effect.
 */
package com.dratebex;

public final class DojoRequestException extends Exception {
    public final int status;
    private final boolean notDispatched;

    public DojoRequestException(int status, String message) {
        super(message);
        this.status = status;
        this.notDispatched = false;
    }

    private DojoRequestException(Throwable cause) {
        super("Could not connect to Dojo. This request was not sent. Check the internet connection before retrying.", cause);
        this.status = 0;
        this.notDispatched = true;
    }

    /**
     * Factory for the not-sent case; status is 0 and definitelyNotDispatched returns true.
     */
    static DojoRequestException notDispatched(Throwable cause) {
        return new DojoRequestException(cause);
    }

    public boolean definitelyNotDispatched() { return notDispatched; }

    /**
     * True when the request was not sent or got one of the listed 4xx statuses. Any other status,
     * such as 500 or 0 from the public constructor, counts as possibly applied.
     */
    public boolean definitelyRejected() {
        return notDispatched || status == 400 || status == 401 || status == 403
                || status == 404 || status == 409 || status == 422;
    }
}
