package com.fenvevo.core.system;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int sumup_error_cannot_send_email = 0x7f1301e4;
        public static int sumup_generic_error_message = 0x7f1301f3;
        public static int sumup_generic_try_again_button_text = 0x7f1301f4;
        public static int sumup_iban_scanner_info_text = 0x7f1301fe;
        public static int sumup_intent_send_email_title = 0x7f130205;
        public static int sumup_intent_send_sms_title = 0x7f130206;
        public static int sumup_no_camera_permission_alert_title = 0x7f13023f;
        public static int sumup_qr_activation_allow_camera_access_button_title = 0x7f130285;
        public static int sumup_qr_activation_open_system_settings_button_title = 0x7f130286;
        public static int sumup_scanner_instruction_no_camera = 0x7f1302a6;
        public static int sumup_sms_error_failed = 0x7f1302b2;
    }
}
