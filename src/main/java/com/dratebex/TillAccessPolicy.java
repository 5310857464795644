package com.dratebex;

import com.dratebex.model.Models;

/** Operator access rules for the till. */
public final class TillAccessPolicy {
  private TillAccessPolicy() { }

  /** An active user may sign on only when compulsory clock-in is respected. */
  public static boolean maySignOn(Models.PosUser user, boolean clockedIn) {
    return user != null && user.isActive && (!user.compulsoryClockIn || clockedIn);
  }

  /**
   * An active compulsory-clock manager who is not clocked in may still use the restricted end-of-day access.
   */
  public static boolean mayUseRestrictedEndOfDayManager(Models.PosUser user, boolean clockedIn) {
    // Among active managers, this covers exactly the compulsory-clock-in case that maySignOn
    // refuses.
    return user != null && user.isActive && user.isManager && user.compulsoryClockIn && !clockedIn;
  }

  public static boolean zReadBlocked(int openShiftCount) {
    // Any open shift blocks the Z read, and zero or negative counts do not.
    return openShiftCount > 0;
  }
}
