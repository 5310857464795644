/*
 * Hilt entry point installed in the activity component; its one method sets the injected members
 * of a ReaderWebViewActivity.
 */
package com.fenvevo.merchant.reader.webview;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ReaderWebViewActivity_GeneratedInjector {
  void injectReaderWebViewActivity(ReaderWebViewActivity readerWebViewActivity);
}
