package com.fenvevo.txresult;

/**
 * Class used to access resources defined inside this module
 */
public final class R {

	private R() {
	}

    public static final class layout {
        private layout() {
        }

        public static int fragment_transaction_failed = 2131623995;
        public static int fragment_transaction_success = 2131623996;
        public static int layout_toast_and_buttons_success = 2131624001;
    }

    public static final class id {
        private id() {
        }

        public static int btn_done = 2131427477;
        public static int btn_primary = 2131427488;
        public static int btn_print = 2131427489;
        public static int btn_print_gift_card = 2131427490;
        public static int btn_secondary = 2131427491;
        public static int btn_send_receipt = 2131427492;
        public static int btn_show_qr_code = 2131427493;
        public static int constraint_layout = 2131427574;
        public static int content_layout = 2131427601;
        public static int iv_icon = 2131427837;
        public static int iv_success = 2131427854;
        public static int progress_bar = 2131428096;
        public static int loyalty_layout = 2131427890;
        public static int notification_and_buttons = 2131427996;
        public static int receipt_title = 2131428125;
        public static int toast_notification = 2131428324;
        public static int tv_amount = 2131428363;
        public static int tv_description = 2131428373;
        public static int tv_details = 2131428374;
        public static int tv_title = 2131428415;
        public static int tv_transaction_successful = 2131428416;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int sumup_ic_tx_cash_1 = 2131231856;
        public static int sumup_ic_tx_cash_2 = 2131231857;
        public static int sumup_ic_tx_error = 2131231858;
        public static int sumup_ic_tx_error_frame_1 = 2131231859;
        public static int sumup_ic_tx_error_frame_2 = 2131231860;
        public static int sumup_ic_tx_error_frame_3 = 2131231861;
        public static int sumup_ic_tx_error_frame_4 = 2131231862;
        public static int sumup_ic_tx_error_frame_5 = 2131231863;
        public static int sumup_ic_tx_error_frame_6 = 2131231864;
        public static int sumup_ic_tx_error_frame_7 = 2131231865;
        public static int sumup_ic_tx_success = 2131231866;
        public static int sumup_ic_tx_success_frame_1 = 2131231867;
        public static int sumup_ic_tx_success_frame_2 = 2131231868;
        public static int sumup_ic_tx_success_frame_3 = 2131231869;
        public static int sumup_ic_tx_success_frame_4 = 2131231870;
        public static int sumup_ic_tx_success_frame_5 = 2131231871;
        public static int sumup_ic_tx_success_frame_6 = 2131231872;
        public static int sumup_ic_tx_success_frame_7 = 2131231873;
        public static int sumup_ic_tx_warn = 2131231874;
        public static int sumup_ic_tx_warn_frame_1 = 2131231875;
        public static int sumup_ic_tx_warn_frame_2 = 2131231876;
        public static int sumup_ic_tx_warn_frame_3 = 2131231877;
        public static int sumup_ic_tx_warn_frame_4 = 2131231878;
    }

    public static final class string {
        private string() {
        }

        public static int sumup_btn_done = 2131952033;
        public static int sumup_btn_send = 2131952047;

        public static int sumup_l10n_printing = 2131952152;

        public static int sumup_mobile_payments_qr_scan = 2131952182;

        public static int sumup_print = 2131952244;
        public static int sumup_receipt_alert_title_print = 2131952273;
        public static int sumup_receipt_btn_send = 2131952274;
        public static int sumup_receipt_field_qr_code_cta = 2131952281;
        public static int sumup_receipt_screen_title = 2131952283;

        public static int sumup_successful_transaction = 2131952311;
        public static int sumup_successful_transaction_give_cash = 2131952312;
        public static int sumup_successful_transaction_money_sent = 2131952313;
        public static int sumup_tx_successful_next_payment = 2131952348;

        public static int sumup_txresult_cash_result_info = 2131952350;
        public static int sumup_txresult_dismiss = 2131952351;
        public static int sumup_txresult_print_gift_card = 2131952352;
        public static int sumup_txresult_print_missing_transaction_data_message = 2131952353;
        public static int sumup_txresult_print_receipt = 2131952354;
        public static int sumup_txresult_print_receipt_download_failed_message = 2131952355;
        public static int sumup_txresult_print_timed_out_message = 2131952356;
        public static int sumup_txresult_tip_result_info = 2131952357;
    }

}
