/*
 * Builds UsbPlugAndPlayController from seven providers covering feature flags, configuration, USB
 * device identification, toast display, reader connection, permission checking and coroutine
 * dispatchers. The providers are held unresolved from construction. get() pulls one value from
 * each and forwards them to newInstance, which calls the controller constructor in the same
 * positional order. Adding or removing a dependency therefore means updating the fields,
 * constructor, create(), get() and newInstance() together, keeping them in one order.
 */
package com.fenvevo.merchant.reader.plugandplay;

import com.fenvevo.core.featureflag.local.FeatureUtils;
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsbPlugAndPlayController_Factory implements Factory<UsbPlugAndPlayController> {
  private final Provider<FeatureUtils> featureUtilsProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  private final Provider<UsbPlugAndPlayToastHelper> toastHelperProvider;

  private final Provider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider;

  private final Provider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get()
   * runs, and a null provider fails only then, with a NullPointerException.
   */
  public UsbPlugAndPlayController_Factory(Provider<FeatureUtils> featureUtilsProvider,
      Provider<ConfigProvider> configProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<UsbPlugAndPlayToastHelper> toastHelperProvider,
      Provider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider,
      Provider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.featureUtilsProvider = featureUtilsProvider;
    this.configProvider = configProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.toastHelperProvider = toastHelperProvider;
    this.connectUSBCardReaderUseCaseProvider = connectUSBCardReaderUseCaseProvider;
    this.checkUsbPermissionsUseCaseProvider = checkUsbPermissionsUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public UsbPlugAndPlayController get() {
    // Java evaluates arguments left to right, so the providers are queried in parameter order,
    // feature flags first and dispatchers last, and each call yields a new controller.
    return newInstance(featureUtilsProvider.get(), configProvider.get(), soloUsbIdentifierProvider.get(), toastHelperProvider.get(), connectUSBCardReaderUseCaseProvider.get(), checkUsbPermissionsUseCaseProvider.get(), dispatcherProvider.get());
  }

  public static UsbPlugAndPlayController_Factory create(Provider<FeatureUtils> featureUtilsProvider,
      Provider<ConfigProvider> configProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<UsbPlugAndPlayToastHelper> toastHelperProvider,
      Provider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider,
      Provider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbPlugAndPlayController_Factory(featureUtilsProvider, configProvider, soloUsbIdentifierProvider, toastHelperProvider, connectUSBCardReaderUseCaseProvider, checkUsbPermissionsUseCaseProvider, dispatcherProvider);
  }

  /**
   * Lets code that already holds all seven dependencies build the controller without going through
   * providers.
   */
  public static UsbPlugAndPlayController newInstance(FeatureUtils featureUtils,
      ConfigProvider configProvider, SoloUsbIdentifier soloUsbIdentifier,
      UsbPlugAndPlayToastHelper toastHelper,
      ConnectUSBCardReaderUseCase connectUSBCardReaderUseCase,
      CheckUsbPermissionsUseCase checkUsbPermissionsUseCase,
      CoroutinesDispatcherProvider dispatcher) {
    return new UsbPlugAndPlayController(featureUtils, configProvider, soloUsbIdentifier, toastHelper, connectUSBCardReaderUseCase, checkUsbPermissionsUseCase, dispatcher);
  }
}
