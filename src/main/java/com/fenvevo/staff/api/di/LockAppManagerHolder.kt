/*
 * Holds an injected Optional LockAppManager and exposes it unchanged through value.
 */
package com.fenvevo.staff.api.di

import com.fenvevo.staff.api.LockAppManager
import java.util.Optional
import javax.inject.Inject

class LockAppManagerHolder @Inject constructor(
    lockAppManager: Optional<LockAppManager>,
) {
    val value: Optional<LockAppManager> = lockAppManager
}
