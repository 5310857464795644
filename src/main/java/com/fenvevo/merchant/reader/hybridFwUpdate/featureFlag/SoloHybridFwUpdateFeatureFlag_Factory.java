/*
 * Supplies SoloHybridFwUpdateFeatureFlag objects to Dagger from providers of FeatureUtils,
 * AppConfigProvider and RemoteConfigFlag. get resolves them in that order and hands them to
 * newInstance, which calls the flag's constructor.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.featureFlag;

import com.fenvevo.core.featureflag.local.FeatureUtils;
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;
import com.fenvevo.core.system.config.AppConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoloHybridFwUpdateFeatureFlag_Factory implements Factory<SoloHybridFwUpdateFeatureFlag> {
  private final Provider<FeatureUtils> featureUtilsProvider;

  /**
   * The field is a Provider of AppConfigProvider, so get calls appConfigProvider.get() to obtain
   * the AppConfigProvider object that the flag receives.
   */
  private final Provider<AppConfigProvider> appConfigProvider;

  private final Provider<RemoteConfigFlag> remoteConfigProvider;

  public SoloHybridFwUpdateFeatureFlag_Factory(Provider<FeatureUtils> featureUtilsProvider,
      Provider<AppConfigProvider> appConfigProvider, Provider<RemoteConfigFlag> remoteConfigProvider) {
    this.featureUtilsProvider = featureUtilsProvider;
    this.appConfigProvider = appConfigProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  public static SoloHybridFwUpdateFeatureFlag_Factory create(Provider<FeatureUtils> featureUtilsProvider, Provider<AppConfigProvider> appConfigProvider, Provider<RemoteConfigFlag> remoteConfigProvider) {
    return new SoloHybridFwUpdateFeatureFlag_Factory(featureUtilsProvider, appConfigProvider, remoteConfigProvider);
  }

  /**
   * newInstance forwards its arguments unchanged to the flag's constructor, in the same order.
   */
  public static SoloHybridFwUpdateFeatureFlag newInstance(FeatureUtils featureUtils,
      AppConfigProvider appConfigProvider, RemoteConfigFlag remoteConfig) {
    return new SoloHybridFwUpdateFeatureFlag(featureUtils, appConfigProvider, remoteConfig);
  }

  @Override // javax.inject.Provider
  public SoloHybridFwUpdateFeatureFlag get() {
    // Each call asks all three providers again, left to right, and builds a new flag object.
    return newInstance(this.featureUtilsProvider.get(), this.appConfigProvider.get(), this.remoteConfigProvider.get());
  }
}
