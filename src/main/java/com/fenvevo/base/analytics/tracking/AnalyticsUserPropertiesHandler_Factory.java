/*
 * Builds AnalyticsUserPropertiesHandler instances for Dagger from three providers. get() wraps
 * each provider in DoubleCheck.lazy, so the handler receives Lazy handles and nothing is resolved
 * until the handler first asks for it. Each Lazy then keeps its first value. Every get() call
 * creates a new handler with fresh Lazy wrappers, so that caching applies to one handler only.
 * create() builds the factory, and newInstance() builds a handler from Lazy values the caller
 * already holds.
 */
package com.fenvevo.base.analytics.tracking;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AnalyticsUserPropertiesHandler_Factory implements Factory<AnalyticsUserPropertiesHandler> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<ConfigProvider> configProvider;

  public AnalyticsUserPropertiesHandler_Factory(Provider<Analytics> analyticsProvider,
      Provider<UserDetailsProvider> userDetailsProvider, Provider<ConfigProvider> configProvider) {
    this.analyticsProvider = analyticsProvider;
    this.userDetailsProvider = userDetailsProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AnalyticsUserPropertiesHandler get() {
    return newInstance(DoubleCheck.lazy(analyticsProvider), DoubleCheck.lazy(userDetailsProvider), DoubleCheck.lazy(configProvider));
  }

  public static AnalyticsUserPropertiesHandler_Factory create(Provider<Analytics> analyticsProvider,
      Provider<UserDetailsProvider> userDetailsProvider, Provider<ConfigProvider> configProvider) {
    return new AnalyticsUserPropertiesHandler_Factory(analyticsProvider, userDetailsProvider, configProvider);
  }

  public static AnalyticsUserPropertiesHandler newInstance(Lazy<Analytics> analytics,
      Lazy<UserDetailsProvider> userDetailsProvider, Lazy<ConfigProvider> configProvider) {
    return new AnalyticsUserPropertiesHandler(analytics, userDetailsProvider, configProvider);
  }
}
