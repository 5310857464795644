package com.fenvevo.loyalty.contract;

public final class R {
  private R() { }
  public static final class drawable {
    public static int ic_promotion = 2131230998;

    public static int ic_promotion_redeemable = 2131230999;

    private drawable() { }
  }
}
