/*
 * Wires a UsbDiscoveryController with Android's Context and UsbManager, the event bus, OS helpers,
 * a USB device identifier, a permission checker and a coroutine dispatcher source. The constructor
 * and create only store the seven providers. get() resolves each one in declaration order and
 * forwards them through newInstance to the controller's constructor. Nothing is cached, so each
 * get() builds a new controller from whatever the providers supply at that moment.
 */
package com.fenvevo.merchant.reader.controllers;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsbDiscoveryController_Factory implements Factory<UsbDiscoveryController> {
  /**
   * The Context is resolved only inside get(). This factory therefore holds no Context itself,
   * only the means to obtain one.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UsbManager> usbManagerProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<ReaderOSUtils> readerOsUtilsProvider;

  private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  private final Provider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider;

  /**
   * The dispatcher source is passed through unchanged. Which threads the controller runs work on
   * is decided by the controller, not here.
   */
  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  public UsbDiscoveryController_Factory(Provider<Context> contextProvider,
      Provider<UsbManager> usbManagerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReaderOSUtils> readerOsUtilsProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.usbManagerProvider = usbManagerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.readerOsUtilsProvider = readerOsUtilsProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.checkUsbPermissionsUseCaseProvider = checkUsbPermissionsUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public UsbDiscoveryController get() {
    // Arguments are evaluated left to right, so Context and UsbManager are obtained before the OS
    // utilities and permission checker. A failing provider stops construction at that point.
    return newInstance(contextProvider.get(), usbManagerProvider.get(), eventBusWrapperProvider.get(), readerOsUtilsProvider.get(), soloUsbIdentifierProvider.get(), checkUsbPermissionsUseCaseProvider.get(), dispatcherProvider.get());
  }

  public static UsbDiscoveryController_Factory create(Provider<Context> contextProvider,
      Provider<UsbManager> usbManagerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReaderOSUtils> readerOsUtilsProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      Provider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbDiscoveryController_Factory(contextProvider, usbManagerProvider, eventBusWrapperProvider, readerOsUtilsProvider, soloUsbIdentifierProvider, checkUsbPermissionsUseCaseProvider, dispatcherProvider);
  }

  /**
   * Takes resolved instances directly. The order must match the UsbDiscoveryController
   * constructor, and none of the values is checked here.
   */
  public static UsbDiscoveryController newInstance(Context context, UsbManager usbManager,
      EventBusWrapper eventBusWrapper, ReaderOSUtils readerOsUtils,
      SoloUsbIdentifier soloUsbIdentifier, CheckUsbPermissions checkUsbPermissionsUseCase,
      CoroutinesDispatcherProvider dispatcher) {
    return new UsbDiscoveryController(context, usbManager, eventBusWrapper, readerOsUtils, soloUsbIdentifier, checkUsbPermissionsUseCase, dispatcher);
  }
}
