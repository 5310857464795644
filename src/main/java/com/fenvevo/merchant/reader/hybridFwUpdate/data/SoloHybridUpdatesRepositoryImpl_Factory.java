/*
 * Supplies SoloHybridUpdatesRepositoryImpl objects to Dagger from three providers: a preferences
 * data store, a card reader helper and a feature initialization contract. get resolves the three
 * in that order and passes the results to newInstance, which calls the repository constructor.
 * Every get call asks all three providers again and builds a new repository.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.data;

import com.fenvevo.contract.contracts.FeatureInitializationContract;
import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoloHybridUpdatesRepositoryImpl_Factory implements Factory<SoloHybridUpdatesRepositoryImpl> {
  private final Provider<PreferencesDataStore> preferenceDataStoreProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<FeatureInitializationContract> featureInitializationContractProvider;

  /**
   * The constructor only stores the three providers. Nothing is resolved until get is called.
   */
  public SoloHybridUpdatesRepositoryImpl_Factory(Provider<PreferencesDataStore> preferenceDataStoreProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider, Provider<FeatureInitializationContract> featureInitializationContractProvider) {
    this.preferenceDataStoreProvider = preferenceDataStoreProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.featureInitializationContractProvider = featureInitializationContractProvider;
  }

  public static SoloHybridUpdatesRepositoryImpl_Factory create(Provider<PreferencesDataStore> preferenceDataStoreProvider, Provider<CardReaderHelper> cardReaderHelperProvider, Provider<FeatureInitializationContract> featureInitializationContractProvider) {
    return new SoloHybridUpdatesRepositoryImpl_Factory(preferenceDataStoreProvider, cardReaderHelperProvider, featureInitializationContractProvider);
  }

  /**
   * newInstance passes its arguments straight to the repository constructor and can be called
   * without providers.
   */
  public static SoloHybridUpdatesRepositoryImpl newInstance(
      PreferencesDataStore preferencesDataStore, CardReaderHelper cardReaderHelper,
      FeatureInitializationContract featureInitializationContract) {
    return new SoloHybridUpdatesRepositoryImpl(preferencesDataStore, cardReaderHelper, featureInitializationContract);
  }

  @Override // javax.inject.Provider
  public SoloHybridUpdatesRepositoryImpl get() {
    // The providers are asked left to right. An exception from an earlier one means the later ones
    // are never asked.
    return newInstance(this.preferenceDataStoreProvider.get(), this.cardReaderHelperProvider.get(), this.featureInitializationContractProvider.get());
  }
}
