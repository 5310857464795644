/*
 * Supplies GetCardReaderPageAvailableUseCase objects to Dagger. get() resolves a
 * CardReaderTileHelper, a ReaderConfigurationModel and a ConfigProvider from three held providers
 * and passes them to newInstance, which forwards them to the use case constructor in that same
 * order.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.merchant.reader.helpers.CardReaderTileHelper;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCardReaderPageAvailableUseCase_Factory implements Factory<GetCardReaderPageAvailableUseCase> {
  private final Provider<CardReaderTileHelper> cardReaderTileHelperProvider;

  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  /**
   * Holds a Provider of ConfigProvider, not a ConfigProvider itself; get() must be called on it to
   * obtain the config object.
   */
  private final Provider<ConfigProvider> configProvider;

  public GetCardReaderPageAvailableUseCase_Factory(
      Provider<CardReaderTileHelper> cardReaderTileHelperProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<ConfigProvider> configProvider) {
    this.cardReaderTileHelperProvider = cardReaderTileHelperProvider;
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.configProvider = configProvider;
  }

  @Override
  public GetCardReaderPageAvailableUseCase get() {
    // All three providers are resolved on each call, left to right, before the constructor runs,
    // and a new use case is built every time.
    return newInstance(cardReaderTileHelperProvider.get(), readerConfigurationModelProvider.get(), configProvider.get());
  }

  public static GetCardReaderPageAvailableUseCase_Factory create(
      Provider<CardReaderTileHelper> cardReaderTileHelperProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<ConfigProvider> configProvider) {
    return new GetCardReaderPageAvailableUseCase_Factory(cardReaderTileHelperProvider, readerConfigurationModelProvider, configProvider);
  }

  /**
   * Argument order here must match the constructor's parameter order.
   */
  public static GetCardReaderPageAvailableUseCase newInstance(
      CardReaderTileHelper cardReaderTileHelper, ReaderConfigurationModel readerConfigurationModel,
      ConfigProvider configProvider) {
    return new GetCardReaderPageAvailableUseCase(cardReaderTileHelper, readerConfigurationModel, configProvider);
  }
}
