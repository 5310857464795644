package com.fenvevo.staff.api.di

object LockAppManagerInjectionManager {
    /**
     * Must be assigned before its first read.
     */
    lateinit var lockAppManagerComponent: LockAppManagerComponent
}
