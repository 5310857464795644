/*
 * Supplies IsOfflineFeatureEnabledUseCase objects to Dagger: get() resolves a
 * ReaderConfigurationModel from the held provider and passes it through newInstance to the
 * constructor, building a new use case on every call.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsOfflineFeatureEnabledUseCase_Factory implements Factory<IsOfflineFeatureEnabledUseCase> {
  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  public IsOfflineFeatureEnabledUseCase_Factory(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
  }

  @Override
  public IsOfflineFeatureEnabledUseCase get() {
    // The ReaderConfigurationModel is fetched when get() runs, not when the factory is created, so
    // a failure inside the provider surfaces here.
    return newInstance(readerConfigurationModelProvider.get());
  }

  public static IsOfflineFeatureEnabledUseCase_Factory create(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider) {
    return new IsOfflineFeatureEnabledUseCase_Factory(readerConfigurationModelProvider);
  }

  public static IsOfflineFeatureEnabledUseCase newInstance(
      ReaderConfigurationModel readerConfigurationModel) {
    return new IsOfflineFeatureEnabledUseCase(readerConfigurationModel);
  }
}
