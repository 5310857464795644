/*
 * Builds and launches the Intents an activity needs to open the card reader page, payment
 * settings, login and API-driven checkout screens. Callers first build an Intent with a create
 * method, then pass it to a start method together with a request code; the start methods only call
 * startActivityForResult, so the result arrives in the calling activity's onActivityResult with
 * that code. The checkout and login builders reach objects through
 * ReaderModuleCoreState.Instance(), and the checkout builder also writes the tip-on-reader setting
 * there.
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;

/**
 * Creates and starts the {@link Intent Intents} for the card reader page, checkout, login and
 * payment settings screens.
 */
final class SumUpAPIHelper {

    public SumUpAPIHelper() {

    }

    /**
     * The three start methods behave the same; requestType is handed back as the request code when
     * the started activity finishes.
     */
    public static void startCardReaderPageIntent(Activity activity, Intent data, int requestType) {
        activity.startActivityForResult(data, requestType);
    }

    public static void startPaymentSettingIntentForResult(Activity activity, Intent data, int requestType) {
        activity.startActivityForResult(data, requestType);
    }

    public static void startLoginIntentForResult(Activity activity, Intent data, int requestType) {
        activity.startActivityForResult(data, requestType);
    }

    public static Intent createCardReaderPageIntent(Context context) {
        return new Intent(context, CardReaderPageActivity.class);
    }

    public static Intent createPaymentSettingsIntent(Context context) {
        return new Intent(context, PaymentSettingsActivity.class);
    }

    /**
     * Always writes total, currency, polling interval, maximum waiting time and the three flags;
     * every later field is written only when the request returns non-null, so absent values leave
     * no key.
     */
    public static Intent createCheckoutIntent(Context context, SumUpPayment request) {
        Intent i = getPaymentIntent(context);
        i.putExtra("total", request.getTotal());
        // A missing currency is stored as a null extra rather than left out, unlike the optional
        // fields below.
        i.putExtra("currency",
                request.getCurrency() != null ? request.getCurrency().getIsoCode() : null);
        i.putExtra("polling-interval", request.getPollingInterval());
        i.putExtra("max-waiting-time", request.getMaxWaitingTime());
        i.putExtra("enable-transaction-unknown-status",
                request.isUnknownTransactionStatusEnabled());
        i.putExtra("disable-back-button", request.isBackButtonDisabledDuringRetry());
        i.putExtra("hide-offline-status-indicator", request.shouldHideOfflineStatusIndicator());

        if (request.getForeignTransactionId() != null) {
            i.putExtra("foreign-tx-id", request.getForeignTransactionId());
        }
        if (request.getTitle() != null) {
            i.putExtra("title", request.getTitle());
        }
        if (request.getReceiptPhoneNumber() != null) {
            i.putExtra("receipt-mobilephone", request.getReceiptPhoneNumber());
        }
        if (request.getReceiptEmailAddress() != null) {
            i.putExtra("receipt-email", request.getReceiptEmailAddress());
        }
        if (request.getAdditionalInfo() != null) {
            i.putExtra("addition-info", request.getAdditionalInfo());
        }
        if (request.isSkipSuccess() != null) {
            i.putExtra("skip-screen-success", request.isSkipSuccess());
        }
        if (request.isSkipFailed() != null) {
            i.putExtra("skip-failed-screen", request.isSkipFailed());
        }
        if (request.getTip() != null) {
            i.putExtra("tip-amount", request.getTip());
        }
        // Besides the extra, this sets the value on the reader core manager, so building an intent
        // changes that shared setting even if the intent is never started.
        if (request.tipOnCardReader() != null) {
            i.putExtra("tip-on-card-reader", request.tipOnCardReader());
            ReaderModuleCoreState.Instance().getDaggerHandler().getSumUpHelperComponent().getReaderCoreManager().setTipOnCardReaderForSDK(request.tipOnCardReader());
        }

        if (request.successScreenTimeout() != null) {
            i.putExtra("success-screen-timeout", request.successScreenTimeout());
        }
        return i;
    }

    public static Intent createLoginIntent(Context context, SumUpLogin sumUpLogin) {
        Intent intent;

        // A non-null access token selects the token-based login intent; otherwise the plain login
        // intent is used.
        if (sumUpLogin.getAccessToken() != null) {
            intent = ReaderModuleCoreState.Instance().getDaggerHandler().getSumUpHelperComponent().getLoginIntentProvider().getIntentForToken(context, sumUpLogin.getAccessToken());
        } else {
            intent = ReaderModuleCoreState.Instance().getDaggerHandler().getSumUpHelperComponent().getLoginIntentProvider().getIntent(context);
        }

        intent.putExtra("isAffiliate", true);
        intent.putExtra("affiliate-key", sumUpLogin.getAffiliateKey());
        // Written even when the token is null, in which case the extra holds null.
        intent.putExtra("access-token", sumUpLogin.getAccessToken());

        return intent;
    }

    public static Intent getPaymentIntent(Context context) {
        return new Intent(context, CardReaderPaymentAPIDrivenPageActivity.class);
    }
}
