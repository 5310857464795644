/*
 * Login-success use case called as a function with the lock-app-screen flag.
 */
package com.fenvevo.base.common.login

interface OnLoginSuccessUseCase {
    suspend operator fun invoke(isLaunchLockAppScreen: Boolean)
}
