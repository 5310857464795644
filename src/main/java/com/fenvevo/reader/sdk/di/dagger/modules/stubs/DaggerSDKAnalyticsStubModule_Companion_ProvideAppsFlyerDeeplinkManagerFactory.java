/*
 * Supplies the AppsFlyerDeeplinkManager bound in DaggerSDKAnalyticsStubModule. get() forwards to
 * the module's companion method, which takes no inputs, and one shared instance of this stateless
 * factory is used.
 */
package com.fenvevo.reader.sdk.di.dagger.modules.stubs;

import com.fenvevo.appsflyer.api.AppsFlyerDeeplinkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerSDKAnalyticsStubModule_Companion_ProvideAppsFlyerDeeplinkManagerFactory implements Factory<AppsFlyerDeeplinkManager> {
  @Override
  public AppsFlyerDeeplinkManager get() {
    return provideAppsFlyerDeeplinkManager();
  }

  public static DaggerSDKAnalyticsStubModule_Companion_ProvideAppsFlyerDeeplinkManagerFactory create(
      ) {
    // Always returns the instance held by InstanceHolder, which is created when that holder class
    // is first initialized.
    return InstanceHolder.INSTANCE;
  }

  public static AppsFlyerDeeplinkManager provideAppsFlyerDeeplinkManager() {
    // Each call asks the module again; a null return from it fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(DaggerSDKAnalyticsStubModule.Companion.provideAppsFlyerDeeplinkManager());
  }

  public static final class InstanceHolder {
    private static final DaggerSDKAnalyticsStubModule_Companion_ProvideAppsFlyerDeeplinkManagerFactory INSTANCE = new DaggerSDKAnalyticsStubModule_Companion_ProvideAppsFlyerDeeplinkManagerFactory();

    private InstanceHolder() {
    }
  }
}
