/*
 * Hilt entry point installed in the singleton component; its one method sets the injected members
 * of a ShareReceiptReceiver.
 */
package com.fenvevo.merchant.reader.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface ShareReceiptReceiver_GeneratedInjector {
  void injectShareReceiptReceiver(ShareReceiptReceiver shareReceiptReceiver);
}
