/*
 * Supplies RunTxResultTimerUseCase objects to Dagger: get() resolves a TxResultTimerRepository
 * from the held provider and passes it to newInstance, which calls the use case constructor.
 */
package com.fenvevo.merchant.reader.txresult.domain.usecase;

import com.fenvevo.merchant.reader.txresult.domain.repository.TxResultTimerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RunTxResultTimerUseCase_Factory implements Factory<RunTxResultTimerUseCase> {
  private final Provider<TxResultTimerRepository> repositoryProvider;

  public RunTxResultTimerUseCase_Factory(Provider<TxResultTimerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RunTxResultTimerUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static RunTxResultTimerUseCase_Factory create(
      Provider<TxResultTimerRepository> repositoryProvider) {
    return new RunTxResultTimerUseCase_Factory(repositoryProvider);
  }

  /**
   * Takes the repository interface rather than an implementation, so code outside the graph can
   * pass any TxResultTimerRepository without going through a provider.
   */
  public static RunTxResultTimerUseCase newInstance(TxResultTimerRepository repository) {
    return new RunTxResultTimerUseCase(repository);
  }
}
