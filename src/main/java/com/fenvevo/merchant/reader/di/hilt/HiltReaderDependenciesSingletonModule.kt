/*
 * Supplies app-wide objects for print failure messages, USB access, location, JSON-RPC calls to
 * the reader and image loading. The @Binds functions map implementations to contracts, and the
 * companion's @Provides functions build objects that need construction logic or Android system
 * services. The JSON-RPC client and the Coil image loader both take the OkHttpClient from the
 * graph, so they share its configuration.
 */
package com.fenvevo.merchant.reader.di.hilt

import android.content.Context
import android.hardware.usb.UsbManager
import coil.ImageLoader
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.base.network.helper.GetDefaultUserAgentUseCase
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.system.location.LocationManager
import com.fenvevo.core.system.location.ProxyLocationManager
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcHttpReaderClient
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissionsUseCase
import com.fenvevo.merchant.reader.print.PrintFailureReasonMessageMapper
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
interface HiltReaderDependenciesSingletonModule {

    @Binds
    @Singleton
    fun bindFailuresReasonStringMapper(
        failureReasonStringMapper: PrintFailureReasonMessageMapper
    ): FailureReasonStringMapper

    @Binds
    fun bindCheckUsbPermissions(checkUsbPermissions: CheckUsbPermissionsUseCase): CheckUsbPermissions

    @Binds
    @Singleton
    fun bindLocationManager(
        proxyLocationManager: ProxyLocationManager,
    ): LocationManager

    companion object {

        /**
         * One JSON-RPC reader client per app, built on the shared OkHttpClient. The Java
         * constructor takes its arguments by position, in this order.
         */
        @Provides
        @Singleton
        fun provideJsonRpcHttpReaderClient(
            analytics: Analytics,
            observabilityAdapter: ReaderObservabilityAdapterApi,
            resourceProvider: ResourceProvider,
            jsonRpcLogger: JsonRpcLogger,
            httpclient: OkHttpClient,
            deviceInformation: DeviceInformation,
            environmentHandler: EnvironmentHandler,
            getDefaultUserAgentUseCase: GetDefaultUserAgentUseCase,
            orderModel: OrderModel,
        ): JsonRpcReaderClient = JsonRpcHttpReaderClient(
            analytics,
            observabilityAdapter,
            resourceProvider,
            jsonRpcLogger,
            httpclient,
            deviceInformation,
            getDefaultUserAgentUseCase,
            environmentHandler,
            orderModel
        )

        @Provides
        @Singleton
        fun provideUsbManager(@ApplicationContext context: Context): UsbManager {
            // getSystemService returns null when the service is unavailable, and the non-null cast
            // then throws. Injection fails at that point rather than yielding a null UsbManager.
            return context.getSystemService(Context.USB_SERVICE) as UsbManager
        }

        @Provides
        @Singleton
        fun provideCoilImageLoader(
            @ApplicationContext context: Context,
            okHttpClient: OkHttpClient,
        ): ImageLoader {
            // The builder receives the application context, so the cached loader holds no Activity
            // reference. Passing the shared OkHttpClient makes image requests use that client's
            // connection pool and interceptors instead of a client Coil would create itself.
            return ImageLoader.Builder(context)
                .okHttpClient(okHttpClient)
                .build()
        }

    }
}
