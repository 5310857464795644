/*
 * Builds the failed-screen view model factory for Dagger from two providers. The constructor and
 * create store the providers, get resolves both at call time, and newInstance takes ready values
 * for callers that already hold them.
 */
package com.fenvevo.txresult.failed;

import com.fenvevo.coffeeshop.api.CoffeeshopApi;
import com.fenvevo.txresult.api.TxResultApi;

import dagger.internal.Factory;

import java.util.Optional;

import javax.inject.Provider;

public final class TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory implements Factory<TransactionFailedViewModel.TransactionFailedViewModelFactory> {
  private final Provider<TxResultApi> txResultApiProvider;

  private final Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider;

  public TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory(Provider<TxResultApi> txResultApiProvider,
      Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider) {
    this.txResultApiProvider = txResultApiProvider;
    this.coffeeshopApiProvider = coffeeshopApiProvider;
  }

  @Override
  public TransactionFailedViewModel.TransactionFailedViewModelFactory get() {
    // Each call asks both providers again and builds a new factory object, so nothing is cached
    // here; the Optional is passed on unchanged, whether empty or not.
    return newInstance(txResultApiProvider.get(), coffeeshopApiProvider.get());
  }

  public static TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory create(Provider<TxResultApi> txResultApiProvider,
      Provider<Optional<CoffeeshopApi>> coffeeshopApiProvider) {
    return new TransactionFailedViewModel_TransactionFailedViewModelFactory_Factory(txResultApiProvider, coffeeshopApiProvider);
  }

  /**
   * Being static, this lets code that already has both values skip the providers entirely.
   */
  public static TransactionFailedViewModel.TransactionFailedViewModelFactory newInstance(
      TxResultApi txResultApi, Optional<CoffeeshopApi> coffeeshopApi) {
    return new TransactionFailedViewModel.TransactionFailedViewModelFactory(txResultApi, coffeeshopApi);
  }
}
