package com.fenvevo.staff.api

/**
 * Locks the app behind the staff lock screen.
 */
interface LockAppManager {
    fun shouldLockApp(): Boolean
    fun launchLockScreen()
}
