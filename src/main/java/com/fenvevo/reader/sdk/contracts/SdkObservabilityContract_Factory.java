/*
 * Supplies SdkObservabilityContract to Dagger. get() resolves a LoggerProvider from the stored
 * provider on every call and builds a new contract around it through newInstance.
 */
package com.fenvevo.reader.sdk.contracts;

import com.fenvevo.reader.sdk.tracking.LoggerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SdkObservabilityContract_Factory implements Factory<SdkObservabilityContract> {
  private final Provider<LoggerProvider> loggerProvider;

  public SdkObservabilityContract_Factory(Provider<LoggerProvider> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SdkObservabilityContract get() {
    return newInstance(loggerProvider.get());
  }

  public static SdkObservabilityContract_Factory create(
      Provider<LoggerProvider> loggerProvider) {
    return new SdkObservabilityContract_Factory(loggerProvider);
  }

  /**
   * Builds the contract from a LoggerProvider that is already resolved.
   */
  public static SdkObservabilityContract newInstance(LoggerProvider loggerProvider) {
    return new SdkObservabilityContract(loggerProvider);
  }
}
