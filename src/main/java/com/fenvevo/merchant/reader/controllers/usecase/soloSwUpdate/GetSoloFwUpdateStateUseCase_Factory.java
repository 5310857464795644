/*
 * Supplies GetSoloFwUpdateStateUseCase instances whose only dependency is a GetDeviceInfoUseCase,
 * so wiring this factory to the device-info factory links the two. get() resolves that provider
 * and calls the constructor through newInstance, which gives a new use case on every call.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSoloFwUpdateStateUseCase_Factory implements Factory<GetSoloFwUpdateStateUseCase> {
  private final Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider;

  public GetSoloFwUpdateStateUseCase_Factory(
      Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider) {
    this.getDeviceInfoUseCaseProvider = getDeviceInfoUseCaseProvider;
  }

  @Override
  public GetSoloFwUpdateStateUseCase get() {
    return newInstance(getDeviceInfoUseCaseProvider.get());
  }

  public static GetSoloFwUpdateStateUseCase_Factory create(
      Provider<GetDeviceInfoUseCase> getDeviceInfoUseCaseProvider) {
    return new GetSoloFwUpdateStateUseCase_Factory(getDeviceInfoUseCaseProvider);
  }

  public static GetSoloFwUpdateStateUseCase newInstance(
      GetDeviceInfoUseCase getDeviceInfoUseCase) {
    return new GetSoloFwUpdateStateUseCase(getDeviceInfoUseCase);
  }
}
