/*
 * Supplies dependency-free FetchSoloHybridDelegatedTokenUseCaseStub objects: create returns one
 * shared factory, and every get on it builds a new stub.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.stub;

import dagger.internal.Factory;

public final class FetchSoloHybridDelegatedTokenUseCaseStub_Factory implements Factory<FetchSoloHybridDelegatedTokenUseCaseStub> {
  @Override
  public FetchSoloHybridDelegatedTokenUseCaseStub get() {
    return newInstance();
  }

  public static FetchSoloHybridDelegatedTokenUseCaseStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FetchSoloHybridDelegatedTokenUseCaseStub newInstance() {
    return new FetchSoloHybridDelegatedTokenUseCaseStub();
  }

  /**
   * The JVM initializes this holder on first use by create, so INSTANCE is built once, lazily and
   * thread-safely.
   */
  public static final class InstanceHolder {
    private static final FetchSoloHybridDelegatedTokenUseCaseStub_Factory INSTANCE = new FetchSoloHybridDelegatedTokenUseCaseStub_Factory();

    private InstanceHolder() {
    }
  }
}
