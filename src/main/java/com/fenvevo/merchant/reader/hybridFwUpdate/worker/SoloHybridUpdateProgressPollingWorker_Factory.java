/*
 * Builds SoloHybridUpdateProgressPollingWorker objects from a Context and WorkerParameters that
 * the caller passes to each get call. It holds no providers or state, and unlike the holder-based
 * factories, create returns a new factory every time.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class SoloHybridUpdateProgressPollingWorker_Factory {
  public SoloHybridUpdateProgressPollingWorker_Factory() {
  }

  public SoloHybridUpdateProgressPollingWorker get(Context appContext,
      WorkerParameters workerParams) {
    return newInstance(appContext, workerParams);
  }

  public static SoloHybridUpdateProgressPollingWorker_Factory create() {
    return new SoloHybridUpdateProgressPollingWorker_Factory();
  }

  public static SoloHybridUpdateProgressPollingWorker newInstance(Context appContext,
      WorkerParameters workerParams) {
    return new SoloHybridUpdateProgressPollingWorker(appContext, workerParams);
  }
}
