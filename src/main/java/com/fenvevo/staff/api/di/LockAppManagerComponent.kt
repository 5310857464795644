/*
 * The graph stored in LockAppManagerInjectionManager, which provides a LockAppManagerHolder.
 */
package com.fenvevo.staff.api.di

interface LockAppManagerComponent {
    fun lockAppManagerHolder(): LockAppManagerHolder
}
