/*
 * Supplies LockAppManagerHolder instances that wrap an Optional LockAppManager. get() resolves the
 * stored provider on each call and passes the Optional to newInstance, which builds a new holder.
 */
package com.fenvevo.staff.api.di;

import com.fenvevo.staff.api.LockAppManager;

import dagger.internal.Factory;

import java.util.Optional;

import javax.inject.Provider;

public final class LockAppManagerHolder_Factory implements Factory<LockAppManagerHolder> {
  private final Provider<Optional<LockAppManager>> lockAppManagerProvider;

  public LockAppManagerHolder_Factory(
      Provider<Optional<LockAppManager>> lockAppManagerProvider) {
    this.lockAppManagerProvider = lockAppManagerProvider;
  }

  @Override
  public LockAppManagerHolder get() {
    return newInstance(lockAppManagerProvider.get());
  }

  public static LockAppManagerHolder_Factory create(
      Provider<Optional<LockAppManager>> lockAppManagerProvider) {
    return new LockAppManagerHolder_Factory(lockAppManagerProvider);
  }

  /**
   * The Optional is passed as it is, so an empty Optional reaches the holder unchanged rather than
   * being unwrapped here.
   */
  public static LockAppManagerHolder newInstance(Optional<LockAppManager> lockAppManager) {
    return new LockAppManagerHolder(lockAppManager);
  }
}
