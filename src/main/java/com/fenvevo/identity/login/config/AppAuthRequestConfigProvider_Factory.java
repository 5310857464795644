/*
 * Supplies AppAuthRequestConfigProvider instances to Dagger from ten dependency providers: Android
 * context, device data, configuration, locale, MFA preference storage, URI handling, AppsFlyer
 * campaign, remote-config and conversion data, and analytics. The constructor only stores the
 * providers, so nothing is resolved until get runs. get then draws one value from every provider
 * and passes them, in a fixed order, to newInstance, which calls the AppAuthRequestConfigProvider
 * constructor. create and the public constructor are interchangeable ways to build the factory.
 */
package com.fenvevo.identity.login.config;

import android.content.Context;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.appsflyer.api.AppsFlyerCampaignManager;
import com.fenvevo.appsflyer.api.AppsFlyerConversionAttributes;
import com.fenvevo.appsflyer.api.AppsFlyerRemoteConfig;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.core.datetime.utils.LocaleUtils;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.identity.login.preferences.ReaderMfaPreferenceStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppAuthRequestConfigProvider_Factory implements Factory<AppAuthRequestConfigProvider> {
  /**
   * Each field holds a provider, not a value, so a dependency is looked up anew whenever get is
   * called.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<LocaleUtils> localeUtilsProvider;

  private final Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider;

  private final Provider<UriWrapper> uriWrapperProvider;

  private final Provider<AppsFlyerCampaignManager> appsFlyerCampaignManagerProvider;

  private final Provider<AppsFlyerRemoteConfig> appsFlyerRemoteConfigProvider;

  private final Provider<AppsFlyerConversionAttributes> appsFlyerConversionAttributesProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * All ten parameters have distinct types, so passing them in a different order fails to compile
   * rather than wiring the wrong dependency.
   */
  public AppAuthRequestConfigProvider_Factory(Provider<Context> contextProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ConfigProvider> configProvider, Provider<LocaleUtils> localeUtilsProvider,
      Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider,
      Provider<UriWrapper> uriWrapperProvider,
      Provider<AppsFlyerCampaignManager> appsFlyerCampaignManagerProvider,
      Provider<AppsFlyerRemoteConfig> appsFlyerRemoteConfigProvider,
      Provider<AppsFlyerConversionAttributes> appsFlyerConversionAttributesProvider,
      Provider<Analytics> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.configProvider = configProvider;
    this.localeUtilsProvider = localeUtilsProvider;
    this.mfaPreferenceStorageProvider = mfaPreferenceStorageProvider;
    this.uriWrapperProvider = uriWrapperProvider;
    this.appsFlyerCampaignManagerProvider = appsFlyerCampaignManagerProvider;
    this.appsFlyerRemoteConfigProvider = appsFlyerRemoteConfigProvider;
    this.appsFlyerConversionAttributesProvider = appsFlyerConversionAttributesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AppAuthRequestConfigProvider get() {
    // Java evaluates these arguments left to right, so the providers are queried in this order,
    // context first and analytics last. A provider that throws stops the build before later ones
    // are asked.
    return newInstance(contextProvider.get(), deviceInformationProvider.get(), configProvider.get(), localeUtilsProvider.get(), mfaPreferenceStorageProvider.get(), uriWrapperProvider.get(), appsFlyerCampaignManagerProvider.get(), appsFlyerRemoteConfigProvider.get(), appsFlyerConversionAttributesProvider.get(), analyticsProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same ten providers in the same order.
   */
  public static AppAuthRequestConfigProvider_Factory create(Provider<Context> contextProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ConfigProvider> configProvider, Provider<LocaleUtils> localeUtilsProvider,
      Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider,
      Provider<UriWrapper> uriWrapperProvider,
      Provider<AppsFlyerCampaignManager> appsFlyerCampaignManagerProvider,
      Provider<AppsFlyerRemoteConfig> appsFlyerRemoteConfigProvider,
      Provider<AppsFlyerConversionAttributes> appsFlyerConversionAttributesProvider,
      Provider<Analytics> analyticsProvider) {
    return new AppAuthRequestConfigProvider_Factory(contextProvider, deviceInformationProvider, configProvider, localeUtilsProvider, mfaPreferenceStorageProvider, uriWrapperProvider, appsFlyerCampaignManagerProvider, appsFlyerRemoteConfigProvider, appsFlyerConversionAttributesProvider, analyticsProvider);
  }

  /**
   * Lets code that already holds the ten dependencies construct the config provider without any
   * Provider wrappers. get delegates here, so both paths share one constructor call.
   */
  public static AppAuthRequestConfigProvider newInstance(Context context,
      DeviceInformation deviceInformation, ConfigProvider configProvider,
      LocaleUtils localeUtils, ReaderMfaPreferenceStorage mfaPreferenceStorage,
      UriWrapper uriWrapper, AppsFlyerCampaignManager appsFlyerCampaignManager,
      AppsFlyerRemoteConfig appsFlyerRemoteConfig,
      AppsFlyerConversionAttributes appsFlyerConversionAttributes, Analytics analytics) {
    return new AppAuthRequestConfigProvider(context, deviceInformation, configProvider, localeUtils, mfaPreferenceStorage, uriWrapper, appsFlyerCampaignManager, appsFlyerRemoteConfig, appsFlyerConversionAttributes, analytics);
  }
}
