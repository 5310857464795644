/*
 * Builds the app's single DeviceInformation from the application context and the device UUID. It
 * is computed on first request and then reused by every consumer in the singleton component.
 */
package com.fenvevo.merchant.reader.di.hilt

import android.content.Context
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.core.system.uuid.DeviceUuidFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltReaderMobileDeviceModule {

    companion object {

        @Provides
        @Singleton
        fun provideDeviceInformation(
            @ApplicationContext
            context: Context,
            deviceUuidFactory: DeviceUuidFactory
        ): DeviceInformation {
            // The UUID object is turned into its string form here, because that string is what
            // DeviceInformation.create receives.
            return DeviceInformation.create(context, deviceUuidFactory.deviceUuid.toString())
        }
    }

}
