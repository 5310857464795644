package com.fenvevo.base.common.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Listed by the SDK component; its bindings come from the classes' own @Inject constructors. */
@Module
@InstallIn(SingletonComponent::class)
object HiltBaseCommonModule
