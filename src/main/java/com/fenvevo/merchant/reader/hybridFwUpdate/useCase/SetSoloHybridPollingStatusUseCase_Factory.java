/*
 * Builds SetSoloHybridPollingStatusUseCase objects around a SoloHybridUpdatesRepository. The
 * repository provider is stored at construction and read only inside get, so creating the factory
 * resolves nothing. Each get then fetches a repository and builds the use case through
 * newInstance.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.useCase;

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetSoloHybridPollingStatusUseCase_Factory implements Factory<SetSoloHybridPollingStatusUseCase> {
  private final Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider;

  public SetSoloHybridPollingStatusUseCase_Factory(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    this.soloHybridUpdatesRepositoryProvider = soloHybridUpdatesRepositoryProvider;
  }

  @Override
  public SetSoloHybridPollingStatusUseCase get() {
    // Repeated calls give distinct use case objects; whether they share one repository depends on
    // what the provider returns.
    return newInstance(soloHybridUpdatesRepositoryProvider.get());
  }

  public static SetSoloHybridPollingStatusUseCase_Factory create(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    return new SetSoloHybridPollingStatusUseCase_Factory(soloHybridUpdatesRepositoryProvider);
  }

  public static SetSoloHybridPollingStatusUseCase newInstance(
      SoloHybridUpdatesRepository soloHybridUpdatesRepository) {
    return new SetSoloHybridPollingStatusUseCase(soloHybridUpdatesRepository);
  }
}
