package com.fenvevo.coffeeshop.api.di

import com.fenvevo.coffeeshop.api.CoffeeshopApi
import dagger.BindsOptionalOf
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** CoffeeshopApi is optional: empty where no module binds it (as in the SDK). */
@Module
@InstallIn(SingletonComponent::class)
interface CoffeeshopOptionalModule {
    @BindsOptionalOf
    fun coffeeshopApi(): CoffeeshopApi
}
