/*
 * Supplies IsTabletOrRegisterUseCase instances to Dagger. get() resolves both the resource and
 * config providers on every call and passes the results straight to the constructor, so each call
 * yields a new use case. create() only stores the providers. newInstance() builds a use case from
 * values the caller has already resolved.
 */
package com.fenvevo.base.common.config;

import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IsTabletOrRegisterUseCase_Factory implements Factory<IsTabletOrRegisterUseCase> {
  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<ConfigProvider> configProvider;

  public IsTabletOrRegisterUseCase_Factory(Provider<ResourceProvider> resourceProvider,
      Provider<ConfigProvider> configProvider) {
    this.resourceProvider = resourceProvider;
    this.configProvider = configProvider;
  }

  @Override
  public IsTabletOrRegisterUseCase get() {
    return newInstance(resourceProvider.get(), configProvider.get());
  }

  public static IsTabletOrRegisterUseCase_Factory create(Provider<ResourceProvider> resourceProvider,
      Provider<ConfigProvider> configProvider) {
    return new IsTabletOrRegisterUseCase_Factory(resourceProvider, configProvider);
  }

  public static IsTabletOrRegisterUseCase newInstance(ResourceProvider resourceProvider,
      ConfigProvider configProvider) {
    return new IsTabletOrRegisterUseCase(resourceProvider, configProvider);
  }
}
