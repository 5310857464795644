/*
 * No-op OnLoginSuccessUseCase whose invoke returns at once, ignoring its flag.
 */
package com.fenvevo.base.common.login

class StubOnLoginSuccessUseCase : OnLoginSuccessUseCase {
    override suspend fun invoke(isLaunchLockAppScreen: Boolean) {
        // do nothing
    }
}
