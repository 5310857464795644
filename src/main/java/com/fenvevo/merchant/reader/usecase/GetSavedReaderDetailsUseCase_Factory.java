/*
 * Supplies GetSavedReaderDetailsUseCase objects to Dagger: get() resolves a CardReaderHelper from
 * the held provider and passes it through newInstance to the constructor, building a new use case
 * on every call.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSavedReaderDetailsUseCase_Factory implements Factory<GetSavedReaderDetailsUseCase> {
  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  public GetSavedReaderDetailsUseCase_Factory(Provider<CardReaderHelper> cardReaderHelperProvider) {
    this.cardReaderHelperProvider = cardReaderHelperProvider;
  }

  @Override
  public GetSavedReaderDetailsUseCase get() {
    return newInstance(cardReaderHelperProvider.get());
  }

  public static GetSavedReaderDetailsUseCase_Factory create(
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    return new GetSavedReaderDetailsUseCase_Factory(cardReaderHelperProvider);
  }

  /**
   * Lets code outside the Dagger graph build the use case from a CardReaderHelper it already
   * holds, bypassing the provider.
   */
  public static GetSavedReaderDetailsUseCase newInstance(CardReaderHelper cardReaderHelper) {
    return new GetSavedReaderDetailsUseCase(cardReaderHelper);
  }
}
