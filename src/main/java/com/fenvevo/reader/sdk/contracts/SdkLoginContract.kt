/*
 * Sets the SDK's login behaviour through fixed flags plus branches on whether APIInformation()
 * carries an access token. When a token is present, errors go back through
 * ReaderAffiliateHelper.sendAffiliateResponse with codes 5, 6 or 7, and the last argument is false
 * in each case. When there is no token, an invalid token shows a message instead, while IO errors
 * and denied location permission do nothing.
 */
package com.fenvevo.reader.sdk.contracts

import android.app.Activity
import android.content.Context
import com.fenvevo.core.ui.util.ViewUtils
import com.fenvevo.contract.contracts.LoginContract
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper
import com.fenvevo.merchant.reader.models.AffiliateModel
import javax.inject.Inject

class SdkLoginContract @Inject constructor(
    private val affiliateModel: AffiliateModel,
    private val readerAffiliateHelper: ReaderAffiliateHelper
) : LoginContract {
    override fun shouldPostLoginErrorEvent() = false
    override fun shouldPostLoginConfigurationEvent() = false
    override fun shouldPopulateAPIInformation() = true
    override fun shouldInitializeSignupViews() = false
    /**
     * This flag and shouldFinishActivityWithInvalidToken test the same token in opposite ways, so
     * for any one token value exactly one of them is true.
     */
    override fun shouldShowErrorMessage() = affiliateModel.APIInformation().accessToken == null
    override fun shouldLogInWithAccessToken() = true
    override fun shouldFinishActivityWithInvalidToken() = affiliateModel.APIInformation().accessToken != null
    override fun isCallFromSumUpApi() = true
    override fun shouldSendLoginEvents() = false
    override fun shouldUseMonospaceFontForPassword() = true

    override fun handleInvalidTokenNewIntent(
        context: Context,
        message: String,
        runnable: Runnable,
        activity: Activity
    ) {
        // With a token, the result goes back to the caller as code 5 and the supplied message and
        // runnable are ignored.
        if (affiliateModel.APIInformation().accessToken != null) {
            readerAffiliateHelper.sendAffiliateResponse(
                activity,
                5, // invalid access token
                "Invalid access token",
                false
            )
        } else {
            // The runnable is handed to showMessage and is only reached when no token is present.
            ViewUtils.showMessage(context, message, null, runnable)
        }
    }

    override fun handleIOError(activity: Activity) {
        // Without a token this does nothing.
        if (affiliateModel.APIInformation().accessToken != null) {
            readerAffiliateHelper.sendAffiliateResponse(
                activity,
                6, // no network connection
                "Could not connect to the server. Please check your network connection.",
                false
            )
        }
    }

    override fun handleLocationPermissionDenied(activity: Activity) {
        if (affiliateModel.APIInformation().accessToken != null) {
            readerAffiliateHelper.sendAffiliateResponse(
                activity,
                7, // location permission denied
                "Location permission denied",
                false
            )
        }
    }
}
