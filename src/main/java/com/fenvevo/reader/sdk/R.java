package com.fenvevo.reader.sdk;

public final class R {
  private R() {
  }
  
  public static final class style {
    public static int SumUpTheme=0x7f14027a;
    
    private style() {
    }
  }
}
