/*
 * Builds IsSoloFwHybridFeatureEnabledUseCase objects, each holding a SoloHybridUpdatesRepository.
 * The factory keeps only the repository provider given to create or the constructor. get resolves
 * a repository from it and hands it to newInstance, the sole caller of the use case constructor,
 * so code that already holds a repository can call newInstance directly.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.useCase;

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsSoloFwHybridFeatureEnabledUseCase_Factory implements Factory<IsSoloFwHybridFeatureEnabledUseCase> {
  private final Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider;

  public IsSoloFwHybridFeatureEnabledUseCase_Factory(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    this.soloHybridUpdatesRepositoryProvider = soloHybridUpdatesRepositoryProvider;
  }

  @Override
  public IsSoloFwHybridFeatureEnabledUseCase get() {
    return newInstance(soloHybridUpdatesRepositoryProvider.get());
  }

  public static IsSoloFwHybridFeatureEnabledUseCase_Factory create(
      Provider<SoloHybridUpdatesRepository> soloHybridUpdatesRepositoryProvider) {
    return new IsSoloFwHybridFeatureEnabledUseCase_Factory(soloHybridUpdatesRepositoryProvider);
  }

  public static IsSoloFwHybridFeatureEnabledUseCase newInstance(
      SoloHybridUpdatesRepository soloHybridUpdatesRepository) {
    return new IsSoloFwHybridFeatureEnabledUseCase(soloHybridUpdatesRepository);
  }
}
