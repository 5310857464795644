package com.fenvevo.merchant.reader.offline;

public final class R {
  private R() {
  }

  public static final class string {
    public static int sumup_offline_device_not_supported = 2131952194;

    public static int sumup_offline_failed_transaction = 2131952195;

    public static int sumup_offline_failure_reason_batch_not_uploaded = 2131952196;

    public static int sumup_offline_failure_reason_invalid_security_patch = 2131952197;

    public static int sumup_offline_failure_reason_max_amount_per_tx_limit = 2131952198;

    public static int sumup_offline_failure_reason_max_tx_limit = 2131952199;

    public static int sumup_offline_failure_reason_min_amount_per_tx_limit = 2131952200;

    public static int sumup_offline_failure_reason_time_window_limit = 2131952201;

    public static int sumup_offline_payment_flow_indicator_message = 2131952202;

    public static int sumup_offline_payment_terminal_connection_prompt = 2131952203;

    public static int sumup_offline_successful_transaction = 2131952204;

    private string() {
    }
  }
}
