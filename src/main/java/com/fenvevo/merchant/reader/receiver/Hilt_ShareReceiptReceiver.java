/*
 * Injects this receiver's dependencies on the first broadcast it gets, through the component Hilt
 * ties to the given context; double-checked locking keeps concurrent onReceive calls to a single
 * injection.
 */
package com.fenvevo.merchant.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShareReceiptReceiver extends BroadcastReceiver {
  /**
   * Volatile so the unlocked first check sees a true that was written under the lock.
   */
  private volatile boolean injected = false;
  private final Object injectedLock = new Object();

  public void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((ShareReceiptReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectShareReceiptReceiver(UnsafeCasts.<ShareReceiptReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }
}
