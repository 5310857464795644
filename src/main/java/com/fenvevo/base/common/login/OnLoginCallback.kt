/*
 * Suspending login-success callback contract carrying a lock-app-screen launch flag.
 */
package com.fenvevo.base.common.login

interface OnLoginCallback {
    suspend fun onLoginSuccess(isLaunchLockAppScreen: Boolean)
}
