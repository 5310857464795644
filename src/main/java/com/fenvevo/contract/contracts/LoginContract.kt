/*
 * Ten Boolean queries with no arguments and three handlers let the login screen's behaviour vary
 * by host. Because the queries take no inputs, each answer depends only on the implementation. The
 * handlers receive the Activity, and handleInvalidTokenNewIntent also gets a message and a
 * Runnable.
 */
package com.fenvevo.contract.contracts

import android.app.Activity
import android.content.Context

/** How the login screen behaves for its host (app or SDK affiliate call). */
interface LoginContract {
    fun shouldPostLoginErrorEvent(): Boolean
    fun shouldPostLoginConfigurationEvent(): Boolean
    fun shouldPopulateAPIInformation(): Boolean
    fun shouldInitializeSignupViews(): Boolean
    fun shouldShowErrorMessage(): Boolean
    fun shouldLogInWithAccessToken(): Boolean
    fun shouldFinishActivityWithInvalidToken(): Boolean
    fun isCallFromSumUpApi(): Boolean
    fun shouldSendLoginEvents(): Boolean
    fun shouldUseMonospaceFontForPassword(): Boolean
    fun handleInvalidTokenNewIntent(context: Context, message: String, runnable: Runnable, activity: Activity)
    fun handleIOError(activity: Activity)
    fun handleLocationPermissionDenied(activity: Activity)
}
