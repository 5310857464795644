package com.fenvevo.core.ui;

public final class R {
  private R() {
  }

  public static final class anim {
    private anim() {
    }

    public static int cycle_edit = 2130772009;

    public static int shake = 2130772032;
  }
}
