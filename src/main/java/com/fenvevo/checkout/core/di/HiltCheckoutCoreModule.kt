/*
 * Supplies Hilt's application-wide singleton component with one OrderModel. Dagger builds it from
 * the injected event bus wrapper, user details provider and resource provider.
 */
package com.fenvevo.checkout.core.di

import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltCheckoutCoreModule {

    companion object {

        @Provides
        @Singleton
        fun provideOrderModel(
            eventBusWrapper: EventBusWrapper,
            userDetailsProvider: UserDetailsProvider,
            resourceProvider: ResourceProvider,
        ): OrderModel = OrderModel(eventBusWrapper, userDetailsProvider, resourceProvider)
    }
}
