/*
 * Builds CardReaderProperties for dependency injection from two providers, one for
 * ReaderPreferencesManager and one for CardReaderHelper. create and the constructor only store
 * both providers, and get resolves them and passes them to newInstance. newInstance calls the
 * constructor directly, so code that already holds both objects can skip the providers.
 */
package com.fenvevo.merchant.reader.managers;

import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardReaderProperties_Factory implements Factory<CardReaderProperties> {
  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  public CardReaderProperties_Factory(
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
  }

  @Override
  public CardReaderProperties get() {
    // Preferences are resolved before the helper, and the argument order must match the
    // two-parameter constructor reached through newInstance.
    return newInstance(readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get());
  }

  public static CardReaderProperties_Factory create(
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider) {
    return new CardReaderProperties_Factory(readerPreferencesManagerProvider, cardReaderHelperProvider);
  }

  public static CardReaderProperties newInstance(
      ReaderPreferencesManager readerPreferencesManager, CardReaderHelper cardReaderHelper) {
    return new CardReaderProperties(readerPreferencesManager, cardReaderHelper);
  }
}
