package com.fenvevo.merchant.reader.api;

import android.app.Activity;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

/**
 * The SDK's public entry for apps: login and checkout screens started for a result. The intents
 * come from the package-private {@link SumUpAPIHelper}; the screens answer with the extras in
 * {@link Response}.
 */
public final class SumUpAPI {

    /** The result extras an SDK screen sets when it finishes. */
    public static final class Response {
        public static final String RESULT_CODE = "result-code";
        public static final String MESSAGE = "message";
        public static final String TX_CODE = "tx-code";
        public static final String FOREIGN_TX_ID = "foreign-tx-id";

        /** Result codes of a finished screen. */
        public static final int SUCCESSFUL = 1;
        public static final int ERROR_TRANSACTION_FAILED = 2;
        public static final int ERROR_NOT_LOGGED_IN = 4;

        private Response() {
        }
    }

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return ReaderModuleCoreState.Instance().getDaggerHandler().getSumUpHelperComponent()
                .getIdentityModel().isLoggedIn();
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        SumUpAPIHelper.startLoginIntentForResult(activity,
                SumUpAPIHelper.createLoginIntent(activity, login), requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        SumUpAPIHelper.startCardReaderPageIntent(activity,
                SumUpAPIHelper.createCheckoutIntent(activity, payment), requestCode);
    }
}
