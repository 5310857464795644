/*
 * Builds ReaderAccessibilityFeatureFlag objects for Dagger from four providers: a RemoteConfig,
 * FeatureUtils, a Gson instance and a UserDetailsProvider. The constructor and create() only hold
 * the providers. Each get() resolves all four and forwards them through newInstance to the flag's
 * constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.google.gson.Gson;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.featureflag.local.FeatureUtils;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderAccessibilityFeatureFlag_Factory implements Factory<ReaderAccessibilityFeatureFlag> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<FeatureUtils> featureUtilsProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Despite its name, this field is a Provider wrapping the UserDetailsProvider type, so get()
   * unwraps it once to obtain the object handed to the flag.
   */
  private final Provider<UserDetailsProvider> userDetailsProvider;

  public ReaderAccessibilityFeatureFlag_Factory(Provider<RemoteConfig> remoteConfigProvider,
      Provider<FeatureUtils> featureUtilsProvider, Provider<Gson> gsonProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.featureUtilsProvider = featureUtilsProvider;
    this.gsonProvider = gsonProvider;
    this.userDetailsProvider = userDetailsProvider;
  }

  @Override
  public ReaderAccessibilityFeatureFlag get() {
    // Arguments are evaluated left to right, so the remote config is resolved first and the user
    // details last. Every call constructs a new flag, with provider results passed on unchecked.
    return newInstance(remoteConfigProvider.get(), featureUtilsProvider.get(), gsonProvider.get(), userDetailsProvider.get());
  }

  public static ReaderAccessibilityFeatureFlag_Factory create(
      Provider<RemoteConfig> remoteConfigProvider, Provider<FeatureUtils> featureUtilsProvider,
      Provider<Gson> gsonProvider, Provider<UserDetailsProvider> userDetailsProvider) {
    return new ReaderAccessibilityFeatureFlag_Factory(remoteConfigProvider, featureUtilsProvider, gsonProvider, userDetailsProvider);
  }

  /**
   * Accepts already-resolved dependencies in the same order as get(), so the flag can be built
   * directly, for example with a hand-made Gson, without any providers.
   */
  public static ReaderAccessibilityFeatureFlag newInstance(RemoteConfig remoteConfig,
      FeatureUtils featureUtils, Gson gson, UserDetailsProvider userDetailsProvider) {
    return new ReaderAccessibilityFeatureFlag(remoteConfig, featureUtils, gson, userDetailsProvider);
  }
}
