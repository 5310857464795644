/*
 * Builds GetSoloHybridPollingStatusUseCase objects from a provided SoloHybridUpdatesRepository.
 * create wraps the repository provider in a new factory, and get asks that provider for a
 * repository and passes it to newInstance. newInstance alone calls the constructor, so both paths
 * build the use case the same way.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.useCase;

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSoloHybridPollingStatusUseCase_Factory implements Factory<GetSoloHybridPollingStatusUseCase> {
  private final Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider;

  public GetSoloHybridPollingStatusUseCase_Factory(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    this.soloHybridUpdatesRepositoryProvider = soloHybridUpdatesRepositoryProvider;
  }

  @Override
  public GetSoloHybridPollingStatusUseCase get() {
    // The provider is queried on each call, so every get returns a new use case object.
    return newInstance(soloHybridUpdatesRepositoryProvider.get());
  }

  public static GetSoloHybridPollingStatusUseCase_Factory create(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    return new GetSoloHybridPollingStatusUseCase_Factory(soloHybridUpdatesRepositoryProvider);
  }

  public static GetSoloHybridPollingStatusUseCase newInstance(
      SoloHybridUpdatesRepository soloHybridUpdatesRepository) {
    return new GetSoloHybridPollingStatusUseCase(soloHybridUpdatesRepository);
  }
}
