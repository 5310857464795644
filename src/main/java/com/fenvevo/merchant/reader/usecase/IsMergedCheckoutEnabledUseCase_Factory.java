/*
 * Supplies IsMergedCheckoutEnabledUseCase objects to Dagger: get() resolves a CardReaderHelper
 * from the held provider and passes it through newInstance to the constructor, building a new use
 * case on every call.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsMergedCheckoutEnabledUseCase_Factory implements Factory<IsMergedCheckoutEnabledUseCase> {
  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  public IsMergedCheckoutEnabledUseCase_Factory(
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    this.cardReaderHelperProvider = cardReaderHelperProvider;
  }

  @Override
  public IsMergedCheckoutEnabledUseCase get() {
    return newInstance(cardReaderHelperProvider.get());
  }

  /**
   * Only wraps the provider; nothing is resolved until get() is called on the returned factory.
   */
  public static IsMergedCheckoutEnabledUseCase_Factory create(
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    return new IsMergedCheckoutEnabledUseCase_Factory(cardReaderHelperProvider);
  }

  public static IsMergedCheckoutEnabledUseCase newInstance(CardReaderHelper cardReaderHelper) {
    return new IsMergedCheckoutEnabledUseCase(cardReaderHelper);
  }
}
