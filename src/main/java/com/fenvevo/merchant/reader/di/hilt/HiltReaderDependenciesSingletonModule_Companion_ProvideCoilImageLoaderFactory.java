/*
 * Hands out a Coil ImageLoader built by the module companion's provideCoilImageLoader from an
 * Android Context and an OkHttpClient. get() resolves both providers on each call and delegates to
 * the static provideCoilImageLoader. Any sharing of one loader must come from the enclosing
 * component's scope, because this class caches nothing.
 */
package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;

import coil.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HiltReaderDependenciesSingletonModule_Companion_ProvideCoilImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideCoilImageLoaderFactory(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ImageLoader get() {
    return provideCoilImageLoader(contextProvider.get(), okHttpClientProvider.get());
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideCoilImageLoaderFactory create(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideCoilImageLoaderFactory(contextProvider, okHttpClientProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null, so an
   * injected ImageLoader is never null.
   */
  public static ImageLoader provideCoilImageLoader(Context context, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(HiltReaderDependenciesSingletonModule.Companion.provideCoilImageLoader(context, okHttpClient));
  }
}
