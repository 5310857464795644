package com.fenvevo.staff.api.di

import com.fenvevo.staff.api.LockAppManager
import dagger.BindsOptionalOf
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** LockAppManager is optional: empty where no module binds it (as in the SDK). */
@Module
@InstallIn(SingletonComponent::class)
interface LockAppManagerModule {
    @BindsOptionalOf
    fun lockAppManager(): LockAppManager
}
