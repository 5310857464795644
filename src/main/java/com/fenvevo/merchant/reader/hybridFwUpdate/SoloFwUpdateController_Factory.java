/*
 * Builds SoloFwUpdateController objects for Dagger by holding one Provider for each of the
 * controller's ten constructor dependencies and resolving them only when asked. create wraps the
 * ten providers in a new factory. get pulls one value from each provider, in the controller's
 * constructor order, and passes them to newInstance, which calls the controller constructor
 * directly. Callers that already hold the dependencies can use newInstance alone. The factory
 * keeps nothing but the final provider references, so every get call asks each provider again and
 * never stores a controller.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate;

import android.content.Context;

import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.GetDeviceInfoUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.GetSoloFwUpdateStateUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.SendSoloDelegatedTokenUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.StartSoloFwInstallationUseCase;
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.GetSoloHybridPollingStatusUseCase;
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.IsSoloFwHybridFeatureEnabledUseCase;
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.SetSoloHybridPollingStatusUseCase;
import com.fenvevo.merchant.reader.hybridFwUpdate.worker.SoloHybridPollingScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger's Factory extends javax.inject.Provider, so Dagger can call get wherever a
 * SoloFwUpdateController is needed.
 */
public final class SoloFwUpdateController_Factory implements Factory<SoloFwUpdateController> {
  /**
   * Each field holds the provider for one controller constructor parameter. Each is final, set
   * once in the constructor, and not read until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SendSoloDelegatedTokenUseCase> sendSoloDelegatedTokenUseCaseProvider;

  private final Provider<StartSoloFwInstallationUseCase> startSoloFwInstallationUseCaseProvider;

  private final Provider<GetSoloFwUpdateStateUseCase> getSoloFwUpdateStateUseCaseProvider;

  /**
   * FetchSoloHybridDelegatedTokenUseCase has no import, so it resolves to the type of that name in
   * this package.
   */
  private final Provider<FetchSoloHybridDelegatedTokenUseCase> fetchSoloHybridDelegatedTokenUseCaseProvider;

  private final Provider<SoloHybridPollingScheduler> soloHybridPollingSchedulerProvider;

  private final Provider<GetSoloHybridPollingStatusUseCase> getSoloHybridPollingStatusUseCaseProvider;

  private final Provider<SetSoloHybridPollingStatusUseCase> setSoloHybridPollingStatusUseCaseProvider;

  private final Provider<IsSoloFwHybridFeatureEnabledUseCase> isSoloFwHybridFeatureEnabledUseCaseProvider;

  private final Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider;

  /**
   * The constructor only stores the providers and calls no get on them, so creating the factory
   * does not yet build any dependency.
   */
  public SoloFwUpdateController_Factory(Provider<Context> contextProvider,
      Provider<SendSoloDelegatedTokenUseCase> sendSoloDelegatedTokenUseCaseProvider,
      Provider<StartSoloFwInstallationUseCase> startSoloFwInstallationUseCaseProvider,
      Provider<GetSoloFwUpdateStateUseCase> getSoloFwUpdateStateUseCaseProvider,
      Provider<FetchSoloHybridDelegatedTokenUseCase> fetchSoloHybridDelegatedTokenUseCaseProvider,
      Provider<SoloHybridPollingScheduler> soloHybridPollingSchedulerProvider,
      Provider<GetSoloHybridPollingStatusUseCase> getSoloHybridPollingStatusUseCaseProvider,
      Provider<SetSoloHybridPollingStatusUseCase> setSoloHybridPollingStatusUseCaseProvider,
      Provider<IsSoloFwHybridFeatureEnabledUseCase> isSoloFwHybridFeatureEnabledUseCaseProvider,
      Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.sendSoloDelegatedTokenUseCaseProvider = sendSoloDelegatedTokenUseCaseProvider;
    this.startSoloFwInstallationUseCaseProvider = startSoloFwInstallationUseCaseProvider;
    this.getSoloFwUpdateStateUseCaseProvider = getSoloFwUpdateStateUseCaseProvider;
    this.fetchSoloHybridDelegatedTokenUseCaseProvider = fetchSoloHybridDelegatedTokenUseCaseProvider;
    this.soloHybridPollingSchedulerProvider = soloHybridPollingSchedulerProvider;
    this.getSoloHybridPollingStatusUseCaseProvider = getSoloHybridPollingStatusUseCaseProvider;
    this.setSoloHybridPollingStatusUseCaseProvider = setSoloHybridPollingStatusUseCaseProvider;
    this.isSoloFwHybridFeatureEnabledUseCaseProvider = isSoloFwHybridFeatureEnabledUseCaseProvider;
    this.getDeviceInfoUseCaseProvider = getDeviceInfoUseCaseProvider;
  }

  /**
   * create takes the same arguments in the same order as the constructor. Every provider has a
   * distinct type argument, so passing two of them in swapped order fails to compile instead of
   * wiring the wrong dependency.
   */
  public static SoloFwUpdateController_Factory create(Provider<Context> contextProvider, Provider<SendSoloDelegatedTokenUseCase> sendSoloDelegatedTokenUseCaseProvider, Provider<StartSoloFwInstallationUseCase> startSoloFwInstallationUseCaseProvider, Provider<GetSoloFwUpdateStateUseCase> getSoloFwUpdateStateUseCaseProvider, Provider<FetchSoloHybridDelegatedTokenUseCase> fetchSoloHybridDelegatedTokenUseCaseProvider, Provider<SoloHybridPollingScheduler> soloHybridPollingSchedulerProvider, Provider<GetSoloHybridPollingStatusUseCase> getSoloHybridPollingStatusUseCaseProvider, Provider<SetSoloHybridPollingStatusUseCase> setSoloHybridPollingStatusUseCaseProvider, Provider<IsSoloFwHybridFeatureEnabledUseCase> isSoloFwHybridFeatureEnabledUseCaseProvider, Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider) {
    return new SoloFwUpdateController_Factory(contextProvider, sendSoloDelegatedTokenUseCaseProvider, startSoloFwInstallationUseCaseProvider, getSoloFwUpdateStateUseCaseProvider, fetchSoloHybridDelegatedTokenUseCaseProvider, soloHybridPollingSchedulerProvider, getSoloHybridPollingStatusUseCaseProvider, setSoloHybridPollingStatusUseCaseProvider, isSoloFwHybridFeatureEnabledUseCaseProvider, getDeviceInfoUseCaseProvider);
  }

  /**
   * newInstance forwards its ten arguments unchanged and in the same order to the controller
   * constructor, with no checks of its own, so it can build a controller without any providers.
   */
  public static SoloFwUpdateController newInstance(Context context,
      SendSoloDelegatedTokenUseCase sendSoloDelegatedTokenUseCase,
      StartSoloFwInstallationUseCase startSoloFwInstallationUseCase,
      GetSoloFwUpdateStateUseCase getSoloFwUpdateStateUseCase,
      FetchSoloHybridDelegatedTokenUseCase fetchSoloHybridDelegatedTokenUseCase,
      SoloHybridPollingScheduler soloHybridPollingScheduler,
      GetSoloHybridPollingStatusUseCase getSoloHybridPollingStatusUseCase,
      SetSoloHybridPollingStatusUseCase setSoloHybridPollingStatusUseCase,
      IsSoloFwHybridFeatureEnabledUseCase isSoloFwHybridFeatureEnabledUseCase,
      GetDeviceInfoUseCase getDeviceInfoUseCase) {
    return new SoloFwUpdateController(context, sendSoloDelegatedTokenUseCase, startSoloFwInstallationUseCase, getSoloFwUpdateStateUseCase, fetchSoloHybridDelegatedTokenUseCase, soloHybridPollingScheduler, getSoloHybridPollingStatusUseCase, setSoloHybridPollingStatusUseCase, isSoloFwHybridFeatureEnabledUseCase, getDeviceInfoUseCase);
  }

  @Override // javax.inject.Provider
  public SoloFwUpdateController get() {
    // Java evaluates these arguments left to right, so the providers are asked in field order. If
    // one throws, the providers after it are not asked and no controller is built.
    return newInstance(this.contextProvider.get(), this.sendSoloDelegatedTokenUseCaseProvider.get(), this.startSoloFwInstallationUseCaseProvider.get(), this.getSoloFwUpdateStateUseCaseProvider.get(), this.fetchSoloHybridDelegatedTokenUseCaseProvider.get(), this.soloHybridPollingSchedulerProvider.get(), this.getSoloHybridPollingStatusUseCaseProvider.get(), this.setSoloHybridPollingStatusUseCaseProvider.get(), this.isSoloFwHybridFeatureEnabledUseCaseProvider.get(), this.getDeviceInfoUseCaseProvider.get());
  }
}
