/*
 * Tells Dagger which reader class to supply whenever offline code asks for one of the offline
 * contract interfaces. Every member is an abstract @Binds method, so Dagger generates the wiring,
 * and the parameter type must implement the returned interface. Each implementation must itself be
 * constructible by Dagger, for example through an @Inject constructor, as the shared-preferences
 * store and the upload mapper have. Only the remote data source binding carries a scope. The other
 * bindings create a fresh instance per injection unless the implementation class declares its own
 * scope.
 */
package com.fenvevo.merchant.reader.offline.app.di

import com.fenvevo.contract.offline.CanHandleOfflinePaymentEventsUseCaseContract
import com.fenvevo.contract.offline.CurrencyFormatterContract
import com.fenvevo.contract.offline.GetOfflineAffiliateInfoUseCaseContract
import com.fenvevo.contract.offline.OfflineObservabilityContract
import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import com.fenvevo.contract.offline.environment.EnvironmentHandlerContract
import com.fenvevo.contract.offline.location.LocationManagerContract
import com.fenvevo.contract.offline.network.OfflineOkHttpProviderContract
import com.fenvevo.contract.offline.network.OfflineRemoteDataSource
import com.fenvevo.contract.offline.network.OfflineTransactionUploadRequestMapper
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.contract.offline.order.SetOfflineOrderModelTxInfoUseCase
import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.contract.offline.reader.GetOfflineDeviceInformationUseCaseContract
import com.fenvevo.contract.offline.reader.IsOfflineFeatureEnabledUseCaseContract
import com.fenvevo.merchant.reader.auth.IdentityDetailsProvider
import com.fenvevo.merchant.reader.environment.EnvironmentHandlerContractImpl
import com.fenvevo.merchant.reader.location.LocationManagerContractImpl
import com.fenvevo.merchant.reader.managers.CardReaderProperties
import com.fenvevo.merchant.reader.offline.CanHandleOfflinePaymentEventsUseCase
import com.fenvevo.merchant.reader.offline.GetOfflineAffiliateInfoUseCaseImpl
import com.fenvevo.merchant.reader.offline.OfflineObservability
import com.fenvevo.merchant.reader.offline.OfflineOkHttpProvider
import com.fenvevo.merchant.reader.offline.OfflineRemoteDataSourceImpl
import com.fenvevo.merchant.reader.offline.OfflineSharedPreferencesDataStore
import com.fenvevo.merchant.reader.offline.ReaderMobileEdgeOfflineTransactionUploadRequestMapper
import com.fenvevo.merchant.reader.order.GetOfflineOrderModelTransactionInfoUseCaseImpl
import com.fenvevo.merchant.reader.order.SetOfflineOrderModelTxInfoUseCaseImpl
import com.fenvevo.merchant.reader.usecase.GetOfflineDeviceInformationUseCase
import com.fenvevo.merchant.reader.usecase.IsOfflineFeatureEnabledUseCase
import com.fenvevo.merchant.reader.util.CurrencyFormatterContractImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * Hilt module binding the offline contracts to their reader implementations.
 */
@Module
interface HiltReaderOfflineAppModule {

    /**
     * Dagger matches bindings only by parameter and return type, so method and parameter names
     * such as this one can differ from the types without effect.
     */
    @Binds
    fun bindGetOrderModelTransactionInfoUseCase(
        useCase: GetOfflineOrderModelTransactionInfoUseCaseImpl,
    ): GetOfflineOrderModelTransactionInfoUseCase

    @Binds
    fun bindSetOfflineOrderModelTxInfoUseCaseImpl(
        useCase: SetOfflineOrderModelTxInfoUseCaseImpl,
    ): SetOfflineOrderModelTxInfoUseCase

    /**
     * Neither OfflineSharedPreferencesDataStore nor this binding declares a scope, so each
     * injection gets its own instance with its own listener map. A key callback must be
     * unregistered on the same instance it was registered on, or that instance's change listener
     * stays attached.
     */
    @Binds
    fun bindOfflineLocalDataStoreContract(
        impl: OfflineSharedPreferencesDataStore,
    ): OfflineLocalDataStoreContract

    @Binds
    fun bindEnvironmentHandlerContract(
        environmentHandler: EnvironmentHandlerContractImpl,
    ): EnvironmentHandlerContract

    /**
     * The mapper needs TerminalsBatchUploadRequestApiModelProvider injected, so that type must
     * also be available in the same component graph.
     */
    @Binds
    fun bindOfflineTransactionUploadRequestMapper(
        mapper: ReaderMobileEdgeOfflineTransactionUploadRequestMapper,
    ): OfflineTransactionUploadRequestMapper

    @Singleton
    @Binds
    fun bindOfflineRemoteDataSource(
        dataSource: OfflineRemoteDataSourceImpl,
    ): OfflineRemoteDataSource

    @Binds
    fun bindGetOfflineDeviceInformationUseCaseContract(
        impl: GetOfflineDeviceInformationUseCase,
    ): GetOfflineDeviceInformationUseCaseContract

    @Binds
    fun bindGetOfflineAffiliateInfoUseCaseContract(
        useCase: GetOfflineAffiliateInfoUseCaseImpl,
    ): GetOfflineAffiliateInfoUseCaseContract

    @Binds
    fun bindCurrencyFormatterContract(
        formatter: CurrencyFormatterContractImpl,
    ): CurrencyFormatterContract

    @Binds
    fun bindLocationManagerContract(
        locationManager: LocationManagerContractImpl,
    ): LocationManagerContract

    /**
     * These two use cases are bound from classes without the Impl suffix, so the concrete class is
     * whichever type the parameter names.
     */
    @Binds
    fun bindIsOfflineFeatureEnabledUseCase(
        useCase: IsOfflineFeatureEnabledUseCase,
    ): IsOfflineFeatureEnabledUseCaseContract

    @Binds
    fun bindCanHandleOfflinePaymentEventsUseCase(
        useCase: CanHandleOfflinePaymentEventsUseCase,
    ): CanHandleOfflinePaymentEventsUseCaseContract

    @Binds
    fun bindCardReaderPropertiesContract(
        cardReaderProperties: CardReaderProperties,
    ): CardReaderPropertiesContract

    @Binds
    fun bindIdentityContract(
        authenticationDetailsProvider: IdentityDetailsProvider,
    ): IdentityContract

    @Binds
    fun bindOfflineObservabilityContract(
        offlineObservability: OfflineObservability,
    ): OfflineObservabilityContract

    /**
     * Code that asks for OfflineOkHttpProviderContract receives OfflineOkHttpProvider, unscoped
     * here like the other unscoped bindings above.
     */
    @Binds
    fun bindOfflineOkHttpProviderContract(
        offlineOkHttpProvider: OfflineOkHttpProvider,
    ): OfflineOkHttpProviderContract
}
